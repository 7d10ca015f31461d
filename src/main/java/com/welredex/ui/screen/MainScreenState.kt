package com.welredex.ui.screen

/**
 * 主页面的子页面状态
 *
 * 用于标识当前主界面显示哪个子内容页面：
 * - [MAIN]：主页面
 * - [SETTINGS]：设置页面
 * - [WHITE_NOISE]：白噪音页面
 */
enum class MainScreenState {
    /** 主页面 */
    MAIN,
    /** 设置页面 */
    SETTINGS,
    /** 白噪音页面 */
    WHITE_NOISE
}
