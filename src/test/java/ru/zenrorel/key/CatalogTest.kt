package ru.zenrorel.key

import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogTest {
    @Test fun gradesAndTopicsBySubject() {
        assertEquals(listOf(1), Catalog.gradesFor(Catalog.WORLD))
        assertEquals(listOf(1, 2, 3, 4, 5), Catalog.gradesFor(Catalog.RUS))
        assertEquals("unstressed", Catalog.firstTopic(Catalog.RUS, 2))
        assertEquals("paired", Catalog.firstTopic(Catalog.RUS, 3))
        assertEquals(listOf("eng_word", "eng_num", "eng_color", "eng_animal"), Catalog.topics(Catalog.ENG, 9).map { it.id })
        assertEquals("", Catalog.firstTopic(Catalog.MATH, 9))
        assertEquals(listOf("mix"), Catalog.topics(Catalog.MIX, 4).map { it.id })
    }

    @Test fun topicTitleFallsBackToTheId() {
        assertEquals("Таблица умножения", Catalog.topicTitle(Catalog.MATH, 3, "multab"))
        assertEquals("multab", Catalog.topicTitle(Catalog.MATH, 2, "multab"))
    }
}
