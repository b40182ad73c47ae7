package c.a.a.a.b;

/**
 * Stand-in for the telecom one-key SDK's view config (logo, privacy texts and their link spans);
 * its builder a_2 takes the values and builds it.
 */
public class b_2 {
    public static class a_2 {
        private final b_2 config = new b_2();

        public a_2 a(int viewId, int drawableId, int width, int height, boolean hidden, int offset) {
            return this;
        }

        public a_2 a(int layoutId, int backgroundId, int textSize, int buttonTextSize) {
            return this;
        }

        public a_2 a(int viewId, String text, int color, int textSize) {
            return this;
        }

        public a_2 b(int viewId, String text, int color, int textSize) {
            return this;
        }

        public a_2 a(int start, int end, int textSize) {
            return this;
        }

        public a_2 b(int start, int end, int textSize) {
            return this;
        }

        public a_2 a(int start, int end, int textSize, String color, String title) {
            return this;
        }

        public b_2 a() {
            return config;
        }
    }
}
