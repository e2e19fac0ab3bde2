package ru.zenrorel.key

import android.content.Intent
import android.provider.Settings
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun home(): android.app.Activity { prefs().onboardingSeen = true; return launch() }

    @Test fun startShowsOnboardingThenHome() {
        val a = launch()
        assertTrue(a is MainActivity)
        assertEquals(1, logged(Analytics.APP_OPEN))
        assertEquals(1, logged(Analytics.ONBOARDING_SHOWN))
        a.click("Разрешить")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        a.click("Готово")
        assertEquals(1, logged(Analytics.ONBOARDING_DONE))
        assertTrue(prefs().onboardingSeen)
        assertTrue(a.texts().containsAll(listOf("Баланс: 0 ₽", "Защита выключена")))
        assertFalse(launch().texts().contains("Привет! Настроим защиту"))
    }

    @Test fun skipLogsItsEvent() {
        launch().click("Пропустить")
        assertEquals(1, logged(Analytics.ONBOARDING_SKIP))
        assertEquals(0, logged(Analytics.ONBOARDING_DONE))
        assertTrue(prefs().onboardingSeen)
    }

    @Test fun permissionRowsGrantOrShowGranted() {
        prefs().onboardingSeen = true
        val c = Robolectric.buildActivity(MainActivity::class.java, app().packageManager.getLaunchIntentForPackage(app().packageName)).setup()
        val a = c.get()
        assertTrue(logged(Analytics.PERMISSIONS_SCREEN) > 0)
        a.click("Разрешить")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        views(a.window.decorView).filter { it is TextView && it.text == "Разрешить" }[1].performClick()
        val overlay = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:ru.zenrorel.key", overlay.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        Settings.Secure.putString(a.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.other/.Reader:ru.zenrorel.key/.ShieldService")
        c.pause().stop().restart().start().resume()
        assertEquals(2, a.texts().count { it == "Разрешено ✓" })
    }

    @Test fun shieldSwitchesOnAndOffWithTheParentPin() {
        val a = home()
        a.click("Защита выключена")
        assertTrue(prefs().shieldEnabled)
        assertEquals(1, logged(Analytics.SHIELD_ON))
        a.click("Защита включена")
        assertFalse(prefs().shieldEnabled)
        assertEquals(1, logged(Analytics.SHIELD_OFF))

        a.click("Защита выключена")
        prefs().parentPin = "1234"
        a.click("Защита включена")
        enterPin("0000")
        assertEquals("Неверный PIN", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs().shieldEnabled)
        assertTrue(a.texts().contains("Защита включена"))
        a.click("Защита включена")
        enterPin("1234")
        assertFalse(prefs().shieldEnabled)
        assertEquals(2, logged(Analytics.SHIELD_OFF))
    }

    @Test fun chosenAppsAreSaved() {
        installGame("com.game")
        installGame("com.chat")
        val a = home()
        a.click("Выбрать приложения")
        val boxes = views(a.window.decorView).filterIsInstance<CheckBox>()
        assertEquals(listOf("com.chat", "com.game"), boxes.map { it.tag })
        boxes.first { it.tag == "com.game" }.isChecked = true
        a.click("Сохранить")
        assertEquals(setOf("com.game"), prefs().blockedApps)
        assertEquals(1, logged(Analytics.APPS_SELECTED))
        assertTrue(a.texts().contains("Заблокировано приложений: 1"))
    }

    @Test fun quizAnsweredRightPasses() {
        val p = prefs()
        p.subject = Catalog.MATH; p.grade = 1; p.topicId = "add20"; p.count = 3; p.pass = 3; p.rewardPerCorrect = 2
        val a = home()
        a.click("Пройти тест")
        assertEquals(1, logged(Analytics.TEST_STARTED))
        a.answerQuiz(right = true)
        assertTrue(a.texts().contains("Тест пройден! Верно 3 из 3"))
        assertEquals(1, logged(Analytics.TEST_PASSED))
        assertEquals(6, p.balance)
        assertEquals(3, p.totalSolved)
        assertEquals(3, p.solvedFor(Catalog.MATH))
        assertEquals(1, p.testsCompleted)
        assertEquals(1, p.perfectTests)
        assertTrue(p.isInGrace())
        assertTrue(p.achievements.containsAll(setOf("first", "perfect")))
        assertTrue(ShadowToast.shownToastCount() >= 2)
        a.click("На главную")
        assertTrue(a.texts().contains("Баланс: 6 ₽"))
    }

    @Test fun quizAnsweredWrongDoesNotPass() {
        val p = prefs()
        p.subject = Catalog.MATH; p.grade = 2; p.topicId = "add100"; p.count = 3
        val a = home()
        a.click("Пройти тест")
        a.answerQuiz(right = false)
        assertTrue(a.texts().contains("Верно 0 из 3. Попробуй ещё"))
        assertEquals(0, logged(Analytics.TEST_PASSED))
        assertEquals(1, p.testsCompleted)
        assertEquals(0, p.balance)
        assertFalse(p.isInGrace())
        assertTrue("first" in p.achievements)
        assertFalse("perfect" in p.achievements)
    }
}
