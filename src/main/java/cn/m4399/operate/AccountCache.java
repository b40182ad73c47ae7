/*
 * Stores at most one object per class name in the private "cn_m4399_operate" preferences, as
 * URL-safe, unwrapped Base64 of its Java serialization. save writes under the object's runtime
 * class and load reads back under the class passed in, so the two must name the same class.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps one serializable object per class in the preferences, Base64 of its Java serialization.
 */
class AccountCache {
    private static SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("cn_m4399_operate", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored object, or a new instance when none is stored or it cannot be read.
     */
    static <T extends Serializable> T load(Class<T> clazz) {
        String base64 = getPrefs().getString(clazz.getName(), "");
        if (!TextUtils.isEmpty(base64)) {
            try {
                // The flags must match those in save, or decoding fails and a fresh instance is
                // returned.
                byte[] bytes = Base64.decode(base64, Base64.URL_SAFE | Base64.NO_WRAP);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                try {
                    // A stored value of another type fails the cast, is logged, and also falls
                    // through to a new instance.
                    return clazz.cast(ois.readObject());
                } finally {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The class needs an accessible no-argument constructor; otherwise the failure
            // surfaces as IllegalArgumentException.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void save(Serializable object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            String base64 = Base64.encodeToString(bos.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
            getPrefs().edit().putString(object.getClass().getName(), base64).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
