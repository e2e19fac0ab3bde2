package ru.zenrorel.key

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class QuestionSourceTest {
    private val levels = listOf("Лёгкий", "Средний", "Продвинутый", "Олимпиада")

    private fun topicIds(subject: String) = Catalog.GRADES.flatMap { Catalog.topics(subject, it) }.map { it.id }.distinct()

    private fun assertWellFormed(q: Question) {
        assertTrue(q.prompt, q.correctIndex in q.options.indices)
        assertEquals(q.prompt, q.options.size, q.options.distinct().size)
    }

    @Test fun mathAnswersEqualTheirExpressions() {
        val rnd = Random(7)
        for (topic in topicIds(Catalog.MATH)) for (level in levels) {
            for (q in QuestionSource.generate(Catalog.MATH, 3, topic, 30, level, rnd)) {
                assertWellFormed(q)
                assertEquals(4, q.options.size)
                assertEquals(q.prompt, solve(q.prompt).toString(), q.options[q.correctIndex])
                assertTrue(q.prompt, q.options.all { it.toInt() > 0 })
            }
        }
        val order = QuestionSource.generate(Catalog.MATH, 5, "order", 1, rnd = rnd).single()
        val (a, b, c) = Regex("""(\d+) \+ (\d+) × (\d+) = \?""").matchEntire(order.prompt)!!.destructured
        assertEquals((a.toInt() + b.toInt() * c.toInt()).toString(), order.options[order.correctIndex])
        assertEquals("сначала умножение, потом сложение", order.diffHint)
    }

    @Test fun everyRussianTopicHasItsOwnBank() {
        val banks = topicIds(Catalog.RUS).associateWith { id ->
            QuestionSource.generate(Catalog.RUS, 3, id, 80, rnd = Random(1))
                .onEach(::assertWellFormed).map { it.prompt to it.options[it.correctIndex] }.toSet()
        }
        assertEquals(11, banks.size)
        banks.forEach { (id, bank) -> assertTrue(id, bank.size >= 8) }
        assertEquals(banks.size, banks.values.distinct().size)
        val fallback = QuestionSource.generate(Catalog.RUS, 3, "no_such_topic", 80, rnd = Random(1))
            .map { it.prompt to it.options[it.correctIndex] }.toSet()
        assertEquals(banks["vocab1"], fallback)
        val stress = banks.getValue("stress").toMap()
        assertEquals("кУхонный", stress["Где ударение? «кухонный»"])
    }

    @Test fun worldQuestionsMarkTheCountryOrCapital() {
        val flags = QuestionSource.generate(Catalog.WORLD, 1, "flags", 300, "Олимпиада", Random(3))
        flags.forEach { assertWellFormed(it); assertEquals("Это ${it.options[it.correctIndex]}", it.explanation) }
        val capitals = QuestionSource.generate(Catalog.WORLD, 1, "capitals", 300, "Олимпиада", Random(3))
        capitals.forEach { assertWellFormed(it); assertEquals("Столица — ${it.options[it.correctIndex]}", it.explanation) }
        val france = capitals.first { it.prompt == "Столица: Франция?" }
        assertEquals("Париж", france.options[france.correctIndex])
        assertTrue(flags.first { it.options[it.correctIndex] == "Япония" }.prompt.endsWith("🇯🇵"))
    }

    @Test fun levelSetsOptionCountAndBankPart() {
        fun sizes(subject: String, topic: String, level: String) =
            QuestionSource.generate(subject, 3, topic, 20, level, Random(5)).map { it.options.size }.toSet()
        assertEquals(listOf(setOf(2), setOf(3), setOf(4), setOf(4)), levels.map { sizes(Catalog.WORLD, "flags", it) })
        assertEquals(listOf(setOf(2), setOf(3), setOf(4), setOf(4)), levels.map { sizes(Catalog.RUS, "omonym", it) })
        assertEquals(setOf(2), sizes(Catalog.ENG, "eng_animal", "Лёгкий"))
        // The easy level takes the shortest prompts of a bank, the olympiad the longest.
        fun lengths(level: String) = QuestionSource.generate(Catalog.RUS, 2, "paired", 40, level, Random(5)).map { it.prompt.length }
        assertTrue(lengths("Лёгкий").max() <= lengths("Олимпиада").min())
    }

    @Test fun mixedAndUnknownSubjects() {
        val mixed = QuestionSource.generate(Catalog.MIX, 1, "mix", 40, rnd = Random(9))
        assertEquals(40, mixed.size)
        mixed.forEach(::assertWellFormed)
        assertTrue(mixed.map { it.prompt }.any { it.startsWith("Перевод: ") })
        for (q in QuestionSource.generate("Рисование", 1, "x", 20, rnd = Random(9))) {
            assertTrue(q.prompt, q.prompt.contains(" + ") && solve(q.prompt) <= 20)
            assertEquals(solve(q.prompt).toString(), q.options[q.correctIndex])
        }
    }
}
