package operate.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the operate pay server's sdk_pay_notify.php (not rebuilt), by its "ac": api and
 * exchange make an order, pay is the pay page of a web order, display gives an order's state,
 * balance the youbi balance the run gives, captcha and checkcap the captcha. Every order stays
 * unpaid: only {@link #markPaid}, a test's own call, makes an order paid.
 */
public class PayEndpoints {
    /**
     * Uid to its youbi balance, e.g. "12.00".
     */
    public final Map<String, String> balances = new ConcurrentHashMap<>();
    /**
     * Order number to the parameters of the request that made it.
     */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /**
     * When set, an order request without the last captcha is answered "request_unusual".
     */
    public volatile boolean captchaRequired;
    /**
     * The text of the last captcha image handed out.
     */
    public volatile String captcha;

    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Set<String> marks = ConcurrentHashMap.newKeySet();
    private final AtomicInteger next = new AtomicInteger(1000);

    public PayEndpoints(final OperateServer server) {
        server.on("/sdk_pay_notify.php", params -> {
            String ac = String.valueOf(params.get("ac"));
            switch (ac) {
                case "api":
                case "exchange":
                    return order(server.getAddress(), params);
                case "pay":
                    return stat("success").put("display", displayUrl(server.getAddress(), params.get("porder")));
                case "display":
                    return display(params.get("porder"));
                case "balance":
                    String balance = balances.get(String.valueOf(params.get("uid")));
                    return balance == null ? stat("error").put("msg", "unknown user") : stat("success").put("balance", balance);
                case "captcha":
                    captcha = String.valueOf(1000 + new Random().nextInt(9000));
                    return image();
                case "checkcap":
                    return stat(params.get("captcha") != null && params.get("captcha").equals(captcha) ? "success" : "error");
                default:
                    return stat("error").put("msg", "unknown ac " + ac);
            }
        });
    }

    /**
     * Makes the order paid; the key is the order number or the game's order mark.
     */
    public void markPaid(String porderOrMark) {
        paid.add(porderOrMark);
    }

    private boolean isPaid(String porder) {
        Map<String, String> order = orders.get(porder);
        return order != null && (paid.contains(porder) || paid.contains(order.get("mark")));
    }

    private JSONObject order(String address, Map<String, String> params) throws JSONException {
        if (captchaRequired && (captcha == null || !captcha.equals(params.get("captcha")))) {
            return stat("request_unusual").put("msg", "captcha required");
        }
        if (!marks.add(String.valueOf(params.get("mark")))) {
            return stat("mark_repeat").put("msg", "order mark used before");
        }
        String channel = String.valueOf(params.get("pay_type"));
        if ("0".equals(channel)) {
            String balance = balances.get(String.valueOf(params.get("uid")));
            if (balance == null || Double.parseDouble(balance) < Double.parseDouble(params.get("pay_money"))) {
                return stat("error").put("msg", "not enough youbi");
            }
        }
        String porder = "P" + next.incrementAndGet();
        orders.put(porder, params);
        switch (channel) {
            case "0":
                JSONObject exchange = display(porder).put("ordernum", porder);
                return isPaid(porder) ? exchange : exchange.put("msg", "exchange not confirmed");
            case "39":
                return stat("success").put("order", porder).put("url", "mqqapi://forward/url?porder=" + porder);
            case "77":
                return stat("success").put("order", porder).put("url", "porder=" + porder + "&money=" + params.get("pay_money"));
            default:
                return stat("success").put("order", porder)
                        .put("url", address + "/sdk_pay_notify.php?ac=pay&porder=" + porder);
        }
    }

    static String displayUrl(String address, String porder) {
        return address + "/sdk_pay_notify.php?ac=display&porder=" + porder;
    }

    private JSONObject display(String porder) throws JSONException {
        if (!orders.containsKey(porder)) {
            return stat("error").put("msg", "no such order");
        }
        boolean isPaid = isPaid(porder);
        return stat("success").put("order", porder).put("order_stat", isPaid ? "1" : "0").put("upstat", isPaid ? 1 : 0);
    }

    private static JSONObject stat(String stat) throws JSONException {
        return new JSONObject().put("stat", stat);
    }

    private byte[] image() {
        try {
            BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
            image.createGraphics().drawString(captcha, 20, 20);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
