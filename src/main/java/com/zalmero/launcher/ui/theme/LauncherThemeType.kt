package com.zalmero.launcher.ui.theme

/**
 * Theme types - 7 themes total
 */
enum class LauncherThemeType {
    /**
     * Has no LauncherAppColors flag; every theme flag defaults to false.
     */
    DEFAULT,
    INVERTED,
    PURPLE,
    ZOMBIE,
    CODE_FALL,
    WINTER,
    CODE_RED
}
