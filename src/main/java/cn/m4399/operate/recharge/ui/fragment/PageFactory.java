package cn.m4399.operate.recharge.ui.fragment;

import cn.m4399.operate.pay.PayException;

/**
 * 创建一个page。
 * 它可能是特定PayType的，也可能是其他。
 */
public interface PageFactory {

    /**
     * isRoot and supportExcess are passed to the page being built.
     */
    AmountFragment createPage(boolean isRoot, boolean supportExcess) throws PayException;
}
