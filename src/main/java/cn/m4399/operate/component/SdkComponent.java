/*
 * A base fragment that gives subclasses the shared SdkContext instance through manager().
 */
package cn.m4399.operate.component;

import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ui.BaseFragment;

public abstract class SdkComponent extends BaseFragment {
    protected final SdkContext manager() {
        return SdkContext.getInstance();
    }
}
