package c.a.a.a.b;

import android.view.View;

/**
 * Stand-in for the telecom one-key SDK's auth page spec (layouts, view ids, extended views,
 * animations); its builder a_3 keeps what it is given.
 */
public class a_2 {
    int authLayout;
    int dialogLayout;
    int webViewLayout;

    public static class a_3 {
        private final a_2 spec = new a_2();

        public a_3 a(int authLayout) {
            spec.authLayout = authLayout;
            return this;
        }

        public a_3 a(int navReturn, int phone, int brand, int loginButton, int loading, int loginText,
                     int otherLogin, int checkbox, int privacyText) {
            return this;
        }

        public a_3 b(int dialogLayout) {
            spec.dialogLayout = dialogLayout;
            return this;
        }

        public a_3 a(int privacy, int cancel, int confirm) {
            return this;
        }

        public a_3 c(int webViewLayout) {
            spec.webViewLayout = webViewLayout;
            return this;
        }

        public a_3 b(int back, int progress, int webView) {
            return this;
        }

        public a_3 a(int viewId, View.OnClickListener listener) {
            return this;
        }

        public a_3 b(int viewId, View.OnClickListener listener) {
            return this;
        }

        public a_3 c(int viewId, View.OnClickListener listener) {
            return this;
        }

        public a_3 b(int enterIn, int enterOut) {
            return this;
        }

        public a_3 a(int exitIn, int exitOut) {
            return this;
        }

        public a_2 a() {
            return spec;
        }
    }
}
