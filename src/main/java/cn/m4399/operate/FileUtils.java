/*
 * Wraps java.io.File checks and text reads and writes so that callers get a boolean, or null from
 * readText, instead of an exception. delete and clearDir call each other to remove a folder tree
 * depth first, and text is read and written as UTF-8 in both directions.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * File and folder helpers that report failure by their return value.
 */
public class FileUtils {
    /**
     * Creates each folder of the path under the parent; false when one can't be made.
     */
    public static boolean createDirs(File parent, String[] names) {
        // Each name adds one level, so {"a", "b"} under /data gives /data/a/b. Only the last
        // folder is tested, and mkdirs makes any missing folders above it.
        File dir = parent;
        for (String name : names) {
            dir = new File(dir, name);
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean mkDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isValidFile(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean canWrite(String path) {
        File file = new File(path);
        // Climbs to the nearest existing ancestor, so a path not yet created reports whether that
        // ancestor is writable. Running out of parents gives false.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.canWrite();
    }

    public static boolean delete(String path) {
        File file = new File(path);
        // A folder is emptied first, since File.delete fails on a folder that still holds entries.
        if (file.isDirectory()) {
            clearDir(path);
        }
        // A path that is already gone counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDir(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getAbsolutePath());
            }
        }
    }

    /**
     * Null when the file can't be read.
     */
    public static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String text) {
        // Creates the file or truncates an existing one; its parent folder has to exist already,
        // or this returns false.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
