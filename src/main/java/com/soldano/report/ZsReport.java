/*
 * Lazily creates one shared ZsReport, a ToutiaoReport with no added behavior, using double-checked
 * locking on the class object.
 */
package com.soldano.report;

import com.soldano.report.toutiao.ToutiaoReport;

public class ZsReport extends ToutiaoReport {

    private static ZsReport instance;

    public static ZsReport getInstance() {
        if (instance == null) {
            synchronized (ZsReport.class) {
                if (instance == null) {
                    instance = new ZsReport();
                }
            }
        }
        return instance;
    }
}
