/*
 * Displays server-described prompts as dialogs or as a banner bubble and carries out the actions
 * bound to their buttons. showPopup and showDialog keep one top-level dialog in currentDialog and
 * close the previous one through prepareDialog, while showBubble keeps the banner in bubbleView.
 * handleButtonAction dispatches on a button's action string. It may open a nested prompt looked up
 * by key in the others map, switch account, exit, or report completion to the AntiCallback.
 * Touches on the dialogs go to touchListener, which hides the floating view when a touch lands
 * near it.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.BubbleConfig;
import cn.m4399.operate.ButtonInfo;
import cn.m4399.operate.Callback;
import cn.m4399.operate.DialogInfo;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Notice;
import cn.m4399.operate.PageConfig;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.dialog.RealNameDialogs;
import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.HtmlFragment;

import java.util.Map;

class AntiDialogController {
    /**
     * Receives onBubbleFinish when an exit_popup action runs.
     */
    private final AntiCallback listener;
    /**
     * Holds only the latest top-level dialog; nested AntiVisitorDialogs opened by key are never
     * stored here.
     */
    private Dialog currentDialog;
    private BannerNotification bubbleView;
    /**
     * Stays zero until prepareDialog first runs. With zero, the touch box below is empty and no
     * touch hides anything.
     */
    private int iconSize;
    private final TouchListener touchListener =
            new TouchListener() {

                @Override
                public void onTouch(MotionEvent event) {
                    final int touchedX = (int) event.getRawX();
                    final int touchedY = (int) event.getRawY();
                    Pair<Integer, Integer> bubblePosition =
                            SdkContext.getInstance().getFloatView().getPosition();

                    // A null coordinate counts as 0, and a position of (0,0) is treated as unset,
                    // so nothing is hidden.
                    int x = bubblePosition.first == null ? 0 : bubblePosition.first;
                    int y = bubblePosition.second == null ? 0 : bubblePosition.second;

                    // Empty position
                    if (x == 0 && y == 0) {
                        return;
                    }

                    // Area around the floating icon
                    int left = x - iconSize / 3, right = x + iconSize;
                    int top = y - iconSize / 3, bottom = y + iconSize;
                    // The box reaches a third of iconSize above and to the left of the position
                    // and a full iconSize below and to the right, with the edges excluded. For
                    // example, x=500 and iconSize=300 accept only 400 < touchedX < 800.
                    if (touchedX <= left || touchedX >= right
                            || touchedY <= top || touchedY >= bottom) {
                        return;
                    }

                    // Only a touch strictly inside the box reaches this line.
                    SdkContext.getInstance().getFloatView().hide();
                }
            };

    AntiDialogController(AntiCallback antiCallback) {
        this.listener = antiCallback;
    }

    private void sendCloseBroadcast(Activity activity) {
        // Whatever receivers are registered for this action decide what closes; the controller
        // itself closes nothing here.
        Intent intent = new Intent("close.secondary.dialog");
        activity.sendBroadcast(intent);
    }

    private void openTarget(Activity activity, LinkInfo linkInfo) {
        // Logs and returns when the activity is not alive or the link is missing, so a detail
        // click without a link does nothing.
        if (!ActivityUtils.isAlive(activity)) {
            Logger.logFormatted("WARNING:  error for activity is null");
            return;
        }

        if (linkInfo == null) {
            Logger.logFormatted("WARNING:  error for entity is null");
            return;
        }
        // The game center route is taken only when ActivityUtils.isIntentAvailable reports the
        // router action for that package and postId is non-zero. Otherwise the url opens in a
        // BBSFragment inside OperateActivity, with the link title.
        if (ActivityUtils.isIntentAvailable(
                "com.m4399.gamecenter.action.ROUTER",
                "com.m4399.gamecenter")
                && linkInfo.postId != 0) {
            GameBoxLauncher launcher = new GameBoxLauncher();
            launcher.setupPost(linkInfo.postId, linkInfo.postExtra, "extra_main_anti");
            launcher.startGameBox(activity);
        } else {
            HtmlFragment.Builder htmlBuilder = HtmlFragment.newBuilder();
            htmlBuilder.setFragmentClass(BBSFragment.class);
            htmlBuilder.setTitle(linkInfo.title);
            htmlBuilder.setNavigation(1);
            htmlBuilder.setEntryUrl(linkInfo.url);
            htmlBuilder.showIn(activity, OperateActivity.class);
        }
    }

    /**
     * If the popup/dialog showing for the prompt key was found in others, then show it.
     *
     * @param pre     the previous dialog for dismiss actively
     * @param others  The others.
     * @param promptKey The prompt key.
     */
    private void showDialogByKey(final Dialog pre, final Map<String, Object> others, String promptKey) {
        // Returns without hiding pre when others is null or lacks the key, so the current dialog
        // stays on screen.
        if (null == others || !others.containsKey(promptKey)) {
            return;
        }

        Object reference = others.get(promptKey);
        // Dispatches on the runtime type of the stored value. A value of any other type shows
        // nothing, but pre is still hidden.
        if (reference instanceof PageConfig) {
            showPopup((PageConfig) reference, others);
        } else if (reference instanceof BubbleConfig) {
            showBubble((BubbleConfig) reference, others);
        } else if (reference instanceof DialogInfo) {
            final DialogInfo dialogInfo = (DialogInfo) reference;
            final ButtonInfo[] buttons = dialogInfo.buttons;
            final Activity activity = SdkContext.getInstance().getActivity();
            BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
            builder.setLayout(ResourceHelper.getLayoutId("m4399_ope_aga_visitor_dialog"));
            builder.setWidth(ResourceHelper.getDimenId("m4399_ope_dialog_width_big"));
            // The first button entry becomes the negative button and the second the positive one.
            // A missing entry passes null text; the array is read only when a listener fires.
            builder.setNegativeButton(buttons == null || buttons.length <= 0
                            ? null
                            : buttons[0].text,
                    (dialog, which) -> handleButtonAction(buttons[0], (AntiVisitorDialog) dialog, others, pre));
            builder.setPositiveButton(buttons == null || buttons.length <= 1
                            ? null
                            : buttons[1].text,
                    (dialog, which) -> handleButtonAction(buttons[1], (AntiVisitorDialog) dialog, others, pre));

            // The dialog is not stored in currentDialog, so prepareDialog and dismissBubble do not
            // close it. Its buttons receive pre, so pop_back returns to the dialog that opened it.
            new AntiVisitorDialog(activity, dialogInfo, builder).show();
        } else if (reference instanceof Notice) {
            showDialog((Notice) reference, others);
        }

        if (null != pre) {
            // pre is hidden rather than dismissed, so a later pop_back can show it again.
            pre.hide();
        }
    }

    private void switchAccount(DialogInterface one, DialogInterface two) {
        final DialogInterface first = one;
        final DialogInterface second = two;
        // Only on success are both dialogs dismissed and the login listener told of the new user;
        // on failure both stay as they are.
        AccountFacade.switchAccount(SdkContext.getInstance().getActivity(),
                23, new Callback<UserModel>() {
                    @Override
                    public void onResult(Result<UserModel> response) {
                        if (response.isSuccess()) {
                            if (first != null) first.dismiss();
                            if (second != null) second.dismiss();
                            SdkManager.getInstance().getLoginListener().onUserChanged(false, response.getData().toEntity());
                        }
                    }
                });
    }

    private void handleButtonAction(final ButtonInfo button, final Dialog dialog, final Map<String, Object> others, final Dialog pre) {
        // Actions are matched by exact string, and unlisted actions do nothing.
        switch (button.action) {
            case "pop_back":
                dialog.dismiss();
                // Top-level dialogs have no previous dialog to go back to.
                if (pre != null) {
                    // Restores the dialog that showDialogByKey hid when this prompt opened.
                    pre.show();
                }
                break;
            case "switch_account":
                switchAccount(dialog, pre);
                break;
            case "new_popups":
                // Passes this dialog as pre, so it is hidden rather than dismissed while the
                // nested prompt shows.
                showDialogByKey(dialog, others, button.target);
                break;
            case "wssfxx":
                RealNameDialogs.showRealName(SdkContext.getInstance().getActivity(), null, null);
                break;
            case "go_to_gamebox":
                GameBoxLauncher launcher = new GameBoxLauncher();
                launcher.setupGameCircle();
                launcher.launch(SdkContext.getInstance().getActivity());
                break;
            case "exit_popup":
                // The callback is notified before either dialog is dismissed; dialog is null when
                // the bubble button triggers this.
                listener.onBubbleFinish(others);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (pre != null) {
                    pre.dismiss();
                }
                break;
            case "exit_game":
                // Logs out first, then dismisses both dialogs, then exits through ApkUtils with
                // the current activity.
                SdkManager.getInstance().logout();

                if (dialog != null) {
                    dialog.dismiss();
                }
                if (pre != null) {
                    pre.dismiss();
                }
                ApkUtils.exitApp(SdkContext.getInstance().getActivity());
                break;
            default:
                break;
        }
    }

    private void prepareDialog(Activity activity) {
        if (iconSize <= 0) {
            // Computed once as 100dp in pixels, so a density of 3.0 gives 300.
            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    100, activity.getResources().getDisplayMetrics());
        }

        // Only one dialog can be in the screen
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    public void dismissBubble() {
        // Does nothing when the activity is gone; otherwise it closes the current dialog and every
        // banner through dismissAll.
        if (!ActivityUtils.isAlive(SdkContext.getInstance().getActivity())) {
            return;
        }
        // Only one dialog can be in the screen
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        if (bubbleView != null) {
            bubbleView.dismissAll();
        }
    }

    public void showPopup(final PageConfig page, final Map<String, Object> others) {
        Activity activity = SdkContext.getInstance().getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        prepareDialog(activity);

        IdCardAuthDialog dialog = new IdCardAuthDialog(activity, false, page, null, null);
        // The close and account buttons run their ButtonInfo with currentDialog and no pre, so
        // pop_back here only dismisses.
        dialog.setCloseListener(v -> handleButtonAction(page.closeButton, currentDialog, others, null));
        dialog.setAccountListener(v -> handleButtonAction(page.switchAccountButton, currentDialog, others, null));
        dialog.setTouchListener(touchListener);
        currentDialog = dialog;
        dialog.show();
    }

    public void showDialog(final Notice notice, final Map<String, Object> others) {
        final Activity activity = SdkContext.getInstance().getActivity();
        Logger.logFormatted("showDialogInUI->%s", notice);
        if (!ActivityUtils.isAlive(activity)) {
            Logger.logLongMessage("activity is null or isFinishing");
            return;
        }
        prepareDialog(activity);
        // Close any secondary dialog that is already showing
        sendCloseBroadcast(activity);

        String titleText = notice.content;
        String subtitleText = notice.tips;
        final ButtonInfo[] buttons = notice.buttons;

        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setTheme(ResourceHelper.getStyleId("m4399.Operate.Theme.Dialog.Translucent"));
        // Empty tips select the compact layout with normal width; non-empty tips select the larger
        // layout with big width.
        builder.setLayout(ResourceHelper.getLayoutId(TextUtils.isEmpty(subtitleText)
                ? "m4399_ope_aga_pay_dialog" : "m4399_ope_aga_dialog"));
        builder.setWidth(ResourceHelper.getDimenId(TextUtils.isEmpty(subtitleText)
                ? "m4399_dialog_width_normal" : "m4399_ope_dialog_width_big"));
        builder.setNegativeButton(buttons == null || buttons.length <= 0
                        ? null
                        : buttons[0].text, (dialog, which) ->
                        handleButtonAction(buttons[0], (InfoDialog) dialog, others, null));
        builder.setPositiveButton(buttons == null || buttons.length <= 1
                        ? null
                        : buttons[1].text, (dialog, which) ->
                        handleButtonAction(buttons[1], (InfoDialog) dialog, others, null));

        InfoDialog dialog = new InfoDialog(activity, builder);
        dialog.setTitleText(titleText);
        dialog.setSubtitleText(subtitleText);
        // With no link the detail text is empty, and a click reaches openTarget, which logs and
        // returns.
        dialog.setDetailText(notice.link == null ? "" : notice.link.title);
        dialog.setDetailClickListener(v -> openTarget(activity, notice.link));
        dialog.setTouchListener(touchListener);
        currentDialog = dialog;
        dialog.show();
    }

    public void showBubble(final BubbleConfig config, final Map<String, Object> others) {
        Logger.logFormatted("showBubbleInUI->%s", config);
        // bubbleView is replaced on each call; the banner's link opens the config's target in the
        // current activity.
        bubbleView = AntiBubbleView.createBubbleView(config, v ->
                openTarget(SdkContext.getInstance().getActivity(), config.link));

        final ButtonInfo button = config.button;
        // A button is added only for a non-empty action. A click runs the action with no dialog
        // and no pre, then dismisses the banner.
        if (!TextUtils.isEmpty(button.action)) {
            bubbleView.setPositiveButton(Html.fromHtml(button.text), v -> {
                handleButtonAction(button, null, others, null);
                bubbleView.dismiss();
            });
        }
    }
}
