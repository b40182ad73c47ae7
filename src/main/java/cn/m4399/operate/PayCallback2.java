package cn.m4399.operate;

import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;

/**
 * Shows the pages a pay task opens: the result page (navigate) and the wait page (showPage), each
 * for the task's channel.
 */
public interface PayCallback2 {
    /**
     * Shows the result page for the task's channel.
     */
    void navigate(RechargeFragment page, int channelId);

    /**
     * Shows the wait page for the task's channel.
     */
    void showPage(RechargeFragment page, int channelId);
}
