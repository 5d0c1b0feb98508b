/*
 * Reads game setup values from the asset RZSinfo.xml, overriding built-in defaults, and hands them
 * to a ZSResultListener in a Bundle. All the work happens inside the constructor. getGameInfo
 * parses the file, and on success the constructor calls onSuccess synchronously. On failure,
 * getGameInfo has already called onFailure. pkid and packType are static, so the last parsed
 * values are shared across the process and outlive the instance. Every other value belongs to the
 * instance.
 */
package com.peltetra.msdk.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.soldano.common.FileUtils;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.LogUtil;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 读取初始化数据
 */

public class ZsConfig {
    /**
     * Asset name opened by getGameInfo. Like the node names, this is a mutable static, so changing
     * it changes what later instances read.
     */
    public static String CONFIG_FILE_NAME = "RZSinfo.xml";
    /**
     * Each node name is both the XML tag that is matched and the Bundle key under which the value
     * is delivered.
     */
    public static String CONFIG_NODE_GAMEID = "gameid";
    public static String CONFIG_NODE_CHANNEL = "channel";
    public static String CONFIG_NODE_PLATFORM = "platform";
    public static String CONFIG_NODE_VERSION = "version";
    public static String CONFIG_NODE_AREA = "area";
    public static String CONFIG_NODE_ADID = "adid";
    public static String CONFIG_NODE_ADTYPE = "adtype";
    public static String CONFIG_NODE_CPID = "cpid";
    public static String CONFIG_NODE_PKID = "pkid";
    public static String CONFIG_NODE_LID = "lid";
    public static String CONFIG_NODE_PCID = "pcid";
    public static String CONFIG_NODE_APPID = "appid";

    public static String CONFIG_NODE_PACKTYPE = "packtype";

    /**
     * Static, so a value parsed by one instance persists. A later file without a pkid tag keeps
     * the earlier value, not "0".
     */
    public static String pkid = "0";
    /**
     * Replaced by the integer text of a packtype tag and delivered with putInt, unlike the other
     * values, which are strings.
     */
    public static int packType = TestLogDatabaseHelper.PACK_TYPE_CP;
    /**
     * Instance defaults, kept for any tag missing from the file.
     */
    private String gameid = "10000";
    private String channel = "1";
    private String platform = "1";
    private String version = "3.0.1.1";
    private String area = "1";
    private String adid = "0";
    private String adtype = "0";
    private String cpid = "1";
    private String lid = "1";
    private String pcid = "1";
    private String appid = "0";
    private ZSResultListener initCallback;
    private Context context;

    /**
     * With a non-null listener, exactly one of onSuccess or onFailure is invoked before the
     * constructor returns.
     */
    public ZsConfig(Context context, ZSResultListener initCallback) {
        this.context = context;
        this.initCallback = initCallback;
        if (!getGameInfo()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(CONFIG_NODE_GAMEID, gameid);
        bundle.putString(CONFIG_NODE_CHANNEL, channel);
        bundle.putString(CONFIG_NODE_PLATFORM, platform);
        bundle.putString(CONFIG_NODE_VERSION, version);
        bundle.putString(CONFIG_NODE_AREA, area);
        bundle.putString(CONFIG_NODE_ADID, adid);
        bundle.putString(CONFIG_NODE_ADTYPE, adtype);
        bundle.putString(CONFIG_NODE_CPID, cpid);
        bundle.putString(CONFIG_NODE_PKID, pkid);
        bundle.putString(CONFIG_NODE_LID, lid);
        bundle.putString(CONFIG_NODE_PCID, pcid);
        bundle.putString(CONFIG_NODE_APPID, appid);
        bundle.putInt(CONFIG_NODE_PACKTYPE, packType);
        // Unlike the failure paths, this call does not check for null, so a null listener throws
        // NullPointerException here.
        initCallback.onSuccess(bundle);
    }

    /**
     * false once onFailure has been sent, so that no onSuccess with the defaults follows it.
     */
    private boolean getGameInfo() {
        LogUtil.d("////////////////////////////////");
        AssetManager mg = context.getAssets();
        // A missing AssetManager ends parsing with a failure callback and leaves every value at
        // its default.
        if (mg == null) {
            if (initCallback != null) {
                initCallback.onFailure("Activity参数不能为空");
            }
            return false;
        }
        InputStream inputStream = null;
        try {
            // AssetManager.open throws when the asset is absent, and that exception goes to the
            // catch block with the "文件配置错误" message.
            inputStream = mg.open(CONFIG_FILE_NAME);
            if (inputStream == null) {
                LogUtil.e("zs", CONFIG_FILE_NAME + "文件不存在");
                if (initCallback != null) {
                    initCallback.onFailure(CONFIG_FILE_NAME + "文件不存在");
                }
                return false;
            }

            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");

            int eventType = xmlPullParser.getEventType();
            // Scans every event, so a tag is matched wherever it is nested, and a repeated tag
            // ends up with its last value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:
                        // After nextText the parser sits on the matching end tag, whose name is
                        // unchanged, so none of the later comparisons for other names can match in
                        // the same pass.
                        if (xmlPullParser.getName().equals(CONFIG_NODE_GAMEID)) {
                            // trim removes whitespace and line breaks around the element text, so
                            // "\n 10000 \n" becomes "10000".
                            gameid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_CHANNEL)) {
                            channel = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_PLATFORM)) {
                            platform = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_VERSION)) {
                            version = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_AREA)) {
                            area = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_ADID)) {
                            adid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_ADTYPE)) {
                            adtype = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_CPID)) {
                            cpid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_PKID)) {
                            pkid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_LID)) {
                            lid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_PCID)) {
                            pcid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_APPID)) {
                            appid = xmlPullParser.nextText().trim();
                        }
                        if (xmlPullParser.getName().equals(CONFIG_NODE_PACKTYPE)) {
                            // A non-numeric value throws NumberFormatException, which is caught
                            // below. Values assigned earlier in the scan, including the static
                            // pkid, keep their new values.
                            packType = Integer.parseInt(xmlPullParser.nextText().trim());
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        break;

                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // Reached only after END_DOCUMENT, so success means the whole file parsed.
            return true;
        } catch (Exception e) {
            if (initCallback != null) {
                initCallback.onFailure(CONFIG_FILE_NAME + "文件配置错误");
            }
            return false;
        } finally {
            FileUtils.close(inputStream);
        }
    }
}
