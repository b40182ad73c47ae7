/*
 * Reads device identifiers once and hands them out through a singleton that is created on first
 * use. The constructor reads the device and subscriber ids from telephony and the MAC address from
 * wifi, padding and cutting both ids to 15 characters. If a read throws, the exception is printed
 * and the fields read so far are kept. The getters then replace an empty id with fifteen zeros,
 * and the MAC falls back to an all-zero address. getNetworkType and getLocale are static lookups
 * that do not use the singleton.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo {

  private static DeviceInfo instance;
  private String imei;
  private String imsi;
  public String macAddress;

  private DeviceInfo(Context context) {
    try {
      final Context app = context.getApplicationContext();

      // Read device id, subscriber from telephony
      TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(
          Context.TELEPHONY_SERVICE);
      setImei(telephonyManager.getDeviceId());

      String imsi = telephonyManager.getSubscriberId();
      if (imsi != null) {
        // Pad with zeros to 15 digits
        imsi = (imsi + "000000000000000").substring(0, 15);
      }
      this.imsi = imsi;

      // Read MAC address from wifi
      WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      macAddress = wifiInfo.getMacAddress();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // This runs in finally, so the fallback applies even when telephony or wifi access throws
      // partway through.
      if (TextUtils.isEmpty(macAddress)) macAddress = "00:00:00:00:00:00";
    }
  }

  public static DeviceInfo getInstance(Context context) {
    if (instance == null) {
      instance = new DeviceInfo(context);
    }

    return instance;
  }

  private void setImei(String imei) {
    if (imei != null) {
      byte[] imeiArray = imei.getBytes();
      for (int i = 0; i < imeiArray.length; i++) {
        // Every byte outside '0'..'9' (48..57) becomes '0'. For example, "35-12" turns into
        // "35012" before padding.
        if (imeiArray[i] < 48 || imeiArray[i] > 57) {
          imeiArray[i] = 48;
        }
      }
      imei = new String(imeiArray);
      imei = (imei + "000000000000000").substring(0, 15);
    }
    this.imei = imei;
  }

  public static NetworkType getNetworkType(Context context) {
    ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(
            Context.CONNECTIVITY_SERVICE);
    try {
      NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
      if (activeNetInfo != null && activeNetInfo.getType()
          == ConnectivityManager.TYPE_MOBILE) {
        // Mobile connections are sorted by subtype. Any active type other than mobile or wifi is
        // reported as NONE.
        return NetworkType.fromSubtype(activeNetInfo.getSubtype());
      }
      if (activeNetInfo != null && activeNetInfo.getType()
          == ConnectivityManager.TYPE_WIFI) {
        return NetworkType.WIFI;
      }
      return NetworkType.NONE;
    } catch (Exception e) {
      return NetworkType.NONE;
    }
  }

  public static String getShortDeviceId(Context context) {
    DeviceInfo deviceInfo = getInstance(context);
    String deviceId = deviceInfo.getImei() + "|";
    String imsi = deviceInfo.getImsi();
    deviceId += (TextUtils.isEmpty(imsi)) ? "000000000000000" : imsi;

    // The id part is always 15 characters, so the first 8 characters come from the IMEI alone. For
    // example, "356938035643809" gives "35693803".
    return deviceId.substring(0, 8);
  }

  public final String getImsi() {
    // The zero fallback is written back into the field, so later calls return the same string.
    if (TextUtils.isEmpty(imsi)) {
      imsi = "000000000000000";
    }

    return imsi;
  }

  public final String getImei() {
    if (TextUtils.isEmpty(imei)) {
      imei = "000000000000000";
    }

    return imei;
  }

  public static String getLocale(Context context) {
    if (context == null) {
      return "";
    }

    try {
      return context.getResources().getConfiguration().locale.toString();
    } catch (Throwable serr) {
      return "";
    }
  }
}
