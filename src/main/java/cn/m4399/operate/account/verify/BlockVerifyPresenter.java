/*
 * Fetches slider captchas and checks the user's answer over the network for BlockVerifyDialog.
 * loadCaptcha stores the parsed CaptchaInfo, and verify reads its captchaId, so a captcha must
 * have loaded before any verify call. The dragged x position is wrapped as JSON, AES-encrypted and
 * Base64-encoded before it is sent. Replies with code 100 become VerifyParams, and the rest go to
 * the view as failures.
 */
package cn.m4399.operate.account.verify;

import android.util.Base64;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.support.network.RequestBuilder;

import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 滑块验证码的逻辑处理
 *
 * @see BlockVerifyDialog
 */
class BlockVerifyPresenter {
    private final BlockVerifyCallback view;
    /**
     * Latest captcha from a successful loadCaptcha; verify dereferences it, so it must be set
     * first.
     */
    private CaptchaInfo captcha;

    BlockVerifyPresenter(BlockVerifyCallback callback) {
        this.view = callback;
    }

    private String encrypt(String plainText) {
        final String secKey = "AES_KEY_PLACEHOLDER";
        final String charset = "utf-8";
        final String algorism = "MD5";
        final String keyAlgorism = "AES";
        final String cipherTransformation = "AES/CBC/PKCS5Padding";
        final String ivStr = "IV_PLACEHOLDER16";

        byte[] encrypted = plainText.getBytes();
        try {
            MessageDigest md5 = MessageDigest.getInstance(algorism);
            md5.update(secKey.getBytes(charset));
            // An MD5 digest is 16 bytes long, so the derived key gives AES-128.
            byte[] key = md5.digest();
            Key k = new SecretKeySpec(key, keyAlgorism);
            AlgorithmParameterSpec spec = new IvParameterSpec(ivStr.getBytes());
            Cipher cx = Cipher.getInstance(cipherTransformation);
            cx.init(Cipher.ENCRYPT_MODE, k, spec);
            encrypted = cx.doFinal(plainText.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps its output with newline characters, which verify strips before
        // sending.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    void verify(int position) {
        // 计算加密后的参数
        String json = String.format(Locale.getDefault(), "{\"x\":%d}", position);
        // Removing the line breaks keeps the encoded value on a single line for the query
        // parameter.
        String encryptedPos = encrypt(json).replace("\n", "");

        RequestBuilder.get() //
                .setUrl("https://m.sdk-api.example/captcha/jigsaw-check.html") //
                .addQueryParam("refer", "sdk") //
                .addQueryParam("captchaId", captcha.captchaId) //
                .addQueryParam("v", encryptedPos) //
                .enqueue(JsonResponse.class, new Callback<JsonResponse>() {
                    @Override
                    public void onResult(Result<JsonResponse> response) {
                        // Code 100 means the position was accepted; the reply's token is passed on
                        // with the captcha id and type "0".
                        if (response.getCode() == 100) {
                            JSONObject json = response.getData().getJson();

                            VerifyParams params = new VerifyParams();
                            params.put("v_token", json.optString("token"));
                            params.put("captcha_id", captcha.captchaId);
                            params.put("type", "0");
                            view.onVerified(params);
                        } else {
                            // Any other code passes the response message to the view's failure
                            // handler.
                            view.onVerifyFailed(response.getMessage());
                        }
                    }
                });
    }

    void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url) //
                .enqueue(CaptchaInfo.class, new Callback<CaptchaInfo>() {
                    @Override
                    public void onResult(Result<CaptchaInfo> response) {
                        // On failure the captcha field is not replaced, so the previously loaded
                        // captcha stays stored.
                        if (response.isSuccess()) {
                            captcha = response.getData();
                            view.onCaptchaLoaded(captcha);
                        } else {
                            view.onError(response.getMessage());
                        }
                    }
                });
    }


    public interface BlockVerifyCallback {

        void onCaptchaLoaded(CaptchaInfo captchaInfo);

        void onVerified(VerifyParams params);

        void onError(String msg);

        void onVerifyFailed(String msg);
    }
}
