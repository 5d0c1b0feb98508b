package com.dorbenia.rywebshell.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * view 基类。getActivity 写在 Java 接口里，Kotlin 可按属性 activity 读取。
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

    AppCompatActivity getActivity();
}
