package com.ss.android.download.api.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkCleanScannerTest {

    private static EmptyFolderItem scanned(File file) {
        EmptyFolderItem item = new EmptyFolderItem();
        item.setPath(file.getPath());
        item.setName(file.getName());
        item.setSize(file.length());
        return item;
    }

    @Test
    public void scanApkKeepsApksOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The build's resource apk is a real package archive.
        File apk = new File("target/resources.ap_");
        File text = File.createTempFile("note", ".apk");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an apk".getBytes());
        }

        ApkCleanScanner scanner = new ApkCleanScanner();
        scanner.scanApk(context, scanned(text));
        scanner.scanApk(context, scanned(apk));

        assertEquals(1, scanner.items.size());
        ApkCleanFile found = (ApkCleanFile) scanner.items.get(0);
        assertEquals("com.example.host", found.getApkInfo().getPackageName());
        assertEquals(apk.length(), found.getSize());
        assertEquals(apk.length(), scanner.totalSize);
    }

    @Test
    public void groupSurvivesParcelAndJson() {
        CleanFolderGroup group = new CleanFolderGroup();
        AppCacheItem cache = new AppCacheItem();
        cache.setPath("/data/cache");
        cache.setPackageName("a.b");
        group.children.add(cache);

        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppCacheItem back = (AppCacheItem) CleanFolderGroup.CREATOR.createFromParcel(parcel).getChildren().get(0);
        assertEquals("/data/cache", back.getPath());
        assertEquals("a.b", back.getPackageName());

        CleanFolderGroup copy = new CleanFolderGroup();
        copy.fromJson(group.toJson());
        assertTrue(copy.getChildren().get(0) instanceof AppCacheItem);
    }
}
