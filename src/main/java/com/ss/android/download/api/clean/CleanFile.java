/*
 * Describes one file to clean: its path, byte size, name, a checked flag and an optional icon. The
 * four data fields go out and come back in two forms: JSON under absolute_path, size, name and
 * is_check, and a Parcel in a fixed order. The icon is in neither form, so it is lost on both
 * round trips. getFormattedSize turns the byte size into a readable string.
 */
package com.ss.android.download.api.clean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个清理文件
 */
public class CleanFile implements Parcelable, JsonSerializable {

    public static final Creator<CleanFile> CREATOR = new Creator<CleanFile>() {
        public CleanFile createFromParcel(Parcel in) {
            return new CleanFile(in);
        }

        public CleanFile[] newArray(int size) {
            return new CleanFile[size];
        }
    };

    protected String path;

    protected long size;

    /**
     * 文件名
     */
    private String name;

    private Drawable icon;

    boolean checked;

    public CleanFile() {
    }

    /**
     * Field order must match writeToParcel: path, size, name, then checked as an int.
     */
    CleanFile(Parcel in) {
        this.path = in.readString();
        this.size = in.readLong();
        this.name = in.readString();
        this.checked = in.readInt() == 1;
    }

    private String formatSize(long size) {
        // The pattern always keeps two decimals, so exactly 2 MB prints as 2.00MB.
        DecimalFormat df = new DecimalFormat("0.00");
        String sizeStr;
        // Picks the largest unit the size reaches, in 1024-based steps: 1536 bytes is at least
        // 1024 but below 1048576, so it becomes 1536 / 1024 = 1.50KB, while 500 bytes stays 500B
        // with no decimals.
        if (size >= 1073741824L) {
            sizeStr = df.format((float) size / 1.07374182E9F) + "GB";
        } else if (size >= 1048576L) {
            sizeStr = df.format((float) size / 1048576.0F) + "MB";
        } else if (size >= 1024L) {
            sizeStr = df.format((float) size / 1024.0F) + "KB";
        } else {
            sizeStr = size + "B";
        }
        return sizeStr;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A null object leaves every field as it was instead of throwing.
        if(jsonObject == null) {
            return;
        }
        this.path = jsonObject.optString("absolute_path");
        this.size = jsonObject.optLong("size");
        this.name = jsonObject.optString("name");
        // Missing size and is_check keys fall back to optLong's 0 and optBoolean's false.
        this.checked = jsonObject.optBoolean("is_check");
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("absolute_path", this.path);
            jsonObject.putOpt("size", this.size);
            jsonObject.putOpt("name", this.name);
            jsonObject.putOpt("is_check", this.checked);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public String getFormattedSize() {
        return formatSize(size);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.path);
        out.writeLong(this.size);
        out.writeString(this.name);
        // The boolean is written as 1 or 0 because the Parcel constructor reads it back with
        // readInt() == 1.
        out.writeInt(this.checked ? 1 : 0);
    }
}
