package ru.zenrorel.key

import kotlin.random.Random

object QuestionSource {

    /**
     * Unknown topics fall back to a default bank and unknown subjects to addition within 20; the
     * default bank keys must exist or the !! throws.
     */
    fun generate(
        subject: String, grade: Int, topicId: String, n: Int, level: String, rnd: Random
    ): List<Question> = when (subject) {
        "Математика" -> List(n) { mathQuestion(topicId, rnd, level) }
        "Русский язык" -> pickBankLeveled(RUSSIAN[topicId] ?: RUSSIAN["vocab1"]!!, n, level, rnd)
        "Английский" -> pickBankLeveled(ENGLISH[topicId] ?: ENGLISH["eng_word"]!!, n, level, rnd)
        "Флаги и страны" -> List(n) { worldQuestion(topicId, rnd, optionCountFor(level)) }
        "Всё вперемешку" -> mixedQuestions(grade, n, level, rnd)
        else -> List(n) { mathQuestion("add20", rnd, level) }
    }

    private fun mixedQuestions(grade: Int, count: Int, level: String, rnd: Random): List<Question> {
        val out = mutableListOf<Question>()
        var guard = 0
        // Caps attempts at 30 per question so that subjects with an empty topic list for this
        // grade cannot loop forever.
        while (out.size < count && guard < count * 30) {
            guard++
            val subj = Catalog.MIX_SUBJECTS[rnd.nextInt(Catalog.MIX_SUBJECTS.size)]
            val topics = Catalog.topics(subj, grade)
            if (topics.isEmpty()) continue
            val tid = topics[rnd.nextInt(topics.size)].id
            out += when (subj) {
                "Математика" -> mathQuestion(tid, rnd, level)
                "Русский язык" -> pickOne(RUSSIAN[tid] ?: RUSSIAN["vocab1"]!!, rnd)
                "Английский" -> pickOne(ENGLISH[tid] ?: ENGLISH["eng_word"]!!, rnd)
                "Флаги и страны" -> worldQuestion(tid, rnd, 4)
                else -> mathQuestion("add20", rnd, level)
            }
        }
        // Any shortfall left by the cap is padded with addition-within-20 questions.
        while (out.size < count) out += mathQuestion("add20", rnd, level)
        return out
    }

    private fun pickOne(bank: List<Question>, rnd: Random): Question =
        shuffleOptions(bank[rnd.nextInt(bank.size)], rnd)

    /**
     * Any level string other than the three named ones counts as the middle level.
     */
    private fun byLevel(level: String, easy: Int, mid: Int, adv: Int, olymp: Int): Int =
        when (level) {
            "Лёгкий" -> easy
            "Продвинутый" -> adv
            "Олимпиада" -> olymp
            else -> mid
        }

