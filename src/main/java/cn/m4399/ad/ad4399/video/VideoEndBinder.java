/*
 * Inflates the configured video advert layout and fills it for one video material. It sizes the
 * video surface and the root frame from a single LayoutCalculator result, and lets the material's
 * AdAction bind both the shared action container and the video-finished frame. It routes the
 * action buttons, the close view and the sound control to the one adClickLimiter listener.
 * createView inflates a fresh view and bindView reuses a converted one, and both go through
 * bindViews, so a change there affects both paths.
 */
package cn.m4399.ad.ad4399.video;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lib.ad.sdk.ResourceIds;
import app.base.sdk.advert.AdAction;
import app.base.sdk.advert.ViewBinder;
import app.base.sdk.advert.layout.LayoutCalculator;
import lib.ad.sdk.ads.request.AdRequest;
import app.core.PackageUtils;

import cn.m4399.ad.api.AdOptions.BooleanFlag;

/**
 * Inflates the video advert layout and binds its views with the advert data.
 */
class VideoEndBinder extends ViewBinder {

    /**
     * Layout resource that createView inflates. It must contain every id that bindViews looks up,
     * otherwise findViewById returns null and the following cast or call fails.
     */
    private final int layoutRes;

    public VideoEndBinder(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private void bindViews(View view, View.OnClickListener adClickLimiter, VideoMaterial it,
                           LayoutCalculator sizeCalculator, BooleanFlag alive) {

        // 计算布局大小
        LayoutCalculator.LayoutSize layout = sizeCalculator.calculate(it);

        // 调整视频内容区域的尺寸
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)
                ((SurfaceView) view.findViewById(
                        ResourceIds.m4399ad_id_view_ad_content)).getLayoutParams();
        // The surface's existing params object is changed in place, so no setLayoutParams call is
        // needed. The cast above requires the surface's parent to be a RelativeLayout. Content
        // size comes from width/height, while the root later uses frameWidth/frameHeight from the
        // same calculation.
        frameParams.width = layout.width;
        frameParams.height = layout.height;

        // Bind actions
        AdAction action = it.getAdAction();
        LinearLayout constraint = (LinearLayout) view.findViewById(
                ResourceIds.m4399ad_id_ad_action_container_shared);
        // The action fills the container first, so the button looked up afterwards is the one the
        // action's own content provides.
        action.bind(constraint);
        constraint.setVisibility(View.VISIBLE);
        constraint.setOnClickListener(adClickLimiter);
        constraint.findViewById(ResourceIds.m4399ad_id_btn_ad_action)
                .setOnClickListener(adClickLimiter);

        ViewGroup replay = (ViewGroup) view.findViewById(
                ResourceIds.m4399ad_id_video_finished_frame);
        // The same action binds the finished frame as well. Actions tell the two areas apart by
        // the area's view id, so each area gets its own content.
        action.bind(replay);
        replay.findViewById(ResourceIds.m4399ad_id_btn_ad_action)
                .setOnClickListener(adClickLimiter);
        // A closeable ad shows its close view from the start; otherwise it stays as the layout
        // sets it until the video finishes, yet it still gets the click listener.
        if (it.isCloseable()) {
            view.findViewById(ResourceIds.m4399ad_id_view_close_ad).setVisibility(View.VISIBLE);
        }
        view.findViewById(ResourceIds.m4399ad_id_view_close_ad).setOnClickListener(adClickLimiter);
        view.findViewById(ResourceIds.m4399ad_id_fl_sound_control_container).setOnClickListener(adClickLimiter);

        // 根布局
        FrameLayout.LayoutParams container = new FrameLayout.LayoutParams(
                layout.frameWidth, layout.frameHeight);
        container.gravity = Gravity.CENTER;
        view.setLayoutParams(container);
    }

    @Override
    public View createView(View.OnClickListener adClickLimiter, AdRequest it,
                           LayoutCalculator sizeCalculator, BooleanFlag alive) {
        // Inflating with a null parent leaves the root without layout params, and bindViews then
        // supplies them.
        View holder = PackageUtils.getLayoutInflater().inflate(layoutRes, null);
        // The cast requires every request that reaches this binder to be a VideoMaterial; any
        // other type throws ClassCastException.
        bindViews(holder, adClickLimiter, (VideoMaterial) it, sizeCalculator, alive);
        return holder;
    }

    public void bindView(View converted, View.OnClickListener adClickLimiter, VideoMaterial it,
                         LayoutCalculator sizeCalculator, BooleanFlag alive) {
        bindViews(converted, adClickLimiter, it, sizeCalculator, alive);
    }
}
