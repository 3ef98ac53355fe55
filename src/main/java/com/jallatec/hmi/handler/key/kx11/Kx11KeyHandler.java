/*
 * Supplies the AbsKeyHandler hooks for one vehicle: four vendor key codes to intercept, a mapping
 * of three to Android media key codes, and a test for the voice-assistant code. Input creation
 * matches EX11KeyHandler, deferring key registration until a connectable Input reports that it is
 * connected.
 */
package com.jallatec.hmi.handler.key.kx11;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.handler.key.AbsKeyHandler;
import com.jallatec.hmi.handler.key.IKeyHandler;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.input.Input;

public class Kx11KeyHandler extends AbsKeyHandler implements IKeyHandler {
    private static final int KEYCODE_R_MEDIA_PLAY_PAUSE = 200085;
    private static final int KEYCODE_R_MEDIA_PREVIOUS = 200088;
    private static final int KEYCODE_R_MEDIA_NEXT = 200087;
    private static final int KEYCODE_R_VOICE_ASSIST = 200231;
    /**
     * needRegisterKeys returns this static array itself, so every call and every instance shares
     * the same array.
     */
    private static final int[] fwkKeyCodes = new int[]{KEYCODE_R_MEDIA_NEXT, KEYCODE_R_MEDIA_PLAY_PAUSE, KEYCODE_R_MEDIA_PREVIOUS, KEYCODE_R_VOICE_ASSIST};
    private final String TAG = "HiCarApp: " + getClass().getSimpleName();

    @Override
    protected void instanceInput(Context context) {
        try {
            Log.d(TAG, "init input");
            mInputApi = Input.create(context);
            if (mInputApi == null) {
                Log.d(TAG, "input = null");
                return;
            }
            // Registration for a connectable Input happens in onConnected, and again on each later
            // onConnected. onDisConnected only logs, so nothing is re-registered or released
            // there.
            if (mInputApi instanceof IConnectable) {
                Log.d(TAG, "Input is instanceof IConnectable");
                IConnectable connectable = (IConnectable) mInputApi;
                connectable.registerConnectWatcher(new IConnectable.IConnectWatcher() {
                    @Override
                    public void onConnected() {
                        Log.d(TAG, "input onConnected");
                        registerKeys();
                    }

                    @Override
                    public void onDisConnected() {
                        Log.d(TAG, "input onDisConnected");

                    }
                });
                connectable.connect();
            } else {
                Log.d(TAG, "Input is not instanceof IConnectable");
                registerKeys();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed; mInputApi may already be set even though keys
            // were never registered.
            Log.d(TAG, "init input error: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected int[] needRegisterKeys() {
        return fwkKeyCodes;
    }

    @Override
    protected KeyEvent transferKeyCode(KeyEvent originKeyEvent) {
        // Unmapped codes stay -1. For example, the voice code 200231 yields an event with keycode
        // -1 and the original action.
        int keycode = -1;
        switch (originKeyEvent.getKeyCode()) {
            case KEYCODE_R_MEDIA_PLAY_PAUSE:
                keycode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case KEYCODE_R_MEDIA_PREVIOUS:
                keycode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
            case KEYCODE_R_MEDIA_NEXT:
                keycode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
        }
        Log.d(TAG, "finally transferKeyCode ===>: " + keycode);
        return new KeyEvent(originKeyEvent.getAction(), keycode);
    }

    @Override
    protected boolean checkVoiceAssistant(int keyCode) {
        return keyCode == KEYCODE_R_VOICE_ASSIST;
    }
}
