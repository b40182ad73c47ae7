/*
 * Builds a static table of pay channels keyed by integer pay type id. load first fills the table
 * from the server's JSON object, where each key is a type id and each value holds the PayType
 * fields. It then parses the raw XML resource m4399_rec_paytype, which adds display strings to
 * each paytype entry. isAmountAllowed later enables or disables every channel for a given amount.
 * The table is shared by all instances and the static methods, and each constructor call replaces
 * it with an empty one.
 */
package cn.m4399.operate;

import android.util.SparseArray;
import android.util.Xml;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.m4399.operate.pay.PayChannel;
import cn.m4399.operate.pay.PayType;

public class RechargeConfigLoader {
    /**
     * Keyed by the parsed pay type id; static, so every loader and static reader sees the same
     * entries.
     */
    private static SparseArray<PayChannel> configs;

    public RechargeConfigLoader() {
        configs = new SparseArray<>();
    }

    public static PayChannel getConfig(int payType) {
        return configs.get(payType);
    }

    /**
     * Returns nothing. It sets each channel's enabled flag to true when the amount is in the
     * channel's own list, or when excess amounts are supported and isInRange accepts it.
     */
    public static void isAmountAllowed(String price) {
        boolean isSupportExcess = RechargeSettings.getInstance().isSupportExcess();
        for (int i = 0; i < configs.size(); i++) {
            PayChannel channel = configs.valueAt(i);
            // SparseArray slots can hold null values; these are skipped.
            if (null == channel) {
                continue;
            }
            channel.setEnabled(channel.isAmountInList(price) ||
                    (isSupportExcess && isInRange(price, channel.payType.allowMoney)));
        }
    }

    /**
     * Walks the XML events in order, keeping the channel from the most recent paytype start tag.
     * Returns true only when the whole document parses without an exception.
     */
    private boolean isAvailable() {
        boolean result = false;
        InputStream is = SdkCore.getAppContext().getResources().openRawResource(
                ResourceHelper.getRawId("m4399_rec_paytype"));
        PayChannel channel = null;

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(is, "UTF-8");
        } catch (XmlPullParserException e) {
            Logger.logError("Creat Xml pull paser error: " + e.getMessage());
            return false;
        } catch (Throwable e) {
            return false;
        }

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is only read in the START_TAG branch, where it names the tag.
                String tagName= parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The id is looked up through isAmountInList, so an id already loaded from
                        // JSON gets its entry decorated. Other ids get a fresh PayChannel, which
                        // receives the following child tags.
                        if (tagName.equalsIgnoreCase("paytype")) {
                            String id = parser.getAttributeValue("", "id");
                            channel = isAmountInList(id);
                            if (null == channel) {
                                channel = new PayChannel(id, new PayType());
                            }
                        } else if (tagName.equalsIgnoreCase("shortname")) {
                            // The shortname, unit, page and instructiron tags write into the
                            // current channel, so the XML must place them inside a paytype
                            // element.
                            channel.payType.subtitle = ResourceHelper.getStringByName(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("unit")) {
                            channel.payType.unit = ResourceHelper.getStringByName(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("page")) {
                            String title = parser.getAttributeValue("", "title");
                            channel.payType.title = ResourceHelper.getStringByName(title);
                        } else if (tagName.equalsIgnoreCase("instructiron")) {
                            String displayName = parser.getAttributeValue("", "insLink");
                            String shortName = parser.getAttributeValue("", "insTitle");
                            channel.payType.displayName = ResourceHelper.getStringByName(displayName);
                            channel.payType.shortName = ResourceHelper.getStringByName(shortName);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Reached only after END_DOCUMENT; an exception on any event leaves the result false.
            result = true;
        } catch (Exception e) {
            Logger.logError("Load recharging local config error: " + e.getMessage());
        }

        return result;
    }

    /**
     * Whether the amount lies between 1 and the largest value of the allowed amounts.
     *
     * @param price   The input amount.
     * @param allowed The allowed amounts, separated by ',' or '-'.
     * @return true if the amount is within the range
     */
    private static boolean isInRange(String price, String allowed) {
        // With allowed "10,50-100", the split gives 10, 50 and 100, so max is 100: a price of "80"
        // passes and "150" fails.
        int money = TextUtil.parseInt(price, 1);

        // Commas and hyphens are treated alike, so a range "50-100" only contributes its numbers
        // to the maximum.
        String[] range = allowed.split(",|-");
        // The maximum starts at 1, so when no listed value is larger only the amount 1 passes.
        int max = 1;
        for (int i = 0; i < range.length; i++) {
            int cur = TextUtil.parseInt(range[i], 1);
            if (cur > max) {
                max = cur;
            }
        }

        return money <= max && money >= 1;
    }

    /**
     * Parses the amount as an int and returns the channel stored under it, or null when that key
     * is absent.
     */
    public static PayChannel isAmountInList(String price) {
        int money = TextUtil.parseInt(price, -1);
        return configs.get(money, null);
    }

    private boolean loadOnlineConfig(JSONObject payTypeSet) {
        boolean result;
        try {
            Iterator<String> it = payTypeSet.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys whose value is JSON null are skipped.
                if (payTypeSet.isNull(key)) {
                    continue;
                }
                // The original key string becomes the channel's id, and its integer form is the
                // table key.
                int payType = TextUtil.parseInt(key, -1);
                JSONObject payTypeJson = payTypeSet.optJSONObject(key);

                PayType payType1 = new PayType(payTypeJson);
                PayChannel item = new PayChannel(key, payType1);

                configs.put(payType, item);
            }
            result = true;
        } catch (Exception e) {
            Logger.logError("Load recharging online sdk error: " + e.getMessage());
            result = false;
        }
        return result;
    }

    public boolean load(JSONObject params) {
        // Creates the table only when it is still null; entries already present are kept and
        // overwritten key by key.
        if (configs == null) {
            configs = new SparseArray<>();
        }

        // Both loaders run even when the first fails, and the online step goes first because the
        // XML step decorates entries it created.
        boolean loadOnline = loadOnlineConfig(params);
        boolean loadLocal = isAvailable();

        return loadOnline && loadLocal;
    }
}
