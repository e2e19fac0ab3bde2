package ru.zenrorel.key

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun app(): Application = RuntimeEnvironment.getApplication()

fun prefs() = Prefs(app())

/** Starts the activity that [intent] names; by default the manifest's launcher intent, as the device does. */
fun launch(intent: Intent = app().packageManager.getLaunchIntentForPackage(app().packageName)!!): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** How often [event] was logged, funnel step or not. */
fun logged(event: String) = app().getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt(event, 0)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun Activity.texts(): List<String> =
    views(window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/** Clicks the shown view whose text starts with [label]. */
fun Activity.click(label: String) {
    views(window.decorView).first { it is TextView && it.isShown && it.text.startsWith(label) }.performClick()
    idle()
}

/** Installs an app with a launcher activity. */
fun installGame(pkg: String = "com.game"): Intent {
    val component = ComponentName(pkg, "$pkg.Main")
    val pm = shadowOf(app().packageManager)
    pm.addActivityIfNotPresent(component)
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    return app().packageManager.getLaunchIntentForPackage(pkg)!!
}

/** Enters [pin] in the parent PIN dialog and confirms it. */
fun enterPin(pin: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(pin)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

/** Value of a maths prompt such as "3 + 4 × 5 = ?": × and ÷ before + and −; a division must be exact. */
fun solve(prompt: String): Int {
    val t = prompt.removeSuffix(" = ?").split(" ")
    val terms = mutableListOf(t[0].toInt())
    val signs = mutableListOf<String>()
    for (i in 1 until t.size step 2) {
        val n = t[i + 1].toInt()
        when (t[i]) {
            "×" -> terms[terms.lastIndex] *= n
            "÷" -> { check(terms.last() % n == 0) { prompt }; terms[terms.lastIndex] /= n }
            else -> { signs += t[i]; terms += n }
        }
    }
    return (1 until terms.size).fold(terms[0]) { acc, i -> if (signs[i - 1] == "+") acc + terms[i] else acc - terms[i] }
}

/** Answers each maths question of the shown quiz, right or wrong, until it ends. */
fun Activity.answerQuiz(right: Boolean) {
    while (true) {
        val prompt = texts().firstOrNull { it.endsWith(" = ?") } ?: return
        val answer = solve(prompt).toString()
        val options = views(window.decorView).filterIsInstance<Button>().filter { it.isShown && it.text.all(Char::isDigit) }
        options.first { (it.text == answer) == right }.performClick()
        idle()
        if (!right) {
            check(texts().containsAll(listOf("Неверно", "Правильный ответ: $answer")))
            click("Дальше")
        }
    }
}

/** Draws [view] (the exit button is placed on drawing), then taps its ✕ button. */
fun tapExit(view: View) {
    view.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)))
    val d = view.resources.displayMetrics.density
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width - 60 * d, 30 * d, 0))
    idle()
}
