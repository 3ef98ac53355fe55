/*
 * Shared app-wide constants: the log tag prefix, media player state codes, headset client profile
 * codes, device mic and call event codes, the launcher-visible broadcast action, a Bluetooth
 * timeout and two USB vendor IDs.
 */
package com.jallatec.hmi.constant;

public class Const {
    /**
     * Prefix for TAG strings, followed by the class name.
     */
    public static final String GLOBAL_TAG = "HiCarApp: ";

    // media player state
    public static final int MEDIA_STATE_NONE = 1;
    public static final int MEDIA_STATE_PAUSED = 2;
    public static final int MEDIA_STATE_PLAYING = 3;
    public static final int MEDIA_STATE_PREPARE = 4;

    // headset client
    public static final int HEADSET_CLIENT_A2DP = 11;
    public static final int HEADSET_CLIENT_HFP = 16;
    public static final int HEADSET_CLIENT_PBAP = 17;

    public static final int CALLBACK_ID_INFOTAINMENT_MODE = 0;

    public static final int EVENT_DEVICE_MIC_REQUEST = 109;
    public static final int EVENT_DEVICE_MIC_RELEASE = 110;

    public static final int EVENT_DEVICE_SERVICE_VIRMODEM_CALLING = 209;
    public static final int EVENT_DEVICE_SERVICE_VIRMODEM_HANG_UP = 210;

    public static final int EVENT_DEVICE_SERVICE_VOIP_CALLING = 214;
    public static final int EVENT_DEVICE_SERVICE_VOIP_HANG_UP = 215;

    /**
     * Serves as a broadcast action whose value equals its name; the receiver both registers it and
     * switches on it.
     */
    public static final String LAUNCHER_VIEW_FULLY_VISIBLE = "LAUNCHER_VIEW_FULLY_VISIBLE";

    //蓝牙超时时间
    public static final int BLUETOOTH_TIME_OUT = 30000;

    public static final int USB_DEVICE_VENDOR_ID_HUAWEI = 4817;
    public static final int USB_DEVICE_VENDOR_ID_HONOR = 13211;

}
