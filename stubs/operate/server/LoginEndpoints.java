package operate.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in endpoints for the operate SDK's login and accounts: the oauth login (a known state
 * answers its user, else the web login page's URLs), the web page's callback and the refresh-token
 * login (each asks for the user's verification first, when the user has a "verify_type"), logout,
 * the abnormal check (kicking out the states in {@link #kicked}),
 * the one-key login's switch, config and token exchange (the carrier codes resolved through the
 * carrier stand-ins), activation codes, the user-centre sync ("sync" config on the user) and the
 * captchas: SMS (image code, then the code sent to the phone's {@link #inbox}), slider and click.
 * They answer from what each request carries and from the users (StartEndpoints.users), clients
 * and phone numbers the run puts in.
 */
public class LoginEndpoints {
    /**
     * The private half of the key the SDK encrypts phone numbers with (string resource TiXOU).
     */
    static final String PHONE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAK9C2/fzAo3KmPBaVS9o3T1V905XmD71TwnVfl00qFVQi1zHYAswONMcVxrjnwncITGO2u5uAybv5KA2rBRxLkjY/60C4G61fVcOoNJ9W06hCzdWaGKkcfJkJ4yJRo653HizBKKcfuSNJdfjP7/IZJjl8wcvlwOiX4ZWFucWE2JbAgMBAAECgYEAqy+GBcjiDLb/7Xx+SiGGP5vRRD9A4PXgrr1OgSGm7jYO+Z9wS11dk67R0dzVAd92uJ5Nb6gbAhQ9XtQn/ouSZUuMHC0JrQ18TiwM/Ylx47lu9a8v2hIomRjRyn3Ux00kbVpz5Fa3qhLCHyMlPQjPwcBF7rUAxdLjdKpknlFl/mECQQDo+8C2EylHRLFRZrY5ArGbAZbULthCjXK2qSJXD2X3G6UN5ExZyljvqDg1JDivRkRTv3HtbKh8Tqc9HCFWm9VLAkEAwJNJewFK0ya+kpxqhXaVJdxDg9aahu4s/ip2b2fsvsmAxC7a1tXMqQkcoTFRjooaKrY3ch4nvIrO+TR0MkhNMQJALgBnUIv//n5ltHjfSepqPvzVVxfYw2tCVyaWDTKRI3Vl5ZRKLwBxBwDj+DoqpxDstMx8JjDqI4E0LDC9tGgYeQJBALj0vT5Gn3btX1uwnx5QJi+WvcGB/Chb2RrD7bxSNC+JmQLTfZuY/FfdSIIIvCwKt9cN63LPQ5ryNpdiqbchegECQQDVJNhvM0lLNIshOMKpMyIHUSoHVNQhchHt2hJB/znZMXbRFW6mEP5VVHsTaoS6x2sQT3Moyb+nTKKiHayCKssq";
    /**
     * Whether the one-key login's server switch (sdk_third_login_swith) is on.
     */
    public volatile boolean oneKeySwitch;
    /**
     * Login state to the activation code its account takes.
     */
    public final Map<String, String> activationCodes = new ConcurrentHashMap<>();
    /**
     * Phone number to the last SMS code sent to it.
     */
    public final Map<String, String> inbox = new ConcurrentHashMap<>();
    /**
     * Captcha id to its answer (the image code, the slider's x or the click point x,y), in the order
     * given.
     */
    public final Map<String, String> captchas = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * States whose account has logged in on another device: the abnormal check kicks them out.
     */
    public final Set<String> kicked = Collections.synchronizedSet(new HashSet<String>());
    /**
     * States logged out, in order.
     */
    public final List<String> loggedOut = Collections.synchronizedList(new java.util.ArrayList<String>());
    private final Set<String> passed = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, JSONObject> users;
    private final Random random = new Random();
    /**
     * Client id to its one-key config (app_id, app_key, auth_token, wo_app_id, wo_app_key).
     */
    public final Map<String, JSONObject> clients = new ConcurrentHashMap<>();
    /**
     * Phone number to its accounts (username, nick, avatar, refresh_token, device_id).
     */
    public final Map<String, List<JSONObject>> phones = new ConcurrentHashMap<>();

    public LoginEndpoints(final OperateServer server, StartEndpoints start) {
        users = start.users;
        final String address = server.getAddress();
        server.on("/openapiv2/oauth.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            if (user == null) {
                return StartEndpoints.answer(607, "login required", new JSONObject()
                        .put("login_url", address + "/login").put("login_url_backup", address + "/login")
                        .put("login_url_phone", address + "/login").put("login_url_backup_phone", address + "/login"));
            }
            return answerUser(user, "", address);
        });
        server.on("/login", params -> StartEndpoints.answer(200, "login page", null));
        server.on("/openapi/oauth-callback.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            return user == null ? StartEndpoints.answer(401, "login failed", null)
                    : answerUser(user, params.get("captcha"), address);
        });
        server.on("/openapiv2/oauth-getinfobyrefresh.html", params -> {
            // A refresh token serves only the device of its user's uid.
            String uid = new JSONObject(String.valueOf(params.get("device"))).optString("UID");
            for (JSONObject user : users.values()) {
                if (user.optString("refresh_token").equals(params.get("refresh_token"))
                        && user.optString("uid").equals(uid)) {
                    return answerUser(user, params.get("captcha"), address);
                }
            }
            return StartEndpoints.answer(401, "refresh token expired", null);
        });
        server.on("/openapiv2/oauth-out.html", params -> {
            loggedOut.add(String.valueOf(params.get("state")));
            return StartEndpoints.answer(200, "ok", null);
        });
        server.on("/openapiv2/oauth-abnormalCheck.html", params -> kicked.contains(params.get("state"))
                ? StartEndpoints.answer(105, "kicked off", new JSONObject()
                .put("content", "Your account has logged in on another device").put("btn_ok", "OK").put("time", 3))
                : StartEndpoints.answer(200, "ok", null));
        server.on("/openapiv2/label-index.html", params -> StartEndpoints.answer(200, "ok",
                new JSONObject().put("func_switch", "sdk_third_login_swith".equals(params.get("key")) && oneKeySwitch ? 1 : 0)));
        server.on("/openapiv2/activation-use.html", params -> {
            String state = String.valueOf(params.get("state"));
            if (!String.valueOf(params.get("action_code")).equals(activationCodes.get(state)) || !users.containsKey(state)) {
                return StartEndpoints.answer(400, "wrong activation code", null);
            }
            users.get(state).put("activated", true);
            return StartEndpoints.answer(200, "activated", null);
        });
        server.on("/openapiv2/oauth-syncGameUser.html", params -> {
            JSONObject user = users.get(String.valueOf(params.get("state")));
            if (user == null) {
                return StartEndpoints.answer(401, "unknown state", null);
            }
            user.remove("sync");
            return StartEndpoints.answer(200, "synced", user);
        });
        server.on("/openapiv2/oauth-captcha.html", params -> {
            String id = UUID.randomUUID().toString();
            captchas.put(id, String.valueOf(1000 + random.nextInt(9000)));
            return StartEndpoints.answer(200, "ok", new JSONObject().put("captcha_id", id).put("image", png(120, 40, 0xDDDDDD)));
        });
        server.on("/openapiv2/oauth-smPhoneSms.html", params -> {
            String expected = captchas.remove(String.valueOf(params.get("captcha_id")));
            String phone = decrypt(PHONE_KEY, params.get("phone"));
            if (phone == null || !phone.matches("1\\d{10}")) {
                return StartEndpoints.answer(10211, "bad phone number", null);
            }
            if (expected == null || !expected.equals(params.get("captcha_code"))) {
                return StartEndpoints.answer(10212, "wrong picture code", null);
            }
            inbox.put(phone, String.valueOf(100000 + random.nextInt(900000)));
            return StartEndpoints.answer(200, "sent", null);
        });
        server.on("/openapiv2/oauth-doPhoneValidate.html", params -> {
            String phone = decrypt(PHONE_KEY, params.get("phone"));
            String code = params.get("sms_code");
            if (phone == null || code == null || !code.equals(inbox.get(phone))) {
                return StartEndpoints.answer(10213, "wrong SMS code", null);
            }
            passed.add(phone + "/" + code);
            return StartEndpoints.answer(200, "ok", null);
        });
        server.on("/captcha/jigsaw.html", params -> {
            String id = UUID.randomUUID().toString();
            captchas.put(id, String.valueOf(40 + random.nextInt(200)));
            return StartEndpoints.answer(100, "ok", new JSONObject().put("captchaId", id)
                    .put("img", png(60, 180, 0x2F7BE5)).put("img2", png(300, 60, 0xDDDDDD)));
        });
        server.on("/captcha/jigsaw-check.html", params -> {
            String expected = captchas.get(String.valueOf(params.get("captchaId")));
            JSONObject position = new JSONObject(decryptSlider(params.get("v")));
            if (expected == null || Math.abs(position.optInt("x") - Integer.parseInt(expected)) > 5) {
                return StartEndpoints.answer(101, "the piece is not in place", null);
            }
            return passToken(params.get("captchaId"));
        });
        server.on("/captcha/click.html", params -> {
            String id = UUID.randomUUID().toString();
            captchas.put(id, (20 + random.nextInt(500)) + "," + (20 + random.nextInt(260)));
            return StartEndpoints.answer(100, "ok", new JSONObject().put("captchaId", id)
                    .put("img", png(544, 306, 0xDDDDDD)).put("text", "★"));
        });
        server.on("/captcha/click-check.html", params -> {
            String expected = captchas.get(String.valueOf(params.get("captchaId")));
            JSONArray points = new JSONObject(params.get("v")).optJSONArray("c");
            JSONObject point = points == null || points.length() != 1 ? null : points.optJSONObject(0);
            if (expected == null || point == null
                    || Math.abs(point.optInt("x") - Integer.parseInt(expected.split(",")[0])) > 20
                    || Math.abs(point.optInt("y") - Integer.parseInt(expected.split(",")[1])) > 20) {
                return StartEndpoints.answer(101, "wrong place", null);
            }
            return passToken(params.get("captchaId"));
        });
        server.on("/user/sdk/android/v1.0/oneKey-config.html", params -> {
            JSONObject config = clients.get(String.valueOf(params.get("clientId")));
            if (!sign(params.get("clientId"), params.get("packageName")).equals(params.get("sign"))) {
                return StartEndpoints.answer(403, "bad sign", null);
            }
            return config == null ? StartEndpoints.answer(404, "unknown client", null)
                    : StartEndpoints.answer(200, "ok", config);
        });
        server.on("/user/sdk/android/v1.0/oneKey-login.html", this::exchange);
    }

    private JSONObject exchange(Map<String, String> params) throws JSONException {
        String username = params.get("username");
        String number;
        String sign;
        if (params.containsKey("accessCode")) {
            number = c.a.a.a.b.c_2.codes.get(params.get("accessCode"));
            sign = sign(params.get("accessCode"), params.get("authCode"), params.get("clientId"),
                    params.get("packageName"), username);
        } else {
            number = d.j.a.a.a.b_2.codes.get(String.valueOf(params.get("accessToken")));
            sign = sign(params.get("accessToken"), params.get("clientId"), params.get("packageName"), username);
        }
        if (!sign.equals(params.get("sign")) || !clients.containsKey(String.valueOf(params.get("clientId")))) {
            return StartEndpoints.answer(403, "bad sign", null);
        }
        List<JSONObject> accounts = number == null ? null : phones.get(number);
        if (accounts == null || accounts.isEmpty()) {
            return StartEndpoints.answer(401, "no account for this token", null);
        }
        if (username == null || username.isEmpty()) {
            if (accounts.size() == 1) {
                return tokenOf(accounts.get(0));
            }
            JSONArray choices = new JSONArray();
            for (JSONObject account : accounts) {
                choices.put(new JSONObject().put("username", account.optString("username"))
                        .put("nick", account.optString("nick")).put("avatar", account.optString("avatar")));
            }
            return StartEndpoints.answer(200, "choose an account", new JSONObject()
                    .put("title", number.substring(0, 3) + "****" + number.substring(7)).put("accounts", choices));
        }
        for (JSONObject account : accounts) {
            if (username.equals(account.optString("username"))) {
                return tokenOf(account);
            }
        }
        return StartEndpoints.answer(404, "no such account for this number", null);
    }

    /**
     * The user, or the verification the user must pass first (a captcha the SDK passed answers
     * it), or the user-centre sync the user must confirm.
     */
    private JSONObject answerUser(JSONObject user, String captcha, String address) throws JSONException {
        int type = user.optInt("verify_type");
        if (type != 0 && !passedCaptcha(captcha)) {
            String data = type == 2 ? address + "/captcha/jigsaw.html" : type == 3 ? address + "/captcha/click.html" : "";
            return StartEndpoints.answer(103, "verify first", new JSONObject().put("type", type).put("data", data));
        }
        JSONObject sync = user.optJSONObject("sync");
        if (sync != null) {
            return StartEndpoints.answer(102, "sync the user centre", new JSONObject().put("user", user).put("config", sync));
        }
        return StartEndpoints.answer(200, "ok", user);
    }

    private boolean passedCaptcha(String captcha) throws JSONException {
        if (captcha == null || captcha.isEmpty()) {
            return false;
        }
        JSONObject json = new JSONObject(captcha);
        return passed.remove("1".equals(json.optString("type"))
                ? json.optString("phone") + "/" + json.optString("sms_code") : json.optString("v_token"));
    }

    private JSONObject passToken(String captchaId) throws JSONException {
        captchas.remove(captchaId);
        String token = UUID.randomUUID().toString();
        passed.add(token);
        return StartEndpoints.answer(100, "ok", new JSONObject().put("token", token));
    }

    private static String png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * What TextUtil.encrypt hid with the public half of the private key given, or null.
     */
    static String decrypt(String privateKey, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The slider's position, encrypted by the SDK (BlockVerifyPresenter) with its key and IV.
     */
    private static String decryptSlider(String encrypted) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("AES_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec("IV_PLACEHOLDER16".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "{}";
        }
    }

    private static JSONObject tokenOf(JSONObject account) throws JSONException {
        return StartEndpoints.answer(200, "ok", new JSONObject()
                .put("token", account.optString("refresh_token"))
                .put("device_id", account.optString("device_id")));
    }

    /**
     * The one-key login's signature: the MD5 of the values one after another, null as empty.
     */
    static String sign(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(value == null ? "" : value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
