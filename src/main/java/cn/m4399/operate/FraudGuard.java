/*
 * Wraps the SmAntiFraud SDK. init starts the SDK with fixed organization and channel options, but
 * only when the host listener enables fraud checks and the code runs in the app's main process.
 * getDeviceId asks the SDK for its device id and caches the first non-empty answer.
 */
package cn.m4399.operate;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.ishumei.mirror.smantifraud.SmAntiFraud;

class FraudGuard {
    private String deviceId = "";

    /**
     * Finds the running-process entry with this pid and compares its name to the package name, so
     * a secondary process such as "pkg:remote" gets false. No match, or any error, also gives
     * false.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            if (null != activityManager &&
                    null != activityManager.getRunningAppProcesses()) {
                for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
                    if (procInfo.pid == Process.myPid()) {
                        return context.getPackageName().equals(procInfo.processName);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    void init() {
        Context context = SdkCore.getAppContext();

        if (SdkManager.getInstance().getListener().isFraudEnabled() &&
                isMainProcess(context)) {
            // init sm sdk.
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization("YOUR_ORGANIZATION_ID");
            option.setChannel("4399");

            SmAntiFraud.create(context, option);
        }
    }

    String getDeviceId() {
        // An empty answer is not cached, so the SDK is asked again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SmAntiFraud.getDeviceId();
        }

        return deviceId;
    }
}
