/*
 * Extends CleanFile with a parent folder path, a folder name, an empty-folder flag and a type
 * string. JSON adds parent_folder_path, folder_name, is_empty_folder and classify_type to
 * CleanFile's keys, and a Parcel appends the four fields after CleanFile's. ApkCleanScanner takes
 * such an item as the scanned file it turns into an ApkCleanFile.
 */
package com.ss.android.download.api.clean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清理文件项（可为空文件夹）
 */
public class EmptyFolderItem extends CleanFile implements Parcelable {

    public static final String TYPE_CLEAN_FILE = "clean_file";
    /**
     * 父文件夹路径
     */
    private String parentFolderPath;
    /**
     * 当前文件夹名字
     */
    private String folderName;
    /**
     * 是否是空文件夹
     */
    private boolean empty;

    /**
     * Starts as clean_file, but both fromJson and the Parcel constructor overwrite it with
     * whatever they read.
     */
    private String type = TYPE_CLEAN_FILE;

    public static final Parcelable.Creator<EmptyFolderItem> CREATOR = new Parcelable.Creator<EmptyFolderItem>() {
        @Override
        public EmptyFolderItem createFromParcel(Parcel source) {
            return new EmptyFolderItem(source);
        }

        @Override
        public EmptyFolderItem[] newArray(int size) {
            return new EmptyFolderItem[size];
        }
    };


    public EmptyFolderItem() {
    }

    /**
     * Reads CleanFile's fields first, then this class's, in writeToParcel's order.
     */
    EmptyFolderItem(Parcel in) {
        super(in);
        this.parentFolderPath = in.readString();
        this.folderName = in.readString();
        this.empty = in.readInt() == 1;
        this.type = in.readString();
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        parentFolderPath = jsonObject.optString("parent_folder_path");
        folderName = jsonObject.optString("folder_name");
        empty = jsonObject.optBoolean("is_empty_folder");
        // classify_type is the same key CleanFolderGroup reads to choose a child's class, so the
        // stored type follows the JSON rather than this class.
        type = jsonObject.optString("classify_type");
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("parent_folder_path", parentFolderPath);
            jsonObject.putOpt("folder_name", this.folderName);
            jsonObject.putOpt("is_empty_folder", empty);
            // Writes getType() instead of the field, so a subclass that overrides getType changes
            // what is written here.
            jsonObject.putOpt("classify_type", getType());
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 是否是空文件夹
     */
    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public String getType() {
        return type;
    }

    public void setParentFolderPath(String parentFolderPath) {
        this.parentFolderPath = parentFolderPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getParentFolderPath() {
        return parentFolderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Reports the flag last set by setEmpty, fromJson or a parcel; nothing in this method looks at
     * the file system.
     */
    public boolean isEmpty() {
        return empty;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor: CleanFile's fields, parent path, folder name,
        // empty flag, type.
        super.writeToParcel(out, flags);
        out.writeString(this.parentFolderPath);
        out.writeString(this.folderName);
        out.writeInt(this.empty ? 1 : 0);
        out.writeString(this.type);
    }
}
