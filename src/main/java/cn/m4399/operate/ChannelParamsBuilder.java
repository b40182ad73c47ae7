/*
 * Builds the string map for a channel request from the caller's params: the app's package name, a
 * short device id, two fixed identifier strings and the caller's appchannel value, each under a
 * fixed key.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ChannelParamsBuilder {

    public static synchronized Map<String, String> buildChannelParams(Context context, Map<String, String> params) {
        String channel;
        channel = MapUtils.get(params, "appchannel", "");
        Map<String, String> channelParams = new HashMap<>();
        channelParams.put("AA1", context.getPackageName());
        // The instance returned here is not used; only the call's effect before getShortDeviceId
        // matters.
        DeviceInfo.getInstance(context);
        channelParams.put("AA2", DeviceInfo.getShortDeviceId(context));
        channelParams.put("AA3", "APPSecuritySDK-ALIPAY");
        channelParams.put("AA4", "3.2.2-20180331");
        channelParams.put("AA6", channel);
        return channelParams;
    }
}
