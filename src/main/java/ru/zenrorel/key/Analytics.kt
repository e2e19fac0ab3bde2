/*
 * Keeps a counter for each event, plus the times it first and last fired, in a private
 * SharedPreferences file, and forwards each logged event to AppMetrica. log updates the event's
 * keys, writes a logcat line, then reports the event. counts reads back only the steps listed in
 * FUNNEL, in list order.
 */
package ru.zenrorel.key

import android.content.Context
import android.util.Log
import io.appmetrica.analytics.AppMetrica

/**
 * Аналитика воронки. Счётчики событий + дата первого/последнего
 * срабатывания в SharedPreferences; каждое событие также уходит в AppMetrica.
 */
object Analytics {
    private const val PREFS = "analytics"

    // События воронки:
    const val APP_OPEN        = "app_open"
    const val ONBOARDING_SHOWN = "onboarding_shown"
    const val ONBOARDING_DONE  = "onboarding_done"
    const val ONBOARDING_SKIP  = "onboarding_skip"
    const val PERMISSIONS_SCREEN = "permissions_screen"
    const val APPS_SELECTED    = "apps_selected"
    const val SHIELD_ON        = "shield_on"
    const val SHIELD_OFF       = "shield_off"
    const val TEST_STARTED     = "test_started"
    const val TEST_PASSED      = "test_passed"
    const val FEEDBACK_CLICK   = "feedback_click"

    /**
     * Only these steps appear in counts; ONBOARDING_SKIP, SHIELD_OFF and FEEDBACK_CLICK are still
     * counted by log but never returned there.
     */
    val FUNNEL = listOf(APP_OPEN, ONBOARDING_SHOWN, ONBOARDING_DONE,
        PERMISSIONS_SCREEN, APPS_SELECTED, SHIELD_ON, TEST_STARTED, TEST_PASSED)

    fun log(context: Context, event: String) {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The event name itself is the counter key, so a stored app_open of 2 becomes 3; the
        // timestamps use keys with _last and _first suffixes.
        val count = p.getInt(event, 0) + 1
        val now = System.currentTimeMillis()
        p.edit()
            .putInt(event, count)
            .putLong("${event}_last", now)
            .apply {
                // This outer apply is Kotlin's scope function on the editor, not the commit. p
                // still holds the pre-edit value, so _first is written only while the stored value
                // is 0, i.e. on the first call.
                if (p.getLong("${event}_first", 0L) == 0L) putLong("${event}_first", now)
            }
            .apply()
        Log.i("Analytics", "$event #$count")
        report(event)
    }

    /** Отправка события в AppMetrica; ошибки игнорируются. */
    private fun report(event: String) {
        // The local counters are already queued for writing before this runs, so a failed report
        // does not lose them.
        runCatching { AppMetrica.reportEvent(event) }
    }

    /** Срез воронки: счётчики шагов из [FUNNEL]. */
    fun counts(context: Context): List<Pair<String, Int>> {
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return FUNNEL.map { it to p.getInt(it, 0) }
    }
}
