// Stand-in for the AppMetrica SDK's config (io.appmetrica.analytics), which reports to a remote
// server: holds the API key and the logs flag that the app gives it. Only the members the app calls.
package io.appmetrica.analytics;

public final class AppMetricaConfig {
    public final String apiKey;
    public final boolean logs;

    private AppMetricaConfig(String apiKey, boolean logs) {
        this.apiKey = apiKey;
        this.logs = logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;
        private boolean logs;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey, logs);
        }
    }
}
