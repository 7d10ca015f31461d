package com.welredex.ui.settings

/**
 * 权限类型枚举
 *
 * 定义 WelreDex 应用涉及的四种系统权限。
 */
enum class PermissionType {
    /** 通知权限 */
    NOTIFICATIONS,
    /** 精确闹钟权限 */
    EXACT_ALARM,
    /** 前台服务权限 */
    FOREGROUND_SERVICE,
    /** 唤醒锁权限 */
    WAKE_LOCK
}
