/*
 * A number-catching game view in which a main-looper Handler runnable calls update and then
 * invalidate every 33 ms. The runnable starts when the view is attached and is removed when it is
 * detached, so all game state is changed on the main thread. update moves the tiles down, passes
 * caught tile values to catch, drops tiles that leave the screen and spawns new ones. catch keeps
 * a running sum against the target, and onDraw paints the HUD, tiles, basket and short colour
 * flashes. Touch input moves basketX, and the best score is written to prefs after each point and
 * on detach.
 */
package ru.zenrorel.key

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** Игра «Собери N»: сверху падают числа, корзина ловит их, пока сумма не станет равна цели. */
class CatchView(context: Context, private val prefs: Prefs, private val onExit: () -> Unit = {}) : View(context) {
    // x is a fraction of the view width (0..1), y is a pixel position of the tile centre, and v is
    // the number shown on the tile.
    private data class Tile(var x: Float, var y: Float, val v: Int)

    private val tiles = ArrayList<Tile>()
    // The basket centre as a fraction of the width; moveBasket keeps it within 0.08..0.92.
    private var basketX = 0.5f
    private var target = 10
    private var acc = 0
    private var score = 0
    // Milliseconds of step time since the last spawn, advanced only by update.
    private var spawnAcc = 0L
    // Timestamps of the last overshoot and the last point; 0 means none yet, so the 350 ms flashes
    // in onDraw start off.
    private var flashOver = 0L
    private var winFlash = 0L

    private val bg = 0xFF0F1030.toInt()
    private val gridC = 0xFF1A1550.toInt()
    private val amber = 0xFFFBBF24.toInt()
    private val green = 0xFF16A34A.toInt()
    private val red = 0xFFE23B54.toInt()
    private val p = Paint(Paint.ANTI_ALIAS_FLAG)
    private val exitRect = RectF()

    private val handler = Handler(Looper.getMainLooper())
    private val stepMs = 33L
    private val fallDpPerSec = 150f
    private val spawnMs = 850L
    private val tick = object : Runnable {
        override fun run() { update(); invalidate(); handler.postDelayed(this, stepMs) }
    }

    init { newTarget() }

