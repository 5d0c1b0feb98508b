package com.peltetra.core;

/**
 * 请求回调，RequestManager 在主线程调用
 */
public interface RequestCallBack {

    /** 收到服务器响应（HTTP 2xx），result 为响应正文 */
    void onRequestSuccess(String result);

    /** 网络异常或服务器返回非 2xx */
    void onRequestError(String errorMsg);

    /** 请求超时 */
    void onRequestTimeout(String timeoutMsg);
}
