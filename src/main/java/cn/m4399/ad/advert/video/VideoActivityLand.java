/*
 * Hosts the video fragment built from the SDK's current video session config and ties the SDK's
 * state to the activity's lifetime. Back presses are swallowed while the first fragment reports
 * itself ready, and finishing clears the SDK listener and releases the SDK.
 */
package cn.m4399.ad.advert.video;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdSdk;
import lib.ad.sdk.core.FragmentFactory;
import app.core.Logger;
import app.dialog.ReadyCheck;

public class VideoActivityLand extends FragmentActivity {
    private AdSdk getSdk() {
        return AdSdk.getInstance();
    }

    @Override
    public void finish() {
        // Cleanup runs on every path that finishes the activity, including VideoFragment.quit.
        super.finish();
        getSdk().setListener(null);
        getSdk().release();
    }

    @Override
    public void onBackPressed() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // With no fragments, videoFragment is null, the instanceof check fails, and back behaves
        // normally.
        Fragment videoFragment = fragments.isEmpty() ? null : fragments.get(0);
        if (videoFragment instanceof ReadyCheck
                && ((ReadyCheck) videoFragment).isReady()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(ResourceLayouts.m4399ad_activity_video_main);
        try {
            // A null fragment and a thrown exception lead to two different error strings for the
            // listener.
            Fragment fragment = FragmentFactory.create(getSdk().getVideoSession().config);
            if (fragment != null) {
                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state has already been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(ResourceIds.m4399ad_id_activity_video_main, fragment)
                        .commitAllowingStateLoss();
                Logger.logErrorFormat("=======> Video player activity launched");
            } else {
                VideoUtils.notifyError(getSdk().getListener()
                        , ResourceStrings.m4399ad_error_show_video_player);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoUtils.notifyError(getSdk().getListener()
                    , ResourceStrings.m4399ad_error_video_normal);
        }
    }
}
