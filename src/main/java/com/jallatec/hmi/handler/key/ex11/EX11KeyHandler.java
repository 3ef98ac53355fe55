/*
 * Receives steering-wheel key presses from the vehicle input framework and routes them into
 * HiCarService. init stores the context and creates the Input, which registers the four vendor key
 * codes either at once or after the framework connection comes up. Each press arrives in
 * onKeyPressed as a down event. onKeyEvent sends the voice key to the wake-up handler and maps the
 * rest to Android media codes. During a phone call those codes become call or end-call keys;
 * otherwise they are forwarded unchanged. deInit gives up the interception and, for a connectable
 * Input, the connection watcher.
 */
package com.jallatec.hmi.handler.key.ex11;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.handler.key.IKeyHandler;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.input.IKeyCallback;
import com.jallatec.xui.adaptapi.input.Input;

import java.util.Arrays;

public class EX11KeyHandler implements IKeyHandler, IKeyCallback {
    private static final int KEYCODE_R_MEDIA_PLAY_PAUSE = 200085;
    private static final int KEYCODE_R_MEDIA_PREVIOUS = 200088;
    private static final int KEYCODE_R_MEDIA_NEXT = 200087;
    private static final int KEYCODE_R_VOICE_ASSIST = 200231;
    /**
     * The set of vendor codes passed to requestKeysInterception. A code added here but not to
     * transferKeyCode or checkVoiceAssistant reaches HiCarService as -1 when no call is active.
     */
    private static final int[] fwkKeyCodes = new int[]{KEYCODE_R_MEDIA_NEXT, KEYCODE_R_MEDIA_PLAY_PAUSE, KEYCODE_R_MEDIA_PREVIOUS, KEYCODE_R_VOICE_ASSIST};

    private final String TAG = "HiCarApp: " + getClass().getSimpleName();
    Input mInputApi;
    /**
     * Set by init and read by onKeyEvent and sendKeyEventInternal; only a HiCarService context
     * lets key events through.
     */
    private Context context;

    @Override
    public void init(Context context) {
        Log.i(TAG, "InputOnCreate");
        this.context = context;
        instanceInput(context);
    }

    /**
     * Does nothing until mInputApi exists; the per-code results returned by the framework are only
     * logged and not checked.
     */
    protected void registerKeys() {
        if (mInputApi != null) {
            Log.d(TAG, "begin register keys callback");
            int[] intercept = needRegisterKeys();
            Log.d(TAG, "registerKeys: " + Arrays.toString(intercept));
            int[] results = mInputApi.requestKeysInterception(intercept, this);
            Log.d(TAG, "result = " + Arrays.toString(results));
        }
    }

    /**
     * Only the press drives an action. It is wrapped as an ACTION_DOWN event and dispatched at
     * once, and true is returned unless dispatch throws.
     */
    public boolean onKeyPressed(int keyCode) {
        try {
            Log.d(TAG, "from FWK dispatch event pressed: " + keyCode);
            onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onKeyPressed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Releases are logged and reported as handled, with no event dispatched.
     */
    public boolean onKeyReleased(int keyCode) {
        try {
            Log.d(TAG, "from FWK dispatch event release: " + keyCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onKeyReleased: " + e.getMessage());
        }
        return false;
    }


    /**
     * Events are dropped silently when context is not a HiCarService. The voice key is checked
     * before mapping, so it never reaches transferKeyCode.
     */
    public void onKeyEvent(KeyEvent originKeyEvent) {
        if (context instanceof HiCarService) {
            HiCarService hiCarService = (HiCarService) context;
            if (checkVoiceAssistant(originKeyEvent.getKeyCode())) {
                Log.d(TAG, "onKeyEvent: current event is VR");
               hiCarService.handleWakeUpLongPressKeyEvent();
            } else {
                KeyEvent keyEvent = transferKeyCode(originKeyEvent);
                // During a call only previous and next are acted on; play/pause and unmapped keys
                // are dropped. Outside a call the mapped code is forwarded as is, -1 included.
                if (hiCarService.isCalling()) {
                    Log.d(TAG, "onKeyEvent: when phone is calling");
                    onCallingKeyEvent(keyEvent);
                } else {
                    Log.d(TAG, "dispatchEvent: media event ");
                    sendKeyEventInternal(keyEvent.getKeyCode());
                }
            }
        }
    }

    /**
     * Expects context to be a HiCarService; the null check only covers a context that init never
     * set.
     */
    public void sendKeyEventInternal(int keycode) {
        Log.d(TAG, "sendKeyEventInternal: "+keycode);
        HiCarService hiCarService = (HiCarService) context;
        if (hiCarService != null) {
            hiCarService.sendKeyEventInternal(keycode);
        }
    }

    @Override
    public void deInit() {
        // Abandons interception before unregistering the watcher; context and mInputApi keep their
        // values.
        if (mInputApi != null) {
            mInputApi.abandonKeysInterception(this);
            if (mInputApi instanceof IConnectable) {
                ((IConnectable) mInputApi).unregisterConnectWatcher();
            }
        }
    }

    /**
     * Example: a vendor next press maps to KEYCODE_MEDIA_NEXT in transferKeyCode and is sent here
     * as KEYCODE_ENDCALL; previous becomes KEYCODE_CALL.
     */
    protected void onCallingKeyEvent(KeyEvent originKeyEvent) {
        int keyCode = originKeyEvent.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.d(TAG, "dispatchEvent: dispatch call");
                sendKeyEventInternal(KeyEvent.KEYCODE_CALL);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.d(TAG, "dispatchEvent: dispatch end call ");
                sendKeyEventInternal(KeyEvent.KEYCODE_ENDCALL);
                break;
            default:
                Log.d(TAG, "when phone is focus:  dispatchEvent default=>" + originKeyEvent.getKeyCode());
                break;
        }
    }


    /**
     * 实例化 Input
     *
     * @param context
     */
    protected void instanceInput(Context context) {
        try {
            Log.d(TAG, "init input");
            mInputApi = Input.create(context);
            if (mInputApi == null) {
                Log.d(TAG, "input = null");
                return;
            }
            // A connectable Input registers keys in onConnected rather than now, so interception
            // waits for the connection. It runs again on every onConnected callback, while a
            // disconnect is only logged.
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
            Log.d(TAG, "init input error: " + e.toString());
            e.printStackTrace();
        }
    }

    protected int[] needRegisterKeys() {
        return fwkKeyCodes;
    }

    protected KeyEvent transferKeyCode(KeyEvent originKeyEvent) {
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

    protected boolean checkVoiceAssistant(int keyCode) {
        return keyCode == KEYCODE_R_VOICE_ASSIST;
    }
}
