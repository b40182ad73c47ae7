/*
 * Shows one dialog that walks the user through an upgrade in steps: check, then download or
 * install. setupData fills in the release notes and date and runs CheckStep, whose button asks
 * UpgradeManager for upgrade info. A 200 reply replaces the model and leads to InstallStep or
 * DownloadStep. The download button starts downloadUpgrade with downloadCallback, which drives a
 * progress panel and then runs an auto-installing InstallStep. Steps and callbacks share one
 * positive button, one spinner and one RetryCounter; a compulsory upgrade has no negative button
 * and exits the app on a double back press.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.ToastUtil;
import cn.m4399.operate.support.component.progress.CircularProgress;
import cn.m4399.operate.ui.BaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UpgradeDialog extends BaseDialog {
    /**
     * Two back presses within this many milliseconds exit the app during a compulsory upgrade; see
     * onBackPressed.
     */
    private final static long BACK_PRESS_INTERVAL = 2000;

    /**
     * Time of the last back press that only showed the hint; 0 until the first press.
     */
    private long lastBackPressTime = 0;
    /**
     * Not final: a successful check in CheckStep replaces it with the freshly fetched model, which
     * later steps and callbacks read.
     */
    private UpgradeModel model;

    public UpgradeDialog(Activity activity, UpgradeModel model) {
        super(activity, createBuilder(model));
        this.model = model;
    }

    /**
     * Static because it runs inside the super constructor call, before this.model is assigned.
     */
    private static DialogBuilder createBuilder(UpgradeModel model) {
        DialogBuilder builder = new DialogBuilder();
        // A compulsory upgrade cannot be cancelled. setupViews applies this same flag
        // again.
        builder.setCancelable(!model.isCompel());
        builder.setWidth(ResourceHelper.getDimenId("m4399_dialog_width_medium"));
        builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_upgrade_dialog"));
        return builder;
    }

    /**
     * Uses the default locale, so the decimal separator follows the device settings.
     */
    private String formatText(String fmt, Object... args) {
        return String.format(Locale.getDefault(), fmt, args);
    }

    /**
     * Each step rewrites the title, state text and positive button for one phase; runStep applies
     * it.
     */
    private interface Step {
        void apply();
    }

    private class InstallStep implements Step {
        /**
         * True when reached straight after a download, so install starts by itself after a delay
         * instead of waiting for the button.
         */
        private final boolean autoInstall;

        public InstallStep(boolean autoInstall) {
            this.autoInstall = autoInstall;
        }

        @Override
        public void apply() {
            setTitle(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_upd_install_title"),
                    model.getVersionName()));
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_info"), true);
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_progress"), false);

            final TextView stateView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_state"));
            // Bytes to megabytes with one decimal, e.g. 15728640 bytes gives "15.0M".
            final String size = formatText("%.1fM", (model.getDownloadSize() / (1024.0f * 1024)));
            final int foregroundColor = ResourceHelper.getColor(ResourceHelper.getColorId("m4399_ope_color_primary"));
            final String hint = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_upd_fmt_downloaded"));
            stateView.setText(TextUtil.formatStyled(ResourceHelper.getStringId("m4399_ope_upd_fmt_apk_size_downloaded"),
                    new Pair<CharSequence, CharacterStyle[]>(size, new CharacterStyle[]{new ForegroundColorSpan
                            (foregroundColor)}),
                    new Pair<CharSequence, CharacterStyle[]>(hint, new CharacterStyle[]{new ForegroundColorSpan
                            (foregroundColor)})));

            // Auto install.
            if (autoInstall) {
                // Posted to the main looper with a 1000 ms delay. The return skips the button
                // setup below, so the spinner shown when the download began stays up until
                // installCallback changes the view.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeManager.installUpgrade(model, installCallback);
                    }
                }, 1000);
                return;
            }

            // Show 'install' state.
            setProgressVisible(false);
            // Manual path: the button calls the same installUpgrade with installCallback.
            setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_install_now"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeManager.installUpgrade(model, installCallback);
                }
            });
        }
    }

    private class DownloadStep implements Step {
        /**
         * In patch mode the text shows the patch size, then the full apk size struck through;
         * otherwise only the apk size. Every size uses the primary colour.
         */
        private CharSequence buildSizeText() {
            String size = formatText("%.1fM", model.getApkSizeByte() / (1024.0f * 1024));
            final int foregroundColor = ResourceHelper.getColor(ResourceHelper.getColorId("m4399_ope_color_primary"));
            final Pair<CharSequence, CharacterStyle[]> apkSize = new Pair<CharSequence, CharacterStyle[]>(size,
                    new CharacterStyle[]{new ForegroundColorSpan(foregroundColor)});
            if (model.isPatchUpgrade()) {
                String patchSize = formatText("%.1fM", model.getPatchSizeByte() / (1024.0f * 1024));
                final Pair<CharSequence, CharacterStyle[]> actualSize = new Pair<CharSequence, CharacterStyle[]>(patchSize,
                        new CharacterStyle[]{new ForegroundColorSpan(foregroundColor)});
                return TextUtil.formatStyled(ResourceHelper.getStringId("m4399_ope_upd_fmt_patch_size"), actualSize,
                        new Pair<CharSequence, CharacterStyle[]>(size, new CharacterStyle[]{new ForegroundColorSpan(foregroundColor),
                                new StrikethroughSpan()}));
            } else {
                return TextUtil.formatStyled(ResourceHelper.getStringId("m4399_ope_upd_fmt_apk_size"),
                        apkSize);
            }
        }

        @Override
        public void apply() {
            setTitle(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_upd_title"),
                    model.getVersionName()));
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_info"), true);
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_progress"), false);
            ((TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_state")))
                    .setText(buildSizeText());

            setProgressVisible(false);
            // The same listener the download-failure retry uses, so both start downloadUpgrade and
            // show the progress panel.
            setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_action_download"), downloadClickListener);
        }
    }

    /**
     * First step: clears the state text and hides progress, then waits for the button before
     * asking for upgrade info.
     */
    private class CheckStep implements Step {
        @Override
        public void apply() {
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_info"), true);
            setText(ResourceHelper.getViewId("m4399_ope_upd_tv_state"), "");
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_progress"), false);

            setTitle(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_upd_title"),
                    model.getVersionName()));
            setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_now"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestUpgradeInfo();
                }
            });
        }

        private void requestUpgradeInfo() {
            // onStart swaps the button for the spinner and shows the checking text; onResult picks
            // what comes next by code.
            UpgradeManager.checkUpdate(new ResultCallback<UpgradeModel>() {
                @Override
                public void onStart() {
                    setProgressVisible(true);
                    setTextRes(ResourceHelper.getViewId("m4399_ope_upd_tv_state"),
                            ResourceHelper.getStringId("m4399_ope_upd_check_state"));
                }

                @Override
                public void onResult(int code, String message, UpgradeModel data) {
                    // Code 10501: the installed package needs no upgrade. The dialog closes, as
                    // its spinner would otherwise spin on with no button.
                    if (code == 10501) {
                        Logger.logWtfFormatted(message);
                        dismiss();
                    } else if (code == 200) {
                        // The fresh model replaces the one passed to the constructor, so downloads
                        // and installs use the data from this check.
                        model = data;
                        // A finished download leads to InstallStep without auto install, so the
                        // user presses install; otherwise the user is offered a download.
                        runStep(model.isFinished() ? new InstallStep(false) : new DownloadStep());
                    } else {
                        // Only the label changes to retry; the listener set in apply stays, so
                        // pressing it runs requestUpgradeInfo again.
                        ToastUtil.show(message);
                        setTextRes(ResourceHelper.getViewId("m4399_id_tv_positive"),
                                ResourceHelper.getStringId("m4399_action_retry"));
                        setProgressVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Always re-enables the button and replaces its text and listener, so whichever step or
     * callback calls this last controls it.
     */
    private void setPositiveButton(int strId, View.OnClickListener listener) {
        final TextView btn = (TextView) findViewById(ResourceHelper.getViewId("m4399_id_tv_positive"));
        btn.setEnabled(true);
        btn.setText(strId);
        btn.setOnClickListener(listener);
    }

    /**
     * The positive button and the spinner are shown in turn, never together: true hides the button
     * and starts the spinner, false hides the spinner and clears its drawable.
     */
    private void setProgressVisible(boolean visible) {
        setVisible(ResourceHelper.getViewId("m4399_id_tv_positive"), !visible);
        ImageView progressView = (ImageView) findViewById(ResourceHelper.getViewId("m4399_id_iv_cpb"));
        if (visible) {
            CircularProgress.start(progressView);
            setVisible(ResourceHelper.getViewId("m4399_id_iv_cpb"), true);
        } else {
            setVisible(ResourceHelper.getViewId("m4399_id_iv_cpb"), false);
            progressView.setImageDrawable(null);
        }
    }

    /**
     * Samples the byte count every 600 ms and shows speed, completed size and percentage;
     * onProgress stores new counts in between.
     */
    private class DownloadProgress {
        private final float totalSize;

        private final TextView speedView;
        private final TextView sizeView;
        private final ProgressBar progressBar;
        /**
         * currentBytes is the latest reported count; lastBytes is the count at the previous
         * refresh and is the base for the speed.
         */
        private long currentBytes;
        private long lastBytes;

        public DownloadProgress(long currentBytes, float totalBytes) {
            this.totalSize = totalBytes;

            speedView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_speed"));
            sizeView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_completed_size"));
            progressBar = (ProgressBar) findViewById(ResourceHelper.getViewId("m4399_ope_upd_progress"));

            lastBytes = currentBytes;
            this.currentBytes = currentBytes;
        }

        private String formatSpeed() {
            // Bytes since the last refresh divided by 0.6 s, in KB/s: 1024 * 0.6 = 614.4, so
            // 614400 new bytes give "1000.0 KB/S". At 1024 KB/s or more it is divided by 1024 and
            // shown in M/S.
            float speed = (currentBytes - lastBytes) / (1024f * 0.6f);
            return speed < 1024.0f ? formatText("%.1f KB/S", speed) :
                    formatText("%.1f M/S", speed / 1024);
        }

        private void refresh() {
            speedView.setText(formatSpeed());
            sizeView.setText(formatText("%.1fM / %.1fM",
                    currentBytes / (1024f * 1024), totalSize / (1024f * 1024)));
            // Percentage of the total, e.g. 5242880 of 20971520 bytes gives 25.
            progressBar.setProgress((int) (currentBytes / totalSize * 100));
        }

        void start() {
            // The first refresh runs at once. The runnable then reposts itself every 600 ms on the
            // view while fewer bytes than the total have arrived, so it stops after the refresh
            // that shows completion.
            speedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                    // Reset after each refresh so the next speed covers only the next 600 ms.
                    lastBytes = currentBytes;
                    // refresh per 0.6s
                    if (currentBytes < totalSize) {
                        speedView.postDelayed(this, 600);
                    }
                }
            }, 0);
        }

        /**
         * Only stores the count; the screen changes on the next scheduled refresh.
         */
        void setCurrentBytes(long currentBytes) {
            this.currentBytes = currentBytes;
        }
    }

    /**
     * Control download retry times while failed.
     */
    private static class RetryCounter {
        /**
         * Starts at 0. canRetry holds while it is 5 or less, and downloadCallback adds one per
         * retry, so a failed download can be retried six times (counts 0 to 5).
         */
        private int count;

        /**
         * Is able to retry download again?
         *
         * @return true to retry download, false to do nothing.
         */
        public boolean canRetry() {
            return count <= 5;
        }

        /**
         * Increase retry counters once retried download failed
         */
        public void increment() {
            count++;
        }
    }

    /**
     * Shared by downloadCallback and installCallback; only download failures increment it.
     */
    private final RetryCounter retryCounter = new RetryCounter();
    /**
     * Starts the download, then shows the progress panel and swaps the button for the spinner.
     * DownloadStep and the retry after a failed download both use it.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.downloadUpgrade(model, downloadCallback);

            // Show progress
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_progress"), true);
            setProgressVisible(true);
        }
    };

    private final ResultCallback<Void> downloadCallback = new ResultCallback<Void>() {
        // Null until the first onProgress; later events only update its byte count, and the same
        // object is kept for the rest of the dialog.
        private DownloadProgress progress;

        @Override
        public void onStart() {
            // Hides the info panel so the progress panel shown on click takes its place.
            setVisible(ResourceHelper.getViewId("m4399_ope_upd_ll_container_info"), false);
        }

        /**
         * When download apk is finished, either success or error, callback with #onResult.
         *
         * @param code    the response code, {@code 0} or {@code -1} goes on to install, others are errors.
         * @param message hint
         * @param output  to fill in the result
         */
        @Override
        public void onResult(int code, String message, Void output) {
            if (code == 0 || code == -1) {
                runStep(new InstallStep(true));
            } else {
                setProgressVisible(false);
                ToastUtil.show(message);
                // While the counter allows, the retry button restarts the download and the count
                // grows. Past 5, the button only shows the retry_exceed toast.
                if (retryCounter.canRetry()) {
                    retryCounter.increment();
                    setPositiveButton(ResourceHelper.getStringId("m4399_action_retry"), downloadClickListener);
                } else {
                    setPositiveButton(ResourceHelper.getStringId("m4399_action_retry"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.show(ResourceHelper.getStringId("m4399_ope_upd_retry_exceed"));
                                }
                            });
                }
            }
        }

        @Override
        public void onProgress(long... values) {
            if (progress == null) {
                // values[0] is read as the bytes so far and values[1] as the total; the total
                // becomes a float for the ratio.
                progress = new DownloadProgress(values[0], values[1]);
                progress.start();
            }
            progress.setCurrentBytes(values[0]);
        }
    };

    /**
     * installCallback reuses this to offer install again after a failure or after value 5 in
     * onProgress.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeManager.installUpgrade(model, installCallback);
        }
    };

    /**
     * Shows the preparing text on start. Progress value 4 shows the merge text and value 5 brings
     * back the install button.
     */
    private final ResultCallback<Void> installCallback = new ResultCallback<Void>() {
        @Override
        public void onStart() {
            setTextRes(ResourceHelper.getViewId("m4399_ope_upd_tv_state"),
                    ResourceHelper.getStringId("m4399_ope_upd_install_state_preparing"));
        }

        @Override
        public void onResult(int code, String message, Void output) {
            // Code 0 changes nothing here. On failure the install button comes back only while the
            // shared counter allows, and this callback does not increment it.
            if (code != 0) {
                ToastUtil.show(message);
                if (retryCounter.canRetry()) {
                    setProgressVisible(false);
                    setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_install_now"),
                            installClickListener);
                }
            }
        }

        @Override
        public void onProgress(long... values) {
            // Here values[0] is a stage number, not a byte count as in downloadCallback.
            if (values[0] == 4) {
                // Merging APK contents
                setTextRes(ResourceHelper.getViewId("m4399_ope_upd_tv_state"),
                        ResourceHelper.getStringId("m4399_ope_upd_state_merge"));
            } else if (values[0] == 5) {
                // Merged APK done
                setProgressVisible(false);
                setText(ResourceHelper.getViewId("m4399_ope_upd_tv_state"), "");
                setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_install_now"),
                        installClickListener);
            }
        }
    };

    /**
     * Single entry for switching steps; each apply overwrites the views the previous step set.
     */
    private void runStep(Step step) {
        step.apply();
    }

    @Override
    protected void setupViews() {
        setCancelable(builder.cancelable);
        // Outside taps never close the dialog, even when the upgrade is not compulsory.
        setCanceledOnTouchOutside(false);
        // The positive button stub is always inflated. The negative button and divider are
        // inflated only for a non-compulsory upgrade, whose negative button closes the dialog.
        inflateStub(ResourceHelper.getViewId("m4399_id_stub_positive_container"));
        if (!model.isCompel()) {
            inflateStub(ResourceHelper.getViewId("m4399_id_stub_negative_container"));
            inflateStub(ResourceHelper.getViewId("m4399_id_stub_vertical_divider"));
            TextView btnNegative = (TextView) findViewById(ResourceHelper.getViewId("m4399_id_tv_negative"));
            btnNegative.setText(ResourceHelper.getStringId("m4399_ope_upd_action_next_time"));
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // A lone positive button gets the single-button background.
            TextView btnPositive = (TextView) findViewById(ResourceHelper.getViewId("m4399_id_tv_positive"));
            btnPositive.setBackgroundResource(
                    ResourceHelper.getDrawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
    }

    @Override
    protected void setupData() {
        TextView message = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_message"));
        // CRLF line breaks become <br/> so Html.fromHtml keeps them, and the text scrolls inside
        // its view.
        message.setText(Html.fromHtml(model.getUpgradeMsg().replaceAll("\r\n", "<br/>")));
        message.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Show update date
        TextView timeView = (TextView) findViewById(ResourceHelper.getViewId("m4399_ope_upd_tv_time"));
        // getDateline is treated as epoch milliseconds and formatted in the default locale.
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(model.getDateline()));
        timeView.setText(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_upd_time"), date));

        // Checking
        runStep(new CheckStep());
    }

    @Override
    public void onBackPressed() {
        // Compulsory upgrade: a first back press only shows a hint and records the time, and a
        // second within 2000 ms closes the dialog and exits the app. E.g. presses at 0 and 1500 ms
        // exit; at 0 and 2500 ms the second press only shows the hint again.
        if (model.isCompel()) {
            long current = System.currentTimeMillis();
            if (current - lastBackPressTime < BACK_PRESS_INTERVAL) {
                dismiss();
                ApkUtils.exitApp(SdkContext.getInstance().getActivity());
            } else {
                ToastUtil.show(ResourceHelper.getStringId("m4399_ope_upd_force_hint"));
                lastBackPressTime = current;
            }
        } else {
            // A non-compulsory dialog gets the base class back handling.
            super.onBackPressed();
        }
    }
}
