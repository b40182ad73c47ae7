/*
 * Shows a complaint web page in a fragment and gives the user ways out of it. Once the view
 * exists, a JS handler is registered under "CommitComplaintsSuccess", and its success callback
 * dismisses the fragment. A navigation bar is then built with a title, a close action that goes
 * back, and two tool items: one dismisses the fragment, the other closes the whole host activity.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.component.CompatFragment;
import cn.m4399.operate.extension.index.ComplaintsJSHandler;
import cn.m4399.operate.extension.index.DialogHelper;
import cn.m4399.operate.ui.NavigationBar;

public class ComplaintsFragment extends CompatFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reply to complaint success
        ComplaintsJSHandler reportJsHandler = new ComplaintsJSHandler();
        // The page reaches this handler by the name "CommitComplaintsSuccess". The listener
        // attached just below makes the fragment close itself when the page reports a submitted
        // complaint.
        webView.addJsInterface(reportJsHandler, "CommitComplaintsSuccess");
        reportJsHandler.setListener(new ComplaintsJSHandler.ResultListener() {
            @Override
            public void onSuccess() {
                ComplaintsFragment.this.dismiss();
            }
        });

        NavigationBar navBar = new NavigationBar(findView(ResourceHelper.getViewId("m4399_navigation_bar")));
        navBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The title comes from getTitleText; the tools layout below is inflated into the bar, and
        // each ToolItem binds a click listener to one view id inside that layout.
        navBar.setTitle(getTitleText());
        navBar.addTools(ResourceHelper.getLayoutId("m4399_ope_extension_nav_tools_iv_text"),
                new NavigationBar.ToolItem(ResourceHelper.getViewId("m4399_ope_id_iv_service"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        }),
                new NavigationBar.ToolItem(ResourceHelper.getViewId("m4399_ope_id_tv_to_game"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Nothing happens when the host is no longer alive. Otherwise a
                                // close broadcast goes out first, then the host activity finishes,
                                // which also ends this fragment.
                                Activity host = getActivity();
                                if (ActivityUtils.isAlive(host)) {
                                    DialogHelper.sendCloseBroadcast(host);
                                    host.finish();
                                }
                            }
                        })
        );
    }
}
