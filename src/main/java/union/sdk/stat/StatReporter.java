/*
 * Builds stat URLs and hands them to StatSender as fire-and-forget GET requests. Ad events go to
 * the media log endpoint with the app id, ad type, channel, position ids, SDK version, source tag
 * and env. Device reports go to the device log endpoint with a type and collected device info. The
 * public event methods differ only in the source tag they pass.
 */
package union.sdk.stat;

import app.ad.model.AdPosition;
import union.sdk.common.util.DeviceInfo;
import union.sdk.common.util.QueryBuilder;
import union.sdk.SdkSettings;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatReporter {


    public static void reportDevices() {
        // Types "1" and "2" are each sent once after config is applied, while the heartbeat
        // resends only type "2".
        String[] types = new String[]{"1", "2"};
        for (String s : types) {
            reportDevice(s);
        }
    }

    private static String buildMediaUrl(String appId, String posInnerId, String posChannelId, String posChannelType, String sortId, String source) {
        // LinkedHashMap keeps insertion order, so QueryBuilder iterates the parameters in the
        // order they are put here.
        Map<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("appId", appId);
        // The parameter names do not follow the argument names: posInnerId is sent as adType and
        // posChannelType as posId.
        paramMap.put("adType", posInnerId);
        paramMap.put("channel", posChannelId);
        paramMap.put("posId", posChannelType);
        paramMap.put("cPosId", sortId);
        // The version gets a "V" prefix, giving "V1.3.9".
        paramMap.put("version", "V" + SdkSettings.getSdkVersion());
        paramMap.put("source", source);
        String env = SdkSettings.getEnv();
        paramMap.put("env", env);

        String url = "https://stats.example/mobile_union/media.log?" + QueryBuilder.build(paramMap);

        return url;
    }


    /**
     * Maps the position's platformName to channel, auPositionId to posId and positionId to cPosId.
     * A null position sends nothing.
     */
    public static void reportEvent(AdPosition position, String psotInnerITId, String source) {
        if (position == null) {
            return;
        }


        String platformId = position.platformName;
        String posChanelType = position.auPositionId;
        String cPosId = position.positionId;

        String appId = SdkSettings.getAppId();
        String adType = psotInnerITId;
        String channel = platformId;
        String posId = posChanelType;
        String cposId = cPosId;

        String url = buildMediaUrl(
                appId,
                adType,
                channel,
                posId,
                cposId,
                source
        );


        StatSender.send(url);

    }

    public static void reportRequest(AdPosition position, String adType) {
        reportEvent(position, adType, "req");
    }

    public static void reportShow(AdPosition position, String adType) {
        reportEvent(position, adType, "show");
    }

    public static void reportVideoIncomplete(AdPosition position, String adType) {
        reportEvent(position, adType, "video_not_complete");
    }

    public static void reportVideoError(AdPosition position, String adType) {
        reportEvent(position, adType, "video_error");
    }

    public static void reportClick(AdPosition position, String adType) {
        reportEvent(position, adType, "click");
    }

    public static void reportDefaultDevice() {
        reportDevice("2");
    }

    public static void reportDevice(String type) {
        Map<String, String> queryMap = new LinkedHashMap<String, String>();

        queryMap.put("type", type);
        queryMap.put("appId", SdkSettings.getAppId());
        queryMap.put("env", SdkSettings.getEnv());
        // Reads the stored context at send time, so device info is gathered afresh on each call.
        queryMap.put("device", DeviceInfo.collect(SdkSettings.getContext()));

        String url = "https://stats.example/mobile-union/device.log?" + QueryBuilder.build(queryMap);


        StatSender.send(url);
    }

}
