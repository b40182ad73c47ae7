package operate.server;

import static operate.server.StartEndpoints.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the operate anti-addiction, real-name, notice and coupon servers: the
 * heartbeat answers from the play time each request reports against the limits the run gives, the
 * real-name check checks the ID number and the name it gets, the notice and coupon endpoints
 * answer from the notices and coupons the run puts in.
 */
public class AgaEndpoints {
    /**
     * Label key to its page (the label service answers these).
     */
    public final Map<String, JSONObject> labels = new ConcurrentHashMap<>();
    /**
     * Uids with no real name yet: their heartbeat brings the real-name page.
     */
    public final Set<String> guests = ConcurrentHashMap.newKeySet();
    /**
     * Uid to the seconds of play it has today; a uid not here plays without limit.
     */
    public final Map<String, Integer> limits = new ConcurrentHashMap<>();
    /**
     * The seconds a minor who passes the real-name check may play.
     */
    public volatile int minorLimit = 3600;
    /**
     * The heartbeat interval handed out, 0 for the SDK's own.
     */
    public volatile int interval;
    /**
     * Game key to its notice {id, title, content}.
     */
    public final Map<String, JSONObject> notices = new ConcurrentHashMap<>();
    /**
     * Login state to its coupons {id, amount, name, min_recharge, expire_time, status}.
     */
    public final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<>();
    /**
     * Login state to the coupon just granted to it, handed out once.
     */
    public final Map<String, JSONObject> newCoupons = new ConcurrentHashMap<>();
    /**
     * Order mark to the coupon its payment earns {id, type, quota, min_recharge, expire_time,
     * tips}; one of type 1 can be claimed, once, into the user's coupons.
     */
    public final Map<String, JSONObject> payCoupons = new ConcurrentHashMap<>();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> played = new ConcurrentHashMap<>();
    private final Set<String> closedNotices = ConcurrentHashMap.newKeySet();

    public AgaEndpoints(OperateServer server) {
        server.on("/online/heartbeat", this::heartbeat);
        // A key not in labels goes to the label endpoint registered before, if any.
        final OperateServer.Endpoint otherLabels = server.endpoint("/openapiv2/label-index.html");
        server.on("/openapiv2/label-index.html", params -> {
            JSONObject label = labels.get(String.valueOf(params.get("key")));
            if (label == null) {
                return otherLabels != null ? otherLabels.answer(params) : answer(404, "no label " + params.get("key"), null);
            }
            return answer(200, "ok", label);
        });
        server.on("/openapiv2/idcard-auth.html", this::checkRealName);
        server.on("/openapiv2/complaint-notice.html", params -> {
            JSONObject notice = notices.get(String.valueOf(params.get("gamekey")));
            if (notice == null || closedNotices.contains(params.get("state") + ":" + notice.optString("id"))) {
                return answer(10605, "no notice", null);
            }
            return answer(200, "ok", notice);
        });
        server.on("/openapiv2/complaint-closeNotice.html", params -> {
            closedNotices.add(params.get("state") + ":" + params.get("nid"));
            return answer(200, "ok", null);
        });
        server.on("/openapiv2/gbcoupon-getNew.html", params -> {
            JSONObject coupon = newCoupons.remove(String.valueOf(params.get("state")));
            return coupon == null ? answer(404, "no new coupon", null) : answer(200, "ok", coupon);
        });
        server.on("/openapiv2/gbcoupon-payList.html", params -> {
            int money = Integer.parseInt(params.get("money"));
            JSONArray list = new JSONArray();
            for (JSONObject coupon : couponsOf(params.get("state"))) {
                boolean use = coupon.optInt("status") == 1 && money >= coupon.optInt("min_recharge");
                list.put(new JSONObject(coupon.toString()).put("use", use ? 1 : 0));
            }
            return answer(200, "ok", new JSONObject().put("list", list));
        });
        // Locks a coupon that can pay the money for the order; its "result" is the order's mark.
        server.on("/openapiv2/gbcoupon-use.html", params -> {
            JSONObject coupon = coupon(params.get("state"), params.get("cid"));
            if (coupon == null || coupon.optInt("status") != 1
                    || Integer.parseInt(params.get("money")) < coupon.optInt("min_recharge")) {
                return answer(400, "coupon cannot pay this order", null);
            }
            coupon.put("status", 2);
            return answer(200, "ok", null).put("result", "lock-" + params.get("cid"));
        });
        // Status 0 (paid) uses the coupon up, 3 (processing) keeps it locked, others free it.
        server.on("/openapiv2/gbcoupon-unlock.html", params -> {
            JSONObject coupon = coupon(params.get("state"), params.get("cid"));
            if (coupon == null) {
                return answer(404, "no such coupon", null);
            }
            int status = Integer.parseInt(params.get("status"));
            if (status == 0) {
                couponsOf(params.get("state")).remove(coupon);
            } else if (status != 3) {
                coupon.put("status", 1);
            }
            return answer(200, "ok", null);
        });
        server.on("/openapiv2/gbcoupon-getNewPay.html", params -> {
            if (params.containsKey("mark")) {
                JSONObject earned = payCoupons.get(params.get("mark"));
                return earned == null ? answer(404, "no coupon for this payment", null) : answer(200, "ok", earned);
            }
            for (JSONObject earned : payCoupons.values()) {
                if (earned.optString("id").equals(params.get("cid")) && earned.optInt("type") == 1
                        && coupon(params.get("state"), params.get("cid")) == null) {
                    couponsOf(params.get("state")).add(new JSONObject().put("id", earned.optString("id"))
                            .put("amount", earned.optInt("quota")).put("min_recharge", earned.optInt("min_recharge"))
                            .put("expire_time", earned.optString("expire_time")).put("status", 1));
                    return answer(200, "ok", new JSONObject());
                }
            }
            return answer(404, "no coupon to claim", null);
        });
    }

