/*
 * Turns the home-config JSON into platform credentials and ad position groups. applyConfig wipes
 * both maps and the preference cache, parses "channels" into platformConfigs by platform code,
 * then parses "adInfo" into adPositions, mirroring each group to AdPosCache. It then hands
 * platformConfigs to InitDispatcher and starts device reporting and the heartbeat. findAdPosition
 * reads memory first and the cache second.
 */
package union.sdk.config;

import android.util.Log;

import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import app.ad.model.PlatformData;
import app.init2.InitDispatcher;
import union.sdk.platform.PlatformCodes;
import union.sdk.platform.PlatformNames;
import union.sdk.stat.AppLifecycleStat;
import union.sdk.stat.StatReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class AdPosRegistry {

    /**
     * Maps each platform code to its app id and secret. parsePlatforms fills it, and
     * InitDispatcher receives the whole map.
     */
    private static Map<String, PlatformData> platformConfigs = new ConcurrentHashMap<String, PlatformData>();

    /**
     * Keys come from buildKey(platform, adId). The values are the same groups that are written to
     * AdPosCache.
     */
    private static Map<String, AdPositionGroup> adPositions = new ConcurrentHashMap<String, AdPositionGroup>();

    /**
     * Reads channelPositions[platform], an object whose keys are ad position ids and whose values
     * are arrays of channel entries, and builds one group per id.
     */
    private static void parseChannels(String platform, JSONObject channelPositions) {
        JSONObject channelJson = channelPositions.optJSONObject(platform);
        if (channelJson == null) {
            return;
        }

        Iterator<String> it2 = channelJson.keys();
        while (it2.hasNext()) {
            String auPosId = String.valueOf(it2.next());
            JSONArray positionArray = channelJson.optJSONArray(auPosId);
            if (positionArray == null) {
                continue;
            }

            int count = positionArray.length();

            List<AdPosition> positions = new ArrayList<AdPosition>();


            // The group is rebuilt and stored after each element from the same growing list, so
            // the final write for an id holds all parsed entries. With three entries the key is
            // written three times, both in memory and in preferences.
            for (int i = 0; i < count; i++) {
                JSONObject cObject = positionArray.optJSONObject(i);

                Log.i("apiservice", String.format("channelJson = auPosId =%s, platform = %s, position= %s", auPosId, cObject.opt("channel"), cObject.opt("channelPosId")));

                // Missing fields do not stop parsing, because optString returns its default
                // instead of throwing.
                String channel = cObject.optString("channel");
                String channelPosId = cObject.optString("channelPosId");
                String channelPlacementId = cObject.optString("channelPlacementId");

                AdPosition position = new AdPosition(channel, channelPosId, auPosId, channelPlacementId);

                positions.add(position);


                String key = buildKey(platform, auPosId);
                AdPositionGroup adPosition = new AdPositionGroup(auPosId, positions);

                adPositions.put(key, adPosition);


                AdPosCache.saveAdPosition(key, adPosition);

            }
        }
    }

    /**
     * Memory wins, and the preferences cache is consulted only on a miss. Null comes back if
     * neither has the key.
     */
    public static AdPositionGroup findAdPosition(String channel, String adId) {

        String key = buildKey(channel, adId);

        AdPositionGroup adPosition = adPositions.get(key);
        if (adPosition == null) {
            adPosition = AdPosCache.loadAdPosition(key);
        }

        return adPosition;
    }

    private static void clearAll() {
        AdPosCache.clear();
        adPositions.clear();
        platformConfigs.clear();
    }

    /**
     * Clearing first drops positions from any earlier config, and platforms are parsed before
     * InitDispatcher receives the map. A missing "channels" or "adInfo" leaves the matching map
     * empty, but dispatch and reporting still run.
     */
    protected static void applyConfig(JSONObject data) {

        clearAll();

        JSONObject channelDataJson = data.optJSONObject("channels");
        parsePlatforms(channelDataJson);


        JSONObject jsonObject2 = data.optJSONObject("adInfo");

        parseAdInfo(jsonObject2);

        InitDispatcher.initAll(platformConfigs);

        StatReporter.reportDevices();
        AppLifecycleStat.getInstance().start();

    }

    /**
     * Joins the two parts with an underscore, so channel "3" and ad id "x" give "3_x". Both the
     * writers and findAdPosition rely on this form.
     */
    private static String buildKey(String channel, String adId) {
        return channel + "_" + adId;
    }

    private static void parsePlatforms(JSONObject channelDataJson) {
        if (channelDataJson == null) {
            return;
        }

        // Only the five codes listed in PlatformNames are read. Any other key under "channels" is
        // ignored.
        String[] keys = PlatformNames.getPlatformCodes();

        for (String c : keys) {

            JSONObject channelConfig = channelDataJson.optJSONObject(c);
            if (channelConfig == null) {
                continue;
            }

            String appId = channelConfig.optString("channelAppId");
            String appSecret = channelConfig.optString("channelSecret");

            PlatformData platformData = new PlatformData(c, appId, appSecret);

            platformConfigs.put(c, platformData);

            Log.i("apiservice", "platformData=" + platformData.toString());

        }

    }

    private final static void parseAdInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Each code from PlatformCodes is looked up as a key of adInfo, and parseChannels skips
        // codes absent there.
        String[] channels = PlatformCodes.getCodes();
        for (String channel : channels) {
            parseChannels(channel, jsonObject);
        }
    }

}
