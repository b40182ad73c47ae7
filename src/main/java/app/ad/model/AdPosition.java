/*
 * Describes one ad slot on a platform as four strings, and can be passed between Android
 * components through a Parcel or through Java serialization. writeToParcel writes the fields in
 * the order platformName, positionId, auPositionId, placementId. The Parcel constructor reads them
 * back in that same order, so the two must change together. buildKey joins three of the fields
 * into a lookup key.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AdPosition implements Parcelable, Serializable {

    public String platformName;  //平台名称
    public String positionId;    //广告平台广告位id
    public String auPositionId;
    public String placementId;

    public AdPosition() {
    }

    public AdPosition(String platformName, String positionId,
                      String auPositionId, String placementId) {
        this.platformName = platformName;
        this.positionId = positionId;
        this.auPositionId = auPositionId;
        this.placementId = placementId;
    }

    protected AdPosition(Parcel in) {
        platformName = in.readString();
        positionId = in.readString();
        auPositionId = in.readString();
        placementId = in.readString();
    }

    /**
     * 构建获取的关键词：平台名称_auPositionId_positionId
     */
    public String buildKey() {
        // String concatenation turns a null field into the text null. For example, platform A,
        // auPositionId 7 and positionId 99 give A_7_99. placementId is not part of the key.
        return platformName +
                "_" +
                auPositionId +
                "_" +
                positionId;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and both overrides delegate
     * to the helper methods below.
     */
    public static final Creator<AdPosition> CREATOR = new Creator<AdPosition>() {
        @Override
        public AdPosition createFromParcel(Parcel in) {
            return createInstance(in);
        }

        @Override
        public AdPosition[] newArray(int size) {
            return createArray(size);
        }

        public AdPosition createInstance(Parcel in) {
            return new AdPosition(in);
        }

        public AdPosition[] createArray(int size) {
            return new AdPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AdPosition{" +
                "platformName='" + platformName + '\'' +
                ", positionId='" + positionId + '\'' +
                ", auPositionId='" + auPositionId + '\'' +
                ", placementId='" + placementId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platformName);
        dest.writeString(positionId);
        dest.writeString(auPositionId);
        dest.writeString(placementId);
    }
}
