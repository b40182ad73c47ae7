package cn.m4399.operate.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.component.OperateActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {
    @Test
    public void loadsEntryUrlInOperateActivityAndShowsErrorViewWhenLoadFails() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new SdkCore.Options(launcher.getApplicationContext());
        HtmlFragment.newBuilder().setEntryUrl("http://127.0.0.1:1/page.html").setTitle("Page")
                .showIn(launcher, OperateActivity.class);
        Intent started = shadowOf(launcher).getNextStartedActivity();

        OperateActivity activity = Robolectric.buildActivity(OperateActivity.class, started).setup().get();
        WebView webView = (WebView) activity.findViewById(ResourceHelper.getViewId("m4399_native_webview"));
        assertEquals("http://127.0.0.1:1/page.html", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", "http://127.0.0.1:1/page.html");
        View error = activity.findViewById(ResourceHelper.getViewId("m4399_webview_error_view_container"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, ((View) webView.getParent()).getVisibility());
    }
}
