/*
 * Drives the main screen through its tab labels. The Games tab opens the snake inline with the
 * bottom nav hidden, its exit restores both, and the catch game starts CatchActivity. Rewards
 * shows done, counted and empty progress, with category headers in Achievements.ALL order.
 * Settings rows cycle the subject, topic and level, resetting grade and topic on each subject
 * change. A parent PIN is validated, then required to reopen settings. The analytics funnel shows
 * logged counts. Each test launches a fresh activity after onboardingSeen is stored.
 */
package ru.zenrorel.key

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private lateinit var a: Activity

    @Before fun start() { prefs().onboardingSeen = true; a = launch() }

    @Test fun snakeOpensAndItsExitReturns() {
        // The record is part of the button's label, so the click at 143 only matches when it reads
        // 4.
        prefs().snakeBest = 4
        a.click("Игры")
        a.click("🐍 Змейка · рекорд 4")
        // single() fails unless exactly one SnakeView is in the tree.
        val snake = views(a.window.decorView).filterIsInstance<SnakeView>().single()
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomNav)!!.visibility)
        tapExit(snake)
        assertTrue(a.texts().contains("Игры"))
        assertTrue(views(a.window.decorView).none { it is SnakeView })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bottomNav)!!.visibility)
    }

    @Test fun catchStartsCatchActivity() {
        a.click("Игры")
        a.click("🧺 Собери N · рекорд 0")
        assertEquals(CatchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun achievementsShowDoneAndProgress() {
        val p = prefs()
        p.testsCompleted = 3
        p.unlockAchievement("first")
        a.click("Награды")
        val t = a.texts()
        // Each achievement is one text of title line, newline, status line: "✓ получено" when
        // unlocked, "3 / 10" from testsCompleted, empty otherwise.
        assertTrue(t.contains("🎯 Первый шаг — Пройти первый тест\n✓ получено"))
        assertTrue(t.contains("📚 Ученик — 10 пройденных тестов\n3 / 10"))
        assertTrue(t.contains("🏆 Без ошибок — Пройти тест без единой ошибки\n"))
        // Filtering all texts down to category names proves that each header appears once, in this
        // order.
        assertEquals(listOf("Общее", "Математика", "Русский язык", "Английский", "Флаги и страны", "Змейка"),
            t.filter { it in Achievements.ALL.map(Achievement::category) })
    }

    @Test fun subjectChangeResetsGradeAndTopicForTheNextQuiz() {
        a.click("Настройки")
        // Clicking the subject row advances it; here math becomes RUS with grade 3 and topic
        // "paired".
        a.click("Предмет: Математика")
        val p = prefs()
        assertEquals(Catalog.RUS, p.subject)
        assertEquals(3, p.grade)
        assertEquals("paired", p.topicId)
        assertTrue(a.texts().contains("Тема: Парные согласные"))
        a.click("Главная")
        a.click("Пройти тест")
        // The next quiz uses the new subject's question form.
        assertTrue(a.texts().any { it.startsWith("Вставь букву: ") })

        a.click("Настройки")
        a.click("Предмет: Русский язык")
        a.click("Предмет: Английский")
        // After English the cycle reaches WORLD, resetting grade to 1 and topic to "flags".
        assertEquals(listOf(Catalog.WORLD, 1, "flags"), listOf(p.subject, p.grade, p.topicId))
        a.click("Тема: Флаги стран")
        // Topic and level rows also advance by click: flags to capitals, then the level row shown
        // as "Средний" moves to "Продвинутый".
        a.click("Уровень: Средний")
        assertEquals(listOf("capitals", "Продвинутый"), listOf(p.topicId, p.level))
        a.click("Главная")
        a.click("Пройти тест")
        assertTrue(a.texts().any { it.startsWith("Столица: ") })
    }

    @Test fun parentPinIsCheckedThenGuardsSettings() {
        a.click("Настройки")
        val field = views(a.window.decorView).filterIsInstance<android.widget.EditText>().single()
        // Two digits fall outside the 4–6 rule, so nothing is stored.
        field.setText("12")
        a.click("Сохранить")
        assertEquals("PIN — 4–6 цифр", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs().isPinSet)
        field.setText("1234")
        a.click("Сохранить")
        assertEquals("PIN сохранён", ShadowToast.getTextOfLatestToast())
        a.click("Главная")
        a.click("Настройки")
        // With a PIN set, opening settings asks for it; a wrong one toasts and leaves the subject
        // row hidden.
        enterPin("9999")
        assertEquals("Неверный PIN", ShadowToast.getTextOfLatestToast())
        assertFalse(a.texts().any { it.startsWith("Предмет: ") })
        a.click("Настройки")
        enterPin("1234")
        assertTrue(a.texts().contains("Предмет: Математика"))
    }

    @Test fun funnelShowsLoggedCounts() {
        // app_open already counts 1 from launch; zero counts still show (test_passed), yet
        // onboarding_skip has no line.
        Analytics.log(a, Analytics.SHIELD_ON)
        a.click("Настройки")
        val t = a.texts()
        assertTrue(t.containsAll(listOf("app_open: 1", "shield_on: 1", "test_passed: 0")))
        assertTrue(t.none { it.startsWith("onboarding_skip") })
    }
}

