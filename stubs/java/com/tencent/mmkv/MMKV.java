// Replacement (stand-in) for com.tencent.mmkv.MMKV: the real library's native lib cannot load on the JVM.
// It really persists: the default instance is a java.util.Properties file <root>/mmkv.default, written on
// each encode. Only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static String sRootDir;
    private static MMKV sDefault;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("MMKV cannot read " + file, e);
            }
        }
    }

    /** 根目录为 context.getFilesDir()/mmkv，返回该目录。 */
    public static synchronized String initialize(Context context) {
        String root = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        if (!root.equals(sRootDir)) {
            // 根目录变了（另一个 Application），丢掉旧目录的实例
            sRootDir = root;
            sDefault = null;
        }
        return root;
    }

    /** 默认实例，第一次调用时从文件读入。 */
    public static synchronized MMKV defaultMMKV() {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRootDir, DEFAULT_ID));
        }
        return sDefault;
    }

    public synchronized boolean encode(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
        // Each encode rewrites the whole Properties file through a temporary file and a rename,
        // unlike the real MMKV, which appends the change to a memory-mapped file.
        return save();
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** 先写临时文件再改名，写到一半不会留下坏文件。 */
    private boolean save() {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            return tmp.renameTo(file);
        }
        return true;
    }
}
