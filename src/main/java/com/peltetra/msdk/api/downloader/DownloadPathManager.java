/*
 * Supplies the download library with a directory named "games" under the device's public Downloads
 * folder. The directory is created when missing, and its absolute path is logged and returned.
 */
package com.peltetra.msdk.api.downloader;

import android.os.Environment;

import com.peltetra.utils.LogUtil;
import com.rzm.downloadlibrary.path.IPath;

import java.io.File;

public class DownloadPathManager implements IPath {

    @Override
    public String downloadPath() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games");
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file.getAbsolutePath();
        LogUtil.d("zss", "DownloadPath: " + path);
        return path;
    }
}
