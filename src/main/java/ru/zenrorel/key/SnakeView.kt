/*
 * Runs a number-collecting snake game on an 11×15 board whose edges wrap around. A main-thread
 * Handler runnable calls step every 280 ms while the view is attached. Each step moves the head,
 * ends the game on self-collision and adds an eaten food's number to acc. Hitting target exactly
 * scores a point, shrinks the snake and picks a new target, while overshooting zeroes acc. onDraw
 * renders the shared state. onTouchEvent turns swipes into nextDir, and taps either exit or
 * restart after game over.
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
import kotlin.math.min
import kotlin.random.Random

/**
 * Cell serves both as a board coordinate and as a direction vector; data-class equality lets
 * snake.contains and the foods map compare cells by value.
 */
private data class Cell(val x: Int, val y: Int)

/**
 * Unlimited snake. Foods show numbers; you must eat exactly enough to reach the
 * goal (e.g. 2+5=7). Over the goal = progress resets. Reach a goal and a new one is chosen.
 */
class SnakeView(
    context: Context,
    private val prefs: Prefs,
    private val onExit: () -> Unit = {},
) : View(context) {

    private val cols = 11
    private val rows = 15

    // The head is first and the tail last: step adds at the front and drops from the back.
    private var snake = ArrayDeque<Cell>()
    private var dir = Cell(1, 0)
    // Swipes write here and step copies it into dir once per tick. Swipes are validated against
    // dir, so two quick swipes within a tick cannot chain into a reversal onto the neck.
    private var nextDir = dir
    // Pending steps in which the tail is kept; each eaten food adds one.
    private var grow = 0
    private var acc = 0            // collected toward current target
    private var target = 10
    private var score = 0           // completed goals
    // Foods eaten toward the current goal; used as the shrink amount when the goal is met.
    private var eatenSinceTarget = 0
    private var over = false
    private val foods = HashMap<Cell, Int>() // cell -> number
    // Timestamps in ms; onDraw tints the field for 400 ms after each one.
    private var flashOver = 0L
    private var winFlash = 0L

    private val background = Color.parseColor("#0F1030")
    private val gridC = Color.parseColor("#1A1550")
    private val snakeC = Color.parseColor("#16A34A")
    private val headC = Color.parseColor("#22C55E")
    private val amber = Color.parseColor("#FBBF24")
    private val red = Color.parseColor("#E23B54")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val exitRect = RectF()
    private var downX = 0f
    private var downY = 0f

    private val handler = Handler(Looper.getMainLooper())
    private val stepMs = 280L
    // The runnable reposts itself even while over, so stepping resumes on the next tick after
    // reset without re-posting.
    private val tick = object : Runnable {
        override fun run() {
            if (!over) {
                step()
                invalidate()
            }
            handler.postDelayed(this, stepMs)
        }
    }

    init {
        reset()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removeCallbacks in onDetachedFromWindow, so the loop only runs while the
        // view is attached.
        handler.postDelayed(tick, stepMs)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(tick)
    }

    private fun reset() {
        snake = ArrayDeque()
        // Starts with three segments on the middle row (y = 7), head at x = 4 moving right.
        val y = rows / 2
        snake.addLast(Cell(4, y))
        snake.addLast(Cell(3, y))
        snake.addLast(Cell(2, y))
        dir = Cell(1, 0)
        nextDir = dir
        grow = 0
        acc = 0
        score = 0
        eatenSinceTarget = 0
        over = false
        foods.clear()
        refillFoods()
        newTarget()
    }

    // Samples random cells, retrying while one is taken, for at most 200 tries. After that the
    // last sample is returned even if occupied.
    private fun freeCell(): Cell {
        var c: Cell
        var guard = 0
        do {
            c = Cell(Random.nextInt(cols), Random.nextInt(rows))
            guard++
        } while ((snake.contains(c) || foods.containsKey(c)) && guard < 200)
        return c
    }

    private fun refillFoods() {
        // Keeps six foods, each valued 1..6 because the upper bound is exclusive.
        while (foods.size < 6) {
            foods[freeCell()] = Random.nextInt(1, 7)
        }
    }

    /** New goal: pick two obtainable numbers summing to the target and guarantee
     *  those foods exist on the field. */
    private fun newTarget() {
        refillFoods()
        // a and b are in 2..6, so the target is 4..12; for example, a = 3 and b = 5 give 8.
        val a = Random.nextInt(2, 7)
        val b = Random.nextInt(2, 7)
        target = a + b
        // place two helper foods with numbers a and b
        val keys = foods.keys.toList().shuffled()
        if (keys.size >= 2) {
            foods[keys[0]] = a
            foods[keys[1]] = b
        }
        // Only acc is cleared here; callers reset eatenSinceTarget themselves.
        acc = 0
    }

    private fun step() {
        dir = nextDir
        val head = snake.first()
        // Adding cols before % keeps the result non-negative; for example, x = 0 moving left gives
        // (0 − 1 + 11) % 11 = 10.
        val nx = (head.x + dir.x + cols) % cols
        val ny = (head.y + dir.y + rows) % rows
        val nh = Cell(nx, ny)
        if (snake.contains(nh)) {
            gameOver()
            return
        }
        snake.addFirst(nh)
        // remove yields the food's number, or null if the cell was empty.
        val food = foods.remove(nh)
        if (food != null) {
            acc += food
            grow += 1
            eatenSinceTarget += 1
            refillFoods()
            when {
                // Example: target 7 and acc 2; eating a 5 gives 7 and scores, while eating a 6
                // gives 8 and resets progress.
                acc == target -> {
                    score += 1
                    // shrink by the number of foods eaten for this goal
                    shrink(eatenSinceTarget)
                    eatenSinceTarget = 0
                    winFlash = System.currentTimeMillis()
                    newTarget()
                }
                acc > target -> {
                    // over the goal: progress resets
                    acc = 0
                    eatenSinceTarget = 0
                    flashOver = System.currentTimeMillis()
                }
            }
        }
        // With grow pending, the tail stays and the snake lengthens by one; otherwise the move
        // keeps the length.
        if (grow > 0) grow -= 1 else snake.removeLast()
    }

    private fun shrink(n: Int) {
        repeat(n) {
            // Never removes below three segments, whatever n is.
            if (snake.size > 3) snake.removeLast()
        }
    }

    private fun gameOver() {
        over = true
        // The best score is stored only at game over, then achievements are re-evaluated from
        // prefs.
        if (score > prefs.snakeBest) prefs.snakeBest = score
        Achievements.evaluate(prefs)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(background)
        val w = width.toFloat()
        val h = height.toFloat()
        val top = dp(104f)
        // The cell size fits both the width and the height left below the 104 dp header; the field
        // is centred horizontally.
        val cell = min(w / cols, (h - top) / rows)
        val fieldW = cell * cols
        val left = (w - fieldW) / 2f

        val btnW = dp(96f)
        val btnH = dp(36f)
        // exitRect is only set while drawing, so onTouchEvent tests against the last drawn
        // position.
        exitRect.set(w - btnW - dp(12f), dp(12f), w - dp(12f), dp(12f) + btnH)
        paint.color = Color.parseColor("#241A5E")
        canvas.drawRoundRect(exitRect, dp(10f), dp(10f), paint)
        paint.color = Color.WHITE
        paint.textSize = dp(15f)
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("\u2715 Выход", exitRect.centerX(), exitRect.centerY() + dp(5f), paint)
        paint.textAlign = Paint.Align.LEFT

        // goal / progress header
        paint.color = amber
        paint.textSize = dp(22f)
        canvas.drawText("Цель: $target", dp(16f), dp(38f), paint)
        paint.color = Color.WHITE
        paint.textSize = dp(20f)
        canvas.drawText("Собрано: $acc", dp(16f), dp(72f), paint)
        paint.color = amber
        paint.textAlign = Paint.Align.RIGHT
        paint.textSize = dp(16f)
        canvas.drawText("Очки: $score", w - dp(16f), dp(70f), paint)
        paint.color = Color.parseColor("#8B93D6")
        canvas.drawText("Рекорд: ${prefs.snakeBest}", w - dp(16f), dp(92f), paint)
        paint.textAlign = Paint.Align.LEFT

        // grid background
        paint.color = gridC
        canvas.drawRoundRect(
            RectF(left, top, left + fieldW, top + rows * cell),
            dp(10f), dp(10f), paint
        )

        // foods
        paint.textAlign = Paint.Align.CENTER
        for ((c, v) in foods) {
            val cx = left + c.x * cell
            val cy = top + c.y * cell
            paint.color = Color.parseColor("#2A2170")
            canvas.drawRoundRect(
                RectF(cx + dp(2f), cy + dp(2f), cx + cell - dp(2f), cy + cell - dp(2f)),
                dp(8f), dp(8f), paint
            )
            paint.color = Color.WHITE
            paint.textSize = cell * 0.5f
            paint.isFakeBoldText = true
            // The baseline at 0.68 of the cell roughly centres the digits vertically.
            canvas.drawText(v.toString(), cx + cell / 2f, cy + cell * 0.68f, paint)
        }
        paint.textAlign = Paint.Align.LEFT

        // snake
        snake.forEachIndexed { i, c ->
            paint.color = if (i == 0) headC else snakeC
            val cx = left + c.x * cell
            val cy = top + c.y * cell
            canvas.drawRoundRect(
                RectF(cx + dp(2f), cy + dp(2f), cx + cell - dp(2f), cy + cell - dp(2f)),
                dp(7f), dp(7f), paint
            )
        }

        val now = System.currentTimeMillis()
        // The tint shows only if a redraw falls within 400 ms; the 280 ms tick invalidates at
        // least once in that window.
        if (now - flashOver < 400) {
            paint.color = Color.argb(90, 226, 59, 84)
            canvas.drawRoundRect(RectF(left, top, left + fieldW, top + rows * cell), dp(10f), dp(10f), paint)
        }
        if (now - winFlash < 400) {
            paint.color = Color.argb(80, 22, 163, 74)
            canvas.drawRoundRect(RectF(left, top, left + fieldW, top + rows * cell), dp(10f), dp(10f), paint)
        }

        // The overlay stays until a tap, because tick stops stepping and redrawing while over.
        if (over) {
            paint.color = Color.argb(220, 15, 16, 48)
            canvas.drawRect(0f, 0f, w, h, paint)
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = dp(30f)
            paint.isFakeBoldText = true
            canvas.drawText("Игра окончена", w / 2f, h / 2f - dp(30f), paint)
            paint.color = amber
            paint.textSize = dp(24f)
            canvas.drawText("Очки: $score  ·  рекорд: ${prefs.snakeBest}", w / 2f, h / 2f + dp(6f), paint)
            paint.color = Color.WHITE
            paint.textSize = dp(18f)
            canvas.drawText("Нажми, чтобы сыграть ещё", w / 2f, h / 2f + dp(48f), paint)
            paint.textAlign = Paint.Align.LEFT
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // Exit fires on DOWN. The UP that follows inside the rect is consumed below, so it
                // cannot restart or turn.
                if (exitRect.contains(e.x, e.y)) {
                    onExit()
                    return true
                }
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_UP -> {
                if (exitRect.contains(e.x, e.y)) return true
                if (over) {
                    reset()
                    invalidate()
                    return true
                }
                val dx = e.x - downX
                val dy = e.y - downY
                // Moves under 16 dp on both axes count as taps and change nothing while playing.
                if (Math.abs(dx) < dp(16f) && Math.abs(dy) < dp(16f)) return true
                // The dominant axis decides the turn, and the dir check blocks a direct reversal.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && dir.x != -1) nextDir = Cell(1, 0)
                    else if (dx < 0 && dir.x != 1) nextDir = Cell(-1, 0)
                } else {
                    if (dy > 0 && dir.y != -1) nextDir = Cell(0, 1)
                    else if (dy < 0 && dir.y != 1) nextDir = Cell(0, -1)
                }
            }
        }
        // Consuming every event keeps the gesture's UP coming to this view.
        return true
    }

    // Converts dp to pixels using the screen density.
    private fun dp(v: Float) = v * resources.displayMetrics.density
}
