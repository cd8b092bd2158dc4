/*
 * Holds app-wide values shared across classes: widget broadcast action names, colors, timeouts,
 * pad and text sizes, info-column indices, signal thresholds and default ports.
 */
package com.tools;

import android.graphics.Color;

import com.velbetor.apc.R;

public final class Globals {
    public static final String ACTION_APP_WIDGET_UPDATE = "com.velbetor.apc.NEW_MAIL_COUNT_UPDATE";
    public static final String ACTION_APP_WIDGET_REMOVE = "com.velbetor.apc.NEW_MAIL_COUNT_REMOVE";
    public static final String ACTION_APP_WIDGET_REPLACE = "com.velbetor.apc.NEW_MAIL_COUNT_REPLACE";
    /**
     * Not final, so any class may reassign this and the other non-final statics at runtime.
     */
    public static int BACKGROUND_COLOR = Color.rgb(210, 238, 242);
    public static int LOGIN_STR_COLOR = Color.rgb(3, 46, 66);
    /**
     * Timeouts are in milliseconds: 15 * 1000 is 15 seconds, and REFRESH_LIST_TIMEOUT is 30
     * seconds.
     */
    public static int REBOOT_TIMEOUT = 15 * 1000;
    public static final int REFRESH_LIST_TIMEOUT = 30 * 1000;
    public static int DEFIND_PAD_SIZE = 6;
    public static int DISPLAY_ORIENTATION_FLAG = 0;
    public static float MINI_PAD_SIZE = 7.5f;
    public static int MAX_INFO_NUM = 4;
    /**
     * Column indices 0 to 3, one per slot counted by MAX_INFO_NUM.
     */
    public static final int INFO_CLIENT_NAME = 0;
    public static final int INFO_SSID = 1;
    public static final int INFO_RR = 2;
    public static final int INFO_ASS_TIME = 3;
    public static int SIGNAL_3 = 26;
    public static int SIGNAL_2 = 16;
    public static int SIGNAL_1 = 11;
    public static String DEFAULT_HTTP_PORT = "80";
    public static String DEFAULT_HTTPS_PORT = "443";
    public static int DEDAULT_TOP_BG_ICON = R.drawable.top_bg_andorid;
    public static int DEDAULT_PAD_TEXT_SIZE = 24;
}
