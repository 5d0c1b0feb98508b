package com.dorbenia.rywebshell.base

/**
 * presenter 基类：init 初始化，start 开始业务流程，destroy 释放
 */
interface BasePresenter {

    fun init()

    fun start()

    fun destroy()
}
