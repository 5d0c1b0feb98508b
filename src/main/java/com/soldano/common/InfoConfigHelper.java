/*
 * Reads RZSinfo.xml from the app assets and copies the text of known tags into a Bundle keyed by
 * the same tag names, which GameInfo.initGameInfo then reads with its own defaults. The parse is a
 * single pass over a pull parser. Each start tag that matches a CONFIG_NODE name stores its
 * trimmed text, and unknown tags, including the root, are skipped. Any parse or read error makes
 * the method return null rather than a partial Bundle.
 */
package com.soldano.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.peltetra.utils.LogUtil;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 配置文件
 */
public class InfoConfigHelper {

    /**
     * 配置文件名称
     */
    /*  -----------通过assets下的文件读取------------ */
    public static String CONFIG_FILE_NAME = "RZSinfo.xml";

    // 游戏编号
    public static String CONFIG_NODE_GAMEID = "gameid";
    // 渠道ID
    public static String CONFIG_NODE_CHANNEL = "channel";
    // 平台ID
    public static String CONFIG_NODE_PLATFORM = "platform";
    // 游戏版本
    public static String CONFIG_NODE_VERSION = "version";
    // 区服id
    public static String CONFIG_NODE_AREA = "area";
    // 广告ID
    public static String CONFIG_NODE_ADID = "adid";
    // 广告类型
    public static String CONFIG_NODE_ADTYPE = "adtype";
    // 推广人编号
    public static String CONFIG_NODE_CPID = "cpid";
    // 包编号
    public static String CONFIG_NODE_PKID = "pkid";
    // 登陆来源
    public static String CONFIG_NODE_LID = "lid";
    // 主推广渠道id
    public static String CONFIG_NODE_PCID = "pcid";
    // 平台应用id
    public static String CONFIG_NODE_APPID = "appid";
    // 包类型
    public static String CONFIG_NODE_PACKTYPE = "packtype";

    /**
     * 解析assets下的配置文件，失败时返回null
     * @param cxt
     * @return
     */
    public static Bundle getGameInfo(Context cxt) {
        // 获得AssetManager实例
        AssetManager assetManager = cxt.getAssets();
        // The bundle is filled as tags are met, and a tag that occurs twice keeps only its last
        // value.
        Bundle bundle = new Bundle();
        // getGameInfo returns null in three cases: no AssetManager, a failed is==null check, or
        // any exception during open or parsing.
        if (assetManager != null) {
            InputStream is = null;
            try {
                is = assetManager.open(CONFIG_FILE_NAME);

                // 判断文件是否存在
                if (is == null) {
                    LogUtil.e("zs", CONFIG_FILE_NAME + "文件不存在");
                    return null;
                }
                
                // The stream is decoded as UTF-8, whatever encoding the XML declaration states.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, "utf-8");
                int eventType = parser.getEventType();
                // Tags are matched by name at any depth, so a "gameid" nested under another
                // element is still read.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // The checks below run in sequence on the same event. After nextText the
                        // parser sits on the matching end tag, which has the same name, so no
                        // later check matches, and parser.next() then moves past it.
                        case XmlPullParser.START_TAG: {
                            // 游戏编号
                            String cfgGameId = null;
                            // 渠道ID
                            String cfgChannel = null;
                            // 平台ID
                            String cfgPlat = null;
                            // 游戏版本
                            String cfgVer = null;
                            // 推广人编号
                            String cfgCPId = null;
                            // 包编号
                            String cfgPKId = null;
                            String cfgAdType=null;
                            String cfgArea=null;

                            // nextText needs the element to contain only text; a child element
                            // inside a known tag throws, and the whole method then returns null.
                            if (parser.getName().equals(CONFIG_NODE_GAMEID)) {
                                cfgGameId = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_GAMEID, cfgGameId);
                            }

                            if (parser.getName().equals(CONFIG_NODE_CHANNEL)) {
                                cfgChannel = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_CHANNEL, cfgChannel);
                            }

                            if (parser.getName().equals(CONFIG_NODE_PLATFORM)) {
                                cfgPlat = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_PLATFORM, cfgPlat);
                            }

                            if (parser.getName().equals(CONFIG_NODE_VERSION)) {
                                cfgVer = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_VERSION, cfgVer);
                            }

                            if (parser.getName().equals(CONFIG_NODE_AREA)) {
                                cfgArea = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_AREA, cfgArea);
                            }

                            if (parser.getName().equals(CONFIG_NODE_ADID)) {
                                String cfgAdid = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_ADID, cfgAdid);
                            }

                            if (parser.getName().equals(CONFIG_NODE_ADTYPE)) {
                                cfgAdType = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_ADTYPE, cfgAdType);
                            }
                            if (parser.getName().equals(CONFIG_NODE_CPID)) {
                                cfgCPId = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_CPID, cfgCPId);
                            }
                            if (parser.getName().equals(CONFIG_NODE_PKID)) {
                                cfgPKId = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_PKID, cfgPKId);
                            }
                            if (parser.getName().equals(CONFIG_NODE_LID)) {
                                String cfgLid = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_LID, cfgLid);
                            }
                            if (parser.getName().equals(CONFIG_NODE_PCID)) {
                                String cfgPCId = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_PCID, cfgPCId);
                            }
                            if (parser.getName().equals(CONFIG_NODE_APPID)) {
                                String cfgAppId = parser.nextText().trim();
                                bundle.putString(CONFIG_NODE_APPID, cfgAppId);
                            }
                            if (parser.getName().equals(CONFIG_NODE_PACKTYPE)) {
                                String cfgPackType = parser.nextText().trim();
                                // packtype is the only value stored as an int; a non-numeric text
                                // throws NumberFormatException, which discards the whole bundle.
                                bundle.putInt(CONFIG_NODE_PACKTYPE, Integer.parseInt(cfgPackType));
                            }
                        }
                        break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    
                    // Advances past the current event; after a matched tag this steps beyond the
                    // end tag that nextText left the parser on.
                    eventType = parser.next();
                }
                // Returned from inside the try, so the finally block still closes the asset
                // stream.
                return bundle;
            } catch (Exception e) {
                // Errors are only printed; control falls through to the final return null.
                e.printStackTrace();
            } finally {
                FileUtils.close(is);
            }
        }
        // Reached after any caught exception or when there is no AssetManager.
        return null;
    }
}
