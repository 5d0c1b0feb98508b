/*
 * Installs a process-wide handler for uncaught exceptions that turns each crash's stack trace into
 * request parameters and stores them through SPUtils before the crash goes on. init must run
 * first: it sets the context the handler uses, loads the domain list through DomainConfig, and
 * puts itself in front of whatever default handler was already installed. uncaughtException always
 * passes the throwable on afterwards, either to the saved handler or to standard error, so the
 * process still ends as it would have without this handler.
 */
package com.peltetra.means;

import android.content.Context;

import com.peltetra.core.RequestManager;
import com.peltetra.msdk.api.DomainConfig;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK 异常统计：应用启动时安装，捕获未处理的异常，生成异常报告保存到 SPUtils，
 * 下次启动时由 ZsPlatformPlugin 上传；之后异常仍交给原来的默认处理器。
 */
public class ZS_tongji_post_serverExcep implements Thread.UncaughtExceptionHandler {

    private static final ZS_tongji_post_serverExcep INSTANCE = new ZS_tongji_post_serverExcep();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ZS_tongji_post_serverExcep() {
    }

    public static ZS_tongji_post_serverExcep getInstance() {
        return INSTANCE;
    }

    /**
     * 在 Application.onCreate 调用。异常报告与之后的请求都经 HostChecker 选用可用域名，
     * 这里同时读入 assets 的域名列表（domains.xml），供 HostChecker 检测。
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        DomainConfig.INSTANCE.parseDomainFile(mContext);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复 init 时不把自己当作原处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            RequestParams params = new RequestManager(mContext).statisticsHttpError(writer.toString());
            SPUtils.saveSdkError(mContext, params);
            LogUtil.e("ZS_tongji_post_serverExcep", "SDK 异常已保存，下次启动上传");
        } catch (Throwable e) {
            LogUtil.e("ZS_tongji_post_serverExcep", "保存异常报告失败", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 没有原处理器时按 JVM 的默认方式输出
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }
}
