package com.dorbenia.rywebshell.base

/**
 * 游戏的候选域名，DomainChecker 依次检测
 */
val BASE_URL_LIST = listOf("https://h5.game1.example", "https://h5.game2.example")

/**
 * 检测通过的域名
 */
var BASE_URL = BASE_URL_LIST[0]

/**
 * 游戏地址
 */
val GAME_URL: String
    get() = "$BASE_URL/h5/index.html"
