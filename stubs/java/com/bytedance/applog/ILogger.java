// Stand-in for com.bytedance.applog.ILogger of the RangersAppLog analytics SDK, which is not served here.
package com.bytedance.applog;

/** 接收 AppLog 的日志（InitConfig.setLogEnable(true) 时）。 */
public interface ILogger {
    void log(String message, Throwable throwable);
}
