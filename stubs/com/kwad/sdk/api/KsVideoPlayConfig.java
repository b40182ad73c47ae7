package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's full-screen play settings, the vendor ad service is not rebuilt.
 * The placeholder ads play no video, so the settings change nothing.
 */
public class KsVideoPlayConfig {

    public static class Builder {

        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public Builder videoSoundEnable(boolean enable) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
