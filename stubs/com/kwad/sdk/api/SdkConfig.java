package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's start settings, the vendor ad service is not rebuilt.
 */
public class SdkConfig {
    final String appId;
    final String appName;

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * This stub drops both flags, while the real SDK applies them when it starts.
         */
        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
