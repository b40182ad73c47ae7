/*
 * Implements CryptoService by forwarding every call to static Helper methods. Only decrypt adds
 * its own steps: it decodes its input with ByteCodec before passing the bytes and the password on.
 */
package cn.com.chinatelecom.account.api.crypto;

import android.content.Context;

import cn.com.chinatelecom.account.api.ByteCodec;
import cn.com.chinatelecom.account.api.Helper;

public class CryptoProvider implements CryptoService {

    @Override
    public String getPrimaryKey() {
        return Helper.cepahsul();
    }

    @Override
    public String buildSignature(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload) {
        return Helper.dnepmo(context, appKey, appSecret, deviceId, timestamp, payload);
    }

    /**
     * Any Throwable from decoding or decrypting is printed and swallowed, so an empty string may
     * mean failure. The resulting bytes become a String using the platform default charset.
     */
    @Override
    public String decrypt(String errorMsg, String password) {
        String result = "";
        try {
            result = new String(Helper.dnepmret(ByteCodec.decode(errorMsg), password));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    @Override
    public String getSecondaryKey() {
        return Helper.cemppmul();
    }

    @Override
    public String buildSignatureAlt(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload) {
        return Helper.dnepah(context, appKey, appSecret, deviceId, timestamp, payload);
    }
}
