/*
 * Maps a subject name and grade to a fixed, ordered list of Topic entries. topicTitle searches
 * that list by id, and firstTopic takes its head. Subjects are matched by exact string equality
 * against the constants below, so callers must pass these exact values. gradesFor limits which
 * grades are offered for each subject. For unknown subjects, or for maths and Russian grades
 * outside 1–5, topics returns an empty list. English, flags and mix return topics for any grade.
 */
package ru.zenrorel.key

/** Каталог предметов, классов и тем. id темы — ключ,
 *  title — понятный ребёнку заголовок. */
object Catalog {

    // Предметы
    const val WORLD = "Флаги и страны"
    /**
     * These display strings are also the keys that topics and gradesFor compare against, so
     * editing the text changes matching.
     */
    const val MATH = "Математика"
    const val RUS = "Русский язык"
    const val ENG = "Английский"
    const val MIX = "Всё вперемешку"

    /** Все предметы. Флаги и страны — только для 1-го класса (см. gradesFor). */
    val SUBJECTS = listOf(MATH, RUS, ENG, WORLD, MIX)

    /** Классы 1–5. */
    val GRADES = (1..5).toList()

    /** Классы для предмета: «Флаги и страны» — только 1-й класс;
     *  остальное — по [GRADES]. */
    fun gradesFor(subject: String): List<Int> =
        if (subject == WORLD) listOf(1) else GRADES

    /** Предметы режима «Всё вперемешку». */
    val MIX_SUBJECTS = listOf(MATH, RUS, ENG, WORLD)

    // ── Русский ──
    private val RUS_1 = listOf(
        Topic("zhishi", "Жи-ши, ча-ща, чу-щу"),
        Topic("vocab1", "Словарные слова")
    )
    /**
     * Topic ids repeat across grades, such as paired and unstressed here and in RUS_3, so a title
     * lookup needs the subject and grade as well as the id.
     */
    private val RUS_2 = listOf(
        Topic("unstressed", "Безударные гласные"),
        Topic("paired", "Парные согласные"),
        Topic("vocab2", "Словарные слова")
    )
    /**
     * Same ids as RUS_2 but in a different order, which changes the result of firstTopic: grade 2
     * starts with unstressed, grade 3 with paired.
     */
    private val RUS_3 = listOf(
        Topic("paired", "Парные согласные"),
        Topic("unstressed", "Безударные гласные"),
        Topic("synant", "Синонимы и антонимы"),
        Topic("orf3", "Словарь: пиши правильно"),
        Topic("orfoep3", "Словарь: говори правильно"),
        Topic("omonym", "Словарь: омонимы")
    )
    private val RUS_4 = listOf(
        Topic("stress", "Ударения"),
        Topic("synant", "Синонимы и антонимы"),
        Topic("omonym", "Словарь: омонимы"),
        Topic("vocab4", "Словарные слова")
    )
    /**
     * Identical in content to RUS_4, so grades 4 and 5 of Russian offer the same topics.
     */
    private val RUS_5 = listOf(
        Topic("stress", "Ударения"),
        Topic("synant", "Синонимы и антонимы"),
        Topic("omonym", "Словарь: омонимы"),
        Topic("vocab4", "Словарные слова")
    )

    // ── Английский ──
    private val ENG_1 = listOf(
        Topic("eng_num", "Числа 1–10"),
        Topic("eng_color", "Цвета")
    )
    private val ENG_2 = listOf(
        Topic("eng_word", "Слова: перевод"),
        Topic("eng_num", "Числа 1–10"),
        Topic("eng_color", "Цвета")
    )
    private val ENG_TOP = listOf(             // все классы, кроме 1-го и 2-го
        Topic("eng_word", "Слова: перевод"),
        Topic("eng_num", "Числа 1–10"),
        Topic("eng_color", "Цвета"),
        Topic("eng_animal", "Животные")
    )

    // ── Математика ──
    private val MATH_1 = listOf(
        Topic("add20", "Сложение до 20"),
        Topic("sub20", "Вычитание до 20")
    )
    private val MATH_2 = listOf(
        Topic("add100", "Сложение до 100"),
        Topic("sub100", "Вычитание до 100"),
        Topic("mul25", "Умножение 2–5")
    )
    private val MATH_3 = listOf(
        Topic("add2d", "Сложение двузначных"),
        Topic("sub2d", "Вычитание двузначных"),
        Topic("multab", "Таблица умножения"),
        Topic("div", "Деление")
    )
    private val MATH_4 = listOf(
        Topic("addbig", "Сложение до 1000"),
        Topic("mulcol", "Умножение в столбик"),
        Topic("divbig", "Деление")
    )
    /**
     * divbig also appears in MATH_4 with the same title, so its title resolves the same way from
     * grade 4 or grade 5.
     */
    private val MATH_5 = listOf(
        Topic("mul3d", "Умножение многозначных"),
        Topic("order", "Порядок действий"),
        Topic("divbig", "Деление")
    )

    /** Темы для предмета и класса. Пусто, если тем нет. */
    fun topics(subject: String, grade: Int): List<Topic> = when (subject) {
        // A grade outside 1–5 gives an empty list. For example, MATH with grade 6 makes firstTopic
        // return "" and topicTitle return the id it was given.
        MATH -> when (grade) {
            1 -> MATH_1; 2 -> MATH_2; 3 -> MATH_3; 4 -> MATH_4; 5 -> MATH_5; else -> emptyList()
        }
        RUS -> when (grade) {
            1 -> RUS_1; 2 -> RUS_2; 3 -> RUS_3; 4 -> RUS_4; 5 -> RUS_5; else -> emptyList()
        }
        ENG -> when (grade) {
            // Any grade other than 1 or 2, including 0 or 6, falls through to ENG_TOP, unlike
            // maths and Russian, which return empty.
            1 -> ENG_1; 2 -> ENG_2; else -> ENG_TOP
        }
        // The grade is ignored here, although gradesFor only offers grade 1 for this subject.
        WORLD -> listOf(
            Topic("flags", "Флаги стран"),
            Topic("capitals", "Столицы")
        )
        // Mix has a single topic with id mix, whatever the grade.
        MIX -> listOf(Topic("mix", "Всё вперемешку"))
        else -> emptyList()
    }

    /** Название темы по id; если тема не найдена — сам id. */
    fun topicTitle(subject: String, grade: Int, topicId: String): String =
        topics(subject, grade).firstOrNull { it.id == topicId }?.title ?: topicId

    /** Первая тема предмета. Пусто, если тем нет. */
    fun firstTopic(subject: String, grade: Int): String =
        topics(subject, grade).firstOrNull()?.id ?: ""
}
