/*
 * Reads device identity, locale, location and connectivity facts from Android system services,
 * always through the application context that SdkCore returns, and keeps no state between calls.
 * The IMEI, IMSI, phone number and device id lookups and the location lookup first ask
 * ContextUtils.hasPermissions, and fall back to an empty string or a sentinel when it says no.
 * getNetworkType and getNetworkName repeat the same active-network check and the same
 * Wi-Fi-before-mobile order; they differ in whether a numeric code or a label comes out, and
 * isWifi builds on getNetworkName. getDeviceId chains the telephony id, then the Wi-Fi MAC from
 * the private getWifiMac, then ANDROID_ID, in that order of preference.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class NetUtils {

    /**
     * Codes that getNetworkType returns alongside raw telephony subtypes: NETWORK_WIFI marks a
     * Wi-Fi link, and NETWORK_3G marks a mobile link recognized only by its subtype name.
     */
    public static final int NETWORK_3G = 17;
    public static final int NETWORK_WIFI = 18;

    /**
     * Every lookup in this class depends on the context SdkCore returns here.
     */
    private static Context getAppContext() {
        return SdkCore.getAppContext();
    }

    /**
     * Keeps the first five characters only when the input is longer than five, so "abcdef" gives
     * "abcde", while null, "abcde" or anything shorter gives "".
     */
    public static String truncate(String deviceId) {
        return (deviceId != null) && deviceId.length() > 5 ? deviceId.substring(0, 5) : "";
    }

    /**
     * android id
     *
     * @return null if fail to get
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // ANDROID_ID is read straight from secure settings, with no permission check, catch or
        // fallback around the call.
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Get device id (imei)
     * <p/>
     * Get Telephony Device Id (IMEI or MEID/ESN)
     * <p/>
     * need permission: android.permission.READ_PHONE_STATE
     *
     * @return imei, "" if fail to get
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        String imei = "";
        // Without the permission the telephony service is never queried and "" is returned.
        if (ContextUtils.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
            try {
                TelephonyManager manager = (TelephonyManager) getAppContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId is called twice, and the null check on the first call keeps imei at
                // "" when no id is reported.
                if (manager != null && manager.getDeviceId() != null) {
                    imei = manager.getDeviceId();
                }
            } catch (Throwable t) {
                // Throwable is caught, so a SecurityException or other platform error on any API
                // level ends as "" with a debug log.
                Logger.logDebugFormat("Get Imei failed: %s", t.getMessage());
            }
        }
        return imei;
    }

    /**
     * Get IMSI (International mobile subscriber identity)
     * <p/>
     * need permission: android.permission.READ_PHONE_STATE
     *
     * @return "" if fail to get
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        String imsi = "";
        TelephonyManager manager = (TelephonyManager) getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The service is fetched outside the try, but the permission check and the null check
            // sit inside it, so a failing getSubscriberId is logged and swallowed.
            if (ContextUtils.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}) && manager != null) {
                imsi = manager.getSubscriberId();
            }
        } catch (Throwable t) {
            Logger.logDebugFormat("Get Imsi failed: %s", t.getMessage());
        }
        // getSubscriberId can yield null, and that null is mapped to "" to match the documented
        // empty result.
        return imsi != null ? imsi : "";
    }

    /**
     * Get locale info
     *
     * @return {language}_{country}
     */
    public static String getLocale() {
        Locale locale;
        // From API 24 the configuration holds a locale list; its first entry is the primary user
        // locale and replaces the older single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getAppContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getAppContext().getResources().getConfiguration().locale;
        }
        // English in the United States gives "en_US"; a locale with no country gives "en_",
        // because the separator is always added.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Get location info
     * <p/>
     * need permission: android.permission.ACCESS_FINE_LOCATION and android.permission.ACCESS_COARSE_LOCATION
     *
     * @return double array of [latitude, longitude, accuracy], [-1, -1, -1] if fail to get
     */
    @SuppressLint("MissingPermission")
    public static double[] getLocation() {
        // This sentinel triple is returned unchanged on every failure path below.
        double[] location = new double[]{-1, -1, -1};

        LocationManager locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return location;
        }

        // Passing true limits the list to enabled providers.
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return location;
        }

        String provider = null;
        // The network provider is preferred over GPS; if neither is enabled, provider stays null
        // and the sentinel is returned.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }

        // Both location permissions go to hasPermissions, and the cached fix is read only when it
        // reports them granted.
        boolean isGranted = ContextUtils.hasPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        if (provider != null && isGranted) {
            // Only the last cached fix is read and no update is requested, so the result can be
            // stale, and it is absent when no fix is cached.
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                return location;
            }
            // Accuracy comes from Location as a float and is widened to double to fit the array.
            location = new double[]{l.getLatitude(), l.getLongitude(), l.getAccuracy()};
        }
        return location;
    }

    /**
     * Get WiFi mac
     *
     * @return "" if the wifi service or connection info is unavailable
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress() {
        String wifiMacAddress = "";
        WifiManager wm = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getConnectionInfo is called twice, once for the null check and once for the address, and
        // the address is returned as the service gives it.
        if (wm != null && wm.getConnectionInfo() != null) {
            wifiMacAddress = wm.getConnectionInfo().getMacAddress();
        }
        return wifiMacAddress;
    }

    /**
     * Get phone mobile manufacturer.
     *
     * @return the manufacturer info. "unknown" if cannot get non-empty value.
     */
    public static String getManufacturer() {
        String manuf = android.os.Build.MANUFACTURER;
        // TextUtils.isEmpty covers both null and "", so either one becomes "unknown".
        return !TextUtils.isEmpty(manuf) ? manuf : "unknown";
    }

    /**
     * Get network type
     *
     * @return NETWORK_WIFI for wifi, the mobile network subtype or NETWORK_3G for mobile,
     * -1 if fail to get
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return -1;
        }

        // A missing or unavailable active network short-circuits to -1 before any Wi-Fi or mobile
        // state is inspected.
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return -1;
        }

        // Wi-Fi is checked before mobile, so a device with both links up reports NETWORK_WIFI;
        // CONNECTING counts as up just like CONNECTED.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state != null && (
                    state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING)) {
                return NETWORK_WIFI;
            }
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() != null && (
                networkInfo.getState() == NetworkInfo.State.CONNECTED
                        || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            int subtype = networkInfo.getSubtype();
            // subtype 19 (LTE carrier aggregation) and NR are returned as is
            if (subtype != 19 && subtype != TelephonyManager.NETWORK_TYPE_NR) {
                // Every listed subtype falls through to break and is returned at the end as its
                // raw TelephonyManager value; LTE, for example, comes back as NETWORK_TYPE_LTE
                // itself and not as a generation code.
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        break;
                    default: {
                        // An unlisted subtype is classified by its name: TD-SCDMA, WCDMA or
                        // CDMA2000 map to NETWORK_3G, and any other name maps to -1.
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return NETWORK_3G;
                        }
                        return -1;
                    }
                }
            }
            return networkInfo.getSubtype();
        }

        // Reached when an active network exists but neither the Wi-Fi entry nor the mobile entry
        // is connected or connecting.
        return -1;
    }

    /**
     * Get network name
     *
     * @return networkName [NO NETWORK, WIFI, 2G, 3G, 4G, MOBILE]
     */
    public static String getNetworkName() {
        // Default label, returned when the service is missing, when no active network is usable,
        // or when no Wi-Fi or mobile link is up.
        String networkName = "NO NETWORK";
        ConnectivityManager cm = (ConnectivityManager) getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return networkName;
        }

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return networkName;
        }

        // Uses the same Wi-Fi-first order as getNetworkType, so both links up gives "WIFI".
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state != null && (
                    state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING)) {
                return "WIFI";
            }
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() != null && (
                networkInfo.getState() == NetworkInfo.State.CONNECTED
                        || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            // Subtypes are bucketed into generations: EDGE gives "2G", HSPAP gives "3G" and LTE
            // gives "4G".
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    // As in getNetworkType, an unknown subtype is matched by name, but the
                    // fallback here is "MOBILE" rather than -1; NR, for example, reports "MOBILE"
                    // unless its name matches one of the three.
                    String subtypeName = networkInfo.getSubtypeName();
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                            || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    }
                    return "MOBILE";
            }
        }

        return networkName;
    }

    /**
     * Get phone number
     * <p/>
     * need permission: android.permission.READ_PHONE_STATE
     *
     * @return "" if fail to get
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber() {
        String phoneNumber = "";
        TelephonyManager manager = (TelephonyManager) getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Same guarded pattern as getImsi: the permission and service checks sit inside the
            // try, so a thrown error only logs.
            if (ContextUtils.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}) && manager != null) {
                phoneNumber = manager.getLine1Number();
            }
        } catch (Throwable t) {
            Logger.logDebugFormat("Get Phone no failed: %s", t.getMessage());
        }
        // getLine1Number can yield null, which is mapped to "".
        return phoneNumber != null ? phoneNumber : "";
    }

    /**
     * Get SIM operator
     *
     * @return "" if fail to get
     */
    public static String getSimOperator() {
        // The operator is read with no permission check; only a missing service or a null value
        // gives "".
        TelephonyManager manager = (TelephonyManager) getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String simOperatory = manager.getSimOperator();
        return simOperatory != null ? simOperatory : "";
    }

    /**
     * Get device id.
     * <p/>
     * android.permission.READ_PHONE_STATE
     *
     * @return the telephony device id, else the wifi mac, else the android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        String deviceId = "";
        TelephonyManager manager = (TelephonyManager) getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A permission refusal or an exception leaves deviceId at "", which sends control to
            // the fallbacks below.
            if (ContextUtils.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}) && manager != null) {
                deviceId = manager.getDeviceId();
            }
        } catch (Throwable e) {
            Logger.printErrorFormat("Get device id failed: %s", e.getMessage());
        }
        // A telephony id is kept only when it is non-empty and either all digits with a nonzero
        // value, or non-numeric and free of "unknown"; "000000000000000" is rejected and falls
        // through to the MAC and ANDROID_ID.
        if (!TextUtils.isEmpty(deviceId)) {
            if (deviceId.matches("[0-9]+")) {
                if (Long.parseLong(deviceId) != 0) {
                    return deviceId;
                }
            } else if (!deviceId.contains("unknown")) {
                return deviceId;
            }
        }
        String wifiMac = getWifiMac();
        // ANDROID_ID is read up front so that each fallback branch below can return it.
        String androidId = "" + android.provider.Settings.Secure.getString(getAppContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // A null or empty MAC, or this fixed address, yields ANDROID_ID instead.
        if (wifiMac == null || TextUtils.isEmpty(wifiMac) || "02:00:00:00:00:00".equals(wifiMac)) {
            return androidId;
        } else {
            // Colons are stripped so that 00:00:00:00:00:00 becomes "000000000000", parses to 0
            // and also yields ANDROID_ID; a MAC with hex letters skips the numeric test and is
            // returned as is.
            String tmp = wifiMac.replaceAll(":", "");
            if (tmp.matches("[0-9]+")) {
                if (Long.parseLong(tmp) == 0) {
                    return androidId;
                }
            }
        }
        return wifiMac;
    }

    /**
     * Returns null rather than "" when the Wi-Fi service or its connection info is missing, and
     * getDeviceId tests for that null explicitly.
     */
    @SuppressLint("HardwareIds")
    private static String getWifiMac() {
        WifiManager wm = (WifiManager) getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo winfo = wm.getConnectionInfo();
            if (winfo != null) {
                return winfo.getMacAddress();
            }
        }
        return null;
    }

    /**
     * Get connected Wi-Fi name
     *
     * @return SSID, "" if fail to get
     */
    public static String getWifiSsid() {
        String wifiSsid = "";
        try {
            // WifiInfo is read directly up to API 26 and again on API 28; API 27 takes the SSID
            // from the active network's extra info instead, and any later level leaves "".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                WifiManager wm = (WifiManager) getAppContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    // Before KitKat the SSID is kept as returned; from KitKat on every double
                    // quote is stripped, so a name wrapped in quotes comes back bare.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        wifiSsid = wi.getSSID();
                    } else {
                        wifiSsid = wi.getSSID().replaceAll("\"", "");
                    }
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager cm = (ConnectivityManager) getAppContext()
                        .getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    // Only an active network that is connected and of Wi-Fi type contributes its
                    // extra info, again with the quotes stripped.
                    if (info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (info.getExtraInfo() != null) {
                            wifiSsid = info.getExtraInfo().replaceAll("\"", "");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // any failure leaves the ssid empty
        }
        // Any exception inside the try also lands here with "".
        return wifiSsid;
    }

    public static boolean isWifi() {
        // True exactly when getNetworkName finds an available active network and a connected or
        // connecting Wi-Fi link.
        return "WIFI".equals(getNetworkName());
    }
}
