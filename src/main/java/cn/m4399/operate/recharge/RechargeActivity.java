package cn.m4399.operate.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.PayFragmentFactory;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.recharge.page.MainPayFragment;
import cn.m4399.operate.recharge.ui.fragment.RechargeFragment;

/**
 * The recharge screen: the recharge pages in frag_content, from the main page on. Its state is the
 * channel of the page shown, which the pages read as their pay type.
 */
public class RechargeActivity extends FragmentActivity implements RechargeFragment.PageCallback, PayCallback2 {
    /**
     * The channel id of the page last navigated to; 0 until a page sets it.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("m4399_rec_activity"));
        // After a restart the fragment manager restores the pages itself; adding the main page
        // again would show a second one.
        if (savedInstanceState == null) {
            show(new MainPayFragment(), true);
        }
    }

    private void show(Fragment page, boolean keepBack) {
        FragmentManager fragments = getSupportFragmentManager();
        if (!keepBack) {
            // A wait or result page ends the pages before it.
            fragments.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragments.beginTransaction();
        transaction.replace(ResourceHelper.getViewId("frag_content"), page);
        // The first page goes in without a back stack entry, so Back from it finishes the activity
        // rather than leaving an empty frame.
        if (keepBack && fragments.findFragmentById(ResourceHelper.getViewId("frag_content")) != null) {
            transaction.addToBackStack(null);
        }
        // Commits even after onSaveInstanceState, where commit() would throw; such a change can be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * True while the main page is the first page, so it restores the last channel and coupon.
     */
    @Override
    public boolean isBusy() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public void onResult(RechargeFragment page, int channelId) {
        navigate(page, channelId);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Opens the card page of the channel.
     */
    @Override
    public void onCode(int channelId) {
        setState(channelId);
        RechargeFragment page = PayFragmentFactory.createFragment(channelId, this);
        if (page != null) {
            show(page, true);
        }
    }

    @Override
    public void navigate(RechargeFragment page, int channelId) {
        setState(channelId);
        show(page, false);
    }

    @Override
    public void showPage(RechargeFragment page, int channelId) {
        navigate(page, channelId);
    }
}
