/*
 * Gathers device, app, channel and user facts into a JSON string for requests. init runs the
 * fraud-guard, channel and UDID providers' own init, picks a source channel from marker files and
 * applies an optional model override, then logs the result. buildBaseJson writes the shared keys
 * and leaves the object open. The two public builders append UID, close the object and return "{}"
 * if JSON building throws. The model fields and sourceChannel are mutable state read on every
 * build, so a build made before init writes a null RUNTIME and the default model.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceInfoProvider {

    /**
     * Both start from SystemVersion; loadModelOverride may replace them.
     */
    String deviceModel = SystemVersion.MODEL;
    String deviceModelVersion = SystemVersion.VERSION;
    private String sourceChannel;
    private final FraudGuard smProvider;
    private final ChannelProvider channelProvider;
    private final UdidProvider udidProvider;
    private final DeviceIdProvider deviceIdProvider;

    DeviceInfoProvider() {
        smProvider = new FraudGuard();
        channelProvider = new ChannelProvider();
        udidProvider = new UdidProvider();
        deviceIdProvider = new DeviceIdProvider();
    }

    /**
     * Same output as buildDefaultJson, except UID is the caller's value rather than the current
     * user's.
     */
    String buildJsonWithUid(String uid) {
        try {
            return buildBaseJson().key("UID").value(uid).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    String getDeviceIdentifier() {
        return deviceIdProvider.getDeviceId();
    }

    void setUdid(String udid) {
        udidProvider.setUdid(udid);
    }

    void init() {
        smProvider.init();
        channelProvider.init();
        udidProvider.init();
        detectPlatform();
        loadModelOverride();
        Logger.logDebugFormatted("DeviceProvider inited: %s", buildDefaultJson());
    }

    String buildDefaultJson() {
        try {
            JSONStringer json = buildBaseJson();

            SdkContext runtime = SdkContext.getInstance();
            // Falls back to "" when there is no user or its uid is null, so the UID key is always
            // written.
            String uid = (runtime.getUser() != null && runtime.getUser().uid != null)
                    ? runtime.getUser().uid : "";
            return json.key("UID").value(uid).endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Returns the stringer with the object still open; each caller must add its own keys and call
     * endObject. DEVICE_IDENTIFIER_SM and SERVER_SERIAL are added only when non-empty, so whether
     * they appear can change between calls.
     */
    private JSONStringer buildBaseJson() throws JSONException {
        SdkContext runtime = SdkContext.getInstance();
        OpeConfig config = SdkManager.getInstance().getListener();

        JSONStringer json = new JSONStringer();
        // SCREEN_RESOLUTION is width*height, for example "1080*1920".
        json.object()
                .key("DEVICE_IDENTIFIER").value(getDeviceIdentifier())
                .key("SCREEN_RESOLUTION").value(ResourceHelper.getScreenWidth() + "*"
                        + ResourceHelper.getScreenHeight())
                .key("DEVICE_MODEL").value(deviceModel)
                .key("DEVICE_MODEL_VERSION").value(deviceModelVersion)
                .key("SYSTEM_VERSION").value(SystemVersion.VERSION)
                .key("PLATFORM_TYPE").value("Android")
                .key("SDK_VERSION").value(SdkContext.sdkVersion)
                .key("GAME_KEY").value(config.getGameKey())
                .key("GAME_VERSION").value(ApkUtils.getGameVersion())
                .key("BID").value(SdkCore.getAppContext().getPackageName())
                .key("IMSI").value("")
                .key("PHONE").value("")
                .key("RUNTIME").value(sourceChannel)
                .key("CANAL_IDENTIFIER").value(channelProvider.getChannelId())
                .key("UDID").value(udidProvider.getUdid())
                .key("DEBUG").value(String.valueOf(config.isDebugEnabled()))
                .key("NETWORK_TYPE").value(DeviceInfo.getNetworkType(SdkCore.getAppContext()));

        String gid = smProvider.getDeviceId();
        if (!TextUtils.isEmpty(gid)) {
            json.key("DEVICE_IDENTIFIER_SM").value(gid);
        }
        // No user, or a user whose server is null or empty, leaves SERVER_SERIAL out.
        String serverSerial = runtime.getUser() != null ? runtime.getUser().server : "";
        if (!TextUtils.isEmpty(serverSerial)) {
            json.key("SERVER_SERIAL").value(serverSerial);
        }
        return json;
    }

    void loadModelOverride() {
        if (FileUtils.exists("/mnt/sdcard/model.json")) {
            String content = FileUtils.readText("/mnt/sdcard/model.json");
            if (!TextUtils.isEmpty(content)) {
                try {
                    // Carriage returns, line feeds and tabs are stripped before parsing.
                    JSONObject json = new JSONObject(content.replaceAll("[\r\n\t]", ""));
                    deviceModel = json.optString("model", deviceModel);
                    // A missing "model" key keeps the current model, but a missing "version" key
                    // sets the version to "" instead of keeping the default.
                    deviceModelVersion = json.optString("version", "");
                } catch (JSONException e) {
                    Logger.logDebugObject(e.getMessage());
                }
            }
        }
    }

    // 检测平台
    void detectPlatform() {
        sourceChannel = "Origin";
        File pkgPath = SdkCore.getAppContext().getFilesDir();
        // Markers are checked in order, so when both exist the result is GameBox; when neither
        // exists it stays Origin.
        if (new File(pkgPath, "com.m4399.gamecenter").exists()) {
            sourceChannel = "GameBox";
        } else if (new File(pkgPath, "com.diskplay.app").exists()) {
            sourceChannel = "YiWan";
        }
    }

    String getChannelId() {
        return channelProvider.getChannelId();
    }

    String getUdid() {
        return udidProvider.getUdid();
    }
}
