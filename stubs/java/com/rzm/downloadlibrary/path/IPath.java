// Replacement (stand-in) for com.rzm.downloadlibrary.path.IPath of the rzm download library, not served here.
package com.rzm.downloadlibrary.path;

/** 下载文件存放的目录。 */
public interface IPath {
    String downloadPath();
}
