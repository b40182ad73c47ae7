package com.ishumei.mirror.smantifraud;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the anti-fraud vendor SDK: create() with an organization makes a device id for the
 * process; before that, or without an organization, the id is empty.
 */
public class SmAntiFraud {
    private static String deviceId = "";

    public static class SmOption {
        private String organization;
        private String channel;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    public static synchronized void create(Context context, SmOption option) {
        if (deviceId.isEmpty() && option.organization != null && !option.organization.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }
}
