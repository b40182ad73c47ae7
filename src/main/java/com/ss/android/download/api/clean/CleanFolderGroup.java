/*
 * Builds a tree of CleanItem nodes, where a group holds children and each child points back to it
 * as parent. JSON under clean_folders is read by picking a subclass for each entry, and a Parcel
 * is read as a count followed by each child. Checked state moves both ways: updateCheckedRecursive
 * pushes a value down to every descendant, while updateChecked recomputes a group from its
 * children and passes changes upward.
 */
package com.ss.android.download.api.clean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CleanFolderGroup extends CleanItem implements Parcelable, JsonSerializable {

    public static final Creator<CleanFolderGroup> CREATOR = new Creator<CleanFolderGroup>() {
        public CleanFolderGroup createFromParcel(Parcel parcel) {
            return new CleanFolderGroup(parcel);
        }

        public CleanFolderGroup[] newArray(int size) {
            return new CleanFolderGroup[size];
        }
    };

    List<CleanItem> children = new ArrayList();

    public CleanFolderGroup() {
    }

    CleanFolderGroup(Parcel in) {
        super(in);
        int len = in.readInt();
        for (int i = 0; i < len; ++i) {
            // Each child comes back as the class that writeParcelable recorded, loaded with
            // CleanItem's class loader; a null entry is still added, just without a parent link.
            CleanItem folder = in.readParcelable(CleanItem.class.getClassLoader());
            if (folder != null) {
                folder.setParent(this);
            }
            this.children.add(folder);
        }
    }

    public List<CleanItem> getChildren() {
        return this.children;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }
        super.fromJson(jsonObject);
        JSONArray array = jsonObject.optJSONArray("clean_folders");
        if(array != null && array.length() > 0) {
            for(int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    String type = json.optString("classify_type");
                    CleanItem cleanFolder;
                    // apk_clean_file and clean_app_cache choose those subclasses first; any other
                    // entry with its own clean_folders becomes a nested group, and the rest are
                    // plain CleanItem.
                    if(ApkCleanFile.TYPE_APK_CLEAN_FILE.equals(type)) {
                        cleanFolder = new ApkCleanFile();
                    } else if(AppCacheItem.TYPE_APP_CACHE.equals(type)) {
                        cleanFolder = new AppCacheItem();
                    } else if(json.has("clean_folders")) {
                        cleanFolder = new CleanFolderGroup();
                    } else {
                        cleanFolder = new CleanItem();
                    }
                    cleanFolder.fromJson(json);
                    cleanFolder.setParent(this);
                    children.add(cleanFolder);
                } catch(JSONException e) {
                    // An entry that is not a JSON object is skipped, and the remaining entries are
                    // still read.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据子item状态更新自身选中状态，状态变化时通知父节点
     */
    void updateChecked(boolean ischecked) {
        // Compared with the state before this call, so the parent hears only when the requested
        // value differs, and then gets the recomputed value: with children A checked and B
        // unchecked, updateChecked(true) on an unchecked group leaves it false and still calls the
        // parent with false.
        boolean shouldNotifyParent = ischecked != this.checked;
        if(ischecked) {
            this.checked = true;
            // A group counts as checked only when every child is; with no children the loop never
            // runs and the group becomes checked.
            for(CleanItem item : children) {
                if(item.isChecked()) {
                    continue;
                } else {
                    this.checked = false;
                    break;
                }
            }
        } else {
            this.checked = false;
        }
        if(shouldNotifyParent && getParent() != null) {
            getParent().updateChecked(this.checked);
        }
    }

    @Override
    void updateCheckedRecursive(boolean ischecked, boolean notifyParent) {
        for(CleanItem item : children) {
            // Children are told not to notify their parent, so the walk does not send one upward
            // update per child; only this node's own call below uses the caller's notifyParent.
            item.updateCheckedRecursive(ischecked, false);
        }
        super.updateCheckedRecursive(ischecked, notifyParent);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        JSONArray array = new JSONArray();
        for (CleanItem child: children) {
            JSONObject json = child.toJson();
            array.put(json);
        }
        try {
            jsonObject.putOpt("clean_folders", array);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (this.children == null) {
            this.children = new ArrayList();
        }
        out.writeInt(this.children.size());
        for (CleanItem c : this.children) {
            out.writeParcelable(c, 0);
        }
    }
}
