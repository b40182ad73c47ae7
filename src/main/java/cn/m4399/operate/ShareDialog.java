/*
 * Shows a dialog for sharing one image file. With a path, the image is previewed and a grid of
 * channels either opens the game-store flow with that path or sends an ACTION_SEND intent to a
 * third-party app, with the image as a media-store content URI. Without a path, a tip shows, a
 * mask covers the channels and tapping the preview opens the system image picker, whose result
 * goes to the hosting activity. getImageUri finds or creates the media-store entry for the file,
 * and from Android 10 on copies the file's bytes into a new entry.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class ShareDialog extends Dialog {
    private final View channelMaskView;
    private final ImageView picView;

    ShareDialog(final Activity context, final String path) {
        super(context, ResourceHelper.getStyleId("m4399.Theme.Dialog.Base"));
        setCanceledOnTouchOutside(false);
        View content = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("m4399_ope_share_dialog"), null, false);
        setContentView(content);
        ImageView close = (ImageView) content.findViewById(ResourceHelper.getViewId("m4399_ope_share_iv_close"));
        this.picView = (ImageView) content.findViewById(ResourceHelper.getViewId("m4399_ope_share_iv_pic"));
        View tip = content.findViewById(ResourceHelper.getViewId("m4399_ope_share_tv_tip"));
        // 0 and 8 are View.VISIBLE and View.GONE, so the tip shows only when no path was given.
        tip.setVisibility(TextUtils.isEmpty(path) ? 0 : 8);
        GridView channels = (GridView) content.findViewById(ResourceHelper.getViewId("m4399_ope_share_gv_channel"));
        this.channelMaskView = content.findViewById(ResourceHelper.getViewId("m4399_ope_share_view_channel_mask"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });
        // Both setup calls need picView and channelMaskView, so they come after those fields are
        // assigned.
        setupPicture(context, path);
        setupChannels(context, path, channels);
    }

    /**
     * The URI is resolved again on each share, so a click may insert a media-store entry when none
     * matches the path.
     */
    private Intent buildShareIntent(Activity activity, String path) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", getImageUri(activity, new File(path)));
        return intent;
    }

    // Looks up the media store entry of the file, inserting one when none exists
    private Uri getImageUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Matches only the entry whose _data column equals the file's absolute path exactly.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            // From Android 10 the media store refuses a path: the entry is named after the file
            // and gets its bytes.
            boolean copied = Build.VERSION.SDK_INT >= 29;
            if (copied) {
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
            } else {
                values.put("_data", filePath);
            }
            // insert may return null; then no bytes are copied and null goes back to the caller as
            // the URI.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (copied && uri != null) {
                copy(context, imageFile, uri);
            }
        }
        return uri;
    }

    /**
     * Streams the file into the new entry in 8192-byte chunks; try-with-resources closes both
     * streams, and any exception is printed and swallowed, so getImageUri still returns the
     * inserted URI.
     */
    private static void copy(Context context, File file, Uri uri) {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupChannels(final Activity activity, final String path, GridView channels) {
        List<ChannelItem> channelsItems = new ArrayList<>();
        // The game-store entry is always present and first, so with none of the three apps
        // installed the grid has one column.
        channelsItems.add(new ChannelItem(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_game_store")), ResourceHelper.getDrawableId("m4399_ope_share_gamebox_icon")));
        if (ApkUtils.isInstalled("com.tencent.mobileqq")) {
            channelsItems.add(new ChannelItem(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_qq")), ResourceHelper.getDrawableId("m4399_ope_share_qq_icon")));
        }
        if (ApkUtils.isInstalled("com.sina.weibo")) {
            channelsItems.add(new ChannelItem(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_WeiBo")), ResourceHelper.getDrawableId("m4399_ope_share_weibo_icon")));
        }
        if (ApkUtils.isInstalled("com.tencent.mm")) {
            channelsItems.add(new ChannelItem(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_wechat")), ResourceHelper.getDrawableId("m4399_ope_share_weixin")));
        }
        // One column per entry keeps every channel on a single row, e.g. four columns when all
        // three apps are installed.
        channels.setNumColumns(channelsItems.size());
        channels.setAdapter(new TemplateListAdapter(channels, channelsItems, ChannelViewHolder.class, ResourceHelper.getLayoutId("m4399_ope_share_channel_item")));
        channels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are told apart by comparing their localized names with the string
                // resources, so those four strings must stay distinct.
                ChannelItem item = (ChannelItem) parent.getAdapter().getItem(position);
                if (item.name.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_game_store")))) {
                    GameBoxLauncher launcher = new GameBoxLauncher();
                    launcher.setupZonePublish(path);
                    launcher.launch(activity);
                } else if (item.name.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_qq")))) {
                    // Installation is checked again at click time; if the package is gone, a toast
                    // asks the user to install it instead.
                    if (ApkUtils.isInstalled("com.tencent.mobileqq")) {
                        launchChannelApp(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", path);
                    } else {
                        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_share_install_qq_worn"));
                    }
                } else if (item.name.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_WeiBo")))) {
                    if (ApkUtils.isInstalled("com.sina.weibo")) {
                        // This app gets only a package, not a component, so the system chooses
                        // which of its activities takes the intent.
                        activity.startActivity(buildShareIntent(activity, path).setPackage("com.sina.weibo"));
                    } else {
                        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_share_install_WeiBo"));
                    }
                } else if (item.name.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_wechat")))) {
                    if (ApkUtils.isInstalled("com.tencent.mm")) {
                        launchChannelApp(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", path);
                    } else {
                        ToastUtil.show(ResourceHelper.getStringId("m4399_ope_share_install_wechat_worn"));
                    }
                }
            }
        });
    }

    /**
     * Targets an explicit activity by class name inside the package; startActivity throws
     * ActivityNotFoundException if that app has no such activity.
     */
    private void launchChannelApp(Activity activity, String packageName, String className, String path) {
        Intent intent = buildShareIntent(activity, path);
        ComponentName componentName = new ComponentName(packageName, className);
        intent.setComponent(componentName);
        activity.startActivity(intent);
    }

    private void setupPicture(final Activity activity, String path) {
        // Without a path the preview becomes a picker button, and the mask (0 is View.VISIBLE)
        // covers the channel grid.
        if (TextUtils.isEmpty(path)) {
            this.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image comes back to the activity's onActivityResult with request
                    // code 8888, not to this dialog.
                    activity.startActivityForResult(intent, 8888);
                }
            });
            this.channelMaskView.setVisibility(0);
            return;
        }
        // From Android 10 on the preview loads through the media-store URI, which may insert an
        // entry; earlier versions read a file URI directly.
        Uri shotUri = Build.VERSION.SDK_INT >= 29 ? getImageUri(activity, new File(path)) : Uri.fromFile(new File(path));
        this.picView.setImageURI(shotUri);
    }

    /**
     * Given to TemplateListAdapter as a class together with the item layout; initView looks up the
     * three views once, and bindData fills them for each item.
     */
    private static class ChannelViewHolder extends BaseItemHolder<ChannelItem> {
        private ImageView iconView;
        private TextView labelView;
        private TextView nameView;

        private ChannelViewHolder() {
        }

        @Override
        protected void initView(View convertView) {
            this.iconView = (ImageView) convertView.findViewById(ResourceHelper.getViewId("m4399_ope_share_item_iv"));
            this.nameView = (TextView) convertView.findViewById(ResourceHelper.getViewId("m4399_ope_share_item_tv"));
            this.labelView = (TextView) convertView.findViewById(ResourceHelper.getViewId("m4399_ope_share_item_tv_label"));
        }

        @Override
        protected void bindData(int position, ChannelItem item) {
            this.iconView.setImageResource(item.iconRes);
            this.nameView.setText(item.name);
            // The label shows only on the game-store entry.
            this.labelView.setVisibility(item.name.equals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_share_game_store"))) ? 0 : 8);
        }
    }
}
