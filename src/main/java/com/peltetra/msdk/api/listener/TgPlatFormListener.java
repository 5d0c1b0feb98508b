/*
 * Callbacks through which the platform reports the outcome of init, login, payment, account
 * switch, exit and logout, each given a result code and a Bundle with details.
 */
package com.peltetra.msdk.api.listener;

import android.os.Bundle;

/**
 * 平台回调：code 1 为成功，其它为失败（bundle 的 errorMessage 为原因）
 */
public interface TgPlatFormListener {

    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);
}