    // ===== Математика: сложность по уровню =====
    private fun mathQuestion(topic: String, rnd: Random, level: String): Question {
        val op: String
        val explOp: String
        val answer: Int
        when (topic) {
            "divbig" -> {
                val hi = byLevel(level, 20, 40, 90, 90)
                val d = rnd.nextInt(2, 10)
                val q = rnd.nextInt(11, hi)
                // The dividend is built as divisor × quotient so the division is exact; on the
                // easy level the quotient is 11..19.
                val dv = d * q
                op = "$dv ÷ $d"; explOp = "$dv разделить на $d"; answer = q
            }
            "mulcol" -> { // умножение в столбик
                val aHi = byLevel(level, 30, 99, 99, 99)      // двузначное
                val a = rnd.nextInt(11, aHi + 1)
                val b = rnd.nextInt(2, byLevel(level, 6, 10, 10, 10))
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "multab" -> {
                // На олимпиаде первый множитель от 11 до 19,
                // иначе оба множителя ограничены уровнем.
                val a: Int
                val b2: Int
                if (level == "Олимпиада") {
                    a = rnd.nextInt(11, 20)
                    b2 = rnd.nextInt(2, 10)
                } else {
                    val hi = byLevel(level, 6, 10, 13, 10)
                    // The upper bound of nextInt is exclusive: easy gives factors 2..5, advanced
                    // 2..12.
                    a = rnd.nextInt(2, hi)
                    b2 = rnd.nextInt(2, hi)
                }
                op = "$a × $b2"; explOp = "$a умножить на $b2"; answer = a * b2
            }
            "mul3d" -> {
                // Трёхзначное число × однозначное.
                val hi = byLevel(level, 100, 100, 200, 300) // нижняя граница 100…300
                // Here hi is the lower bound: a runs from hi to 998.
                val a = rnd.nextInt(hi, 999)
                val b2 = rnd.nextInt(2, byLevel(level, 6, 10, 10, 10))
                op = "$a × $b2"; explOp = "$a умножить на $b2"; answer = a * b2
            }
            "order" -> {
                // Порядок действий: a + b × c, умножение первым.
                val hi = byLevel(level, 6, 10, 12, 20)
                val a = rnd.nextInt(2, hi)
                val b2 = rnd.nextInt(2, hi)
                val c = rnd.nextInt(2, hi)
                // For 3 + 4 × 5 the answer is 23, not 35.
                val ans = a + b2 * c                    // умножение раньше сложения
                op = "$a + $b2 × $c"
                explOp = "$a плюс $b2 умножить на $c"
                val opts = numberOptions(ans, rnd)
                // Returns early so the order-of-operations hint can be attached.
                return Question(
                    prompt = "$op = ?",
                    options = opts.map { it.toString() },
                    correctIndex = opts.indexOf(ans),
                    explanation = "$explOp",
                    diffHint = "сначала умножение, потом сложение"
                )
            }
            "sub20" -> {
                val hi = byLevel(level, 10, 20, 20, 20)
                // b stays below a, so the difference is at least 1.
                val a = rnd.nextInt(2, hi + 1); val b = rnd.nextInt(1, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "sub100" -> {
                val hi = byLevel(level, 40, 100, 100, 200)
                val a = rnd.nextInt(20, hi + 1); val b = rnd.nextInt(5, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "sub2d" -> {
                val hi = byLevel(level, 60, 99, 99, 99)
                val a = rnd.nextInt(30, hi + 1); val b = rnd.nextInt(10, a)
                op = "$a − $b"; explOp = "$a минус $b"; answer = a - b
            }
            "add100" -> {
                val hi = byLevel(level, 40, 100, 100, 200)
                // b is capped at hi − a, so the sum never exceeds hi; the easy level gives a in
                // 5..34 and sums up to 40.
                val a = rnd.nextInt(5, hi - 5); val b = rnd.nextInt(1, hi - a + 1)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "addbig" -> {
                val aHi = byLevel(level, 500, 900, 1000, 5000)
                val a = rnd.nextInt(100, aHi); val b = rnd.nextInt(50, 200)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "add2d" -> {
                val hi = byLevel(level, 50, 90, 99, 99)
                val a = rnd.nextInt(10, hi); val b = rnd.nextInt(10, hi)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            "mul25" -> {
                val a = rnd.nextInt(2, byLevel(level, 4, 6, 8, 10)); val b = rnd.nextInt(2, 10)
                op = "$a × $b"; explOp = "$a умножить на $b"; answer = a * b
            }
            "div" -> {
                val hi = byLevel(level, 6, 10, 13, 13)
                // a = b × q keeps the division exact; the quotient is in 2..hi−1.
                val b = rnd.nextInt(2, hi); val q = rnd.nextInt(2, hi); val a = b * q
                op = "$a ÷ $b"; explOp = "$a разделить на $b"; answer = q
            }
            "add20" -> {
                val hi = byLevel(level, 10, 20, 20, 20)
                // The same cap keeps the sum at most hi, e.g. at most 10 on the easy level.
                val a = rnd.nextInt(1, hi); val b = rnd.nextInt(1, hi - a + 1)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
            else -> {
                val a = rnd.nextInt(2, 13); val b = rnd.nextInt(2, 13)
                op = "$a + $b"; explOp = "$a плюс $b"; answer = a + b
            }
        }
        val options = numberOptions(answer, rnd)
        return Question(
            prompt = "$op = ?",
            options = options.map { it.toString() },
            correctIndex = options.indexOf(answer),
            explanation = explOp,
            diffHint = ""
        )
    }

    /**
     * Returns four distinct positive values, one of them the answer, in an order driven by rnd.
     */
    private fun numberOptions(answer: Int, rnd: Random): List<Int> {
        val set = linkedSetOf(answer)
        // Larger answers get wider distractors: answer 45 draws from 33..57, answer 8 from 2..14.
        val spread = if (answer > 30) 12 else 6
        var guard = 0
        // Random draws are capped at 200; non-positive candidates and repeats of the answer are
        // skipped.
        while (set.size < 4 && guard < 200) {
            val c = answer + rnd.nextInt(-spread, spread + 1)
            if (c > 0 && c != answer) set.add(c)
            guard++
        }
        // Any gap is filled with answer+1, answer+2 and so on, so four options always result and
        // the loop ends.
        var k = answer + 1
        while (set.size < 4) { if (k > 0) set.add(k); k++ }
        return set.toList().shuffled(rnd)
    }

}
