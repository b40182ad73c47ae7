/*
 * Represents an app's cache as a CleanFolderGroup tied to one package name. The package name
 * travels with the group in JSON under package_name, and in a Parcel after the group's own data.
 * It is the key used to look up the app's icon and label through PackageUtils when these are asked
 * for.
 */
package com.ss.android.download.api.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.download.api.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内部缓存文件
 */
public class AppCacheItem extends CleanFolderGroup implements Parcelable {

    public static final String TYPE_APP_CACHE = "clean_app_cache";

    /**
     * Parcel creator that rebuilds an item through the Parcel constructor, so Android can recreate
     * the whole group, package name included, from a parcel.
     */
    public static final Parcelable.Creator<AppCacheItem> CREATOR = new Parcelable.Creator<AppCacheItem>() {
        @Override
        public AppCacheItem createFromParcel(Parcel source) {
            return new AppCacheItem(source);
        }

        @Override
        public AppCacheItem[] newArray(int size) {
            return new AppCacheItem[size];
        }
    };

    private String packageName;

    public AppCacheItem() {
    }

    /**
     * The group's fields and children come first, then packageName, matching writeToParcel.
     */
    AppCacheItem(Parcel in) {
        super(in);
        this.packageName = in.readString();
    }

    public Drawable loadIcon(Context context) {
        return PackageUtils.getAppIcon(context, packageName);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Reads package_name only after the group has parsed its own fields and children from the
        // same object.
        packageName = jsonObject.optString("package_name");
    }

    public String getLabel(Context context) {
        // Tries the label PackageUtils finds for packageName first; when that is empty, falls back
        // to the group's stored name.
        String label = PackageUtils.getAppLabel(context, packageName);
        if(!TextUtils.isEmpty(label)) {
            return label;
        }

        return super.getName();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt skips a null value, so an item with no package name writes no package_name
            // key at all.
            jsonObject.putOpt("package_name", packageName);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getType() {
        return TYPE_APP_CACHE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must stay in step with the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(this.packageName);
    }
}
