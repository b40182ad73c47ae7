package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import cn.m4399.operate.pay.PayIco;

/**
 * The pay channels as the recharge pages show them: one icon a channel, channels that share an
 * icon merged into one, in the order of their rank.
 */
public class ChannelCache {
    /**
     * Static, so a load on any instance replaces the list every reader sees.
     */
    private static List<PayIco> channels = new ArrayList<>();

    public void load(JSONObject payChannels) {
        List<PayIco> icons = new ArrayList<>();
        Iterator<String> keys = payChannels.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject data = payChannels.optJSONObject(key);
            if (data == null) {
                continue;
            }
            // -1 is passed as the fallback for a key that is not a number.
            PayIco ico = new PayIco(TextUtil.parseInt(key, -1), data);
            PayIco same = null;
            for (PayIco other : icons) {
                // Icons with an empty name never merge; when several match, the last match wins.
                if (!ico.icoName.isEmpty() && other.icoName.equals(ico.icoName)) {
                    same = other;
                }
            }
            if (same == null) {
                icons.add(ico);
            } else {
                // The channel's id, allowed amounts and maintenance text join the earlier icon;
                // the channel's own rank is dropped.
                same.mergeSdk(ico.getSdkId(), ico.allowMoney, ico.shutdownText);
            }
        }
        Collections.sort(icons, new Comparator<PayIco>() {
            @Override
            public int compare(PayIco a, PayIco b) {
                // Collections.sort is stable, so equal ranks keep the order of the keys.
                return a.rank - b.rank;
            }
        });
        // The list is swapped whole once it is built and sorted.
        channels = icons;
    }

    public static List<PayIco> getChannels() {
        return channels;
    }

    /**
     * @return the icon that holds the channel, or null.
     */
    public static PayIco getChannel(int channelId) {
        for (PayIco ico : channels) {
            // The first icon that holds the id wins.
            if (ico.sdkIds.contains(channelId)) {
                return ico;
            }
        }
        return null;
    }

    /**
     * Marks each icon for the amount: -2 all its channels in maintenance, -1 the amount not taken,
     * 3 a card that turns a coupon into game currency, else 0.
     */
    public static void setAmount(int amount) {
        boolean excess = RechargeSettings.getInstance().isSupportExcess();
        for (PayIco ico : channels) {
            if (ico.isAllDisabled()) {
                ico.setIndex(-2);
            } else if (!ico.isAllowedFor(amount) && !(excess && ico.isWithinLimit(amount))) {
                ico.setIndex(-1);
            } else {
                ico.setIndex(ico.isInWhitelist() ? 3 : 0);
            }
        }
    }
}
