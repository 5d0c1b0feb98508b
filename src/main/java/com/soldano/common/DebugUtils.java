/*
 * Gathers debug text for the SDK: the raw contents of two asset configuration files, a report of
 * statistics events with the last parameters recorded for each, and a numeric version comparison.
 * The statistics report reads from a static map that putStatisticsStatus fills, so it shows only
 * what was stored before the report is built.
 */
package com.soldano.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class DebugUtils {

    /**
     * Keeps one RequestParams per event name; a later put for the same event replaces the earlier
     * one, so only the last upload parameters for each event remain.
     */
    private static final HashMap<String, RequestParams> STATISTICS_MAP =
            new HashMap<>();

    public static StringBuilder errorInfo = new StringBuilder();

    /**
     * 获取配置文件内容
     */
    public static String getRZSinfoContent(Context ctx) {
        // Reads InfoConfigHelper.CONFIG_FILE_NAME line by line with the platform default charset
        // and appends "\n" after each line, so the result ends with a newline even if the file
        // does not. If the asset cannot be opened, the error is logged and an empty string is
        // returned; if reading fails midway, the lines read so far are returned.
        StringBuilder infoData = new StringBuilder();
        try {
            AssetManager assetManager = ctx.getAssets();
            InputStream is = assetManager.open(InfoConfigHelper.CONFIG_FILE_NAME);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    infoData.append(line).append("\n");
                }
                is.close();
            }
        } catch (Exception e) {
            LogUtil.e("getRZSinfoContent", infoData.toString(), e);
        }
        return infoData.toString();
    }



    /**
     * Reads MultiConfigHelper.MULTI_CONFIG_FILE in the same way as getRZSinfoContent, with the
     * same empty or partial result when opening or reading fails.
     */
    public static String getRZSmultilContent(Context context) {
        StringBuilder cfgData = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(MultiConfigHelper.MULTI_CONFIG_FILE);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    cfgData.append(line).append("\n");
                }
                is.close();
            }
        } catch (Exception e) {
            LogUtil.e("getRZSmultilContent", cfgData.toString(), e);
        }
        return cfgData.toString();
    }

    /**
     * 获取统计事件状态
     */
    public static String getStatisticsInfo() {
        // Each status line comes from getStatisticsStatus, which returns the same fixed "not
        // triggered" text whatever event is passed.
        String open = getStatisticsStatus(Constant.STATISTICS_OPEN);
        String login = getStatisticsStatus(Constant.STATISTICS_LOGIN);
        String level = getStatisticsStatus(Constant.STATISTICS_LEVEL);
        String role = getStatisticsStatus(Constant.STATISTICS_ROLE);
        String entry = getStatisticsStatus(Constant.STATISTICS_ENTRY);
        String online = getStatisticsStatus(Constant.STATISTICS_ONLINE);
        String payfinish = getStatisticsStatus(Constant.STATISTICS_PAY_FINISH);
        String entryBefore = getStatisticsStatus(Constant.STATISTICS_ENTRY_BEFORE);
        String gameView = getStatisticsStatus(Constant.STATISTICS_GAME_VIEW);
        String loginView = getStatisticsStatus(Constant.STATISTICS_LOGIN_VIEW);
        String loginMonitor = getStatisticsStatus(Constant.STATISTICS_LOGIN_MONITOR);
        // An event that was never passed to putStatisticsStatus has no map entry, so string
        // concatenation prints "null" in its place; open gets a status line but no parameter
        // section.
        return "激活(open):" + open + "\n"
                + "登录(login):" + login + "\n"
                + "升级(level):" + level + "\n"
                + "创角(role):" + role + "\n"
                + "进服(entry):" + entry + "\n"
                + "在线(online):" + online + "\n"
                + "支付(payfinish):" + payfinish + "\n\n"
                + "进服前(entry_before):" + entryBefore + "\n"
                + "进入游戏(game_view):" + gameView + "\n"
                + "登录弹窗(login_view):" + loginView + "\n"
                + "登录性能(login_monitor):" + loginMonitor

                + "\n\n最后一次上传的参数:\n"
                + "\n登录(login):\n" + STATISTICS_MAP.get(Constant.STATISTICS_LOGIN)
                + "\n\n升级(level):\n" + STATISTICS_MAP.get(Constant.STATISTICS_LEVEL)
                + "\n\n创角(role):\n" + STATISTICS_MAP.get(Constant.STATISTICS_ROLE)
                + "\n\n进服(entry):\n" + STATISTICS_MAP.get(Constant.STATISTICS_ENTRY)
                + "\n\n在线(online):\n" + STATISTICS_MAP.get(Constant.STATISTICS_ONLINE)
                + "\n\n支付(payfinish):\n" + STATISTICS_MAP.get(Constant.STATISTICS_PAY_FINISH)
                + "\n\n进服前(entry_before):\n" + STATISTICS_MAP.get(Constant.STATISTICS_ENTRY_BEFORE)
                + "\n\n进入游戏(game_view):\n" + STATISTICS_MAP.get(Constant.STATISTICS_GAME_VIEW)
                + "\n\n登录弹窗(login_view):\n" + STATISTICS_MAP.get(Constant.STATISTICS_LOGIN_VIEW)
                + "\n\n登录性能(login_monitor):\n" + STATISTICS_MAP.get(Constant.STATISTICS_LOGIN_MONITOR)
                ;
    }

    public static String getStatisticsStatus(String event) {
        return "未触发统计事件";
    }

    public static void putStatisticsStatus(String event, RequestParams params) {
        STATISTICS_MAP.put(event, params);
    }

    public static CharSequence getLogString() {
        StringBuilder sb = new StringBuilder();
        LogUtil.e("logStringLength -- " + sb.toString().length() + " size -- " + sb.toString().length());
        return sb;
    }

    /**
     * Shared formatter for year-month-day with 24-hour time, built with the device's default
     * locale.
     */
    public static SimpleDateFormat normalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 比较版本号大小的方法
     *
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return 如果 version1 < version2 则返回 -1，如果 version1 > version2 则返回 1，否则返回 0
     */
    public static int compareVersion(String version1, String version2) {
        // Segments are compared as integers, not as text: "1.10" against "1.9" returns 1 because
        // 10 > 9. A segment that is not a decimal integer, including the single empty segment that
        // input "" splits into, makes parseInt throw NumberFormatException.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        // The loop runs to the length of the longer array and treats a missing segment as 0, so
        // "1.2" against "1.2.0" returns 0 while "1.0.1" against "1.0" reaches index 2 and returns
        // 1.
        for (int i = 0; i < Math.max(versionArr1.length, versionArr2.length); i++) {
            int num1 = i < versionArr1.length ? Integer.parseInt(versionArr1[i]) : 0;
            int num2 = i < versionArr2.length ? Integer.parseInt(versionArr2[i]) : 0;
            if (num1 < num2) {
                return -1;
            } else if (num1 > num2) {
                return 1;
            }
        }
        return 0;
    }


}
