package ru.zenrorel.key

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val p = prefs()

    @Test fun graceLastsItsMinutes() {
        assertFalse(p.isInGrace())
        p.graceMinutes = 30
        p.grantGrace(now = 1_000)
        assertTrue(p.isInGrace(now = 1_000 + 1_799_999))
        assertFalse(p.isInGrace(now = 1_000 + 1_800_000))
    }

    @Test fun pinCountsOnlyWithFourToSixCharacters() {
        assertEquals(listOf(false, true, true, false),
            listOf("123", "1234", "123456", "1234567").map { p.parentPin = it; p.isPinSet })
    }

    @Test fun settersClampTheirRanges() {
        p.grade = 9; assertEquals(5, p.grade)
        p.grade = 0; assertEquals(1, p.grade)
        p.count = 1; assertEquals(3, p.count)
        p.count = 99; assertEquals(30, p.count)
        p.rewardPerCorrect = -5; assertEquals(0, p.rewardPerCorrect)
        p.rewardPerCorrect = 500; assertEquals(100, p.rewardPerCorrect)
    }

    @Test fun solvedCountersAndAchievementsAreKeptApart() {
        p.addSolved(Catalog.MATH, 2)
        p.addSolved(Catalog.MATH, 3)
        p.addSolved(Catalog.MIX, 1)
        assertEquals(5, p.solvedFor(Catalog.MATH))
        assertEquals(0, p.solvedFor(Catalog.RUS))
        assertEquals(1, p.solvedFor("Рисование"))
        assertTrue(p.unlockAchievement("first"))
        assertFalse(p.unlockAchievement("first"))
        assertEquals(setOf("first"), p.achievements)
    }
}
