/*
 * Plays a rewarded video ad inside a fragment and reports its progress. onCreateView takes one of
 * three paths. It either restores a preloaded ad and plays it, or, for an instant ad, inflates the
 * layout and loads the ad over the network before playing, or it reports an error and quits.
 * Player callbacks drive the countdown, the preview and end frames, and tracking. Start and finish
 * reporting each run once, guarded by playStarted and finished. Lifecycle callbacks pause and
 * resume the player and countdown, and onDestroy releases them and may restore the volume.
 */
package cn.m4399.ad.ad4399.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import app.dialog.ReadyCheck;
import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdSdk;
import sdk.ad.core.model.image.DefaultImageProvider;
import sdk.ad.core.model.material.VideoPreloader;
import app.core.ContextUtils;
import app.core.Logger;
import app.core.ResourceHelper;
import app.core.SdkCore;
import sdk.ad.core.util.anim.ActivityAnimator;
import sdk.ad.core.util.anim.ActivityOptionsFactory;
import sdk.ad.core.util.player.PlayerException;
import sdk.ad.core.util.player.PlayerState;
import sdk.ad.core.util.player.PlayerStateListener;
import sdk.ad.core.util.player.SurfaceDisplay;
import sdk.ad.core.util.player.VideoPlayer;
import sdk.ad.core.util.player.VideoThumbnails;

import cn.m4399.ad.advert.video.CountdownView;
import cn.m4399.ad.advert.video.VideoActivityLand;
import cn.m4399.ad.advert.video.VideoActivityPort;
import cn.m4399.ad.advert.video.VideoFragment;
import cn.m4399.ad.advert.video.VolumeController;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.VideoAdLoader;

