/*
 * Defines the catalogue of achievements and the rules that unlock them, all read from counters on
 * a Prefs object. ALL is the static list, and byId looks entries up by their string id. progress
 * turns a counter into a capped current-versus-target pair for display. evaluate compares the same
 * counters with thresholds, asks prefs to record each unlock, and returns only the achievements
 * recorded during that call. Ids and thresholds are written out separately in ALL, progress and
 * evaluate, so a change to one achievement must be made in all three places.
 */
package ru.zenrorel.key

object Achievements {

    /**
     * These strings are both the category shown on each Achievement and the key passed to
     * prefs.solvedFor, so changing one also changes which per-subject counter is read.
     */
    const val C_COMMON = "Общее"
    const val C_MATH = "Математика"
    const val C_RUS = "Русский язык"
    const val C_ENG = "Английский"
    const val C_WORLD = "Флаги и страны"
    const val C_SNAKE = "Змейка"

    /**
     * Order here is catalogue order; byId scans it front to back, so with a duplicate id only the
     * first entry would ever be found.
     */
    val ALL = listOf(
        Achievement("first", "🎯", "Первый шаг", "Пройти первый тест", C_COMMON),
        Achievement("tests10", "📚", "Ученик", "10 пройденных тестов", C_COMMON),
        Achievement("tests50", "🎓", "Отличник", "50 пройденных тестов", C_COMMON),
        Achievement("tests100", "🏅", "Профи", "100 пройденных тестов", C_COMMON),
        Achievement("solved50", "⭐", "Полсотни", "50 верных ответов всего", C_COMMON),
        Achievement("solved100", "💯", "Сотня", "100 верных ответов всего", C_COMMON),
        Achievement("solved500", "🌟", "Пятьсот!", "500 верных ответов всего", C_COMMON),
        Achievement("perfect", "🏆", "Без ошибок", "Пройти тест без единой ошибки", C_COMMON),
        Achievement("perfect10", "👑", "Безупречно×10", "10 тестов без ошибок", C_COMMON),
        Achievement("streak3", "🔥", "Три дня", "Стрик 3 дня подряд", C_COMMON),
        Achievement("streak7", "🔥", "Неделя", "Стрик 7 дней подряд", C_COMMON),
        Achievement("streak30", "🔥", "Месяц", "Стрик 30 дней подряд", C_COMMON),
        Achievement("rich100", "💰", "Копилка", "Накопить 100 ₽", C_COMMON),
        Achievement("rich500", "💵", "Богатей", "Накопить 500 ₽", C_COMMON),
        Achievement("rich1000", "🤑", "Тысяча!", "Накопить 1000 ₽", C_COMMON),
        Achievement("math20", "➕", "Счетовод", "20 верных по математике", C_MATH),
        Achievement("math100", "✖️", "Математик", "100 верных по математике", C_MATH),
        Achievement("math500", "🧮", "Гений счёта", "500 верных по математике", C_MATH),
        Achievement("rus20", "✏️", "Грамотей", "20 верных по русскому", C_RUS),
        Achievement("rus100", "📝", "Знаток слов", "100 верных по русскому", C_RUS),
        Achievement("rus300", "📖", "Мастер языка", "300 верных по русскому", C_RUS),
        Achievement("eng10", "🔤", "Hello!", "10 верных по английскому", C_ENG),
        Achievement("eng50", "🇬🇧", "Speaker", "50 верных по английскому", C_ENG),
        Achievement("eng150", "🌍", "Polyglot", "150 верных по английскому", C_ENG),
        Achievement("geo10", "🏳️", "Путешественник", "10 верных про страны", C_WORLD),
        Achievement("geo30", "🗺️", "Географ", "30 верных про страны", C_WORLD),
        Achievement("snake5", "🐍", "Змейка", "5 очков в мини-игре", C_SNAKE),
        Achievement("snake20", "🐍", "Змейка-мастер", "20 очков в мини-игре", C_SNAKE),
        Achievement("snake50", "🐲", "Дракон", "50 очков в мини-игре", C_SNAKE)
    )

    /**
     * Returns null for an id not present in ALL.
     */
    fun byId(id: String): Achievement? = ALL.firstOrNull { it.id == id }

