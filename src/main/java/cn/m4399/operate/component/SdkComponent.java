package cn.m4399.operate.component;

import cn.m4399.operate.SdkRuntime;
import cn.m4399.operate.ui.BaseFragment;

public abstract class SdkComponent extends BaseFragment {
    /**
     * Shortcut to the runtime singleton.
     */
    protected final SdkRuntime manager() {
        return SdkRuntime.getInstance();
    }
}
