/*
 * Activates AppMetrica when the process starts and turns on automatic activity tracking, so the
 * reports sent from Analytics go to an activated SDK.
 */
package ru.zenrorel.key

import android.app.Application
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        val b = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
        // SDK logging is enabled only in debuggable builds.
        if (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0)
            b.withLogs()
        AppMetrica.activate(this, b.build())
        AppMetrica.enableActivityAutoTracking(this)
    }
}
