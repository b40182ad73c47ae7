package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's feed play settings, the vendor ad service is not rebuilt.
 * The placeholder ads play no video, so the settings change nothing.
 */
public class KsAdVideoPlayConfig {

    public static class Builder {

        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
