/*
 * Declares the contract between the main screen's view and presenter: the view loads URLs and the
 * game and hands out its activity, while the presenter supplies device data and the idfa value.
 */
package com.dorbenia.rywebshell.main

import androidx.appcompat.app.AppCompatActivity
import com.dorbenia.rywebshell.base.BasePresenter
import com.dorbenia.rywebshell.base.BaseView

/**
 * @desc 首页接口
 */
interface MainContract {

    /**
     * view
     * */
    interface View : BaseView<Presenter> {

        override fun getActivity(): AppCompatActivity

        /**
         * 加载url
         */
        fun loadUrl(url: String)

        /**
         * 加载游戏
         */
        fun loadGame()
    }

    /**
     * presenter
     * */
    interface Presenter : BasePresenter {

        /**
         * 设置idfa
         */
        fun setIdfa()

        /**
         * 设置设备数据
         */
        fun setDeviceData()
    }
}
