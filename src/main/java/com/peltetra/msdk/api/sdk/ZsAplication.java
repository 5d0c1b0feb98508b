/*
 * On process start, this Application subclass initializes exception reporting, then log reporting,
 * then the VIP helper. The first two receive the application context, and VipHelper receives the
 * Application itself.
 */
package com.peltetra.msdk.api.sdk;

import android.app.Application;

import com.soldano.report.ZsReport;
import com.peltetra.means.ZS_tongji_post_serverExcep;
import com.peltetra.msdk.api.vip.VipHelper;
import com.peltetra.utils.LogUtil;

public class ZsAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.v("zssdk_m", "头条 ZsAplication...");
        //异常统计上报
        ZS_tongji_post_serverExcep.getInstance().init(getApplicationContext());
        //日志上报
        ZsReport.getInstance().onApplication(getApplicationContext());
        //会员功能
        VipHelper.getInstance().onApplicationCreate(this);
    }
}
