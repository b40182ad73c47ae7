package com.ss.android.download.api.clean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 清理树中的一项：记录父节点和扫描它的扫描器
 */
public class CleanItem extends EmptyFolderItem implements Parcelable {

    public static final Creator<CleanItem> CREATOR = new Creator<CleanItem>() {
        public CleanItem createFromParcel(Parcel in) {
            return new CleanItem(in);
        }

        public CleanItem[] newArray(int size) {
            return new CleanItem[size];
        }
    };

    private CleanFolderGroup parent;

    private CleanScanner scanner;

    public CleanItem() {
    }

    /**
     * Only the superclass fields come from the parcel; parent and scanner stay null on an item
     * built by CREATOR.
     */
    CleanItem(Parcel in) {
        super(in);
    }

    public CleanFolderGroup getParent() {
        return parent;
    }

    void setParent(CleanFolderGroup parent) {
        this.parent = parent;
    }

    void setScanner(CleanScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Takes the scanned file's size and folder into this item; a file without a path is refused.
     */
    boolean accept(EmptyFolderItem file) {
        // TextUtils.isEmpty also covers a null path; a refused file leaves this item unchanged.
        if (TextUtils.isEmpty(file.getPath())) {
            return false;
        }
        setSize(file.getSize());
        setParentFolderPath(file.getParentFolderPath());
        setEmpty(file.isEmpty());
        return true;
    }

    /**
     * Sets this item's checked state; the parent group recounts its own state when notifyParent.
     */
    void updateCheckedRecursive(boolean ischecked, boolean notifyParent) {
        this.checked = ischecked;
        // Without a parent, only this item's own state changes.
        if (notifyParent && parent != null) {
            parent.updateChecked(ischecked);
        }
    }
}
