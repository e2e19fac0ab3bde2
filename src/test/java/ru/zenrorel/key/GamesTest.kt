package ru.zenrorel.key

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GamesTest {
    private fun picture(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    @Test fun catchActivityStartsFromItsIntentAndItsExitFinishesIt() {
        val a = launch(Intent(app(), CatchActivity::class.java))
        val view = views(a.window.decorView).filterIsInstance<CatchView>().single()
        assertFalse(a.isFinishing)
        tapExit(view)
        assertTrue(a.isFinishing)
    }

    @Test fun snakeStepsOnItsTicksAndItsExitCallsBack() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        var exited = false
        val snake = SnakeView(a, prefs()) { exited = true }
        a.setContentView(snake)
        idle()
        val before = picture(snake)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(before.sameAs(picture(snake)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(before.sameAs(picture(snake)))
        tapExit(snake)
        assertTrue(exited)
    }
}
