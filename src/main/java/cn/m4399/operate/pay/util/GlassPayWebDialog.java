/*
 * An HttpRequester whose constructor reads a saved server environment setting; for values 1 and 2
 * it passes a label to appendSuffix, and any other value, including the default 0, adds nothing.
 */
package cn.m4399.operate.pay.util;

import cn.m4399.operate.Prefs2;
import cn.m4399.operate.pay.net.http.HttpRequester;

public class GlassPayWebDialog extends HttpRequester {

    public GlassPayWebDialog() {
        int environment = Prefs2.getInt("server_environment_key", 0);

        String suffix;
        switch (environment) {
            case 1:
                suffix = " Environment:Test";
                break;
            case 2:
                suffix = " Environment:Lct";
                break;
            default:
                return;
        }

        appendSuffix(suffix);
    }
}
