package d.j.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Unicom one-key-login SDK (a carrier sign-in service, not rebuilt). Its gateway
 * knows the phone number of the SIM: here that is {@link #mobile}, which a run sets. A pre-login
 * answers on the main looper: without init (an empty app id) or without a number it fails, else
 * it gives a new access code for the masked number, valid for 180 seconds, and records it in
 * {@link #codes}, which the carrier's server (the operate stand-in server) reads to resolve it.
 */
public class b_2 {
    private static final b_2 instance = new b_2();
    /**
     * The SIM's phone number, null when there is no Unicom SIM.
     */
    public static volatile String mobile;
    /**
     * Each access code given to the number it stands for.
     */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private String appId;

    public static b_2 a() {
        return instance;
    }

    public void a(Context context, String appId, String appKey) {
        this.appId = appId;
    }

    public void a(int timeoutMs, final a_2 listener) {
        final JSONObject json = new JSONObject();
        try {
            String number = mobile;
            if (appId == null || appId.isEmpty()) {
                json.put("resultCode", 1).put("resultMsg", "not initialised");
            } else if (number == null || number.length() < 11) {
                json.put("resultCode", 2).put("resultMsg", "no Unicom cellular network");
            } else {
                String code = UUID.randomUUID().toString();
                codes.put(code, number);
                json.put("resultCode", 0).put("resultMsg", "success").put("operatorType", "CU")
                        .put("resultData", new JSONObject()
                                .put("accessCode", code)
                                .put("mobile", number.substring(0, 3) + "****" + number.substring(7))
                                .put("expires", 180));
            }
            json.put("traceId", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(json.toString());
            }
        });
    }
}
