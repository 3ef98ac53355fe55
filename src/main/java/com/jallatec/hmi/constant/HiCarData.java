/*
 * Integer codes for data types, most in the 500 range, each followed by any value codes that go
 * with it: hotword voice states 0 and 1, and call focus states 0 to 2. Ends with four car rocker
 * key codes.
 */
package com.jallatec.hmi.constant;

public class HiCarData {
    public static final int DATA_TYPE_VEHICLE_CONTROL = 500;

    /**
     * Sits outside the 500 range; the voice state values below pair with it.
     */
    public static final int DATA_TYPE_HOTWORD = 2;
    public static final int VOICE_STATE_IDLE = 0;
    public static final int VOICE_STATE_WAKEUP = 1;

    public static final int DATA_TYPE_DAY_NIGHT_MODE = 501;
    public static final int DATA_TYPE_BRAND_ICON_DATA = 502;
    public static final int DATA_TYPE_NAV_FOCUS = 503;
    public static final int DATA_TYPE_CALL_STATE_FOCUS = 504;
    /**
     * Values 0 to 2 go with DATA_TYPE_CALL_STATE_FOCUS.
     */
    public static final int CALL_STATE_FOCUS_IDLE = 0;
    public static final int CALL_STATE_FOCUS_RINGING = 1;
    public static final int CALL_STATE_FOCUS_OFFHOOK = 2;
    public static final int DATA_TYPE_VOICE_STATE = 505;
    public static final int DATA_TYPE_DRIVING_MODE = 506;
    public static final int DATA_TYPE_CAR_STATE = 507;
    public static final int DATA_TYPE_SERVICE_CHANNEL = 508;
    public static final int DATA_TYPE_KEYCODE = 509;
    public static final int DATA_TYPE_NET_SERVICE = 511;
    public static final int DATA_TYPE_SUPPORT_VIRTUAL_MODEM = 523;

    /**
     * Four consecutive codes, 741 to 744, for up, down, left and right.
     */
    public static final int KEYCODE_CARROCKER_UP = 741;
    public static final int KEYCODE_CARROCKER_DOWN = 742;
    public static final int KEYCODE_CARROCKER_LEFT = 743;
    public static final int KEYCODE_CARROCKER_RIGHT = 744;
}
