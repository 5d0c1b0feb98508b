package com.peltetra.msdk.api.listener;

/**
 * QQ 会员功能的回调，由 ZSSdkInterface.tgpla_qq_members 传入
 */
public interface TgQQvipListener {
}
