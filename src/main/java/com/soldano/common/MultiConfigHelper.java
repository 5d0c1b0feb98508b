/*
 * Loads a properties file from the app's assets as UTF-8 once per process and returns the same
 * Properties object on every later call.
 */
package com.soldano.common;

import android.content.Context;

import com.peltetra.means.OutilString;
import com.peltetra.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 二次配置文件(assets)读取
 */
public class MultiConfigHelper {

    public static final String MULTI_CONFIG_FILE = OutilString.CONFIG_FILE;

    private static Properties properties;

    /**
     * 读取 assets 中的二次配置（读一次后缓存）；文件缺失或读取失败时返回空的 Properties
     */
    public static synchronized Properties getMultiFile(Context context) {
        if (properties != null) {
            return properties;
        }
        // The field is assigned before loading, so a failed read leaves an empty or partly filled
        // Properties cached, and the file is not read again.
        properties = new Properties();
        try (InputStream is = context.getAssets().open(MULTI_CONFIG_FILE);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            LogUtil.e("MultiConfigHelper", MULTI_CONFIG_FILE + " 读取失败", e);
        }
        return properties;
    }
}
