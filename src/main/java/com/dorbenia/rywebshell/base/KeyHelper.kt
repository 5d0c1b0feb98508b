/*
 * Holds the string keys shared across the app for login state, registration and payment report
 * fields, permission configuration and an event name, so callers can refer to one constant instead
 * of repeating literals.
 */
package com.dorbenia.rywebshell.base

/**
 * key一些帮助类
 *
 */
object KeyHelper {

    //保存登录状态的key
    const val IS_LOGGED = "IS_LOGGED"
    const val FIRST_OPEN = "FIRST_OPEN"

    //注册渠道/手机号
    const val REGISTER_TYPE = "registerType"
    /**
     * These three are values of REGISTER_TYPE, not keys themselves.
     */
    const val REGISTER_MOBILE = "mobile"
    const val REGISTER_QQ = "qq"
    const val REGISTER_WX = "weixin"

    //是否注册成功
    const val IS_REGISTER_SUCCESS = "isRegisterSuccess"

    /**
     * 充值 支付渠道/支付方式/订单号/币种/商品名称/商品ID/商品描述/商品数量/商品价格
     */
    const val PAY_TYPE = "peyType"
    /**
     * The string value differs from the constant name here; for example, ORDER_ID holds
     * "gameOrder".
     */
    const val ORDER_ID = "gameOrder"
    const val PAY_CURRENCY = "currency"
    const val GOOD_NAME = "goodName"
    const val GOOD_ID = "goodID"
    const val GOOD_DESC = "goodDesc"
    const val GOOD_NUM = "goodNum"
    const val GOOD_PRICE = "goodPrice"

    //权限相关配置
    const val CONFIG_PRIVACY_MODE = "privacy_mode"
    const val CONFIG_SHOW_PERMISSION_GUIDELINE = "show_permission_guideline"
    const val CONFIG_REMOVE_PERMISSIONS = "remove_permissions"
    const val CONFIG_SKIP_PHONE_PERMISSION = "skip_phone_permission"

    //事件相关
    const val EVENT_LOAD_URL = "event_load_url"
}
