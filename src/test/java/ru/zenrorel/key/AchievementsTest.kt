package ru.zenrorel.key

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AchievementsTest {
    private val p = prefs().apply { streak = 0 }

    @Test fun evaluateUnlocksEachReachedTierOnce() {
        p.testsCompleted = 10
        p.addSolved(Catalog.MATH, 20)
        p.snakeBest = 5
        assertEquals(listOf("first", "tests10", "math20", "snake5"), Achievements.evaluate(p).map { it.id })
        assertEquals(emptyList<Achievement>(), Achievements.evaluate(p))
        assertEquals(listOf("perfect"), Achievements.evaluate(p, lastTestPerfect = true).map { it.id })
        assertTrue(p.achievements.containsAll(listOf("first", "tests10", "math20", "snake5", "perfect")))
    }

    @Test fun progressIsCappedAtItsTarget() {
        p.balance = 250
        assertEquals(100 to 100, Achievements.progress(p, "rich100"))
        assertEquals(250 to 500, Achievements.progress(p, "rich500"))
        assertNull(Achievements.progress(p, "perfect"))
        assertNull(Achievements.progress(p, "no_such"))
    }
}
