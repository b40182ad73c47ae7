package c.a.a.a.b;

import android.view.View;

/**
 * Stand-in for the telecom one-key-login SDK's auth page config: the layouts of the auth page,
 * its privacy dialog and web page, the ids of their views, up to three extended views and the
 * page animations, set through the builder {@link a_3}.
 */
public class a_2 {
    int authLayout;
    int[] authIds;
    int[] extendedIds = new int[3];
    View.OnClickListener[] extendedListeners = new View.OnClickListener[3];

    public static class a_3 {
        private final a_2 spec = new a_2();
        private int dialogLayout;
        private int webViewLayout;
        private int[] dialogIds;
        private int[] webViewIds;
        private int[] anims = new int[4];

        public a_3 a(int authLayout) {
            spec.authLayout = authLayout;
            return this;
        }

        /**
         * The auth page's views: return, masked number, brand, login button, its loading icon and
         * text, other login way, privacy check box and privacy text.
         */
        public a_3 a(int navReturn, int phone, int brand, int loginButton, int loading, int loginText,
                     int otherLogin, int checkbox, int privacyText) {
            spec.authIds = new int[]{navReturn, phone, brand, loginButton, loading, loginText,
                    otherLogin, checkbox, privacyText};
            return this;
        }

        public a_3 b(int dialogLayout) {
            this.dialogLayout = dialogLayout;
            return this;
        }

        public a_3 a(int privacy, int cancel, int confirm) {
            dialogIds = new int[]{privacy, cancel, confirm};
            return this;
        }

        public a_3 c(int webViewLayout) {
            this.webViewLayout = webViewLayout;
            return this;
        }

        public a_3 b(int back, int progress, int webView) {
            webViewIds = new int[]{back, progress, webView};
            return this;
        }

        public a_3 a(int viewId, View.OnClickListener listener) {
            return extended(0, viewId, listener);
        }

        public a_3 b(int viewId, View.OnClickListener listener) {
            return extended(1, viewId, listener);
        }

        public a_3 c(int viewId, View.OnClickListener listener) {
            return extended(2, viewId, listener);
        }

        private a_3 extended(int slot, int viewId, View.OnClickListener listener) {
            spec.extendedIds[slot] = viewId;
            spec.extendedListeners[slot] = listener;
            return this;
        }

        public a_3 b(int enterIn, int enterOut) {
            anims[0] = enterIn;
            anims[1] = enterOut;
            return this;
        }

        public a_3 a(int exitIn, int exitOut) {
            anims[2] = exitIn;
            anims[3] = exitOut;
            return this;
        }

        public a_2 a() {
            return spec;
        }
    }
}
