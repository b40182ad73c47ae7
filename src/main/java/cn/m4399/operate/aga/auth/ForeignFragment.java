/*
 * A web page fragment that exposes a JavaScript bridge named "android". device returns the device
 * id. finishActivity refreshes the user and closes the page. When the refresh result arrives, a
 * pending login callback gets the id card state or a cancel and is then cleared; with no callback,
 * a broadcast is sent instead.
 */
package cn.m4399.operate.aga.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.component.CompatFragment;

public class ForeignFragment extends CompatFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /**
         * 注册供网页调用的 JS 接口
         */
        webView.addJsInterface(new ForeignJsInterface(), "android");

        // The bridge object is added before the superclass's view setup runs.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 提供给网页调用的 Java 接口，定义 Web 网页和 Java 代码交互的接口
     *
     * @see android.webkit.WebView
     */
    @Keep
    private class ForeignJsInterface {
        @JavascriptInterface
        public void finishActivity(String resp) {
            // closePage is called once fetchUser returns; this method does not itself wait for the
            // result.
            SdkContext.getInstance().fetchUser(true, true, new Callback<UserModel>() {
                @Override
                public void onResult(Result<UserModel> r) {
                    SdkManager.LoginCallback loginCallback = SdkContext.getInstance().getLoginCallback();
                    if (null != loginCallback) {
                        // 成功时返回实名状态，否则回调取消
                        if (r.isSuccess()) {
                            loginCallback.onResult(r.getData().idCardState);
                        } else {
                            loginCallback.onCancel();
                        }
                        // 回调函数使用一次即删除
                        SdkContext.getInstance().setLoginCallback((SdkManager.LoginCallback) null);
                    } else {
                        /**
                         * 发送全局广播，以关闭二级弹窗
                         */
                        Intent intent = new Intent("close.secondary.dialog");
                        // getActivity() can be null by the time the result arrives, for example
                        // after the page has closed; the broadcast is skipped then.
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }
            });

            ForeignFragment.this.closePage();
        }

        /**
         * 返回设备编号
         */
        @JavascriptInterface
        public String device() {
            return SdkContext.getInstance().getDeviceId();
        }
    }
}
