/*
 * Reports either a Bundle of results or an error message string.
 */
package com.peltetra.msdk.api.listener;

import android.os.Bundle;

/**
 * 结果回调（ZsConfig 读取配置）
 */
public interface ZSResultListener {

    void onSuccess(Bundle bundle);

    void onFailure(String errorMsg);
}
