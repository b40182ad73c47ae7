package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou (com.kwad) ad SDK's ad request, the vendor ad service is not rebuilt.
 */
public class KsScene {
    final long posId;
    final int adNum;
    final int width;
    final int height;

    private KsScene(Builder builder) {
        posId = builder.posId;
        adNum = builder.adNum;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;
        private int width;
        private int height;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        /**
         * The feed view's width in pixels.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * The feed view's height in pixels.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder needShowMiniWindow(boolean show) {
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
