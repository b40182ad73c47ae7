/*
 * Shows a details page for an app-download ad, using the VideoMaterial taken from the SDK's cached
 * ad. After the enter animation ends, the close and action buttons are wired first, then icon,
 * name, size, download count, tags and up to five screenshot thumbnails are filled in from its
 * AppDownloadAction. Tapping a thumbnail builds a ViewPager gallery on first use, over the same
 * screenshot list, with a "current of total" indicator. The screenshots field is shared by the
 * thumbnails, the gallery adapter and the indicator, so bindContent must set it before any of them
 * runs. Back closes an open gallery first; otherwise it hides the content and plays the exit
 * animation.
 */
package cn.m4399.ad.ad4399.video;

import android.animation.Animator;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.ad.sdk.ResourceAnimations;
import lib.ad.sdk.ResourceDimens;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdSdk;
import app.core.ContextUtils;
import app.core.PackageUtils;
import app.core.ResourceHelper;
import app.core.SdkCore;
import sdk.ad.core.util.anim.ActivityAnimator;
import sdk.ad.core.util.anim.AnimationEndListener;
import sdk.ad.core.util.json.JsonList;

import cn.m4399.ad.advert.action.AppDownloadAction;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;

/**
 * Games/Apps details for the ad target.
 */
public class GameDetailsActivity extends FragmentActivity {
    /**
     * Null until the first thumbnail tap, when openScreenshotGallery looks it up. Show and hide
     * only run once the gallery container has been made visible, which happens after that lookup.
     */
    private ViewPager screenshotGallery;

    /**
     * Screenshot URLs from the ad action, assigned in bindContent. Thumbnails, the gallery adapter
     * and the indicator all read this list.
     */
    private JsonList screenshots;
    /**
     * Read in onCreate from the SDK's cached ad. The cast assumes that ad holds a VideoMaterial,
     * and bindContent further assumes its action is an AppDownloadAction.
     */
    private VideoMaterial material;

    /**
     * Width and height depend on orientation. Every thumbnail except the last gets a right margin.
     * The "last" test uses the full screenshot count, not the five shown: with seven screenshots,
     * the fifth thumbnail still gets a margin.
     */
    private LinearLayout.LayoutParams screenshotLayoutParams(int index) {
        boolean landscape = ContextUtils.isLandscape(this);
        int width = landscape
                ? getDimenPixelSize(ResourceDimens.m4399ad_iv_target_screenshot_w_landscape)
                : getDimenPixelSize(ResourceDimens.m4399ad_iv_target_screenshot_w_portrait);
        int height = landscape
                ? getDimenPixelSize(ResourceDimens.m4399ad_iv_target_screenshot_h_landscape)
                : getDimenPixelSize(ResourceDimens.m4399ad_iv_target_screenshot_h_portrait);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        if (index != screenshots.length() - 1) {
            layoutParams.rightMargin = getDimenPixelSize(ResourceDimens.m4399ad_iv_target_screenshot_margin);
        }
        return layoutParams;
    }

    /**
     * Gallery pages are full-size images inflated on demand, one per screenshot URL. Tapping any
     * page closes the gallery.
     */
    private class ScreenshotPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return screenshots.length();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView image = (NetworkImageView) inflateView(
                    ResourceLayouts.m4399ad_iv_target_screenshot_overall);
            image.setImageUrl(screenshots.optString(position), SdkCore.getRequestQueue());
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideScreenshotGallery();
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the page indicator in step with swipes. The other two callbacks do nothing.
            updateScreenshotIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private int getDimenPixelSize(int id) {
        return ResourceHelper.getResources().getDimensionPixelSize(id);
    }

    /**
     * Counts below 10000 are shown as they are. Larger counts are divided by 10000 for the 10k
     * format: for example, 25300 is passed as 2.53.
     */
    private String formatDownloadAmount(long amount) {
        return amount < 10000
                ? getString(ResourceStrings.m4399ad_fmt_target_download_amount_1, amount)
                : getString(ResourceStrings.m4399ad_fmt_target_download_amount_10k, (double) amount / 10000);
    }

