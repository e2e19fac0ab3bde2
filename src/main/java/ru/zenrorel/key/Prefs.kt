/*
 * Typed accessors over one private SharedPreferences file. Every get reads the stored value,
 * falling back to a default when the key is absent, and every set writes at once with apply, so
 * nothing is cached in memory. Some setters clamp their input and others store it as given. The
 * grace period is kept as an absolute end time that grantGrace writes and isInGrace compares
 * against.
 */
package ru.zenrorel.key

import android.content.Context

class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("zenrorel", Context.MODE_PRIVATE)

    var onboardingSeen: Boolean
        get() = sp.getBoolean("onboarding_seen", false)
        set(v) = sp.edit().putBoolean("onboarding_seen", v).apply()

    var shieldEnabled: Boolean
        get() = sp.getBoolean("shield_enabled", false)
        set(v) = sp.edit().putBoolean("shield_enabled", v).apply()

    var subject: String
        get() = sp.getString("subject", "Математика") ?: "Математика"
        set(v) = sp.edit().putString("subject", v).apply()

    /** Класс ученика 1–5. */
    var grade: Int
        get() = sp.getInt("grade", 3)
        set(v) = sp.edit().putInt("grade", v.coerceIn(1, 5)).apply()

    /** Выбранная тема (id из Catalog). */
    var topicId: String
        get() = sp.getString("topic_id", "multab") ?: "multab"
        set(v) = sp.edit().putString("topic_id", v).apply()

    /**
     * Looked up through Catalog on every access from the current subject, grade and topicId, so it
     * follows changes to any of them.
     */
    val topicTitle: String get() = Catalog.topicTitle(subject, grade, topicId)

    var level: String
        get() = sp.getString("level", "Средний") ?: "Средний"
        set(v) = sp.edit().putString("level", v).apply()

    /**
     * Values are stored within 3..30; for example, 50 is saved as 30.
     */
    var count: Int
        get() = sp.getInt("count", 5)
        set(v) = sp.edit().putInt("count", v.coerceIn(3, 30)).apply()

    /**
     * Unlike count, this value is stored without clamping.
     */
    var pass: Int
        get() = sp.getInt("pass", 4)
        set(v) = sp.edit().putInt("pass", v).apply()

    /**
     * The read copies the set with toSet and the write stores a fresh HashSet, because
     * SharedPreferences requires that the set it returns is not modified.
     */
    var blockedApps: Set<String>
        get() = sp.getStringSet("blocked", emptySet())?.toSet() ?: emptySet()
        set(v) = sp.edit().putStringSet("blocked", HashSet(v)).apply()

    var parentPin: String
        get() = sp.getString("pin", "") ?: ""
        set(v) = sp.edit().putString("pin", v).apply()

    /**
     * The default empty string fails this 4..6 length check, so a missing PIN counts as not set.
     */
    val isPinSet: Boolean get() = parentPin.length in 4..6

    // --- grace period ---
    private var graceUntil: Long
        get() = sp.getLong("grace_until", 0L)
        set(v) = sp.edit().putLong("grace_until", v).apply()

    /**
     * The grace length read by grantGrace; changing it does not shorten a grace period that is
     * already running.
     */
    var graceMinutes: Int
        get() = sp.getInt("grace_min", 30)
        set(v) = sp.edit().putInt("grace_min", v).apply()

    // --- gamification ---
    var stars: Int
        get() = sp.getInt("stars", 128)
        set(v) = sp.edit().putInt("stars", v).apply()

    var streak: Int
        get() = sp.getInt("streak", 7)
        set(v) = sp.edit().putInt("streak", v).apply()

    var voiceOn: Boolean
        get() = sp.getBoolean("voice_on", true)
        set(v) = sp.edit().putBoolean("voice_on", v).apply()

    // --- награда за примеры ---
    var rewardPerCorrect: Int
        get() = sp.getInt("reward", 1)
        set(v) = sp.edit().putInt("reward", v.coerceIn(0, 100)).apply()

    var balance: Int
        get() = sp.getInt("balance", 0)
        set(v) = sp.edit().putInt("balance", v).apply()

    var totalSolved: Int
        get() = sp.getInt("total_solved", 0)
        set(v) = sp.edit().putInt("total_solved", v).apply()

    var testsCompleted: Int
        get() = sp.getInt("tests_done", 0)
        set(v) = sp.edit().putInt("tests_done", v).apply()

    /** счётчики решённых примеров по предмету */
    private fun subjKey(subject: String) = when (subject) {
        "Математика" -> "sm"; "Русский язык" -> "sr"; "Английский" -> "se"
        "Флаги и страны" -> "sw"; else -> "sx"
    }
    /**
     * Each subject maps to its own counter key through subjKey; any subject not listed shares the
     * "sx" counter.
     */
    fun solvedFor(subject: String): Int = sp.getInt("solved_${subjKey(subject)}", 0)
    /**
     * This is a separate read and write, so two callers adding at the same moment could lose one
     * increment.
     */
    fun addSolved(subject: String, n: Int) { sp.edit().putInt("solved_${subjKey(subject)}", solvedFor(subject) + n).apply() }

    var perfectTests: Int
        get() = sp.getInt("perfect_tests", 0)
        set(v) = sp.edit().putInt("perfect_tests", v).apply()

    var snakeBest: Int
        get() = sp.getInt("snake_best", 0)
        set(v) = sp.edit().putInt("snake_best", v).apply()

    var catchBest: Int
        get() = sp.getInt("catch_best", 0)
        set(v) = sp.edit().putInt("catch_best", v).apply()

    var achievements: Set<String>
        get() = sp.getStringSet("achievements", emptySet())?.toSet() ?: emptySet()
        set(v) = sp.edit().putStringSet("achievements", HashSet(v)).apply()

    /** добавить ачивку если ещё нет; вернёт true если новая */
    fun unlockAchievement(id: String): Boolean {
        // A read-modify-write: it returns false for an id already present and otherwise stores the
        // set with the id added.
        val cur = achievements
        if (id in cur) return false
        achievements = cur + id
        return true
    }

    // --- state ---
    var lastForeground: String
        get() = sp.getString("last_fg", "") ?: ""
        set(v) = sp.edit().putString("last_fg", v).apply()
    var pendingLock: Boolean
        get() = sp.getBoolean("pending_lock", false)
        set(v) = sp.edit().putBoolean("pending_lock", v).apply()

    /**
     * The check is strict, so grace ends exactly at graceUntil; with the default of 0 it is never
     * active.
     */
    fun isInGrace(now: Long = System.currentTimeMillis()) = now < graceUntil
    /**
     * The Long literal keeps the product from overflowing Int; 30 minutes gives now + 1,800,000
     * ms.
     */
    fun grantGrace(now: Long = System.currentTimeMillis()) { graceUntil = now + graceMinutes * 60_000L }
}
