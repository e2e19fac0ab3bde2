/*
 * Shows a CatchView as the whole content, giving it Prefs and a lambda that finishes this
 * activity.
 */
package ru.zenrorel.key

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class CatchActivity : AppCompatActivity() {
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(CatchView(this, Prefs(this)) { finish() })
    }
}
