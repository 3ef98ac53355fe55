/*
 * Supplies the AbsKeyHandler hooks for one vehicle's steering-wheel keys. It names four vendor key
 * codes to intercept, maps three of them to Android media key codes, and treats the fourth, with
 * its own voice code, as the voice-assistant key. Input is created and keys are registered
 * straight away, with no connection watcher.
 */
package com.jallatec.hmi.handler.key.e03;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.handler.key.AbsKeyHandler;
import com.jallatec.xui.adaptapi.input.Input;

public class E03KeyHandler extends AbsKeyHandler {
    private static final int KEYCODE_R_MEDIA_PLAY_PAUSE = 200085;
    private static final int KEYCODE_R_MEDIA_PREVIOUS = 200088;
    private static final int KEYCODE_R_MEDIA_NEXT = 200087;
    private static final int KEYCODE_R_VOICE_ASSIST = 400001;

    private final String TAG = "HiCarApp: " + getClass().getSimpleName();

    @Override
    protected void instanceInput(Context context) {
        // Any exception from creating the Input or registering is logged and swallowed. mInputApi
        // may then be null, or set with no keys registered.
        try {
            Log.d(TAG, "init input");
            mInputApi = Input.create(context);
            if (mInputApi == null) {
                Log.d(TAG, "input = null");
                return;
            }
            registerKeys();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "init input error: " + e.toString());
        }
    }

    @Override
    protected int[] needRegisterKeys() {
        return new int[]{KEYCODE_R_MEDIA_PLAY_PAUSE, KEYCODE_R_MEDIA_PREVIOUS,KEYCODE_R_MEDIA_NEXT,KEYCODE_R_VOICE_ASSIST};
    }

    @Override
    protected KeyEvent transferKeyCode(KeyEvent originKeyEvent) {
        // Codes outside the three media keys, the voice key included, keep -1, so the returned
        // event carries keycode -1 with the original action.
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
