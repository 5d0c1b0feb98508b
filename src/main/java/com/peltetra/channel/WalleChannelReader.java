/*
 * Finds the channel entry by walking back from the end of the ZIP. It locates the
 * end-of-central-directory record, takes the central directory offset from it, checks the 24-byte
 * signing-block footer just before that offset, then reads the whole block and scans its
 * length-prefixed ID-value pairs for CHANNEL_BLOCK_ID. getRyChannelInfoMap opens the installed APK
 * read-only and turns the value into a string map. Any read, bounds or parse problem becomes null.
 */
package com.peltetra.channel;

import android.content.Context;

import com.peltetra.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取打包时写入 APK 签名块（APK Signing Block）的渠道信息：ID 0x71777777 的值为 UTF-8 JSON 对象。
 * 布局：[签名块: size(8) | (len(8) id(4) value)* | size(8) "APK Sig Block 42"(16)] [中央目录] [EOCD]
 */
public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /** 渠道键值；文件不存在、不是 APK、没有签名块或没有渠道信息时为 null */
    public static Map<String, String> getRyChannelInfoMap(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile apk = new RandomAccessFile(path, "r")) {
            byte[] value = findBlockValue(apk, CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtil.e("WalleChannelReader", "read channel of " + path, e);
            return null;
        }
    }

    private static byte[] findBlockValue(RandomAccessFile apk, int id) throws IOException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return null;
        }
        // EOCD 在文件尾，后面跟最长 65535 字节的注释
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
        ByteBuffer tail = read(apk, fileSize - tailSize, tailSize);
        int eocd = -1;
        // The scan runs backwards from the last possible start. A candidate counts only if its
        // comment length makes it end exactly at the file end. Example: a 1000-byte file without a
        // comment gives tailSize 1000 and matches at i = 978, since 978 + 22 = 1000.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            // Offset 20 of the record is the comment length, an unsigned 16-bit value, hence the
            // mask.
            int commentLength = tail.getShort(i + 20) & 0xFFFF;
            if (tail.getInt(i) == EOCD_SIG && i + EOCD_MIN_SIZE + commentLength == tailSize) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        // Offset 16 is the central directory start, read as unsigned 32 bits; the signing block
        // must end exactly there.
        long cdOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
        // 32 is the smallest possible block: the 8-byte leading size plus the 24-byte footer.
        if (cdOffset < 32 || cdOffset > fileSize) {
            return null;
        }
        // The footer holds the size at bytes 0–7 and the magic at bytes 8–23.
        ByteBuffer footer = read(apk, cdOffset - 24, 24);
        for (int i = 0; i < MAGIC.length; i++) {
            if (footer.get(8 + i) != MAGIC[i]) {
                return null;
            }
        }
        long blockSize = footer.getLong(0);
        // 签名块总长 = blockSize + 开头的 8 字节 size
        if (blockSize < 24 || blockSize + 8 > cdOffset || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        long blockStart = cdOffset - blockSize - 8;
        ByteBuffer block = read(apk, blockStart, (int) (blockSize + 8));
        // The leading size copy must equal the one in the footer.
        if (block.getLong(0) != blockSize) {
            return null;
        }
        // ID-value 对位于开头 size 与结尾 footer 之间
        int pos = 8;
        int end = block.capacity() - 24;
        while (pos + 12 <= end) {
            long length = block.getLong(pos);
            // Each length counts the 4-byte ID plus the value and must stay inside the pair area;
            // one malformed length ends the whole scan with null.
            if (length < 4 || length > end - pos - 8) {
                return null;
            }
            if (block.getInt(pos + 8) == id) {
                // Example: a length of 20 gives a 16-byte value at pos+12, and the next pair
                // starts at pos+28.
                byte[] value = new byte[(int) length - 4];
                block.position(pos + 12);
                block.get(value);
                return value;
            }
            pos += 8 + (int) length;
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
