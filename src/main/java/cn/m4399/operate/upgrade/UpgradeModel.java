/*
 * Holds one upgrade offer parsed from the server's JSON, plus the local file state needed to fetch
 * and install it. fromJson fills the release fields. UpgradeApi then sets code, message, source
 * apk and md5, and prepareDownloadDir inspects the download folder to choose full apk or patch,
 * set tempFilePath and the have-local flags. A .meta file in that folder stores the md5 that the
 * folder's files belong to, so files from another release are deleted. markLocalReady and
 * markApkReady later record a finished file.
 */
package cn.m4399.operate.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.Checksums;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.support.network.JsonModel;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Update result for API requester.
 */
public class UpgradeModel extends RechargeOrder implements JsonModel {
    /**
     * Setters return this so calls can be chained, as UpgradeApi does.
     */
    public UpgradeModel setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public UpgradeModel setCode(int code) {
        this.code = code;
        return this;
    }

    public UpgradeModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpgradeModel setSourceMd5(String sourceMd5) {
        this.sourceMd5 = sourceMd5;
        return this;
    }

    /**
     * Needs fromJson to have run first, since file names come from apkPackage and the checks use
     * the md5 values.
     */
    void prepareDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;

        // Both files use the last segment of apkPackage, e.g. apkPackage "x/name" with folder
        // "cache" gives "cache/name.apk" and "cache/name.apk.patch".
        final String apk = downloadDir + File.separator + apkFileBaseName() + ".apk";
        final String patch = downloadDir + File.separator + apkFileBaseName() + ".apk.patch";
        // A complete apk with the offered version code and md5 wins at once; nothing is deleted
        // and the meta file is left as is.
        haveLocalApk = isApkValid(apk);
        if (haveLocalApk) {
            // Is the apk available?
            upgradeType = 0;
            tempFilePath = apk;
            return;
        }

        // md5 written by an earlier call; it tells which release the files in the folder belong
        // to.
        String md5Exist = FileUtils.readText(getMetaFilePath());
        // A non-empty patch URL selects patch mode and removes any apk file.
        if (!TextUtils.isEmpty(patchUrl)) {
            upgradeType = 1;
            haveLocalPatch = Checksums.verify(patch, patchMd5);
            // Delete the downloaded apk at all.
            FileUtils.delete(apk);
            tempFilePath = patch;
            // Same patch as recorded: the patch file and its verify result are kept.
            if (patchMd5.equals(md5Exist)) return;

            // Record the meta info file
            FileUtils.delete(patch);
            // The deleted patch is no longer a local patch to install.
            haveLocalPatch = false;
            // Records the new patch md5 so the next call recognises the folder's files.
            FileUtils.writeText(getMetaFilePath(), patchMd5);
        } else {
            upgradeType = 0;
            // Delete downloaded patch
            FileUtils.delete(patch);
            tempFilePath = apk;
            // Same apk as recorded: the existing apk file is kept.
            if (apkMd5.equals(md5Exist)) return;

            FileUtils.delete(apk);
            FileUtils.writeText(getMetaFilePath(), apkMd5);
        }
    }

    String getMetaFilePath() {
        return downloadDir + File.separator + apkFileBaseName() + ".meta";
    }

    private String apkFileBaseName() {
        // Last path segment of apkPackage, or null when it is unset.
        return apkPackage == null ? null : new File(apkPackage).getName();
    }

    @Override
    public void fromJson(JSONObject json) {
        id = json.optString("id");

        versionName = json.optString("version");
        versionCode = json.optInt("versioncode");
        // The server sends seconds; multiplying by 1000 gives the milliseconds java.util.Date
        // expects.
        dateline = json.optLong("dateline") * 1000;
        // A missing is_compel defaults to "1", making the upgrade compulsory; only the exact
        // string "1" counts as compulsory.
        isCompel = "1".equals(json.optString("is_compel", "1"));
        upgradeMsg = json.optString("applog");

        apkPackage = json.optString("packag");
        apkMd5 = json.optString("md5_file");
        apkSize = json.optString("size");
        apkSizeByte = json.optLong("size_byte");
        apkUrl = json.optString("downurl");

        // Prepare patch
        patchUrl = json.optString("patch");
        patchSize = json.optString("patchSize");
        patchSizeByte = json.optLong("patchSizeByte");
        patchMd5 = json.optString("patchMd5");
    }

    @Override
    public boolean isValid(int statusCode, JSONObject json) {
        // Passes when the body's code is 200 and result is non-empty; statusCode is not consulted.
        JsonValidator validator = new JsonValidator();
        validator.addValueRule(200, "code");
        validator.addNonEmptyRule("result");
        return validator.validate(json);
    }

    public boolean isSuccess() {
        // Tests the code set through setCode against 200.
        return code == HttpURLConnection.HTTP_OK;
    }

    public boolean isPatchUpgrade() {
        // 1 is patch mode and 0 is full apk, as prepareDownloadDir sets them.
        return upgradeType == 1;
    }

    /**
     * Checks in order: the file exists, its archive info can be read and has the offered version
     * code, and its md5 matches apkMd5.
     */
    boolean isApkValid(String apk) {
        final File local = new File(apk);
        if (!local.exists()) return false;

        PackageManager pm = SdkCore.getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
        if (info == null || info.versionCode != versionCode) return false;
        /*
         * Check whether the md5 of the downloaded file is correct
         */
        return Checksums.verify(local.getAbsolutePath(), apkMd5);
    }

    boolean hasLocalApk() {
        return haveLocalApk;
    }

    boolean hasLocalPatch() {
        return haveLocalPatch;
    }

    void markLocalReady() {
        // Marks whichever file the current mode downloads as ready.
        if (upgradeType == 1) {
            haveLocalPatch = true;
        } else {
            haveLocalApk = true;
        }
    }

    void markApkReady() {
        haveLocalApk = true;
        // Points tempFilePath at the full apk, replacing the patch path in patch mode.
        tempFilePath = downloadDir + File.separator + apkFileBaseName() + ".apk";
    }

    String getSourceDir() {
        return sourceDir;
    }

    @Override
    public String toString() {
        return "UpgradeModel{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", id='" + id + '\'' +
                ", dateline=" + dateline +
                ", upgradeMsg='" + upgradeMsg + '\'' +
                ", isCompel=" + isCompel +
                ", apkPackage='" + apkPackage + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkMd5='" + apkMd5 + '\'' +
                ", apkSize=" + apkSize +
                ", apkSizeByte=" + apkSizeByte +
                ", apkUrl='" + apkUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchSize=" + patchSize +
                ", sourceDir='" + sourceDir + '\'' +
                ", sourceMd5='" + sourceMd5 + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", haveLocalApk=" + haveLocalApk +
                ", haveLocalPatch=" + haveLocalPatch +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", upgradeType=" + upgradeType +
                '}';
    }
}
