package cn.m4399.operate;

/**
 * The upgrade information UpgradeModel reads from the server, and the state of its download.
 */
public class RechargeOrder {
    protected int code;
    protected String message;
    protected String id;
    protected String versionName;
    protected int versionCode;
    // Release time in milliseconds
    protected long dateline;
    protected boolean isCompel;
    protected String upgradeMsg;
    protected String apkPackage;
    protected String apkMd5;
    protected String apkSize;
    protected long apkSizeByte;
    protected String apkUrl;
    protected String patchUrl;
    protected String patchSize;
    protected long patchSizeByte;
    protected String patchMd5;
    protected String sourceDir;
    protected String sourceMd5;
    protected String downloadDir;
    protected boolean haveLocalApk;
    protected boolean haveLocalPatch;
    protected String tempFilePath;
    // 1 selects the patch, anything else the whole apk
    protected int upgradeType;

    public String getVersionName() {
        return this.versionName;
    }

    public long getApkSizeByte() {
        return this.apkSizeByte;
    }

    public long getPatchSizeByte() {
        return this.patchSizeByte;
    }

    public long getDateline() {
        return this.dateline;
    }

    /**
     * Done once the apk or the patch is downloaded.
     */
    public boolean isFinished() {
        return this.haveLocalApk || this.haveLocalPatch;
    }

    /**
     * A compulsory upgrade cannot be cancelled.
     */
    public boolean isCompel() {
        return this.isCompel;
    }

    public String getUpgradeMsg() {
        return this.upgradeMsg;
    }

    public String getTargetPath() {
        return this.tempFilePath;
    }

    public String getApkUrl() {
        return this.apkUrl;
    }

    public String getApkMd5() {
        return this.apkMd5;
    }

    public String getPatchUrl() {
        return this.patchUrl;
    }

    public String getPatchMd5() {
        return this.patchMd5;
    }

    public float getDownloadSize() {
        // The size is converted from a long to a float, so very large sizes can lose precision.
        return this.upgradeType == 1 ? this.patchSizeByte : this.apkSizeByte;
    }
}
