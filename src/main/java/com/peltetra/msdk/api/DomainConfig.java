/*
 * Loads a list of domain strings from the bundled asset domains.xml into a single enum-held
 * instance. parseDomainFile reads the asset with an XML pull parser, collects the text of every
 * <item> element in document order, and stores them as an array. getDomains then returns that
 * array. If an I/O or parse error occurs, the previous array is left in place.
 */
package com.peltetra.msdk.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.peltetra.utils.LogUtil;
import com.soldano.common.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public enum DomainConfig {

    /**
     * Sole constant, so every caller shares one domains array.
     */
    INSTANCE;

    private final String xml = "domains.xml";

    private String[] domains;

    public String[] getDomains() {
        // Returns null until a call to parseDomainFile has finished without error.
        return domains;
    }

    public void parseDomainFile(Context context) {
        AssetManager mg = context.getAssets();
        if (mg == null) {
            LogUtil.e("AssetManager is null");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = mg.open(xml);
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            List<String> list = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equals(nodeName)) {
                            // nextText reads the element's text and moves the parser to its end
                            // tag, so the following next() continues after this item.
                            String domain = xmlPullParser.nextText();
                            LogUtil.e("zss", domain);
                            list.add(domain);
                        }
                }
                eventType = xmlPullParser.next();
            }
            // Assigned only after the whole document parsed, so a failure part-way never leaves a
            // partial list.
            domains = list.toArray(new String[]{});
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; inputStream is still null here if open itself threw.
            FileUtils.close(inputStream);
        }

    }
}
