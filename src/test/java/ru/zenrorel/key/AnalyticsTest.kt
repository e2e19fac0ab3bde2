package ru.zenrorel.key

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private fun metrica() = ShadowLog.getLogsForTag("AppMetrica").map { it.msg }

    @Test fun appIsTheApplicationAndActivatesAnalytics() {
        assertTrue(app() is App)
        assertTrue(metrica().containsAll(listOf("activated, key YOUR_APPMETRICA_API_KEY", "activity tracking on")))
    }

    @Test fun logCountsEventsAndCountsListsTheFunnel() {
        Analytics.log(app(), Analytics.APP_OPEN)
        Analytics.log(app(), Analytics.APP_OPEN)
        Analytics.log(app(), Analytics.ONBOARDING_SKIP)
        val counts = Analytics.counts(app())
        assertEquals(Analytics.FUNNEL, counts.map { it.first })
        assertEquals(2, counts.toMap()[Analytics.APP_OPEN])
        assertEquals(0, counts.toMap()[Analytics.TEST_PASSED])
        assertEquals(1, logged(Analytics.ONBOARDING_SKIP))
        assertEquals(2, metrica().count { it == "event app_open" })
    }
}