    private JSONObject coupon(String state, String id) {
        for (JSONObject coupon : couponsOf(state)) {
            if (coupon.optString("id").equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    public List<JSONObject> couponsOf(String state) {
        return coupons.computeIfAbsent(String.valueOf(state), s -> new CopyOnWriteArrayList<>());
    }

    /**
     * 402 for a token this uid was not given; 201 with the real-name page for a guest; 100 for a
     * uid with no limit; else the duration played against the limit: 200 while more than five
     * minutes are left, then 202 with the offline notice and its countdown, 203 once none is left.
     */
    private JSONObject heartbeat(Map<String, String> params) throws JSONException {
        String uid = params.get("uid");
        String token = params.get("token");
        if (token != null && !token.isEmpty() && !token.equals(tokens.get(uid))) {
            return answer(402, "token expired", null);
        }
        JSONObject result = new JSONObject()
                .put("token", tokens.computeIfAbsent(uid, u -> "hb-" + u + "-" + System.nanoTime()))
                .put("interval", interval);
        if (guests.contains(uid)) {
            JSONObject page = new JSONObject(labels.getOrDefault("sdk_smrz_window_v2", new JSONObject()).toString());
            return answer(201, "real name required", result.put("pop_config", new JSONArray().put(page.put("type", 3))));
        }
        Integer limit = limits.get(uid);
        if (limit == null) {
            return answer(100, "no limit", result);
        }
        int total = Math.max(played.getOrDefault(uid, 0), Integer.parseInt(params.get("duration")));
        played.put(uid, total);
        int remaining = limit - total;
        if (remaining <= 0) {
            return answer(203, "time is up", result.put("pop_config", new JSONArray()
                    .put(notice("Play time is over for today", "exit_game", "Exit game"))));
        }
        if (remaining <= 300) {
            JSONObject bubble = new JSONObject().put("type", 2).put("moment", 60)
                    .put("text", "1 minute left").put("content", "1 minute left");
            return answer(202, "time nearly up", result.put("time_remaining", remaining)
                    .put("offline", notice(remaining / 60 + " minutes left today", "exit_game", "Exit game"))
                    .put("countdown", new JSONArray().put(bubble)));
        }
        return answer(200, "ok", result);
    }

    private static JSONObject notice(String content, String action, String button) throws JSONException {
        return new JSONObject().put("type", 1).put("id", action).put("content", content)
                .put("buttons", new JSONArray().put(new JSONObject().put("text", button).put("action", action)));
    }

    /**
     * Passes a name of two or more letters with no digit and an 18-character ID number whose birth
     * date is real and whose last character is the ISO 7064 MOD 11-2 check of the others; a minor
     * (under 18 today) is then limited to minorLimit seconds.
     */
    private JSONObject checkRealName(Map<String, String> params) throws JSONException {
        String name = String.valueOf(params.get("realname")).trim();
        String id = String.valueOf(params.get("idcard")).toUpperCase();
        if (name.length() < 2 || name.matches(".*\\d.*")) {
            return answer(400, "invalid name", null);
        }
        if (!id.matches("\\d{17}[\\dX]") || id.charAt(17) != checkDigit(id)) {
            return answer(400, "invalid ID number", null);
        }
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        birth.set(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)) - 1,
                Integer.parseInt(id.substring(12, 14)));
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        try {
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return answer(400, "invalid ID number", null);
        }
        String uid = params.get("uid");
        guests.remove(uid);
        boolean minor = birth.after(adult);
        if (minor) {
            limits.putIfAbsent(uid, minorLimit);
        }
        return answer(200, "ok", new JSONObject().put("idcard_state", minor ? 2 : 1));
    }

    private static char checkDigit(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11);
    }
}