public class VideoAdFragment extends VideoFragment implements PlayerStateListener, View.OnClickListener,
        ReadyCheck, MediaPlayer.OnErrorListener {
    /**
     * Comes from the preloader or is created fresh, depending on the path. It stays null if
     * neither path runs, which is why lifecycle callbacks check it.
     */
    private VideoPlayer player;
    private VideoMaterial material;
    private SurfaceView surfaceView;

    /**
     * Built in createCountdown from the material's duration, treated as milliseconds. Both its
     * finish and player completion lead to onVideoFinished.
     */
    private CountdownTimer countdown;
    private ProgressBar loadIndicator;
    private VolumeController soundController;

    /**
     * Set on the first playback and used at finish to compute playTime in whole seconds.
     */
    private long startTime;
    /**
     * Once true, finish tracking and listener calls are skipped, and onResume no longer restarts
     * playback.
     */
    private boolean finished;
    private boolean playStarted;
    private AdBuilder adConfig;
    private boolean instantAd;

    /**
     * Closing asks for confirmation only while the countdown is running and direct close is off.
     * In every other case, a close tap quits at once.
     */
    private boolean canSkip() {
        return !adConfig.getDisplayOptions().isDirectClose() &&
                (countdown != null && countdown.isRunning());
    }

    private void prepareViews() {
        showLoadIndicator();

        // 展示图片预览。
        showPreviewImage();
    }

    /**
     * Only the portrait host activity gets the portrait layout. Any other activity, the landscape
     * one included, gets the landscape layout.
     */
    private int getLayoutResId() {
        FragmentActivity activity = getActivity();
        Logger.logDebugFormat("=======> use VideoActivityLand? %s", activity instanceof VideoActivityLand);
        if (activity instanceof VideoActivityPort) {
            return ResourceLayouts.m4399ad_ad4399_video_player_port;
        }

        return ResourceLayouts.m4399ad_ad4399_video_player_land;
    }

    private void hidePreviewDelayed() {
        // The still frame is removed 500 ms after the playing callback, not at once.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                findView(ResourceIds.m4399ad_id_video_preview).setVisibility(View.GONE);
            }
        }, 500);
    }

    private void createCountdown() {
        TextView timerView = (TextView) findView(ResourceIds.m4399ad_id_tv_video_timer);
        countdown = new CountdownTimer(timerView, material.getDuration());
    }

    /**
     * Copies material, config and the instant flag from the manager's cached ad. It returns true
     * only when that ad holds a material. instantAd is still assigned when it returns false, which
     * lets onCreateView choose the instant branch.
     */
    private boolean restoreAdData() {
        // 恢复之前缓存的广告数据。
        AdSdk.CachedAd data = getVideoManager().getCachedAd();
        if (data != null) {
            material = (VideoMaterial) data.material;
            adConfig = data.config;
            instantAd = data.instant;
            return material != null;
        }

        return false;
    }

    // 展示预览图。
    private void showPreviewImage() {
        // Nothing is shown when no start frame is available for the URL.
        Bitmap preview = VideoThumbnails.getStartFrame(material.getVideoUrl());
        if (preview != null) {
            // 展示预览图。
            ImageView previewView = (ImageView) findView(ResourceIds.m4399ad_id_video_preview);
            previewView.setImageBitmap(preview);
            previewView.setVisibility(View.VISIBLE);
        }
    }

    private void showFinishedPreview() {
        Bitmap preview = VideoThumbnails.getEndFrame(material.getVideoUrl());
        if (preview != null) {
            // 展示预览图。
            ImageView previewView = (ImageView) findView(ResourceIds.m4399ad_id_video_preview);
            previewView.setImageBitmap(preview);
            previewView.setVisibility(View.VISIBLE);
            // 隐藏视频播放帧。
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Instant path. It loads an ad without the cache, caches its material, binds the end-screen
     * views, then starts the player already set up in onCreateView. If the page is already
     * resumed, playback resumes here, because onResume ran before a material existed. On error,
     * the listener is told and the page quits.
     */
    private void requestAd() {
        VideoAdLoader loader = new VideoAdLoader();
        loader.setListener(new VideoAdLoader.LoadListener() {

            @Override
            public void onLoaded(AdPresenter material) {
                VideoAdFragment.this.material = ((VideoAd) material).getVideoMaterial();

                // 缓存广告数据。
                getVideoManager().cacheMaterial(VideoAdFragment.this.material);

                // 图文显示逻辑。
                VideoEndBinder videoEndBinder = new VideoEndBinder(getLayoutResId());
                videoEndBinder.bindView(view, VideoAdFragment.this, VideoAdFragment.this.material,
                        new DefaultImageProvider(getVideoManager().getImageSource()), adConfig.getDisplayOptions());

                startPlayer();

                // 页面已处于前台时，继续播放。
                if (isResumed()) {
                    player.resume();
                    if (player.isPrepared()) {
                        // The countdown resumes only once the player is prepared, as in onResume.
                        countdown.resume();
                    }
                }
            }

            @Override
            public void onError(String message) {
                getVideoListener().onVideoError(message);

                quit();
            }
        });

        loader.setTarget(adConfig);
        loader.loadWithoutCache();
    }

    /**
     * Can be reached twice, from the countdown's finish and from player completion. The finished
     * frame is shown each time, but the close button, tracking and listener call happen only once.
     */
    private void onVideoFinished() {
        // 关闭之前展示的对话框。
        dismissDialog();

        // 展示 finish 画面。
        showFinishedFrame();

        // 保证 finish 的业务逻辑只会被执行一次。
        if (!finished) {
            // 置 Close 按钮可见。
            findView(ResourceIds.m4399ad_id_view_close_ad).setVisibility(View.VISIBLE);

            finished = true;
            Bundle bundle = new Bundle();
            bundle.putString("startTime", String.valueOf(startTime));
            bundle.putString("endTime", String.valueOf(System.currentTimeMillis()));
            // Duration is held in milliseconds and reported in whole seconds, so 15500 gives 15.
            // playTime truncates the elapsed time the same way.
            bundle.putString("duration", String.valueOf(material.getDuration() / 1000));
            bundle.putString("playTime",
                    String.valueOf((System.currentTimeMillis() - startTime) / 1000));
            material.trackWithExtras(37, bundle);

            // 通知监听器播放完成。
            getVideoListener().onVideoFinish();
        }
    }

    private void onVideoStarted() {

        // 保证 start 的业务逻辑只会被执行一次。
        if (!playStarted) {
            // Set first so that later playing callbacks, for example after a pause and resume, do
            // not report the start again.
            playStarted = true;

            material.track(11);

            startTime = System.currentTimeMillis();
            material.track(33);
            getVideoListener().onVideoStart();
            getVideoListener().onVideoShown();
        }
    }

    /**
     * Used by the instant path. It reuses the player and surface made in onCreateView, so it only
     * sets the URL and listeners before playing.
     */
    private void startPlayer() {
        createCountdown();

        prepareViews();

        try {
            String videoUrl = material.getVideoUrl();
            player.setVideoUrl(videoUrl);

            player.setStateListener(this);
            player.setOnErrorListener(this);
            player.setMuted(false);
            player.play();

            // Created only if play() did not throw; onDestroy checks it for null.
            soundController = new VolumeController();
        } catch (PlayerException e) {
            e.printStackTrace();
            Toast.makeText(SdkCore.getAppContext(), ResourceStrings.m4399ad_error_play_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preloaded path. It builds the countdown and preview before playVideo, and if the player
     * throws it shows a toast instead of quitting.
     */
    private void playPreloadedVideo() {
        createCountdown();

        prepareViews();

        try {
            playVideo();
        } catch (PlayerException e) {
            e.printStackTrace();
            Logger.printErrorFormat("Play video error: %s", e.getMessage());
            Toast.makeText(SdkCore.getAppContext(), ResourceStrings.m4399ad_error_play_video, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFinishedFrame() {
        // 隐藏视频广告操作按钮。
        findView(ResourceIds.m4399ad_id_ad_action_container_shared).setVisibility(View.GONE);
        // 展示视频结束帧。
        findView(ResourceIds.m4399ad_id_video_finished_frame).setVisibility(View.VISIBLE);
    }

    private void showLoadIndicator() {
        loadIndicator = (ProgressBar) findView(ResourceIds.m4399ad_psb_video_load_indicator);
        // 5.0 以下手动着色。
        if (Build.VERSION.SDK_INT < 21) {
            loadIndicator.getIndeterminateDrawable()
                    .setColorFilter(ResourceHelper.getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onPlaying(PlayerState currentState) {
        // Every playing callback, including one after a resume, hides the preview and load
        // indicator and starts the countdown. onVideoStarted reports only the first time.
        hidePreviewDelayed();

        loadIndicator.setVisibility(View.GONE);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);

        // 开始计时。
        if (countdown != null) {
            countdown.start();
        }

        onVideoStarted();
    }

    private class CountdownTimer extends CountdownView {

        public CountdownTimer(TextView view, int totalMills) {
            super(view, totalMills);
        }

        /**
         * When time runs out, the countdown resets and the finish path runs even if the player has
         * not yet reported completion.
         */
        @Override
        public void onFinish() {
            reset();
            onVideoFinished();
        }
    }

    @Override
    public void onCompletion(PlayerState currentState) {
        // Completion is ignored unless the player is prepared.
        if (player.isPrepared()) {
            if (countdown != null) {
                countdown.reset();
            }

            onVideoFinished();

            // After finish handling, the last frame replaces the surface if one is available.
            showFinishedPreview();
        }
    }

    @Override
    public void onPaused(PlayerState currentState) {
        if (countdown != null) {
            countdown.pause();
        }
    }

    // 播放视频。
    private void playVideo() throws PlayerException {
        String videoUri = material.getVideoUrl();
        // Reuses a player the preloader holds for this URL. If there is none, a new player is
        // created and given the URL.
        player = VideoPreloader.getPlayer(videoUri);
        if (player == null) {
            player = new VideoPlayer();
            // 未命中预加载的播放器时，重新设置视频地址。
            player.setVideoUrl(videoUri);
        }

        SurfaceDisplay surfaceDisplay = new SurfaceDisplay(surfaceView);
        player.setSurface(surfaceDisplay);

        player.setStateListener(this);
        // 设置播放器错误监听器。
        player.setOnErrorListener(this);
        player.setMuted(false);
        player.play();
        // 音量控制器。
        soundController = new VolumeController();
    }

    /**
     * Handles four targets: close, the action button, the shared action area and the sound toggle.
     * The action button performs the action before tracking. The shared area tracks first and may
     * open the details page instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.m4399ad_id_view_close_ad) {
            if (canSkip()) {
                // 弹出确认关闭的对话框。
                showQuitDialog();
            } else {
                // 直接关闭广告。
                quit();
            }
        } else if (id == ResourceIds.m4399ad_id_btn_ad_action) {
            // 操作按钮上报。
            material.performAction(getActivity());
            material.track(12);
            getVideoListener().onVideoClick();
        } else if (id == ResourceIds.m4399ad_id_ad_action_container_shared) {
            // 操作按钮上报。
            material.track(12);
            getVideoListener().onVideoClick();
            // 应用类型且允许展示详情时，打开详情页。
            if (material.getAdAction().isAppType() && material.isImpressDetail()) {
                ActivityAnimator.startActivity(new Intent(getActivity(), GameDetailsActivity.class),
                        ActivityOptionsFactory.fromView(getActivity(), findView(ResourceIds.m4399ad_id_ad_action_container_shared)));
            } else {
                material.performAction(getActivity());
            }
        } else if (id == ResourceIds.m4399ad_id_fl_sound_control_container) {

            toggleSound();

        }
    }

    private void toggleSound() {
        CheckBox soundCheckBox = (CheckBox) findView(ResourceIds.m4399ad_id_check_sound_control);
        // The checkbox is flipped; checked means the sound is on, as the layout starts it.
        boolean soundOn = !soundCheckBox.isChecked();
        // Change checkbox image.
        soundCheckBox.setChecked(soundOn);
        // Mute or unmute.
        soundController.setSoundOn(soundCheckBox.isChecked());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug("======> Video player opened");
        // If the manager is not initialized, the error is reported, the page quits and the base
        // view is returned.
        if (!getVideoManager().isInitialized()) {
            getVideoListener().onVideoError(getString(ResourceStrings.m4399ad_error_context_not_inited));
            quit();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Restored preloaded data takes priority. The instant branch is checked only when no
        // cached material was restored.
        if (restoreAdData()) {
            Logger.logDebug("###### Preload ad type ######");

            // 图文显示逻辑。
            view = material.createView(this, new VideoEndBinder(getLayoutResId()),
                    new DefaultImageProvider(getVideoManager().getImageSource()), adConfig);
            // 视频播放器相关。
            surfaceView = (SurfaceView) findView(ResourceIds.m4399ad_id_view_ad_content);
            playPreloadedVideo();

            return view;
        }

        if (instantAd) {
            Logger.logDebug("###### Instant ad type ######");

            // 先加载布局。
            view = inflater.inflate(getLayoutResId(), container, false);
            // 视频播放器相关。
            surfaceView = (SurfaceView) findView(ResourceIds.m4399ad_id_view_ad_content);
            // For instant ads, the player and its surface exist before the ad loads, so the load
            // callback only needs to set the URL.
            player = new VideoPlayer();
            SurfaceDisplay surfaceHandler = new SurfaceDisplay(surfaceView);
            player.setSurface(surfaceHandler);

            showLoadIndicator();

            requestAd();

            return view;
        }

        // Reached when there is no cached material and the ad is not instant.
        getVideoListener().onVideoError(getString(ResourceStrings.m4399ad_error_video_data));
        quit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }

        // Restore last media-volume.
        if (soundController != null) {
            // Volume is restored only when the sound was turned off (checkbox unchecked).
            if (!((CheckBox) findView(ResourceIds.m4399ad_id_check_sound_control)).isChecked()) {
                soundController.restoreVolume();
            }
        }

        // Stop timer.
        if (countdown != null) {
            countdown.release();
        }

        dismissDialog();
    }

    @Override
    public boolean isReady() {
        // Returning true keeps the page open on back; false lets it close. When skipping is allowed
        // a confirm dialog is shown and true is returned.
        if (material != null && material.isCloseable()) {
            // 是否可关闭已经缓存在素材中。
            if (!canSkip()) {
                // A closeable material whose countdown is not running, or whose display options
                // allow direct close, reports the rejection here.
                getVideoListener().onCloseRejected();
                return false;
            }

            showQuitDialog();
        }

        // A null or non-closeable material also returns true, so back keeps the page open.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }

        if (countdown != null) {
            countdown.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback does not resume after the video has finished or while a dialog is showing. The
        // countdown resumes only once the player is prepared.
        if (player != null && !finished && !isDialogShowing()) {
            player.resume();
            if (player.isPrepared()) {
                countdown.resume();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // 提示播放出错。
        int resId = ContextUtils.isNetworkAvailable() ?
                ResourceStrings.m4399ad_error_video_normal : ResourceStrings.m4399ad_error_video_unreachable;
        Toast.makeText(SdkCore.getAppContext(), resId, Toast.LENGTH_LONG).show();
        Logger.logDebugFormat("==========> %s, %s", what, extra);

        // The toast text depends on whether the network is available. Returning false tells
        // MediaPlayer the error was not handled here.
        return false;
    }
}
