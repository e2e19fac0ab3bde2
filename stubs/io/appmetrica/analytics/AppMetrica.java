// Stand-in for the AppMetrica SDK (io.appmetrica.analytics), which reports to a remote server:
// keeps the config it is activated with and logs each reported event locally. It sends nothing.
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class AppMetrica {
    private static final String TAG = "AppMetrica";
    private static AppMetricaConfig config;
    private static boolean activityTracking;

    private AppMetrica() {}

    public static void activate(Context context, AppMetricaConfig config) {
        AppMetrica.config = config;
        Log.i(TAG, "activated, key " + config.apiKey + (config.logs ? ", logs on" : ""));
    }

    public static void enableActivityAutoTracking(Application application) {
        activityTracking = true;
        Log.i(TAG, "activity tracking on");
    }

    public static void reportEvent(String eventName) {
        if (config == null) throw new IllegalStateException("AppMetrica is not activated");
        Log.i(TAG, "event " + eventName);
    }
}
