/*
 * Keeps string pairs in a properties file inside a private app directory, with both keys and
 * values passed through DesCipher before storage. Every get and put reloads the whole file, and
 * put then writes the whole set back. Lookups work because encryption is deterministic: encrypting
 * the same key again gives the same stored property name.
 */
package cn.m4399.operate.pay.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesStore {
    private File file;

    public PropertiesStore(Context ctx, String dir, String fileName) {
        // Uses the application context, so the store keeps no reference to a passed-in Activity.
        this.file = ensureFile(ctx.getApplicationContext(), dir, fileName);
    }

    /**
     * Returns null when the file can be neither found nor created; loads and saves then catch the
     * resulting exception, so get returns null and put writes nothing.
     */
    private File ensureFile(Context ctx, String dir, String fileName) {
        File fp_dir = ctx.getDir(dir, Context.MODE_PRIVATE);
        File f = new File(fp_dir, fileName);
        if (f.exists()) {
            return f;
        }
        try {
            boolean res = f.createNewFile();
            if (res)
                return f;
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private Properties loadProperties() {
        Properties pro = new Properties();
        FileInputStream in = null;
        try {
            if (file.exists()) {
                in = new FileInputStream(file);
                pro.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return pro;
    }

    private void saveProperties(Properties properties) {
        FileOutputStream out = null;
        try {
            if (file.exists()) {
                out = new FileOutputStream(file);
                // Opening the stream truncates the file, so the set passed in must already hold
                // every existing entry; put ensures this by loading first.
                properties.store(out, "");
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String get(String key) {
        String ret = null;
        Properties pro = loadProperties();
        if (null != pro) {
            String enKey = DesCipher.encrypt(key);
            String enVal = pro.getProperty(enKey);
            if (null != enVal) {
                ret = DesCipher.decrypt(enVal);
            }
        }
        return ret;
    }

    public String getOrDefault(String key, String value) {
        String ret = get(key);
        return ret != null ? ret : value;
    }

    public void put(String key, String value) {
        Properties pro = loadProperties();

        String enKey = DesCipher.encrypt(key);
        // The key and value must not be null: encrypt returns null for null, and Properties
        // rejects a null with NullPointerException.
        String enVal = DesCipher.encrypt(value);
        pro.put(enKey, enVal);

        saveProperties(pro);
    }
}