    /**
     * Returns the counter clamped to the target, e.g. totalSolved 73 gives 73 to 100 for solved100
     * and 50 to 50 for solved50. The perfect achievement has no counter, so it falls into the else
     * branch and yields null, like any unknown id.
     */
    fun progress(prefs: Prefs, id: String): Pair<Int, Int>? = when (id) {
        "first" -> prefs.testsCompleted to 1
        "tests10" -> prefs.testsCompleted to 10
        "tests50" -> prefs.testsCompleted to 50
        "tests100" -> prefs.testsCompleted to 100
        "solved50" -> prefs.totalSolved to 50
        "solved100" -> prefs.totalSolved to 100
        "solved500" -> prefs.totalSolved to 500
        "perfect10" -> prefs.perfectTests to 10
        "streak3" -> prefs.streak to 3
        "streak7" -> prefs.streak to 7
        "streak30" -> prefs.streak to 30
        "rich100" -> prefs.balance to 100
        "rich500" -> prefs.balance to 500
        "rich1000" -> prefs.balance to 1000
        "math20" -> prefs.solvedFor(C_MATH) to 20
        "math100" -> prefs.solvedFor(C_MATH) to 100
        "math500" -> prefs.solvedFor(C_MATH) to 500
        "rus20" -> prefs.solvedFor(C_RUS) to 20
        "rus100" -> prefs.solvedFor(C_RUS) to 100
        "rus300" -> prefs.solvedFor(C_RUS) to 300
        "eng10" -> prefs.solvedFor(C_ENG) to 10
        "eng50" -> prefs.solvedFor(C_ENG) to 50
        "eng150" -> prefs.solvedFor(C_ENG) to 150
        "geo10" -> prefs.solvedFor(C_WORLD) to 10
        "geo30" -> prefs.solvedFor(C_WORLD) to 30
        "snake5" -> prefs.snakeBest to 5
        "snake20" -> prefs.snakeBest to 20
        "snake50" -> prefs.snakeBest to 50
        else -> null
    }?.let { (value, max) -> minOf(value, max) to max }

    /**
     * Evaluates all achievements and unlocks the ones whose condition is met.
     * Returns the newly unlocked achievements.
     */
    fun evaluate(prefs: Prefs, lastTestPerfect: Boolean = false): List<Achievement> {
        // Collects only achievements newly recorded in this call, in the order the checks below
        // run.
        val unlocked = mutableListOf<Achievement>()
        fun grant(id: String) {
            // An achievement is added only when unlockAchievement returns true and byId finds the
            // id in ALL.
            if (prefs.unlockAchievement(id)) byId(id)?.let { unlocked.add(it) }
        }

        // Every threshold is checked on its own, so one call can grant several tiers at once. For
        // example, a first evaluation with testsCompleted at 12 grants both first and tests10.
        if (prefs.testsCompleted >= 1) grant("first")
        if (prefs.testsCompleted >= 10) grant("tests10")
        if (prefs.testsCompleted >= 50) grant("tests50")
        if (prefs.testsCompleted >= 100) grant("tests100")
        if (prefs.totalSolved >= 50) grant("solved50")
        if (prefs.totalSolved >= 100) grant("solved100")
        if (prefs.totalSolved >= 500) grant("solved500")
        // This depends only on the argument, not on stored state; callers that rely on the default
        // false never grant it.
        if (lastTestPerfect) grant("perfect")
        if (prefs.perfectTests >= 10) grant("perfect10")
        if (prefs.streak >= 3) grant("streak3")
        if (prefs.streak >= 7) grant("streak7")
        if (prefs.streak >= 30) grant("streak30")
        if (prefs.balance >= 100) grant("rich100")
        if (prefs.balance >= 500) grant("rich500")
        if (prefs.balance >= 1000) grant("rich1000")

        // Each subject count is read once and reused for all of that subject's tiers.
        val m = prefs.solvedFor(C_MATH)
        if (m >= 20) grant("math20")
        if (m >= 100) grant("math100")
        if (m >= 500) grant("math500")

        val r = prefs.solvedFor(C_RUS)
        if (r >= 20) grant("rus20")
        if (r >= 100) grant("rus100")
        if (r >= 300) grant("rus300")

        val e = prefs.solvedFor(C_ENG)
        if (e >= 10) grant("eng10")
        if (e >= 50) grant("eng50")
        if (e >= 150) grant("eng150")

        val g = prefs.solvedFor(C_WORLD)
        if (g >= 10) grant("geo10")
        if (g >= 30) grant("geo30")

        // snakeBest is compared directly, so a single game reaching 50 can unlock all three snake
        // tiers together.
        if (prefs.snakeBest >= 5) grant("snake5")
        if (prefs.snakeBest >= 20) grant("snake20")
        if (prefs.snakeBest >= 50) grant("snake50")

        // Returns an empty list when nothing new was unlocked.
        return unlocked
    }
}
