/*
 * Parses the popup settings response into typed fields. Entries in pop_config fill popup,
 * floatPopup or bannerPopup by type 1, 2 or 3, and a later entry of the same type replaces an
 * earlier one. Countdown entries of type 2 become bubbles keyed by moment, and an offline entry of
 * type 1 becomes offlinePopup. other_popups is read into a map by key, and then the three main
 * popups are added under their own ids unless that id is already taken.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

public class PopupConfig implements JsonModel {
    public String token;

    public int interval;

    public int timeRemaining;

    public Notice popup;

    public BubbleConfig floatPopup;

    public PageConfig bannerPopup;

    /**
     * All other popups, keyed by their id.
     */
    public Map<String, Object> otherPopups;

    public CountdownConfig countdown;

    public Notice offlinePopup;

    @Override
    public void fromJson(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        timeRemaining = json.optInt("time_remaining");

        JSONArray popups;
        if ((popups = json.optJSONArray("pop_config")) != null &&
                popups.length() > 0) {
            JSONObject pop;
            for (int i = 0, l = popups.length(); i < l; ++i) {
                if ((pop = popups.optJSONObject(i)) == null)
                    continue;
                // A missing type defaults to 1, so an untyped entry is parsed as a Notice; types
                // other than 1 to 3 are skipped.
                int type = pop.optInt("type", 1);
                if (type == 1) {
                    popup = new Notice();
                    popup.parse(pop);
                } else if (type == 2) {
                    floatPopup = new BubbleConfig();
                    floatPopup.parse(pop);
                } else if (type == 3) {
                    bannerPopup = new PageConfig();
                    bannerPopup.parse(pop);
                }
            }
        }

        if ((popups = json.optJSONArray("countdown")) != null &&
                popups.length() > 0) {
            countdown = new CountdownConfig();
            // countdown stays null when the array is missing or empty.
            countdown.parse(popups);
        }

        // An offline entry of another type is ignored.
        JSONObject offline = json.optJSONObject("offline");
        // optInt returns 0 when type is missing, so an untyped offline entry is ignored as well.
        if (offline != null && offline.optInt("type") == 1) {
            offlinePopup = new Notice();
            offlinePopup.parse(offline);
        }

        JSONObject others = json.optJSONObject("other_popups");

        // Always a new map, even when other_popups is absent, so callers get an empty map instead
        // of null.
        otherPopups = new HashMap<>();
        if (others != null) {
            Iterator<String> keys = others.keys();
            JSONObject job;
            while (keys.hasNext()) {
                String key = keys.next();
                // When a value is not an object, fromJson returns at once: the remaining keys are
                // not read, and the merge of the main popups below does not run.
                if ((job = others.optJSONObject(key)) == null)
                    return;
                // This local shadows the popup field only inside the loop; the checks after the
                // loop use the field again.
                Object popup;
                // Type 1 here is parsed as a DialogInfo through parseFrom, not as a Notice as in
                // pop_config.
                if (job.optInt("type") == 1) {
                    DialogInfo dialog =
                            new DialogInfo();
                    dialog.parseFrom(job);
                    popup = dialog;
                } else if (job.optInt("type") == 2) {
                    BubbleConfig bubble = new BubbleConfig();
                    bubble.parse(job);
                    popup = bubble;
                } else if (job.optInt("type") == 3) {
                    PageConfig panel = new PageConfig();
                    panel.parse(job);
                    popup = panel;
                } else {
                    continue;
                }

                otherPopups.put(key, popup);
            }
        }

        // Entries from other_popups win. If other_popups already has key "n1" and popup.noticeId
        // is "n1", the map keeps the object from other_popups.
        if (popup != null && !TextUtils.isEmpty(popup.noticeId) &&
                !otherPopups.containsKey(popup.noticeId)) {
            otherPopups.put(popup.noticeId, popup);
        }
        if (floatPopup != null && !TextUtils.isEmpty(floatPopup.id) &&
                !otherPopups.containsKey(floatPopup.id)) {
            otherPopups.put(floatPopup.id, floatPopup);
        }
        if (bannerPopup != null && !TextUtils.isEmpty(bannerPopup.id) &&
                !otherPopups.containsKey(bannerPopup.id)) {
            otherPopups.put(bannerPopup.id, bannerPopup);
        }
    }

    @Override
    public boolean isValid(int status, JSONObject json) {
        // Only the HTTP status decides validity; the body is not inspected.
        return status == 200;
    }

    /**
     * moments keeps the order and any duplicates of the entries, while popupsByMoment keeps the
     * last bubble for each moment. Two entries at moment 30 give moments [30, 30] and one bubble
     * under 30.
     */
    public static class CountdownConfig {
        public List<Integer> moments;
        public SparseArray<BubbleConfig> popupsByMoment;

        public CountdownConfig() {
            popupsByMoment = new SparseArray<>();
            moments = new ArrayList<>();
        }

        private void parse(JSONArray countdown) {
            JSONObject pop;
            for (int i = 0, l = countdown.length(); i < l; ++i) {
                if ((pop = countdown.optJSONObject(i)) == null)
                    continue;
                if (pop.optInt("type") == 2) {
                    // An entry with no moment is stored under -1.
                    int moment = pop.optInt("moment", -1);
                    BubbleConfig bubble = new BubbleConfig();
                    bubble.parse(pop);
                    moments.add(moment);
                    popupsByMoment.put(moment, bubble);
                }
            }
        }
    }
}
