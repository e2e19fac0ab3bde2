/*
 * Resolves the launch intent for this package, builds and sets up that activity, and runs the main
 * looper's pending work. It then lays out the decor view at exactly 1080×1920, draws it onto an
 * ARGB_8888 bitmap and writes it as PNG. NATIVE graphics mode makes the Canvas produce real
 * pixels.
 */
package ru.zenrorel.key

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (mvn -B test -Dtest=Start): launches the manifest's launcher activity in
 * Robolectric and saves its first screen to target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        // Runs the tasks still posted, so that the first screen is complete before it is measured.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // EXACTLY makes the view take the bitmap's size, whatever it would ask for itself.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and opening fails if target/
        // is absent; PNG ignores the quality 100.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.javaClass.name}; first screen saved to target/start.png")
    }
}
