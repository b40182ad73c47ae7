package c.a.a.a.b;

/**
 * Stand-in for the telecom one-key-login SDK's view config: the app logo and the privacy texts
 * of the auth page and its dialog, set through the builder {@link a_2}. The auth page shows the
 * logo and the page's privacy text.
 */
public class b_2 {
    int logoViewId;
    int logoRes;
    int privacyViewId;
    String privacyText;

    public static class a_2 {
        private final b_2 spec = new b_2();

        /**
         * The dialog's layout view, background and text sizes.
         */
        public a_2 a(int layoutViewId, int background, int textSize, int buttonTextSize) {
            return this;
        }

        /**
         * The dialog's privacy text.
         */
        public a_2 a(int viewId, String text, int color, int textSize) {
            return this;
        }

        /**
         * The auth page's privacy text.
         */
        public a_2 b(int viewId, String text, int color, int textSize) {
            spec.privacyViewId = viewId;
            spec.privacyText = text;
            return this;
        }

        public a_2 a(int start, int end, int textSize) {
            return this;
        }

        public a_2 b(int start, int end, int textSize) {
            return this;
        }

        public a_2 a(int start, int end, int textSize, String url, String title) {
            return this;
        }

        public a_2 a(int viewId, int logoRes, int width, int height, boolean hidden, int top) {
            spec.logoViewId = viewId;
            spec.logoRes = logoRes;
            return this;
        }

        public b_2 a() {
            return spec;
        }
    }
}
