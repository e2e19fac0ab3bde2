package ru.zenrorel.key

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/** Щит: когда на экран выходит заблокированное приложение, открывает тест (если нет свободного времени). */
class ShieldService : AccessibilityService() {
    override fun onAccessibilityEvent(e: AccessibilityEvent) {
        if (e.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = e.packageName?.toString() ?: return
        if (pkg == packageName) return
        val prefs = Prefs(this)
        prefs.lastForeground = pkg
        if (prefs.shieldEnabled && pkg in prefs.blockedApps && !prefs.isInGrace()) {
            prefs.pendingLock = true
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    override fun onInterrupt() {}
}
