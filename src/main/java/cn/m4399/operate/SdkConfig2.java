package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.account.onekey.wo.WoLoginProvider;

/**
 * The carrier of the device's SIM card, which decides the one-key login provider.
 */
public enum SdkConfig2 {
    Other, Unicom, Telecom;

    public static SdkConfig2 current() {
        TelephonyManager telephony = (TelephonyManager) SdkCore.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC; with no telephony service, or no SIM, no code
        // matches, and the result is Other.
        String operator = telephony == null ? null : telephony.getSimOperator();
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return Unicom;
        }
        if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return Telecom;
        }
        return Other;
    }

    /**
     * Read again on every call, so a SIM change is seen the next time.
     */
    static SdkConfig2 getLoginType() {
        return current();
    }

    /**
     * @return a new provider for this carrier, null for Other.
     */
    OneKeyLoginProvider createLoginImpl() {
        // Every call makes a new provider; callers must keep the one they use.
        switch (this) {
            case Unicom:
                return new WoLoginProvider();
            case Telecom:
                return new LoginManager();
            default:
                return null;
        }
    }

    public int getLogoResId() {
        // The resource name is built from the lowercased constant, e.g. "ct_account_logo_unicom";
        // renaming a constant breaks the lookup.
        return ResourceHelper.getDrawableId("ct_account_logo_" + name().toLowerCase());
    }

    /**
     * @return the string id of the carrier's name.
     */
    public int getOperatorName() {
        return ResourceHelper.getStringId("ct_account_operator_" + name().toLowerCase());
    }

    /**
     * @return the string id of the colour of the carrier's privacy link.
     */
    public int getPrivacyColorId() {
        return ResourceHelper.getStringId("ct_account_privacy_color_" + name().toLowerCase());
    }
}