    // Each run reposts itself, so one post here starts the loop, and removeCallbacks on detach is
    // what stops it.
    override fun onAttachedToWindow() { super.onAttachedToWindow(); handler.postDelayed(tick, stepMs) }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow(); handler.removeCallbacks(tick)
        // Also saves the best score on detach, though catch already stores each new best as it
        // happens.
        if (score > prefs.catchBest) prefs.catchBest = score
    }

    // Picks a target from 6 to 12 inclusive and clears the sum; init calls it so the first round
    // has a target.
    private fun newTarget() { target = (6..12).random(); acc = 0 }

    private fun basketTopY(): Float = height - dp(140f)

    private fun update() {
        // Before layout the height is 0, so nothing moves or spawns and spawnAcc does not advance.
        val h = height.toFloat(); if (h <= 0f) return
        val bt = basketTopY()
        // Pixels moved per tick: at density 2 this is 150 × 2 × 0.033 ≈ 9.9 px.
        val v = fallDpPerSec * dp(1f) * (stepMs / 1000f)
        val it = tiles.iterator()
        while (it.hasNext()) {
            // A tile is caught when its centre is between 18 dp above and 30 dp below the basket
            // top. It must also be within basketHalfFrac of basketX; caught tiles are removed at
            // once so they score only once.
            val t = it.next(); t.y += v
            // поймали?
            if (t.y >= bt - dp(18f) && t.y <= bt + dp(30f) && abs(t.x - basketX) <= basketHalfFrac()) {
                catch(t.v); it.remove(); continue
            }
            // Tiles more than 30 dp below the bottom are discarded, so the list does not grow.
            if (t.y > h + dp(30f)) it.remove()
        }
        spawnAcc += stepMs
        if (spawnAcc >= spawnMs) {
            // Resetting to 0 allows at most one spawn per tick; with 33 ms steps a spawn comes
            // after 26 ticks, which is 858 ms.
            spawnAcc = 0
            // Spawns at x 0.15..0.95 in steps of 0.1, 20 dp above the top edge, with a value from
            // 1 to 6.
            tiles.add(Tile((1..9).random() / 10f + 0.05f, -dp(20f), (1..6).random()))
        }
    }

    private fun catch(v: Int) {
        acc += v
        when {
            // Only an exact sum scores a point, then a new target starts.
            acc == target -> { score++; winFlash = System.currentTimeMillis(); if (score > prefs.catchBest) prefs.catchBest = score; newTarget() }
            // An overshoot clears the sum but keeps the target; with target 7, catching 4 then 5
            // gives 9, so acc becomes 0.
            acc > target -> { acc = 0; flashOver = System.currentTimeMillis() }
        }
    }

    // Half the basket width (52 dp) as a width fraction, matching the drawn basket; at 1080 px and
    // density 3 it is about 0.144.
    private fun basketHalfFrac(): Float { val w = width.toFloat(); return if (w <= 0f) 0.15f else (dp(52f) / w) }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(bg)
        val w = width.toFloat(); val h = height.toFloat()
        // HUD
        run {
            val top = dp(104f)
            p.color = gridC; canvas.drawRoundRect(RectF(dp(8f), top, w - dp(8f), h - dp(8f)), dp(12f), dp(12f), p)
            // кнопка ✕ Выход: всегда (даже посреди игры)
            val ew = dp(96f); val eh = dp(36f)
            // The exit button bounds are set while drawing, so onTouchEvent hit-tests the last
            // drawn position. Before the first draw the rect is empty and contains is false.
            exitRect.set(w - ew - dp(12f), dp(12f), w - dp(12f), dp(12f) + eh)
            p.color = 0xFF241A5E.toInt(); canvas.drawRoundRect(exitRect, dp(10f), dp(10f), p)
            p.color = Color.WHITE; p.textSize = dp(15f); p.isFakeBoldText = true; p.textAlign = Paint.Align.CENTER
            canvas.drawText("✕ Выход", exitRect.centerX(), exitRect.centerY() + dp(5f), p)
            p.textAlign = Paint.Align.LEFT
            p.color = amber; p.textSize = dp(22f); canvas.drawText("Собери: $target", dp(16f), dp(38f), p)
            p.color = Color.WHITE; p.textSize = dp(20f); canvas.drawText("Собрано: $acc", dp(16f), dp(72f), p)
            p.color = amber; p.textAlign = Paint.Align.RIGHT; p.textSize = dp(16f)
            canvas.drawText("Очки: $score", w - dp(16f), dp(70f), p)
            p.color = 0xFF8B93D6.toInt(); canvas.drawText("Рекорд: ${prefs.catchBest}", w - dp(16f), dp(92f), p)
            p.textAlign = Paint.Align.LEFT
        }
        // плитки
        val ts = dp(38f)
        p.textAlign = Paint.Align.CENTER
        for (t in tiles) {
            // Converts the stored width fraction back to pixels for this frame.
            val cx = t.x * w
            p.color = 0xFF2A2170.toInt()
            canvas.drawRoundRect(RectF(cx - ts / 2, t.y - ts / 2, cx + ts / 2, t.y + ts / 2), dp(9f), dp(9f), p)
            p.color = Color.WHITE; p.textSize = ts * 0.55f; p.isFakeBoldText = true
            canvas.drawText(t.v.toString(), cx, t.y + ts * 0.2f, p)
        }
        p.textAlign = Paint.Align.LEFT
        // корзина
        val bt = basketTopY(); val cx = basketX * w
        p.color = amber
        canvas.drawRoundRect(RectF(cx - dp(52f), bt, cx + dp(52f), bt + dp(22f)), dp(11f), dp(11f), p)
        p.color = 0xFF3D2C00.toInt(); p.textSize = dp(15f); p.isFakeBoldText = true; p.textAlign = Paint.Align.CENTER
        canvas.drawText("корзина", cx, bt + dp(16f), p)
        p.textAlign = Paint.Align.LEFT
        // Each flash shows for 350 ms after its timestamp and is painted as a translucent overlay
        // on the play area.
        if (System.currentTimeMillis() - flashOver < 350) { p.color = Color.argb(70, 226, 59, 84); canvas.drawRoundRect(RectF(dp(8f), dp(104f), w - dp(8f), h - dp(8f)), dp(12f), dp(12f), p) }
        if (System.currentTimeMillis() - winFlash < 350) { p.color = Color.argb(70, 22, 163, 74); canvas.drawRoundRect(RectF(dp(8f), dp(104f), w - dp(8f), h - dp(8f)), dp(12f), dp(12f), p) }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            // The exit tap is checked only on ACTION_DOWN; returning true keeps the MOVE events
            // coming so dragging steers the basket.
            MotionEvent.ACTION_DOWN -> { if (exitRect.contains(e.x, e.y)) { onExit(); return true }; moveBasket(e.x) }
            MotionEvent.ACTION_MOVE -> moveBasket(e.x)
        }
        return true
    }
    // The clamp keeps the basket from sliding fully off either edge, and invalidate redraws it
    // before the next tick.
    private fun moveBasket(x: Float) { val w = width.toFloat(); if (w <= 0f) return; basketX = (x / w).coerceIn(0.08f, 0.92f); invalidate() }
    private fun dp(v: Float) = v * resources.displayMetrics.density
}
