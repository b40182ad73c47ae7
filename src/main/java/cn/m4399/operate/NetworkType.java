package cn.m4399.operate;

import android.telephony.TelephonyManager;

/**
 * The kind of network a device is on; a mobile network is told by its generation.
 */
public enum NetworkType {
    NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G;

    /**
     * Maps a TelephonyManager network subtype to its generation; subtypes not named here count as
     * 3G.
     */
    public static NetworkType fromSubtype(int subtype) {
        // Never returns NONE or WIFI. IWLAN counts as 4G, and NETWORK_TYPE_UNKNOWN and subtypes
        // not listed here count as 3G.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return MOBILE_5G;
            default:
                return MOBILE_3G;
        }
    }
}
