/*
 * Classifies a URL by its prefix into one of three schemes, and gives None for an empty or
 * unmatched URL.
 */
package cn.m4399.operate;

import android.text.TextUtils;

public enum PayScheme {
    None("none"),
    WapPay("js://wappay"),
    Update("js://update");
    
    private String prefix;

    PayScheme(String prefix) {
        this.prefix = prefix;
    }

    public static PayScheme fromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return None;
        }
        PayScheme match = None;
        PayScheme[] schemes = values();
        for (PayScheme p : schemes) {
            if (url.startsWith(p.prefix)) {
                match = p;
                break;
            }
        }
        return match;
    }
}
