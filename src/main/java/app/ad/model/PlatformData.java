/*
 * Holds a platform's name, app id and app secret as strings that default to empty, and carries
 * them through a Parcel or through Java serialization. The fields are written in the order name,
 * appId, appSecret, and the Parcel constructor must read them in that same order.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlatformData implements Parcelable, Serializable {
    public String name = "";
    public String appId = "";
    public String appSecret = "";

    public PlatformData() {
    }

    /**
     * Arguments are stored as given, so passing null overrides the empty defaults.
     */
    public PlatformData(String name, String appId, String appSecret) {
        this.name = name;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Reads must mirror writeToParcel's order; swapping two reads would silently swap their
     * values.
     */
    protected PlatformData(Parcel in) {
        name = in.readString();
        appId = in.readString();
        appSecret = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild single instances and typed arrays.
     */
    public static final Creator<PlatformData> CREATOR = new Creator<PlatformData>() {
        @Override
        public PlatformData createFromParcel(Parcel in) {
            return createInstance(in);
        }

        @Override
        public PlatformData[] newArray(int size) {
            return createArray(size);
        }

        public PlatformData createInstance(Parcel in) {
            return new PlatformData(in);
        }

        public PlatformData[] createArray(int size) {
            return new PlatformData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PlatformData{" +
                "name='" + name + '\'' +
                ", appId='" + appId + '\'' +
                ", appSecret='" + appSecret + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(appId);
        dest.writeString(appSecret);
    }
}
