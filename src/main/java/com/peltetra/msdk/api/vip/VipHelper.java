/*
 * Eager singleton that keeps the Application passed to onApplicationCreate and logs its package
 * name; a null Application would throw at the log line.
 */
package com.peltetra.msdk.api.vip;

import android.app.Application;

import com.peltetra.utils.LogUtil;

/**
 * 会员功能：应用启动时记下 Application，供之后的会员请求使用
 */
public class VipHelper {

    private static final VipHelper INSTANCE = new VipHelper();

    private Application application;

    private VipHelper() {
    }

    public static VipHelper getInstance() {
        return INSTANCE;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        LogUtil.d("VipHelper", "onApplicationCreate " + application.getPackageName());
    }
}
