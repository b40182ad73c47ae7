package c.a.a.a.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the telecom one-key-login SDK (a carrier sign-in service, not rebuilt). Its gateway
 * knows the SIM's phone number: here {@link #mobile}, which a run sets. A pre-login fails without
 * init (an empty app id) or without a number, else it gives an access code for the masked number.
 * The auth page is a full-screen dialog of the given layout: its login button (with the privacy
 * box ticked) answers a new access code and auth code, recorded in {@link #codes} for the
 * carrier's server (the operate stand-in server); its return button answers 80200. Answers come
 * on the main looper.
 */
public class c_2 {
    private static final c_2 instance = new c_2();
    /**
     * The SIM's phone number, null when there is no telecom SIM.
     */
    public static volatile String mobile;
    /**
     * Each access code given to the number it stands for.
     */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    private String appId;
    private Dialog page;

    public static c_2 c() {
        return instance;
    }

    public void a(Context context, String appId, String appKey, Object logger) {
        this.appId = appId;
    }

    /**
     * Pre-login.
     */
    public void a(Object setting, final d_2 listener) {
        String number = mobile;
        if (appId == null || appId.isEmpty()) {
            answer(listener, 80000, "not initialised", null);
        } else if (number == null || number.length() < 11) {
            answer(listener, 80005, "no telecom cellular network", null);
        } else {
            answer(listener, 0, "success", issue(number, "number",
                    number.substring(0, 3) + "****" + number.substring(7)));
        }
    }

    /**
     * Opens the auth page.
     */
    public void a(Activity activity, a_2 pageSpec, b_2 viewSpec, final d_2 listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(pageSpec.authLayout);
        final int[] ids = pageSpec.authIds;
        String number = mobile;
        ((TextView) dialog.findViewById(ids[1])).setText(
                number == null ? "" : number.substring(0, 3) + "****" + number.substring(7));
        if (viewSpec.privacyViewId != 0) {
            ((TextView) dialog.findViewById(viewSpec.privacyViewId)).setText(viewSpec.privacyText);
        }
        if (viewSpec.logoViewId != 0) {
            ((ImageView) dialog.findViewById(viewSpec.logoViewId)).setImageResource(viewSpec.logoRes);
        }
        dialog.findViewById(ids[0]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(listener, 80200, "user cancelled", null);
            }
        });
        dialog.findViewById(ids[3]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View box = dialog.findViewById(ids[7]);
                String number = mobile;
                if (box instanceof CompoundButton && !((CompoundButton) box).isChecked()) {
                    return;
                }
                if (number == null) {
                    answer(listener, 80005, "no telecom cellular network", null);
                } else {
                    answer(listener, 0, "success",
                            issue(number, "authCode", UUID.randomUUID().toString()));
                }
            }
        });
        for (int i = 0; i < 3; i++) {
            View view = pageSpec.extendedIds[i] == 0 ? null : dialog.findViewById(pageSpec.extendedIds[i]);
            if (view != null) {
                view.setOnClickListener(pageSpec.extendedListeners[i]);
            }
        }
        page = dialog;
        dialog.show();
    }

    /**
     * Closes the auth page.
     */
    public void a() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static JSONObject issue(String number, String key, String value) {
        String code = UUID.randomUUID().toString();
        codes.put(code, number);
        try {
            return new JSONObject().put("accessCode", code).put("operatorType", "CT")
                    .put("expiredTime", 180).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final d_2 listener, int result, String msg, JSONObject data) {
        final JSONObject json = new JSONObject();
        try {
            json.put("result", result).put("msg", msg).put("reqId", UUID.randomUUID().toString())
                    .putOpt("data", data);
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
