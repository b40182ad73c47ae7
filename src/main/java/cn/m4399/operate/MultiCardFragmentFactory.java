package cn.m4399.operate;

import cn.m4399.operate.recharge.ui.dialog.MultiCardFragment;
import cn.m4399.operate.recharge.ui.fragment.AmountFragment;
import cn.m4399.operate.recharge.ui.fragment.PageFactory;

/**
 * The page of the prepaid cards that share one page (CardTypeIds.CARD_TYPES).
 */
public class MultiCardFragmentFactory implements PageFactory {
    /**
     * isRoot and supportExcess are ignored, and each call gives a new MultiCardFragment.
     */
    @Override
    public AmountFragment createPage(boolean isRoot, boolean supportExcess) {
        return new MultiCardFragment();
    }
}
