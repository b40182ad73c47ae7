/*
 * Builds and shows a banner whose text is the config's html content, optionally followed by a
 * tappable link title in an accent colour. createBubbleView inflates the layout and fills the text
 * through bindLinkText. It then sets an optional countdown, the width and the horizontal offset,
 * shows the banner and returns it so the caller can add a button or dismiss it. After layout, a
 * posted check may rebuild the text with the link moved onto its own line.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.BubbleConfig;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.component.NavigationBarHelper;

class AntiBubbleView {
    /**
     * The onClick listener runs only when the link span is tapped, not when the banner itself is
     * tapped. The activity from SdkContext is dereferenced below for resources.
     */
    static BannerNotification createBubbleView(BubbleConfig config, final View.OnClickListener onClick) {
        final BannerNotification notification = BannerNotification.create();
        Activity activity = SdkContext.getInstance().getActivity();

        View bubble = SdkCore.inflateLayout(ResourceHelper.getLayoutId("m4399_ope_banner_anti_bubble"));
        notification.setView(bubble);
        final TextView content = bubble.findViewById(ResourceHelper.getViewId("m4399_ope_id_banner_content"));
        final String html = config.content;
        final LinkInfo link = config.link;

        // Make the click span part of the html
        if (TextUtil.isNotEmpty(link.url, link.title)) {
            // The first pass appends the link on the same line as the html; the posted check below
            // can redo it on a new line.
            bindLinkText(true, content, link, html, onClick);

            // Move the link to a new line when the last line is too short
            content.post(() -> {
                // This runs from the posted callback, after layout, when getLayout and
                // getLineCount hold real values. With a single line there is no previous line to
                // measure against, so the text is left unchanged.
                if (content.getLineCount() > 1) {
                    Layout layout = content.getLayout();
                    // Number of characters on the last line
                    int lineWidth = layout.getLineEnd(content.getLineCount() - 1)
                            - layout.getLineEnd(content.getLineCount() - 2);
                    // lineWidth is the last line's end offset minus the previous line's end
                    // offset. For example, ends at 40 and 42 give 2, which is under 4, so the text
                    // is rebuilt with the link on its own line. The rebuilt text is not checked
                    // again.
                    if (lineWidth < 4) {
                        bindLinkText(false, content, link, html, onClick);
                    }
                }
            });
        } else {
            // Without a usable link, the html is shown as is, with no span and no movement method.
            content.setText(Html.fromHtml(html));
        }

        long duration = config.duration;
        // A countdown is added only for a positive duration with non-empty text, and the duration
        // is scaled by 1000, so 5 becomes 5000.
        if (duration > 0 && !TextUtils.isEmpty(config.countdownText)) {
            notification.setCountdown(config.countdownText, duration * 1000, false);
        }
        notification.setWidth(activity.getResources().getDimensionPixelOffset(
                ResourceHelper.getDimenId("m4399_ope_banner_width")));

        boolean showInFullScreen = SdkManager.getInstance().getListener().isFullScreen();
        // In full-screen mode the banner sits at x offset 0; otherwise it is shifted by the
        // navigation bar height.
        notification.setOffsetX(showInFullScreen ? 0 : NavigationBarHelper.getNavBarHeight(activity));
        notification.show(true);

        return notification;
    }

    /**
     * Sets the html text followed by the clickable link text.
     * @param inline     true to append the link on the current line, false to put it on a new line.
     * @param htmlText   The root html string.
     */
    private static void bindLinkText(boolean inline, final TextView content,
                                     final LinkInfo link, String htmlText,
                                     final View.OnClickListener onClick) {
        // Each call rebuilds the text from the html, so the second call replaces the first result
        // instead of adding a second link.
        content.setText(Html.fromHtml(htmlText));
        // The ideographic space separates the html from the link title.
        content.append("\u3000");
        // A transparent highlight hides the press highlight that LinkMovementMethod would
        // otherwise draw over the tapped span.
        content.setHighlightColor(SdkCore.getAppContext().getResources()
                .getColor(android.R.color.transparent));
        SpannableStringBuilder builder = new SpannableStringBuilder(link.title);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set and super is not called, so the framework's default link
                // colour and underline are not applied.
                ds.setColor(ResourceHelper.getColor(ResourceHelper
                        .getColorId("m4399_ope_color_ffa92d")));
            }
        };
        // The span covers the whole title, and the exclusive flags keep any text inserted at its
        // edges from joining the span.
        builder.setSpan(span, 0, link.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // In new-line mode the newline comes after the separator space, so the link title starts
        // the next line.
        if (!inline) {
            content.append("\n");
        }
        content.append(builder);
        // Make the span clickable
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
