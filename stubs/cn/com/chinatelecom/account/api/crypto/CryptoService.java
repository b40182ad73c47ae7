package cn.com.chinatelecom.account.api.crypto;

import android.content.Context;

/**
 * Stand-in for the crypto service interface of a carrier one-key-login SDK: the keys, request
 * signatures and decryption that the SDK asks of its provider.
 */
public interface CryptoService {

    String getPrimaryKey();

    String getSecondaryKey();

    String buildSignature(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload);

    String buildSignatureAlt(Context context, String appKey, String appSecret, String deviceId, long timestamp, String payload);

    String decrypt(String errorMsg, String password);
}
