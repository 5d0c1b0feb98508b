package com.soldano.common.luban;

/**
 * 压缩回调。launchBAOS 时 onSuccess 收到的是 ByteArrayOutputStream
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(Object result);

    void onError(Throwable e);
}
