/*
 * Groups a labelled list of ad positions so it can be passed through a Parcel or through Java
 * serialization. The list is written before the label and read back in that same order. It is read
 * with AdPosition's class loader so that AdPosition's CREATOR can be found.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdPositionGroup implements Parcelable, Serializable {

    public String label = "";
    public List<AdPosition> positions;

    public AdPositionGroup() {
    }

    public AdPositionGroup(String label, List<AdPosition> pos) {
        this.label = label;
        // A null list becomes an empty ArrayList, so positions is non-null after this constructor,
        // while the no-arg constructor leaves it null.
        this.positions = (pos == null ? new ArrayList<AdPosition>() : pos);
    }

    protected AdPositionGroup(Parcel in) {
        // A fresh list is needed because readList fills an existing list.
        positions = new ArrayList<>();
        in.readList(positions, AdPosition.class.getClassLoader());
        label = in.readString();
    }

    public static final Creator<AdPositionGroup> CREATOR = new Creator<AdPositionGroup>() {
        @Override
        public AdPositionGroup createFromParcel(Parcel in) {
            return createInstance(in);
        }

        @Override
        public AdPositionGroup[] newArray(int size) {
            return createArray(size);
        }

        public AdPositionGroup createInstance(Parcel in) {
            return new AdPositionGroup(in);
        }

        public AdPositionGroup[] createArray(int size) {
            return new AdPositionGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(positions);
        dest.writeString(label);
    }
}
