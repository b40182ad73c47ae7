/*
 * Reports true when the payment flow cannot go on: the activity is not alive, the app context is
 * gone, or no SDK listener is registered. In the last case a still-alive activity shows a toast
 * and is finished.
 */
package cn.m4399.operate.pay.util;

import android.app.Activity;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtil;

public class ProcessGuard {

    public static boolean isBrokenState(Activity activity) {
        if (!ActivityUtils.isAlive(activity) ||
                SdkCore.getAppContext() == null) {
            Logger.logError("sdk process is killed~");
            return true;
        }

        if (SdkManager.getInstance().getListener() == null) {
            if (ActivityUtils.isAlive(activity)) {
                ToastUtil.show(ResourceHelper.getStringId("m4399_error_broken_state"));
                activity.finish();
            }
            return true;
        }

        return false;
    }
}
