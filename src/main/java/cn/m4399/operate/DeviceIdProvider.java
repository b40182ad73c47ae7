package cn.m4399.operate;

import java.util.UUID;

/**
 * A random id made on the device's first run and kept in the "device" preferences.
 */
class DeviceIdProvider {
    private String deviceId;

    String getDeviceId() {
        // The id is read once per instance. An empty stored value counts as none, so a fresh id is
        // made and saved.
        if (deviceId == null) {
            deviceId = Prefs2.of("device").get("DEVICE_ID", "");
            if (deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
                Prefs2.of("device").putValue("DEVICE_ID", deviceId).save();
            }
        }
        return deviceId;
    }
}
