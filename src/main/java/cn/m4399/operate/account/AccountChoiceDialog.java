/*
 * Shows a dialog listing the accounts that quick login can use, one row per DialogInfo2, with a
 * title, a tip that includes the account count, and a close button. Tapping a row's login button
 * runs that entry's dispatch() and then dismisses the dialog. The close button cancels the dialog
 * instead, so only closing fires a cancel listener that the caller attached. Each row loads its
 * avatar from the entry's action value and draws it with rounded corners, and only the first row
 * shows the latest-account label.
 */
package cn.m4399.operate.account;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.BaseItemHolder;
import cn.m4399.operate.DialogInfo2;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.TemplateListAdapter;
import cn.m4399.operate.support.network.NetworkImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

class AccountChoiceDialog extends AlertDialog {
    private final String title;
    /**
     * This list is shared with the adapter and the click handlers, and a row's position indexes
     * straight into it.
     */
    private final List<DialogInfo2> accounts;

    public AccountChoiceDialog(Context context, String title, List<DialogInfo2> accounts) {
        super(context, ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        this.title = title;
        this.accounts = accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getLayoutId("m4399_ope_quick_auth"));

        ((TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title"))).setText(title);
        ((TextView) findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_content"))).setText(
                ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_account_quick_auth_choice_tip"),
                        accounts.size()));
        ListView listView = (ListView) findViewById(ResourceHelper.getViewId("m4399_ope_id_lv"));
        LinearLayout footView = new LinearLayout(getContext());
        // Converts 20dp to pixels for the current screen, for example 40px at a density of 2.0.
        // The empty footer only adds this gap below the last row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        footView.setPadding(0, 0, 0, padding);
        // The footer is added before setAdapter, which older platform versions require for header
        // and footer views.
        listView.addFooterView(footView);
        listView.setAdapter(new TemplateListAdapter<DialogInfo2>(listView, accounts, AccountViewHolder.class,
                ResourceHelper.getLayoutId("m4399_ope_quick_auth_item")) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows can be recycled views, so the login listener is set again on every call so
                // that it captures the current position.
                View view = super.getView(position, convertView, parent);
                view.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_login"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calling dismiss() rather than cancel() stops the cancel listener
                                // from reporting a user cancellation after an account has been
                                // chosen.
                                accounts.get(position).dispatch();
                                dismiss();
                            }
                        });

                return view;
            }
        });
        findViewById(ResourceHelper.getViewId("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() triggers any OnCancelListener the caller set, which is how closing the
                // dialog gets reported as a cancellation.
                cancel();
            }
        });
    }

    /**
     * Row holder: initView looks up the row's views and keeps them, and bindData fills them for a
     * given position.
     */
    private static class AccountViewHolder extends BaseItemHolder<DialogInfo2> {
        private NetworkImageView avatarView;
        private TextView titleView;
        private TextView latestLabelView;

        @Override
        protected void initView(View view) {
            avatarView = (NetworkImageView) view.findViewById(ResourceHelper.getViewId("m4399_ope_id_img_avatar"));
            titleView = (TextView) view.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_title"));
            latestLabelView = (TextView) view.findViewById(ResourceHelper.getViewId("m4399_ope_id_tv_latest_label"));
        }

        @Override
        protected void bindData(int position, DialogInfo2 model) {
            NetworkImageLoader loader = NetworkImageLoader.create(3);
            loader.setUrl(model.getAction());
            loader.addHeader("referer", "example");
            // The same drawable is used as both the default and the error image, so a failed
            // avatar looks like the default avatar.
            loader.setDefaultImageResId(ResourceHelper.getDrawableId("m4399_ope_avatar_default"));
            loader.setErrorImageResId(ResourceHelper.getDrawableId("m4399_ope_avatar_default"));
            // Each loaded bitmap is wrapped in a RoundedBitmapDrawable whose corner radius equals
            // the bitmap width, so the corners are rounded as far as the drawable allows.
            // Anti-aliasing and dithering smooth the edge.
            loader.setTransforms(new NetworkImageLoader.DrawableTransform[]{new NetworkImageLoader.DrawableTransform() {
                @Override
                public Drawable transform(BitmapDrawable drawable) {
                    Bitmap bitmap = drawable.getBitmap();
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(ResourceHelper.getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(bitmap.getWidth());
                    roundedBitmapDrawable.setAntiAlias(true);
                    roundedBitmapDrawable.setDither(true);

                    return roundedBitmapDrawable;
                }
            }});
            loader.bindTo(avatarView);
            titleView.setText(model.getMessage());
            // Only position 0 gets the label. INVISIBLE rather than GONE keeps the label's space,
            // so every row keeps the same layout.
            latestLabelView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
