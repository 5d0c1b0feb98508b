/*
 * Writes text or bytes to files and reads whole files back into byte arrays, printing or logging
 * any I/O error instead of throwing it. writeFile and saveBytesToFile return or report no detail
 * about failures, so callers learn of them only from a false result or a missing file. close is
 * the shared helper that releases the streams in each finally block.
 */
package com.soldano.common;

import android.content.Context;
import android.os.Environment;

import com.peltetra.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {
    /**
     * Shared formatter with the default locale; writeFile names its files with it, so two writes
     * within the same second get the same name and the second overwrites the first.
     */
    public static SimpleDateFormat normalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * 将内容写入外部存储根目录下以当前时间命名的txt文件
     **/
    public static boolean writeFile(Context context,String content){
        FileOutputStream fOut = null;
        try {
            // The file sits directly in the external storage root, named by the current time with
            // seconds precision plus ".txt".
            File file = new File(Environment.getExternalStorageDirectory().getPath()
                    + File.separator
                    + normalFormat.format(System.currentTimeMillis()) + ".txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file);
            // getBytes uses the platform default charset; a null content throws inside the try, so
            // the method returns false.
            fOut.write(content.getBytes());
            LogUtil.e("FileUtils", "writeFile path -- " + file.getAbsolutePath());
            fOut.close();
            return true;
        }catch (Exception e){
            LogUtil.e("FileUtils","writeFile",e);
            return  false;
        } finally {
            // Runs on the failure path too, so a stream opened before a failed write is still
            // released.
            close(fOut);
        }

    }

    /**
     * Closes an opened stream; a failure to close is printed.
     */
    public static void close(Closeable stream) {
        // The null check lets callers pass a stream variable whose open call never completed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the file at savePath with data, creating it if needed; the parent directory must
     * already exist. I/O errors are only printed, so the caller gets no sign of failure, while a
     * null data array throws out of the method after the finally block closes the stream.
     */
    public static void saveBytesToFile(String savePath, byte[] data){
        File file = new File(savePath);
        BufferedOutputStream bos = null; // 输出流
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));// 得到文件输出流
            bos.write(data);//写入数据
            bos.flush();//清空缓冲流
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally { //无论是否try到异常,都执行下面代码
            close(bos); //关闭输出流
        }
    }

    /**
     * The file is read in 1024-byte chunks. If a read fails after the file is opened, the bytes
     * read so far are returned; null if the file cannot be opened.
     */
    public static byte[] getBytesByFile(String filePath){
        // ret stays null when the file cannot be opened, because out is only created after the
        // FileInputStream opens.
        byte[] ret = null;
        File file = new File(filePath);
        ByteArrayOutputStream out  = null;
        FileInputStream in  = null;
        try{
            in  = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1){
                //写入本次读取到的字节
                out.write(temp,0,size);
            }
            out.close();
            in.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            close(in);
        }
        // A non-null out means the open succeeded; toByteArray still works after close, since
        // closing a ByteArrayOutputStream has no effect.
        if (out != null) {
            ret = out.toByteArray();
        }
        return ret;
    }

}
