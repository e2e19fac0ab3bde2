package ru.zenrorel.key

import kotlin.random.Random

// Part 5 of 5 of the QuestionSource object. It holds the helpers that build
// quiz questions: picking countries, shuffling and trimming answer options, and making word pairs,
// synonym and antonym items, homonyms, vocabulary items and distorted spellings.
// Used here, declared in other parts:
//   private val COUNTRIES: List<Country>
object QuestionSource {

    // ---- страны / столицы ----
    private data class Country(val flag: String, val name: String, val capital: String)

    /**
     * Any topicId other than "capitals" gets a flag question.
     */
    private fun worldQuestion(topicId: String, rnd: Random, opts: Int): Question {
        val c = COUNTRIES[rnd.nextInt(COUNTRIES.size)]
        return if (topicId == "capitals") {
            val all = COUNTRIES.map { it.capital }
            val options = optionsFrom(c.capital, all, rnd, opts)
            Question(
                "Столица: ${c.name}?",
                options, options.indexOf(c.capital),
                explainPrompt = "Столица ${c.name}?",
                explanation = "Столица — ${c.capital}"
            )
        } else {
            val all = COUNTRIES.map { it.name }
            val options = optionsFrom(c.name, all, rnd, opts)
            Question(
                "Чей это флаг?\n${c.flag}",
                options, options.indexOf(c.name),
                explainPrompt = "Какая это страна?",
                explanation = "Это ${c.name}"
            )
        }
    }

    /** Сборник вариантов ответа: правильный + неверные из пула, перемешано. `max` = сколько вариантов. */
    private fun optionsFrom(correct: String, pool: List<String>, rnd: Random, max: Int = 4): List<String> {
        // A linked set keeps the correct answer and drops duplicate texts from the pool. With a
        // short pool there are fewer than max options.
        val opts = linkedSetOf(correct)
        for (s in pool.filter { it != correct }.shuffled(rnd)) { if (opts.size >= max) break; opts.add(s) }
        // The correct answer is inserted first, so this shuffle decides its position.
        return opts.toList().shuffled(rnd)
    }

    /** Сложность → число вариантов ответа: Лёгкий=2, Средний=3, остальные=4. */
    private fun optionCountFor(level: String): Int = when (level) {
        "Лёгкий" -> 2; "Средний" -> 3; else -> 4
    }

    /** Добирает n вопросов из банка, перемешивая варианты (несколько проходов, если банка меньше). */
    private fun pickBank(bank: List<Question>, n: Int, rnd: Random): List<Question> {
        // The bank must be non-empty when n > 0, or pool[0] throws.
        val pool = bank.shuffled(rnd).toMutableList()
        val out = ArrayList<Question>(n)
        var idx = 0
        while (out.size < n) {
            // The pool is reshuffled after each full pass, so a question repeats only after every
            // other one has been used.
            if (idx >= pool.size) { pool.shuffle(rnd); idx = 0 }
            val q = pool[idx]; idx++
            out.add(shuffleOptions(q, rnd))
        }
        return out
    }

    /** Как pickBank, но сортирует банк, берёт его часть по уровню сложности и урезает число вариантов. */
    private fun pickBankLeveled(bank: List<Question>, n: Int, level: String, rnd: Random): List<Question> {
        // coerceIn(4, m) throws when the bank has fewer than 4 questions. With m = 20, Лёгкий
        // takes the 11 shortest prompts, Продвинутый the 12 longest and Олимпиада the 8 longest.
        val sorted = bank.sortedBy { it.prompt.length }
        val m = sorted.size
        val pool = when (level) {
            "Лёгкий" -> sorted.take((m * 55 / 100).coerceIn(4, m))
            "Продвинутый" -> sorted.takeLast((m * 60 / 100).coerceIn(4, m))
            "Олимпиада" -> sorted.takeLast((m * 40 / 100).coerceIn(4, m))
            else -> sorted // остальные уровни → весь набор
        }
        val optCount = optionCountFor(level)   // 2 на Лёгком … 4 на Олимпиаде
        val p = pool.shuffled(rnd).toMutableList()
        val out = ArrayList<Question>(n)
        var idx = 0
        while (out.size < n) {
            if (idx >= p.size) { p.shuffle(rnd); idx = 0 }
            out.add(limitOptions(shuffleOptions(p[idx], rnd), optCount, rnd)); idx++
        }
        return out
    }

