/*
 * Base fragment for recharge pages that refuses to run in a process without SDK settings. onAttach
 * adopts the activity as PageCallback when it implements the interface; otherwise a no-op callback
 * remains. onCreate calls initData only when the SDK is ready. onActivityCreated calls onDataReady
 * unless checkBrokenState reports a broken process, and that check may also finish the activity.
 * The class also provides view lookup in rootView, a pay click throttle, and access to the pay
 * type held by the callback.
 */
package cn.m4399.operate.recharge.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.pay.PayOrder;
import cn.m4399.operate.pay.PayResult;
import cn.m4399.operate.pay.util.ProcessGuard;
import cn.m4399.operate.pay.util.StringUtils;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

/**
 * 首页面的骨基。
 * 包括SDK环境的检查等。
 */
public abstract class RechargeFragment extends Fragment {
    public interface PageCallback {
        public boolean isBusy();

        public void onResult(RechargeFragment page, int result);

        public void setState(int state);

        public int getState();

        public void onCode(int code);
    }

    // 上次点击的时间
    protected long lastClickTime = 0;
    /**
     * The fallback returns state 0 and never reports busy, so without an implementing activity
     * getPayType yields 0.
     */
    protected PageCallback callback = new PageCallback() {
        @Override
        public void setState(int state) {
        }

        @Override
        public void onResult(RechargeFragment fragment, int result) {
        }

        @Override
        public int getState() {
            return 0;
        }

        @SuppressWarnings("unused")
        public void onCode(int code) {
        }

        @Override
        public boolean isBusy() {
            return false;
        }
    };
    protected View rootView;
    protected RechargeNavBarView navBar;
    protected PayOrder order;

    /**
     * 用于依赖Fragment，状态切换。
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement PageCallback keep the no-op fallback.
        if (activity instanceof PageCallback) {
            this.callback = (PageCallback) activity;
        }
    }

    /**
     * activity不能为null，故在此处统一加载数据。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipping here means onDataReady, and so the pay button wiring, never runs in a broken
        // state.
        if (checkBrokenState()) {
            return;
        }

        onDataReady();
    }

    /**
     * 初始化数据。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSdkReady()) {
            initData();
        }
    }

    private boolean isSdkReady() {
        // The device environment is the SDK's app context, which a revived process lacks.
        return SdkCore.getAppContext() != null
                && RechargeSettings.getInstance() != null
                && RechargeSettings.getInstance().hasSettings();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 对于拉活的处理。
     */
    protected boolean checkBrokenState() {
        // A broken state reported by ProcessGuard returns true without a toast. An unready SDK
        // shows a toast and finishes the activity.
        if (ProcessGuard.isBrokenState(getActivity())) {
            return true;
        }
        if (!isSdkReady()) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_error_broken_state"));
            getActivity().finish();
            return true;
        }
        return false;
    }

    protected abstract void initData();

    /**
     * 在Activity创建后对数据进行初始化。
     */

    protected void onDataReady() {
    }

    protected String loadString(int id) {
        return PayResult.lookupMessage(id);
    }

    /**
     * The first call always passes. Example: an accepted click at t, another at t+1000 ms is
     * rejected with a toast, and one at t+3000 ms passes. Rejected clicks do not move
     * lastClickTime, so they never extend the 2500 ms window.
     */
    protected boolean isNotTooFrequent() {
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == 0 || currentTime - lastClickTime > 2500) {
            lastClickTime = currentTime;
        } else {
            CharSequence text = ResourceHelper.getString(ResourceHelper
                    .getStringId("m4399_rec_too_frequent_pay"));
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    public void exit() {
        getActivity().finish();
    }

    /**
     * @return 获取页面的类型
     */

    public final int getPayType() {
        // The page type lives in the host callback, so switching type means calling
        // callback.setState first.
        return callback.getState();
    }

    /**
     * 当订单金额为空的时候，说明推荐项不可用。
     *
     * @return 是否包含推荐项
     */
    protected boolean hasRecommend() {
        // Reads the shared PayOrder instance, not this page's cloned order.
        return !StringUtils.isEmpty(PayOrder.getInstance().getMoney());
    }

}
