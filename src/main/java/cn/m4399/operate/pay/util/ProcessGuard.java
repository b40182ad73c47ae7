package cn.m4399.operate.pay.util;

import android.app.Activity;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PermissionChecker2;
import cn.m4399.operate.ResUtil;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ToastUtil;

public class ProcessGuard {

    public static boolean isBrokenState(Activity activity) {
        if (!PermissionChecker2.check(activity) ||
                SdkCore.getAppContext() == null) {
            Logger.logError("sdk process is killed~");
            return true;
        }

        if (SdkManager.getInstance().getListener() == null) {
            if (PermissionChecker2.check(activity)) {
                ToastUtil.show(ResUtil.getStringId("m4399_error_broken_state"));
                activity.finish();
            }
            return true;
        }

        return false;
    }
}
