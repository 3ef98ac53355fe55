/*
 * Takes keys intercepted through the Input API and forwards them to HiCarService. Subclasses
 * create the Input client in instanceInput, list keys in needRegisterKeys, and map codes through
 * checkVoiceAssistant and transferKeyCode. registerKeys asks Input to intercept those keys with
 * this object as the callback. Each press becomes an ACTION_DOWN KeyEvent routed by onKeyEvent: a
 * voice assistant key triggers wake-up. Otherwise the mapped key goes to call handling while a
 * call is active, or straight to HiCarService.
 */
package com.jallatec.hmi.handler.key;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.constant.HiCarKeyData;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.input.IKeyCallback;
import com.jallatec.xui.adaptapi.input.Input;

import java.util.Arrays;

public abstract class AbsKeyHandler implements IKeyCallback, IKeyHandler {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    /**
     * Never assigned in this class; registerKeys and deInit skip their work while it is null.
     */
    public Input mInputApi;
    private Context context;

    @Override
    public void init(Context context) {
        Log.i(TAG, "InputOnCreate");
        this.context = context;
        instanceInput(context);
    }

    /**
     * Runs once from init with the same context; registerKeys and deInit have an effect only once
     * mInputApi is set.
     */
    protected abstract void instanceInput(Context context);

    protected abstract int[] needRegisterKeys();

    protected abstract boolean checkVoiceAssistant(int keyCode);

    protected abstract KeyEvent transferKeyCode(KeyEvent event);

    protected void registerKeys() {
        if (mInputApi != null) {
            Log.d(TAG, "begin register keys callback");
            int[] keys = needRegisterKeys();
            Log.d(TAG, "registerKeys: " + Arrays.toString(keys));
            // The returned array is only logged; nothing here acts on a failed interception.
            int[] result = mInputApi.requestKeysInterception(keys, this);
            Log.d(TAG, "result = " + Arrays.toString(result));
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        try {
            Log.d(TAG, "from FWK dispatch event pressed: " + keyCode);
            // Only presses are forwarded, and the event carries just the action and key code, with
            // no timing.
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            onKeyEvent(keyEvent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onKeyPressed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onKeyReleased(int keyCode) {
        try {
            Log.d(TAG, "from FWK dispatch event release: " + keyCode);
            // Releases are reported as handled but not forwarded, so one press and release send
            // one key.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onKeyReleased: " + e.getMessage());
            return false;
        }
    }

    public void onKeyEvent(KeyEvent event) {

        // With any context other than HiCarService, every key is dropped.
        if (context instanceof HiCarService) {
            HiCarService hiCarService = (HiCarService) context;

            // The assistant check uses the raw code before transferKeyCode, so an assistant key
            // never reaches the call or media path.
            if (checkVoiceAssistant(event.getKeyCode())) {
                Log.d(TAG, "onKeyEvent: current event is VR");
                hiCarService.handleWakeUpLongPressKeyEvent();
                return;
            }
            // transferKeyCode must return a non-null event, since its key code is read in both
            // branches.
            KeyEvent keyEvent = transferKeyCode(event);
            if (hiCarService.isCalling()) {
                Log.d(TAG, "onKeyEvent: when phone is calling");
                onCallingKeyEvent(hiCarService, keyEvent);
            } else {
                Log.d(TAG, "dispatchEvent: media event ");
                hiCarService.sendKeyEventInternal(keyEvent.getKeyCode());
            }
        }

    }

    @Override
    public void deInit() {
        if (mInputApi != null) {
            mInputApi.abandonKeysInterception(this);
            if (mInputApi instanceof IConnectable) {
                ((IConnectable) mInputApi).unregisterConnectWatcher();
            }
        }
    }

    /**
     * While a call is active only previous and next act: previous sends KEYCODE_CALL, next sends
     * KEYCODE_ENDCALL, and every other key is logged and dropped. Protected so subclasses can
     * change the mapping.
     */
    protected void onCallingKeyEvent(HiCarService hiCarService, KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.d(TAG, "dispatchEvent: dispatch call");
                hiCarService.sendKeyEventInternal(HiCarKeyData.KEYCODE_CALL);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.d(TAG, "dispatchEvent: dispatch end call ");
                hiCarService.sendKeyEventInternal(HiCarKeyData.KEYCODE_ENDCALL);
                break;
            default:
                Log.d(TAG, "when phone is focus:  dispatchEvent default=>" + keyEvent.getKeyCode());
        }
    }
}
