/*
 * Checks ShieldService's lock and the quiz that lifts it. A window change to a blocked package,
 * with the shield on, starts MainActivity in a new task showing the quiz, records the package, and
 * sets pendingLock. Grace, shield off, an unblocked package or the app's own package start
 * nothing. Failing keeps the lock, while passing clears it, grants grace and relaunches the
 * blocked app. Before each test, the shared settings block "com.game" and set a 3-question math
 * quiz with pass mark 2.
 */
package ru.zenrorel.key

import android.content.Intent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShieldTest {
    /**
     * The object prefs() returns; the asserts after service events show that it sees what
     * ShieldService and MainActivity write.
     */
    private val p = prefs()

    @Before fun blockGame() {
        p.onboardingSeen = true
        p.shieldEnabled = true
        p.blockedApps = setOf("com.game")
        p.subject = Catalog.MATH; p.grade = 1; p.topicId = "sub20"; p.count = 3; p.pass = 2
    }

    /** Sends the service, started as the manifest declares it, a window change of [pkg]; returns what it started. */
    private fun open(pkg: String): Intent? {
        val service = Robolectric.setupService(ShieldService::class.java)
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        // nextStartedActivity takes the intent off the queue and returns null when nothing was
        // started.
        return shadowOf(app()).nextStartedActivity
    }

    @Test fun blockedAppWithShieldOnStartsTheLockQuiz() {
        val started = open("com.game")!!
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, as there is no
        // task to join.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(p.pendingLock)
        assertEquals("com.game", p.lastForeground)
        val a = launch(started)
        assertTrue(a.texts().contains("Вопрос 1 из 3"))
        // The lock screen hides navigation, and back does not finish it.
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomNav)!!.visibility)
        @Suppress("DEPRECATION") a.onBackPressed()
        assertFalse(a.isFinishing)
    }

    @Test fun noLockInGraceShieldOffUnblockedOrOwnApp() {
        p.grantGrace()
        assertNull(open("com.game"))
        // The grace is dated to time zero before the shield-off case.
        p.grantGrace(now = 0)
        p.shieldEnabled = false
        assertNull(open("com.game"))
        p.shieldEnabled = true
        assertNull(open("com.chat"))
        assertEquals("com.chat", p.lastForeground)
        p.blockedApps = setOf("ru.zenrorel.key")
        assertNull(open("ru.zenrorel.key"))
        // The app's own package leaves lastForeground at "com.chat", while the unblocked
        // "com.chat" was recorded.
        assertEquals("com.chat", p.lastForeground)
        assertFalse(p.pendingLock)
    }

    @Test fun failingOffersTheQuizAgainAndPassingReopensTheBlockedApp() {
        val game = installGame("com.game")
        val a = launch(open("com.game")!!)
        a.answerQuiz(right = false)
        assertTrue(p.pendingLock)
        a.click("Ещё раз")
        a.answerQuiz(right = true)
        assertFalse(p.pendingLock)
        assertTrue(p.isInGrace())
        // Passing launches the installed game's own component and finishes the lock activity.
        assertEquals(game.component, shadowOf(a).nextStartedActivity.component)
        assertTrue(a.isFinishing)
        // The grace granted by passing stops an immediate re-lock.
        assertNull(open("com.game"))
    }
}
