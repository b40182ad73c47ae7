/*
 * Supplies the recharge amount page: createPage ignores both flags and returns a new
 * SingleCardFragment each time.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.ui.dialog.SingleCardFragment;
import cn.m4399.operate.recharge.ui.fragment.AmountFragment;
import cn.m4399.operate.recharge.ui.fragment.PageFactory;

public class ComponentFactory implements PageFactory {
    @Override
    public AmountFragment createPage(boolean spread, boolean noLimitation) {
        return new SingleCardFragment();
    }
}
