package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT (com.qq.e) ad SDK's video settings, the vendor ad service is not rebuilt.
 * The placeholder ads play no video, so the settings change nothing.
 */
public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
