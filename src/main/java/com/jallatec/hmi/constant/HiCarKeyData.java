/*
 * Integer key codes for call, end-call and media play/pause, next and previous keys.
 */
package com.jallatec.hmi.constant;

public class HiCarKeyData {
    public static final int KEYCODE_CALL = 5;
    public static final int KEYCODE_ENDCALL = 6;

    public static final int KEYCODE_MEDIA_PLAY_PAUSE = 85;
    public static final int KEYCODE_MEDIA_NEXT = 87;
    public static final int KEYCODE_MEDIA_PREVIOUS = 88;
}
