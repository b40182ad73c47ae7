/*
 * An HtmlFragment variant that adjusts the hosting activity through StatusBarHelper after the base
 * view setup.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.StatusBarHelper;
import cn.m4399.operate.ui.HtmlFragment;

public class CompatFragment extends HtmlFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super, so the adjustment follows the base fragment's view setup.
        StatusBarHelper.adjustActivity(getActivity());
    }
}