    /** Оставляет не больше max вариантов (правильный + случайные неверные), перемешивает. */
    private fun limitOptions(q: Question, max: Int, rnd: Random): Question {
        // Questions with few enough options are returned without reshuffling.
        if (q.options.size <= max) return q
        val correctText = q.options[q.correctIndex]
        val chosen = (listOf(correctText) + q.options.filterIndexed { i, _ -> i != q.correctIndex }
            .shuffled(rnd).take(max - 1)).shuffled(rnd)
        return q.copy(options = chosen, correctIndex = chosen.indexOf(correctText))
    }

    /** Перемешивает варианты ответа вопроса, не меняя правильность. */
    private fun shuffleOptions(q: Question, rnd: Random): Question {
        // The correct answer is tracked by text, so correctIndex stays right after the shuffle.
        val correctText = q.options[q.correctIndex]
        val opts = q.options.shuffled(rnd)
        return q.copy(options = opts, correctIndex = opts.indexOf(correctText))
    }

    // ---- мелкие конструкторы вопросов ----
    private fun ru(prompt: String, correct: String, wrong: String, explain: String): Question =
        Question(prompt, listOf(correct, wrong), 0, "", explain)

    /**
     * The correct answer is always at index 0 here. pickBank and pickBankLeveled shuffle the
     * options later.
     */
    private fun antPair(a: String, b: String): Question =
        Question("$a — $b", listOf("Антоним", "Синоним"), 0, "", "«$a» и «$b» — антонимы (противоположные)")

    private fun synPair(a: String, b: String): Question =
        Question("$a — $b", listOf("Синоним", "Антоним"), 0, "", "«$a» и «$b» — синонимы (близкие по смыслу)")

    private fun st(word: String, correct: String, wrong: String): Question =
        Question("Где ударение? «$word»", listOf(correct, wrong), 0, "", "верно: $correct")


    /**
     * Wrong options come from the default generator, not from rnd, and are fixed when the list is
     * built.
     */
    private fun engPairs(vararg pairs: Pair<String, String>): List<Question> {
        val all = pairs.map { it.second }
        return pairs.map { (en, ru) ->
            val wrong = all.filter { it != ru }.shuffled().take(2)
            val options = (listOf(ru) + wrong).shuffled()
            Question("Перевод: $en", options, options.indexOf(ru), explainPrompt = en, explanation = "$en — $ru")
        }
    }

    private fun omonyms(vararg pairs: Pair<String, String>): List<Question> {
        // distinct() lets one word carry several definitions without appearing twice among the
        // options.
        val words = pairs.map { it.first }.distinct()
        return pairs.map { (w, d) ->
            val others = words.filter { it != w }.shuffled().take(3)
            val options = (listOf(w) + others).shuffled()
            Question("Что это?\n$d", options, options.indexOf(w), explainPrompt = d,
                explanation = "Это «$w». У этого слова несколько значений — это омоним.")
        }
    }

    private fun vocab(vararg words: String): List<Question> = words.map { w ->
        Question("Как правильно?", listOf(w, distort(w)), 0, "", "запомни: $w")
    }

    /**
     * The result always differs from w. For example, "кит" gives "кет", "дно" gives "дна", "пст"
     * gives "пста", and an empty string gives "а". Only lowercase letters are swapped.
     */
    private fun distort(w: String): String {
        val swap = mapOf('о' to 'а', 'а' to 'о', 'е' to 'и', 'и' to 'е', 'я' to 'и', 'ё' to 'о')
        // Сначала меняем первую подходящую букву, кроме последней; иначе — последнюю подходящую;
        // если таких нет, дописываем «а».
        val mid = (w.indices).firstOrNull { it < w.length - 1 && swap.containsKey(w[it]) }
        if (mid != null) return w.substring(0, mid) + swap[w[mid]] + w.substring(mid + 1)
        val last = (w.indices).reversed().firstOrNull { swap.containsKey(w[it]) } ?: -1
        if (last >= 0) return w.substring(0, last) + swap[w[last]] + w.substring(last + 1)
        return w + "а"
    }

}
