/*
 * Routes test and system broadcasts to HiCarService calls, once a receive has arrived with a
 * HiCarService as its context. onReceive stores that service, then switches on the action. Most
 * branches forward to the service only while a device is connected. The wake-up key is the one
 * stateful path: a Timer and an AtomicBoolean split presses into long (1200 ms) and short.
 * createIntentFilter supplies the actions to register with, and release stops the timer thread.
 */
package com.jallatec.hmi.broadcast;

import static com.jallatec.hmi.constant.Const.GLOBAL_TAG;
import static com.jallatec.hmi.constant.Const.LAUNCHER_VIEW_FULLY_VISIBLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.ext.HandlerManager;
import com.jallatec.hmi.service.HiCarService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SimulationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Built at run time from the class's simple name, e.g. "HiCarApp:
     * SimulationBroadcastReceiver".
     */
    private final String TAG = GLOBAL_TAG + getClass().getSimpleName();
    /**
     * Shared between the broadcast thread and the timer thread; whichever side first calls
     * getAndSet(true) after a key down owns that press, so only one of long or short is handled.
     */
    private final AtomicBoolean mIsLongPressReleased = new AtomicBoolean();
    /**
     * One Timer thread runs every one-shot long-press check; each key down schedules a new task on
     * it.
     */
    private final Timer mWakeUpLongPressTimer = new Timer();
    /**
     * Delay in milliseconds between key down and the long-press check.
     */
    private static final int WAKE_UP_KEY_LONG_PRESS_TIME_OUT = 1200;
    /**
     * Package-private and null until a receive arrives with a HiCarService context; after that it
     * is kept, even if a later context is something else.
     */
    HiCarService hiCarService = null;

    // Simulation_Mode
    private static final String SIMULATION_BROADCAST_ACTION_HEAD_UNIT_ACTIVATE = "ACTION_HEAD_UNIT_ACTIVATE";
    private static final String SIMULATION_BROADCAST_ACTION_HEAD_UNIT_DEACTIVATE = "ACTION_HEAD_UNIT_DEACTIVATE";
    private static final String SIMULATION_BROADCAST_ACTION_WHEEL_KEY_EVENT = "ACTION_WHEEL_KEY_EVENT";
    private static final String SIMULATION_BROADCAST_ACTION_WAKE_UP_KEY_EVENT = "ACTION_WAKE_UP_KEY_EVENT";
    private static final String SIMULATION_BROADCAST_ACTION_DAY_AND_NIGHT_MODE = "ACTION_DAY_AND_NIGHT_MODE";

    /**
     * Every action string here must also be added in createIntentFilter, or its case below never
     * fires.
     */
    private static final String SIMULATION_BROADCAST_ACTION_NAVIGATION_STATE = "ACTION_NAVIGATION_STATE";
    private static final String SIMULATION_BROADCAST_ACTION_DRIVE_MODE = "ACTION_DRIVE_MODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive() Intent:" + intent);
        String action = intent.getAction();
        // The cast only works when the receiver was registered on the service itself.
        if (context instanceof HiCarService){
            hiCarService = (HiCarService) context;
        }

        // Without an action or a service there is nothing to dispatch, so the broadcast is
        // dropped.
        if (action == null || hiCarService == null) {
            Log.i(TAG, "Action is null or hiCarService is null, return");
            return;
        }
        switch (action){
            case SIMULATION_BROADCAST_ACTION_HEAD_UNIT_ACTIVATE:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_HEAD_UNIT_ACTIVATE");
                hiCarService.systemModeInit();
                break;
            case SIMULATION_BROADCAST_ACTION_HEAD_UNIT_DEACTIVATE:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_HEAD_UNIT_DEACTIVATE");
                hiCarService.systemModeDeInit();
                break;
            case SIMULATION_BROADCAST_ACTION_WHEEL_KEY_EVENT:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_WHEEL_KEY_EVENT");
                // A missing keyCode or keyAction extra reads as -1 and is still passed to
                // sendKeyEvent as-is.
                if (hiCarService.isDeviceConnected()) {
                    int wheelKeyCode = intent.getIntExtra("keyCode", -1);
                    int wheelKeyAction = intent.getIntExtra("keyAction", -1);
                    Log.i(TAG, String.format("keyCode:%s, keyAction:%s", wheelKeyCode, wheelKeyAction));
                    hiCarService.sendKeyEvent(wheelKeyCode, wheelKeyAction);
                }
                break;
            case SIMULATION_BROADCAST_ACTION_WAKE_UP_KEY_EVENT:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_WAKE_UP_KEY_EVENT");
                int wakeUpKeyAction = intent.getIntExtra("keyAction", -1);
                Log.i(TAG, "wakeUpKeyAction:" + wakeUpKeyAction);
                // Example: DOWN at 0 ms clears the flag and schedules a check at 1200 ms. If UP
                // comes at 500 ms, it wins getAndSet and counts as a short press, and the check
                // finds true and returns. If UP comes at 1500 ms, the check has already set the
                // flag and run the long press, so UP is ignored.
                if (wakeUpKeyAction == KeyEvent.ACTION_DOWN) {
                    mIsLongPressReleased.set(false);
                    mWakeUpLongPressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 直接认为长按时间超出时间阈值(1200ms),算长按,不考虑长按重复的记次问题
                            if (mIsLongPressReleased.getAndSet(true)) {
                                Log.e(TAG, "wake up key has released");
                                return;
                            }
                            hiCarService.handleWakeUpLongPressKeyEvent();
                        }
                    }, WAKE_UP_KEY_LONG_PRESS_TIME_OUT);
                } else if (wakeUpKeyAction == KeyEvent.ACTION_UP) {
                    // Atomic test-and-set, so a release racing the timer cannot fire both
                    // handlers.
                    if (mIsLongPressReleased.getAndSet(true)) {
                        // 长按后抬起,不处理
                        return;
                    }
                    // 短按
                    hiCarService.handleWakeUpShortPressKeyEvent();
                }
                break;
            case SIMULATION_BROADCAST_ACTION_DAY_AND_NIGHT_MODE:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_DAY_AND_NIGHT_MODE");
                if (hiCarService.isDeviceConnected()) {
                    // The mode comes from the expand handler, not from intent extras.
                    hiCarService.sendDayNightMode(HandlerManager.getInstance().getExpandHandler().getDayNightMode());
                }
                break;
            case SIMULATION_BROADCAST_ACTION_NAVIGATION_STATE:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_NAVIGATION_STATE");
                // Only true has an effect, by stopping HiCar navigation; false or a missing extra
                // does nothing.
                boolean isNativeNavWorking = intent.getBooleanExtra("isNativeNavWorking", false);
                Log.i(TAG, "isNativeNavWorking:" + isNativeNavWorking);
                if (hiCarService.isDeviceConnected()) {
                    if (isNativeNavWorking) {
                        hiCarService.stopHiCarNav();
                    }
                }
                break;
            case SIMULATION_BROADCAST_ACTION_DRIVE_MODE:
                Log.i(TAG, "onReceive: SIMULATION_BROADCAST_ACTION_DRIVE_MODE");
                // The flag is stored on the service even when no device is connected, so the
                // latest driving state stays known; it is only sent while connected.
                hiCarService.mIsDriving = intent.getBooleanExtra("isDriving", false);
                Log.i(TAG, "isDriving:" + hiCarService.mIsDriving);
                if (hiCarService.isDeviceConnected()) {
                    hiCarService.sendDriveMode(hiCarService.mIsDriving);
                }
                break;
            // Takes the same path as the day/night action and re-sends the handler's current mode.
            case Intent.ACTION_CONFIGURATION_CHANGED:
                Log.i(TAG, "android.intent.action.CONFIGURATION_CHANGED");
                if (hiCarService.isDeviceConnected()) {
                    hiCarService.sendDayNightMode(HandlerManager.getInstance().getExpandHandler().getDayNightMode());
                }
                break;
            case LAUNCHER_VIEW_FULLY_VISIBLE:
                // Reconnects only when SDK init succeeded and a Bluetooth delegate exists. It
                // passes the currently connected A2DP and HFP device addresses.
                if (hiCarService.isHiCarSDKInitSuccess()) {
                    Log.d(TAG, "init success: go reconnect");
                    if (hiCarService.bluetoothDelegate !=null){
                        Log.i(TAG, "startWirelessReconnect() " + "LAUNCHER_VIEW_FULLY_VISIBLE " + "a2dp " +
                                "macAddress:" + hiCarService.bluetoothDelegate.getA2dpConnectedDeviceMac());
                        Log.i(TAG, "startWirelessReconnect() " + "LAUNCHER_VIEW_FULLY_VISIBLE " + "hfp " +
                                "macAddress:" + hiCarService.bluetoothDelegate.getHfpConnectedDeviceMac());
                        hiCarService.realStartReconnect(hiCarService.bluetoothDelegate.getA2dpConnectedDeviceMac(), hiCarService.bluetoothDelegate.getHfpConnectedDeviceMac());
                    }else {
                        Log.e(TAG, "bluetoothDelegate==null");
                    }
                } else {
                    Log.d(TAG, "init fail: return");
                }
                break;
            default:
                break;
        }
    }

    /** Stops the wake-up key's timer thread; called when the service is destroyed. */
    public void release() {
        // A cancelled Timer accepts no new tasks; Timer.schedule then throws
        // IllegalStateException, so no wake-up key down should arrive after this.
        mWakeUpLongPressTimer.cancel();
    }

    /**
     * Returns a new filter with all nine actions the switch in onReceive handles; a new case needs
     * its action added here too.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_HEAD_UNIT_ACTIVATE);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_HEAD_UNIT_DEACTIVATE);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_WHEEL_KEY_EVENT);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_WAKE_UP_KEY_EVENT);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_DAY_AND_NIGHT_MODE);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_NAVIGATION_STATE);
        intentFilter.addAction(SIMULATION_BROADCAST_ACTION_DRIVE_MODE);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(LAUNCHER_VIEW_FULLY_VISIBLE);
        return intentFilter;
    }
}
