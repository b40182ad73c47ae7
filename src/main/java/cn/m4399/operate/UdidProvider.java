package cn.m4399.operate;

/**
 * The user-device id the game box hands over at login, kept in the "device" preferences.
 */
class UdidProvider {
    private String udid = "";

    void init() {
        // Until init runs, getUdid returns "".
        udid = Prefs2.of("device").get("UDID", "");
    }

    String getUdid() {
        return udid;
    }

    void setUdid(String udid) {
        // Null is kept as "", and the value is saved at once.
        this.udid = udid == null ? "" : udid;
        Prefs2.of("device").putValue("UDID", this.udid).save();
    }
}