    /**
     * Runs once, after the enter animation and after bindListeners. Labels and thumbnails are
     * appended to their containers, so calling it again would add them a second time.
     */
    private void bindContent() {
        // Get Apk info.
        AppDownloadAction action = (AppDownloadAction) material.getAdAction();
        // Must be assigned before any thumbnail, gallery page or indicator reads it.
        screenshots = action.getScreenshots();

        // Setup icon.
        NetworkImageView appIcon = (NetworkImageView) findViewById(ResourceIds.m4399ad_id_iv_target_icon);
        appIcon.setImageUrl(action.getIconUrl(), SdkCore.getRequestQueue());
        // Setup Apk name.
        TextView appName = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_name);
        appName.setText(action.getAppName());
        // Setup description at abstract section.
        TextView simpleDesc = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_desc);
        simpleDesc.setText(action.getLongDesc());
        // Setup apk size.
        TextView apkSize = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_apk_size);
        // The byte size is divided by 1024*1024 as a float. For example, 5242880 bytes gives 5.0.
        apkSize.setText(getString(ResourceStrings.m4399ad_fmt_target_apk_size, (float) action.getSize() / (1024 * 1024)));
        // Setup download amount.
        TextView downloadAmount = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_download_amount);
        downloadAmount.setText(formatDownloadAmount(action.getDownloadTimes()));

        // Setup labels.
        JSONArray tags = action.getTags();
        LinearLayout labelContainer = (LinearLayout) findViewById(ResourceIds.m4399ad_id_ll_target_labels_container);
        // Each tag becomes a newly inflated label with its own right margin, added in array order.
        for (int i = 0; i < tags.length(); i++) {
            String tagValue = tags.optString(i);
            TextView appLabel = (TextView) inflateView(ResourceLayouts.m4399ad_tv_target_label);
            appLabel.setText(tagValue);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = getDimenPixelSize(ResourceDimens.m4399ad_iv_target_label_margin);

            labelContainer.addView(appLabel, layoutParams);
        }

        // Setup screen thumbnail.
        LinearLayout screenThumbnailContainer = (LinearLayout) findViewById(
                ResourceIds.m4399ad_id_ll_target_screenshot_container);
        // Setup as invisible if there is no screenshots.
        if (screenshots.length() == 0) {
            // With no screenshots, the whole thumbnail strip is removed, so the gallery can never
            // be opened.
            screenThumbnailContainer.setVisibility(View.GONE);
        } else {
            // Only show 5 screen thumbnails.
            for (int i = 0; i < screenshots.length() && i < 5; i++) {
                // Copied to a final local so each click listener captures its own index. The
                // gallery it opens still pages through every screenshot, not just these five.
                final int position = i;
                String screenshot = screenshots.optString(i);
                NetworkImageView screenThumbnail = (NetworkImageView) inflateView(
                        ResourceLayouts.m4399ad_iv_target_screenshot_thumbnail);
                screenThumbnail.setImageUrl(screenshot, SdkCore.getRequestQueue());
                screenThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreenshotGallery(position);
                    }
                });
                screenThumbnailContainer.addView(screenThumbnail, screenshotLayoutParams(i));
            }
        }

        // Setup full description.
        TextView fullDescTitle = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_desc_title);
        fullDescTitle.setText(ResourceStrings.m4399ad_target_desc_title);
        TextView fullDesc = (TextView) findViewById(ResourceIds.m4399ad_id_tv_target_desc);
        // The long description is parsed as HTML before it is shown.
        fullDesc.setText(Html.fromHtml(action.getLongDesc()));

        // Show ad-action button.
        View adActionBtn = findViewById(ResourceIds.m4399ad_id_btn_ad_action);
        // The action button becomes visible only here, after the content is bound.
        adActionBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Positions are zero-based, so the first page reads as 1 of the total.
     */
    private void updateScreenshotIndicator(int currentScreenshot) {
        TextView screenshotIndicator = (TextView) findViewById(ResourceIds.m4399ad_id_target_screenshot_indicator);
        screenshotIndicator.setText(getString(ResourceStrings.m4399ad_fmt_target_gallery_indicator,
                currentScreenshot + 1, screenshots.length()));
    }

    /**
     * Visibility is read from the gallery's container, which is the view that show and hide
     * toggle.
     */
    private boolean isScreenshotGalleryVisible() {
        return findViewById(ResourceIds.m4399ad_id_fl_target_screenshot_container)
                .getVisibility() == View.VISIBLE;
    }

    private void hideScreenshotGallery() {
        findViewById(ResourceIds.m4399ad_id_fl_target_screenshot_container).setVisibility(View.GONE);
        screenshotGallery.startAnimation(AnimationUtils.loadAnimation(SdkCore.getAppContext(),
                ResourceAnimations.m4399ad_anim_fade_out));
    }

    private void showScreenshotGallery(int position) {
        findViewById(ResourceIds.m4399ad_id_fl_target_screenshot_container).setVisibility(View.VISIBLE);
        // Jumps without a smooth scroll, so the gallery opens directly on the tapped screenshot.
        screenshotGallery.setCurrentItem(position, false);
        screenshotGallery.startAnimation(AnimationUtils.loadAnimation(SdkCore.getAppContext(),
                ResourceAnimations.m4399ad_anim_fade_in));

        updateScreenshotIndicator(position);
    }

    private View inflateView(int layoutId) {
        // Inflates with no parent, so callers supply layout params when they add the view.
        return PackageUtils.getLayoutInflater().inflate(layoutId, null, false);
    }

    private void openScreenshotGallery(int position) {
        // The adapter and page listener are attached only on the first open. Later opens just show
        // the gallery again.
        if (screenshotGallery == null) {
            screenshotGallery = (ViewPager) findViewById(
                    ResourceIds.m4399ad_id_target_screenshot_gallery);
            screenshotGallery.setAdapter(new ScreenshotPagerAdapter());
            screenshotGallery.addOnPageChangeListener(new PageChangeListener());
        }
        showScreenshotGallery(position);
    }

    /**
     * Runs before bindContent in the animation callback. The button text comes from the ad action,
     * and a click passes this activity to the material, which performs the action.
     */
    private void bindListeners() {
        findViewById(ResourceIds.m4399ad_id_close_page_or_dialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );

        // Setup Adert-Action.
        Button adActionBtn = (Button) findViewById(ResourceIds.m4399ad_id_btn_ad_action);
        // Setup button by Ad-action.
        adActionBtn.setText(material.getAdAction().actionText());
        // Perform ad-action on click.
        View adActionBtnContainer = findViewById(ResourceIds.m4399ad_id_btn_ad_action);
        adActionBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                material.performAction(GameDetailsActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back works in two steps: an open gallery is closed first, and only the next back leaves
        // the page.
        if (isScreenshotGalleryVisible()) {
            hideScreenshotGallery();
        } else {
            // Hide content firstly.
            findViewById(ResourceIds.m4399ad_id_ll_detail_content).setVisibility(View.INVISIBLE);
            findViewById(ResourceIds.m4399ad_id_close_page_or_dialog).setVisibility(View.INVISIBLE);
            // Play close animation.
            ActivityAnimator.playExitAnimation(GameDetailsActivity.this, 150);
        }
    }

    /*
    ============================== ANDROID CALLBACKS ===========================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set window as translucent.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(ResourceLayouts.m4399ad_activity_target_details);

        // Retrieve material which is given when represent us.
        material = (VideoMaterial) AdSdk.getInstance().getCachedAd().material;

        // Play slide-in animation after page loaded.
        ActivityAnimator.playEnterAnimation(GameDetailsActivity.this, 200, new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animator rawAnimator) {
                // Listeners and content are bound only after the slide-in finishes. Until then,
                // the views stay empty and taps do nothing.
                bindListeners();
                bindContent();
            }
        });
    }
}
