/*
 * Parses a slider captcha reply into a captcha id and two bitmaps decoded from Base64 fields.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

/**
 * 滑块验证码信息
 */
class CaptchaInfo implements JsonModel {
    String captchaId;
    Bitmap pieceImage;
    Bitmap backgroundImage;

    @Override
    public void fromJson(JSONObject json) {
        byte[] pieceImg = Base64.decode(json.optString("img"), Base64.DEFAULT);
        final Bitmap source = BitmapFactory.decodeByteArray(pieceImg, 0, pieceImg.length);
        // 只取原图上方三分之一
        pieceImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight() / 3);

        byte[] bgImg = Base64.decode(json.optString("img2"), Base64.DEFAULT);
        backgroundImage = BitmapFactory.decodeByteArray(bgImg, 0, bgImg.length);

        captchaId = json.optString("captchaId");
    }

    @Override
    public boolean isValid(int code, JSONObject json) {
        // The code argument is ignored; only a JSON "code" field equal to 100 counts as valid.
        return json.optInt("code") == 100;
    }
}
