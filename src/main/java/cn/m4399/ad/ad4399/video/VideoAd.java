/*
 * Rewarded video ad that exposes its request as a VideoMaterial and has the base class host
 * playback in VideoAdFragment.
 */
package cn.m4399.ad.ad4399.video;

import android.support.v4.app.Fragment;

import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.request.AdRequest;

import cn.m4399.ad.advert.video.RewardedVideoAd;

public class VideoAd extends RewardedVideoAd {

    public VideoAd(AdRequest adBrief, AdBuilder adConfig, boolean autoLoad) {
        super(adBrief, adConfig, autoLoad);
    }

    public VideoMaterial getVideoMaterial() {
        return (VideoMaterial) request;
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return VideoAdFragment.class;
    }
}
