package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carrier of the SIM, which picks the one-key login; Other has none.
 */
public enum SdkConfig2 {
    Telecom("m4399_login_operator_telecom", "m4399_login_privacy_protocol_telecom", "m4399_ope_logo_telecom"),
    Unicom("m4399_login_operator_unicom", "m4399_login_privacy_protocol_unicom", "m4399_ope_logo_unicom"),
    Other("", "", "");

    private final String operatorName;
    private final String privacyUrl;
    private final String logo;

    SdkConfig2(String operatorName, String privacyUrl, String logo) {
        this.operatorName = operatorName;
        this.privacyUrl = privacyUrl;
        this.logo = logo;
    }

    /**
     * @return the carrier of the SIM's operator code (MCC and MNC).
     */
    public static SdkConfig2 current() {
        TelephonyManager telephony = (TelephonyManager) SdkCore.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return Telecom;
        }
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return Unicom;
        }
        return Other;
    }

    public LoginService createLoginImpl() {
        if (this == Telecom) {
            return new LoginManager();
        }
        // The Unicom login (account.onekey.wo) joins once its activity's start path builds.
        return null;
    }

    /**
     * @return the string id of the carrier's name.
     */
    public int getOperatorName() {
        return ResourceHelper.getStringId(operatorName);
    }

    /**
     * @return the string id of the carrier's privacy page URL.
     */
    public int getPrivacyColorId() {
        return ResourceHelper.getStringId(privacyUrl);
    }

    public int getLogoResId() {
        return ResourceHelper.getDrawableId(logo);
    }
}
