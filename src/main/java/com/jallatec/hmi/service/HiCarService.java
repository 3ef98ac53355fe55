/*
 * Runs as a foreground Android service that owns the head-unit side of a HiCar projection session.
 * onCreate registers broadcast receivers, starts the Bluetooth delegate and asks the SDK to
 * initialise; the SDK later hands back an adapter through HiCarSDKInitCallback.onInitSuccess.
 * After that, SDK events arrive in HiCarListener, which updates the shared flags
 * (mIsDeviceConnected, mIsDeviceProjectReady, mIsHiCarVoiceWakeUp, mHiCarCallState) and drives
 * projection, activity launch and broadcasts. Outgoing requests such as advertising, key events,
 * day/night and driving mode go through mHiCarAdapter, and many of them check it for null first.
 * Reconnection is tried wirelessly when A2DP and HFP report the same MAC, otherwise over USB;
 * wireless reconnection is blocked for 30 seconds after a disconnect, and after a manual user
 * disconnect until systemModeInit.
 */
package com.jallatec.hmi.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jallatec.hmi.R;
import com.jallatec.hmi.app.CarConfigManager;
import com.jallatec.hmi.broadcast.BroadCastProxy;
import com.jallatec.hmi.broadcast.LocalVirtualActivityStateReceiver;
import com.jallatec.hmi.broadcast.LocalVoiceAwakeBroadcastReceiver;
import com.jallatec.hmi.broadcast.SimulationBroadcastReceiver;
import com.jallatec.hmi.constant.Const;
import com.jallatec.hmi.constant.HiCarData;
import com.jallatec.hmi.ext.HandlerManager;
import com.jallatec.hmi.listener.ServiceListener;
import com.jallatec.hmi.utils.HiCarConfigUtils;
import com.jallatec.hmi.view.HiCarMainActivity;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;
import com.huawei.hicarsdk.CarAudioListener;
import com.huawei.hicarsdk.CarConfig;
import com.huawei.hicarsdk.CarListener;
import com.huawei.hicarsdk.HiCarAdapter;
import com.huawei.hicarsdk.HiCarInitCallback;
import com.huawei.hicarsdk.TrustPhoneInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HiCarService extends Service implements CarConfigManager.CarConfigUpdateListener {
    private final String TAG = "HiCarApp: " + getClass().getSimpleName();
    
    /**
     * The two WAKEUP_TYPE values are the only wake types startHiCarVoiceRecognize accepts. The two
     * WAKEUP_WORD values are the only wake words it accepts when the type is voice.
     */
    public static final String WAKEUP_TYPE_BUTTON_PRESS = "buttonPress";
    private static final String WAKEUP_TYPE_VOICE = "voice";
    private static final String WAKEUP_WORD_HUAWEI = "小艺小艺";
    private static final String WAKEUP_WORD_HONOR = "你好 YOYO";
    
    /**
     * LocalBinder hands bound clients this service instance through getService(), so callers
     * invoke its public methods directly instead of going through an IPC interface.
     */
    private final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder {
        public HiCarService getService() { return HiCarService.this; }
    }
    
    /**
     * This is the single UI callback, replaced by each register call and null when nothing is
     * registered; every call site checks it for null before notifying.
     */
    public ServiceListener mListener;
    /**
     * The same instance is registered with the adapter in onInitSuccess and unregistered in
     * deInitHiCarSDK, so both calls must use this field.
     */
    public final HiCarListener mHiCarListener = new HiCarListener();
    /**
     * This object is both the init callback passed to HiCarAdapter.init and the audio listener
     * registered after init succeeds.
     */
    private final HiCarSDKInitCallback mHiCarInitCallback = new HiCarSDKInitCallback();
    /**
     * Set on the connect event by looking up the trusted-device list, so it is null when the
     * device id isn't found. realDisconnect clears it.
     */
    private TrustPhoneInfo mConnectedDeviceInfo;

    public BluetoothDelegateImpl bluetoothDelegate;
    private HiCarAdapter mHiCarAdapter;
    private UsbManager mUsbManager;
    /**
     * Holds the last PIN from onPinCode and stays null until the first one arrives.
     */
    private String mPinCode;

    /**
     * Becomes true only in onInitSuccess, once the car listener has registered. Only
     * deInitHiCarSDK clears it, and initHiCarSDK returns early while it is set.
     */
    private boolean mIsHiCarSDKInitSuccess;
    /**
     * Set after a successful startAdv. It is cleared by a successful stopAdv, by the connect event
     * and by deInitHiCarSDK.
     */
    private boolean mIsAdvertising;
    /**
     * Marks that the phone's projection service is up. updateSurface needs it before it pushes the
     * surface config and starts projection.
     */
    private boolean mIsDeviceProjectReady;
    private boolean mIsDeviceConnected;
    /**
     * Set once the adapter accepts a CarConfig in updateSurfaceCarConfig. It gates startProjection
     * inside updateSurface.
     */
    private boolean mIsSurfaceViewReady;
    /**
     * True only while the last voice state from the phone equals VOICE_STATE_WAKEUP. It decides
     * whether the key handlers start or stop recognition.
     */
    public boolean mIsHiCarVoiceWakeUp;
    /**
     * Holds the call state last reported by the phone. realDisconnect resets it to
     * CALL_STATE_FOCUS_IDLE, and isCalling compares against that value.
     */
    private int mHiCarCallState;
    /**
     * Stores the unmasked driving value so the resend on display-service playing applies whatever
     * isCsdDisplayShow is at that moment.
     */
    public boolean mIsDriving;

    //用户在手机端手动断开后置位，直到下次车机激活前禁止重连
    private boolean mUserDisconnectManualFlag;

    private final SimulationBroadcastReceiver mSimulationReceiver = new SimulationBroadcastReceiver();
    /**
     * It is ANDed with the driving value in sendDriveMode. Because it starts true, driving passes
     * through unchanged until something clears it.
     */
    public boolean isCsdDisplayShow = true;
    private BroadCastProxy broadCastProxy;
    /**
     * Created while the service is constructed, so its callbacks run on that thread's looper. It
     * is used only for the 30-second reset of hiCarDisConnectedFlag.
     */
    private Handler handler = new Handler();
    private final LocalVoiceAwakeBroadcastReceiver localVoiceAwakeBroadcastReceiver = new LocalVoiceAwakeBroadcastReceiver();
    LocalVirtualActivityStateReceiver mLocalVirtualActivityStateReceiver = new LocalVirtualActivityStateReceiver();

    /**
     * Every bind receives the same LocalBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind()");
        return mBinder;
    }
    
    /**
     * The steps run in a fixed order. The config listener, the receivers and HandlerManager are
     * set up before initHiCarSDK, so they already exist when SDK callbacks fire. The foreground
     * notification is posted before SDK initialisation starts.
     */
    @Override 
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service onCreate");
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The start time is paired with the end time below to log how long the whole setup took.
        long start = System.currentTimeMillis();
        CarConfigManager.getInstance().registerCarConfigUpdateListener(this);
        broadCastProxy = new BroadCastProxy(this);
        bluetoothDelegate = new BluetoothDelegateImpl(this);
        // The delegate is initialised before its receiver is registered.
        bluetoothDelegate.init();
        bluetoothDelegate.registerBR(this);
        registerReceiver(mSimulationReceiver, mSimulationReceiver.createIntentFilter());
        // Key broadcasts for the voice action are routed to handleWakeUpShortPressKeyEvent.
        localVoiceAwakeBroadcastReceiver.setCallBack(this::handleWakeUpShortPressKeyEvent);
        //车机按键唤醒链路
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalVoiceAwakeBroadcastReceiver.ACTION_KEY_VOICE_EVENT_ACTION);
        registerReceiver(localVoiceAwakeBroadcastReceiver, intentFilter);
        registerReceiver(mLocalVirtualActivityStateReceiver, new IntentFilter(
                LocalVirtualActivityStateReceiver.SIMULATION_BROADCAST_VIRTUAL_ACTIVITY_VIEW_STATE));
        setForegroundNotification();
        initData();
        initHiCarSDK();
        long end = System.currentTimeMillis();
        Log.e(TAG, "init time="+(end - start));
    }

    //仅当A2dp与Hfp连接的是同一台设备时才尝试无线重连
    public void realStartReconnect(String a2dpMac, String hfpMac) {
        if (a2dpMac == null || hfpMac == null || a2dpMac.isEmpty() || hfpMac.isEmpty()) {
            Log.e(TAG, "realStartReconnect: no need reconnect device ,go return");
            return;
        }
        if (!TextUtils.equals(a2dpMac, hfpMac)) {
            Log.e(TAG, "realStartReconnect: a2dp not equals hfp device,go return");
            return;
        }
        Log.e(TAG, "realStartReconnect: begin try reconnect");
        startWirelessReconnect(a2dpMac);
    }

    /**
     * Undoes what onCreate registered. deInitHiCarSDK resets the connection flags, and removing
     * the handler's callbacks drops any pending 30-second flag reset before the handler is nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        Log.e(TAG, "onDestroy()");
        unregisterReceiver(mSimulationReceiver);
        mSimulationReceiver.release();
        unregisterReceiver(localVoiceAwakeBroadcastReceiver);
        unregisterReceiver(mLocalVirtualActivityStateReceiver);
        bluetoothDelegate.deInit();
        deInitHiCarSDK();
        HandlerManager.getInstance().deInit();
        CarConfigManager.getInstance().unRegisterCarConfigUpdateListener(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Only one listener is kept; a second registration replaces the first.
     */
    public void registerServiceListener(ServiceListener listener) {
        mListener = listener;
    }

    public void unregisterServiceListener() {
        mListener = null;
    }

    /**
     * Returns null until the SDK has delivered a PIN through onPinCode.
     */
    public String getPinCode() {
        return mPinCode;
    }

    /**
     * Reads the QR payload from the adapter, so it needs onInitSuccess to have stored
     * mHiCarAdapter first.
     */
    public String getQrString() {
        return mHiCarAdapter.generateQrCode();
    }

    /**
     * Creates the low-importance channel "hicar_channel" and then promotes the service to
     * foreground with notification id 1 on it. Creating a channel that already exists just updates
     * it.
     */
    private void setForegroundNotification() {
        NotificationChannel notificationChannel = new NotificationChannel(
                "hicar_channel", "HUAWEI HiCar服务已启动", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = new Notification.Builder(this, "hicar_channel")
                .setContentTitle("HUAWEI HiCar服务已启动")
                .setSmallIcon(R.mipmap.ic_logo_launcher);
        Notification notification = builder.build();
        startForeground(1, notification);
    }

    /**
     * This call only requests initialisation. The adapter arrives later in
     * mHiCarInitCallback.onInitSuccess, which sets mIsHiCarSDKInitSuccess, so repeated calls
     * before that point can each reach HiCarAdapter.init.
     */
    public void initHiCarSDK() {
        CarConfig carConfig = CarConfigManager.getInstance().getCarConfig();
        Log.e(TAG, "initHiCarSDK(). CarConfig:" + carConfig.toString());
        if (isHiCarSDKInitSuccess()) {
            Log.e(TAG, "initHiCarSDK failed, sdk has inited");
            return;
        }
        // A BR MAC of 66:66:66:66:66:66 is taken as Bluetooth not ready. The SDK then stays
        // uninitialised until onBlueDeviceStateChanged retries once Bluetooth is on.
        if (!HiCarConfigUtils.FAKE_BLUETOOTH_MAC.equals(carConfig.getBrMac())) {
            HiCarAdapter.init(getApplicationContext(), carConfig, mHiCarInitCallback);
            // onSDKLoading fires only when init was actually requested, never on the fake-MAC
            // path.
            if (mListener != null)
                mListener.onSDKLoading();
        } else {
            Log.d(TAG, "bluetooth init failed,cannot use wire connect");
        }
    }

    private void initData() {
        HandlerManager.getInstance().init(this);
    }

    /**
     * Unregisters the audio listener, then the car listener, and calls deInit regardless of their
     * return codes, which are only logged. It clears the adapter and four flags but leaves
     * mConnectedDeviceInfo and mIsSurfaceViewReady unchanged.
     */
    public void deInitHiCarSDK() {
        Log.i(TAG, "deInitHiCarSDK()");
        if (mHiCarAdapter != null) {
            int retCode = mHiCarAdapter.unRegisterCarAudioListener(mHiCarInitCallback);
            if (retCode != 0) {
                Log.d(TAG, "systemModeDeInit: HiCar audio listener failed");
            }
            retCode = mHiCarAdapter.unRegisterCarListener(mHiCarListener);
            if (retCode != 0) {
                Log.d(TAG, "systemModeDeInit: HiCar car listener failed");
            }
            mHiCarAdapter.deInit();
        }
        mHiCarAdapter = null;
        mIsHiCarSDKInitSuccess = false;
        mIsDeviceConnected = false;
        mIsAdvertising = false;
        mIsDeviceProjectReady = false;
    }

    /**
     * deInitHiCarSDK must run first. It clears mIsHiCarSDKInitSuccess, without which initHiCarSDK
     * would return at its already-initialised check.
     */
    public void reInitHiCarSDK() {
        Log.i(TAG, "reInitHiCarSDK()");
        deInitHiCarSDK();
        initHiCarSDK();
    }

    /**
     * Stops advertising and disconnects, but leaves the SDK initialised.
     */
    public void systemModeDeInit() {
        Log.e(TAG, "systemModeDeInit");
        unRegisterSDK();
    }

    public void systemModeInit() {
        Log.e(TAG, "systemModeInit");
        // Clearing the 30-second block lets wireless reconnection run right away once the head
        // unit is active again.
        hiCarDisConnectedFlag = false;
        registerSDK();
    }

    /**
     * disconnectDevice only asks the adapter to drop the phone. mIsDeviceConnected stays set here
     * and is cleared later by realDisconnect.
     */
    public void unRegisterSDK() {
        Log.d(TAG, "unRegisterSDK");
        if (isAdvertising()) {
            stopAdv();
        }
        Log.e(TAG, "unRegisterSDK: isDeviceConnected()====>" + isDeviceConnected());
        if (mHiCarAdapter != null && mConnectedDeviceInfo != null && isDeviceConnected()) {
            disconnectDevice();
        }

        if (mListener != null)
            mListener.onHeadUnitDeactivate();
    }

    private void registerSDK() {
        Log.e(TAG, "registerSDK");
        // initHiCarSDK returns early when the SDK is already up. Either way the manual-disconnect
        // block is lifted, so reconnection is allowed again.
        initHiCarSDK();
        mUserDisconnectManualFlag = false;
    }
    
    public boolean isHiCarSDKInitSuccess() {
        return mIsHiCarSDKInitSuccess;
    }
    
    public boolean isAdvertising() {
        return mIsAdvertising;
    }
    public void setAdvertising(boolean mIsAdvertising) {
        this.mIsAdvertising = mIsAdvertising;
    }
    
    public boolean isDeviceConnected() {
        return mIsDeviceConnected;
    }

    /**
     * Always returns the value just passed in.
     */
    public boolean setDeviceProjectReady(boolean ready) {
        mIsDeviceProjectReady = ready;
        return mIsDeviceProjectReady;
    }

    public void setSurfaceViewReadyState(boolean isReady) {
        mIsSurfaceViewReady = isReady;
    }

    public boolean getSurfaceViewReadyState() {
        return mIsSurfaceViewReady;
    }

    /**
     * CarConfigManager calls this when the surface attaches or detaches; a detach does nothing
     * here. Example: attach with project ready leads to updateSurfaceCarConfig, which on success
     * sets mIsSurfaceViewReady true, so startProjection runs. If the update fails, projection
     * starts only if an earlier update had already set the flag.
     */
    @Override
    public void updateSurface(boolean isAttach) {
        Log.d(TAG, "updateSurface: isAttached====>" + isAttach + ",mIsDeviceProjectReady===>" + mIsDeviceProjectReady);
        if (isAttach && mIsDeviceProjectReady) {
            updateSurfaceCarConfig();
            if (mIsSurfaceViewReady) {
                startProjection();
            }
        }
    }

    public void onBlueDeviceStateChanged(boolean isOn) {
        Log.d(TAG, "onBlueDeviceStateChanged: " + isOn);
        // Only Bluetooth turning on while the SDK is uninitialised triggers init. The config is
        // refreshed first so initHiCarSDK checks the updated CarConfig.
        if (isOn&&!mIsHiCarSDKInitSuccess){
            CarConfigManager.getInstance().updateCarConfig(this);
            initHiCarSDK();
        }
    }


    /**
     * Refused while a device is connected. A non-zero retCode leaves mIsAdvertising unchanged;
     * only success sets it and notifies onSendAdvDone.
     */
    public void startAdv() {
        Log.i(TAG, "startAdv()");
        if (isDeviceConnected()) {
            Log.i(TAG, "Start adv failed, device has connected");
            return;
        }
        if (mHiCarAdapter != null){
            int retCode = mHiCarAdapter.startAdv();
            if (retCode != 0) {
                Log.e(TAG, "Start adv failed, retCode:" + retCode);
            } else {
                Log.i(TAG, "Start adv success");

                setAdvertising(true);
                if (mListener != null)
                    mListener.onSendAdvDone();
            }
        }else {
            Log.i(TAG, "avoid  hicarAdapter is null");
        }

    }

    /**
     * Also refused while connected. That case needs no stop, because the connect event already
     * clears mIsAdvertising.
     */
    public void stopAdv() {
        Log.i(TAG, "stopAdv()");
        if (isDeviceConnected()) {
            Log.i(TAG, "stop adv failed, device has connected");
            return;
        }
        if (mHiCarAdapter != null){
            int retCode = mHiCarAdapter.stopAdv();
            if (retCode != 0) {
                Log.e(TAG, "Stop adv failed, retCode:" + retCode);
            } else {
                Log.i(TAG, "stopAdv: stop adv success");
                setAdvertising(false);
            }
        }else {
            Log.i(TAG, "avoid  hicarAdapter is null");
        }

    }

    /**
     * Needs mIsDeviceConnected. The adapter's result is only logged, so callers can't tell whether
     * projection actually started.
     */
    public void startProjection() {
        Log.i(TAG, "startProjection()");
        if (!isDeviceConnected()) {
            Log.e(TAG, "Start projection failed, device did not connected");
            return;
        }
        if (mHiCarAdapter != null){
            int retCode = mHiCarAdapter.startProjection();
            if (retCode != 0) {
                Log.e(TAG, "start Projection failed, retCode:" + retCode);
            } else {
                Log.i(TAG, "start Projection success");
            }
        }else
            Log.i(TAG,"avoid  hicarAdapter is null");
    }

    /**
     * Returns true only when a device is connected, the adapter exists and pauseProjection returns
     * 0. Every other path returns false.
     */
    public boolean pauseProjection() {
        Log.i(TAG, "pauseProjection()");
        if (!isDeviceConnected()) {
            Log.i(TAG, "Device has not connected, no need to pause projection");
            return false;
        }
        if (mHiCarAdapter != null){
            int retCode = mHiCarAdapter.pauseProjection();
            if (retCode != 0) {
                Log.e(TAG, "Pause projection failed, retCode:" + retCode);
                return false;
            } else {
                Log.i(TAG, "Pause projection success");
                return true;
            }
        }else {
            Log.i(TAG, "avoid  hicarAdapter is null");
            return false;
        }

    }

    /**
     * Pushes the shared CarConfig, including its surface and initial settings, to the adapter.
     * Only a 0 return marks the surface view ready, which lets updateSurface start projection.
     */
    public void updateSurfaceCarConfig() {
        CarConfig carConfig = CarConfigManager.getInstance().getCarConfig();
        if (carConfig == null) {
            Log.e(TAG, "updateSurfaceCarConfig: mCarConfig is null");
            return;
        }
        Log.e(TAG, "updateSurfaceCarConfig: DayNightMode-===>"
                + carConfig.getInitialConfig().get("DAY_NIGHT_MODE"));
        Log.d(TAG, carConfig.toString());
        if (mHiCarAdapter == null){
            Log.e(TAG, "updateSurfaceCarConfig: mHiCarAdapter is null");
            return;
        }
        int retCode = mHiCarAdapter.updateCarConfig(carConfig);
        if (retCode != 0) {
            Log.e(TAG, "Update car config  failed, retCode:" + retCode);
        } else  {
            Log.i(TAG, "Update car config success");
            setSurfaceViewReadyState(true);
        }

    }

    /**
     * Does nothing unless a device is connected and its info is known. It requests the disconnect
     * by phone id but changes no local flags; realDisconnect does that.
     */
    private void disconnectDevice() {
        if (!mIsDeviceConnected) {
            Log.d(TAG, "disconnectDevice: device is disconnected,return");
            return;
        }
        if (mConnectedDeviceInfo != null) {
            Log.i(TAG,String.format("disconnect() deviceName:%s, deviceMacAddress:%s",
                            mConnectedDeviceInfo.getPhoneName(), mConnectedDeviceInfo.getPhoneBrMac()));
                int retCode = mHiCarAdapter.disconnectDevice(mConnectedDeviceInfo.getPhoneId());
                if (retCode != 0) {
                    Log.e(TAG, "Disconnect failed, retCode:" + retCode);
                } else {
                    Log.i(TAG, "Disconnect success");
                }
        }
    }

    /**
     * With a listener registered, launching is delegated and the phone name may be null. Without
     * one, the activity is started from the service context, which needs FLAG_ACTIVITY_NEW_TASK,
     * and the phoneName extra is added only when adapter and device info are both present.
     */
    public void startHiCarMainActivity() {
        String phoneName = null;
        if (null != mListener) {
            if (null != mConnectedDeviceInfo) {
                phoneName =  mConnectedDeviceInfo.getPhoneName();
            }
            mListener.startHiCarMainActivity(phoneName);
        } else {
            Intent intent = new Intent(this, HiCarMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mHiCarAdapter != null && mConnectedDeviceInfo != null) {
                phoneName = mConnectedDeviceInfo.getPhoneName();
                Log.d(TAG, "startHiCarMainActivity: phoneName==>" + phoneName);
                intent.putExtra("phoneName", phoneName);
            }
            startActivity(intent);
        }
        Log.d(TAG, "startHiCarMainActivity success");
    }

    /**
     * The JSON string is sent as UTF-8 bytes. When the adapter is null the data is dropped and
     * only logged.
     */
    private void sendDataToPhone(int dataType, String dataJson) {
        if (mHiCarAdapter != null) {
            Log.i(TAG, "sendDataToPhone() dataType:" + dataType + ", data:" + dataJson);
            mHiCarAdapter.sendCarData(dataType, dataJson.getBytes(StandardCharsets.UTF_8));
        } else {
            Log.e(TAG, "sendDataToPhone: mHiCarAdapter is null ");
        }
    }

    /**
     * The payload is parsed once before the switch, and each case reads its own key. Data types
     * not listed here are only logged by the first line.
     */
    private void receiveDataFromPhone(int dataType, String data) {
        Log.i(TAG, "receiveDataFromPhone() dataType:" + dataType + ", data:" + data);
        JSONObject object = JSONObject.parseObject(data);
        switch (dataType) {
            case HiCarData.DATA_TYPE_VEHICLE_CONTROL:
                Log.i(TAG, "receiveDataFromPhone() dataType:DATA_TYPE_VEHICLE_CONTROL");
                break;
            case HiCarData.DATA_TYPE_BRAND_ICON_DATA:
                Log.i(TAG, "receiveDataFromPhone() dataType:DATA_TYPE_BRAND_ICON_DATA");
                break;
            case HiCarData.DATA_TYPE_NAV_FOCUS:
                String navFocus = object.getString("navFocus");
                Log.i(TAG, "receiveDataFromPhone() dataType:DATA_TYPE_NAV_FOCUS, navFocus:" + navFocus);
                // Example: {"navFocus":"HICAR"} cancels the head unit's own navigation through the
                // expand handler. Any other value is logged and ignored.
                if (navFocus.equals("HICAR")) {
                    //EXT HANDLE API
                    HandlerManager.getInstance().getExpandHandler().cancelLocalNavi();
                }
                break;
            case HiCarData.DATA_TYPE_CALL_STATE_FOCUS:
                // The stored state feeds isCalling and is broadcast so other components can see
                // the phone's call state.
                mHiCarCallState = object.getIntValue("callState");
                Log.i(TAG, "receiveDataFromPhone: dataType:DATA_TYPE_CALL_STATE_FOCUS, callState:" + mHiCarCallState);
                broadCastProxy.sendPhoneStateByBroadCast(mHiCarCallState);
                break;
            case HiCarData.DATA_TYPE_VOICE_STATE:
                int voiceState = object.getIntValue("voiceState");
                Log.i(TAG, "receiveDataFromPhone: dataType:DATA_TYPE_VOICE_STATE, voiceState:" + voiceState);
                // Any voice state other than VOICE_STATE_WAKEUP counts as not awake.
                mIsHiCarVoiceWakeUp = (voiceState == HiCarData.VOICE_STATE_WAKEUP);
                broadCastProxy.sendVoiceRecognizeStateByBroadCast(mIsHiCarVoiceWakeUp);
                break;
            case HiCarData.DATA_TYPE_SUPPORT_VIRTUAL_MODEM:
                Log.i(TAG, "onDataReceive: dataType:DATA_TYPE_SUPPORT_VIRTUAL_MODEM");
                break;
            case 518:
                int isUserDisconnect = object.getIntValue("isUserDisconnect");
                Log.d(TAG, "WARNING GET 518 ERROR: isUserDisconnect====>" + isUserDisconnect);
                Log.i(TAG, "receiveDataFromPhone: dataType:518, isUserDisconnect:" + isUserDisconnect);
                // Only the value 0 triggers this path. It forces a disconnect and sets
                // mUserDisconnectManualFlag, which blocks wireless reconnection until registerSDK
                // clears it. Other values are ignored.
                if (isUserDisconnect == 0) {
                    Log.i(TAG,"User disconnect device manual, disconnect device and disable reconnect until head unit is used next time");
                    realDisconnect(true);
                    mUserDisconnectManualFlag = true;
                }
                break;
        }
    }

    /**
     * Builds a virtualModem capability message whose command string depends on isSupport, and
     * sends it under DATA_TYPE_SUPPORT_VIRTUAL_MODEM.
     */
    private void sendVirtualModemPhoneCapability(boolean isSupport){
        JSONObject object = new JSONObject();
        object.put("service", "virtualModem");
        object.put("subService","capability");
        if (isSupport) {
            object.put("command","100000");
        } else {
            object.put("command","100003");
        }
        sendDataToPhone(HiCarData.DATA_TYPE_SUPPORT_VIRTUAL_MODEM, object.toJSONString());
    }

    
    /**
     * 发送当前白天黑夜模式给手机端
     * 发送白天黑夜模式状态给手机端
     * @param isNight 是否黑夜模式
     */
    public void sendDayNightMode(boolean isNight) {
        // Example: isNight true sends {"dayNightMode":"night"}; false sends "day".
        String dayNightMode = isNight ? "night" : "day";
        JSONObject object = new JSONObject();
        object.put("dayNightMode", dayNightMode);
        Log.i(TAG, "sendDayNightMode() isNightMode:" + dayNightMode);
        sendDataToPhone(HiCarData.DATA_TYPE_DAY_NIGHT_MODE, object.toJSONString());
    }

    /**
     * 发送驾驶模式给手机端，仅当行驶中且中控屏显示时视为驾驶状态
     */
    public void sendDriveMode(boolean isDriving) {

        // The raw value is stored before masking. Example: isDriving true with isCsdDisplayShow
        // false gives false, so "1" is sent; only true and true sends "0".
        mIsDriving = isDriving;
        Log.d(TAG, "sendDriveMode: isCsdDisplayShow:" + isCsdDisplayShow + " ,isDriving:" + isDriving);
        isDriving = isDriving & isCsdDisplayShow;
        Log.d(TAG, "sendDriveMode: final value=>" + isDriving);
        String driveMode = isDriving ? "0" : "1";
        JSONObject object = new JSONObject();
        object.put("drivingMode", driveMode);
        sendDataToPhone(HiCarData.DATA_TYPE_DRIVING_MODE, object.toJSONString());
    }

    /*
     * 发送品牌信息给手机端
     * @param logoData 品牌logo的byte数组
     */
    public void sendBrandIconData(byte[] logoData) {
        // The logo bytes go to the phone as they are, with no JSON wrapper. Nothing is sent while
        // the adapter is null.
        Log.i(TAG, "sendBrandIconData()");
        if (mHiCarAdapter != null) {
            mHiCarAdapter.sendCarData(HiCarData.DATA_TYPE_BRAND_ICON_DATA, logoData);
        }
    }

    /**
     * 原生导航获得焦点式需要通知手机端停掉手机导航发生
     */
    public void stopHiCarNav() {
        Log.e(TAG, "real to  stop HiCarNav");

        // "NATIVE" is the counterpart of the "HICAR" value handled in receiveDataFromPhone.
        JSONObject object = new JSONObject();
        object.put("navFocus", "NATIVE");
        sendDataToPhone(HiCarData.DATA_TYPE_NAV_FOCUS, object.toJSONString());
    }

    /**
     * Any call state other than idle counts as calling.
     */
    public boolean isCalling(){
        return mHiCarCallState!=HiCarData.CALL_STATE_FOCUS_IDLE;
    }

    /**
     * keyAction must be 0 (down) or 1 (up). Example: 2 is rejected before the adapter is touched.
     * A failed send is only logged.
     */
    public void sendKeyEvent(int keyCode, int keyAction) {
        Log.i(TAG, String.format("sendKeyEvent() KeyCode:%s, keyAction:%s (ACTION_DOWN:0, ACTION_UP:1)",
                        keyCode, keyAction));
        if (keyAction != 0 && keyAction != 1) {
            Log.e(TAG, "sendKeyEvent failed, invalid input param, keyAction:" + keyAction);
            return;
        }
        if (mHiCarAdapter == null){
            Log.d(TAG, "avoid mHiCarAdapter is null ");
            return;
        }
        int retCode = mHiCarAdapter.sendKeyEvent(keyCode, keyAction);
        if (retCode != 0) {
            Log.e(TAG, "sendKeyEvent failed, retCode:" + retCode);
        }
    }

    /**
     * Searches the adapter's trusted list for an exact, case-sensitive BR MAC match. It needs a
     * non-null adapter and macAddress.
     */
    private boolean isDeviceCertified(String macAddress) {
        for (TrustPhoneInfo info : mHiCarAdapter.getTrustDeviceList()) {
            if (macAddress.equals(info.getPhoneBrMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once both Bluetooth MACs are known, control returns after realStartReconnect even if it
     * declines, so wired reconnect isn't tried. Example: A2DP connected but HFP empty falls
     * through to the wired path.
     */
    public void startReconnectIfNeed() {
        Log.i(TAG, "startReconnectIfNeed()");
        if (isDeviceConnected()) {
            Log.e(TAG, "startReconnectIfNeed: had connected. return");
            return;
        } else {
            //支持无线连接时优先按蓝牙连接的设备重连
            if (CarConfigManager.getInstance().WIRELESS_SUPPORTED && bluetoothDelegate != null) {
                    String a2dpMac = bluetoothDelegate.getA2dpConnectedDeviceMac();
                    String hfpMac = bluetoothDelegate.getHfpConnectedDeviceMac();
                    if (!TextUtils.isEmpty(a2dpMac) && !TextUtils.isEmpty(hfpMac)) {
                        realStartReconnect(a2dpMac, hfpMac);
                        return;
                    }
            }
        }
        if (CarConfigManager.getInstance().WIRED_SUPPORTED && mUsbManager != null) {
            Log.i(TAG, "startReconnectIfNeed: bluetooth is not connected, try to start wired reconnect");
            startWiredReconnect();
        } else {
            Log.i(TAG, "startReconnectIfNeed: no need to start reconnect");
        }
    }

    /**
     * Five gates are checked in order: USB manager, wired support, SDK ready, not connected, and a
     * device whose vendor id matches one of the two Const values. Only then does the toggle run.
     */
    public void startWiredReconnect() {
        if (mUsbManager == null) {
            Log.e(TAG, "startWiredReconnect: mUsbManager is null, can not reconnect");
            return;
        }
        if (!CarConfigManager.getInstance().WIRED_SUPPORTED) {
            Log.e(TAG, "startWiredReconnect: head unit not support wired connection");
            return;
        }
        if (mHiCarAdapter == null || !isHiCarSDKInitSuccess()) {
            Log.e(TAG,
                    "startWiredReconnect: mHiCarAdapter is null or sdk has not inited, can not reconnect");
            return;
        }
        if (isDeviceConnected()) {
            Log.e(TAG, "startWiredReconnect: Device connected, can not reconnect");
            return;
        }
        //华为或荣耀的USB厂商ID
        boolean hasHwOrHNConnected = false;
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == Const.USB_DEVICE_VENDOR_ID_HUAWEI || device.getVendorId() == Const.USB_DEVICE_VENDOR_ID_HONOR) {
                hasHwOrHNConnected = true;
                break;
            }
        }
        if (!hasHwOrHNConnected) {
            Log
                    .i(TAG, "startWiredReconnect: not huawei or honor usb device connected, "
                            + "can not reconnect");
            return;
        }
        //先关闭再打开USB支持以触发有线重连
        CarConfig carConfig = CarConfigManager.getInstance().getCarConfig();
        // The return codes of both updates are ignored. The shared CarConfig ends with USB support
        // set back to true.
        carConfig.updateSupportUsb(false);
        mHiCarAdapter.updateCarConfig(carConfig);
        carConfig.updateSupportUsb(true);
        mHiCarAdapter.updateCarConfig(carConfig);
    }

    /**
     * Sends down then up to make one complete press. Each call is validated on its own, so a null
     * adapter drops both.
     */
    public void sendKeyEventInternal(int keyCode) {
        Log.d(TAG, "sendKeyEventInternal: " + keyCode);
        sendKeyEvent(keyCode, 0);
        sendKeyEvent(keyCode, 1);
    }


    //断开连接后的一段时间内为true，期间禁止无线重连
    private boolean hiCarDisConnectedFlag;

    /**
     * Gates run in order: the 30-second block, wireless support, SDK ready, device certified, not
     * already connected, no manual disconnect. Example: 10 s after realDisconnect the first check
     * returns; once the block lifts at 30 s the remaining gates decide.
     */
    private void startWirelessReconnect(String macAddress) {
        Log.i(TAG, "when hiCarDisConnectedFlag is =======>"
                + (hiCarDisConnectedFlag ? "true, need return" : "false,go reconnect"));
        Log.i(TAG, "startWirelessReconnect macAddress:" + macAddress);
        if (hiCarDisConnectedFlag) {
            Log.i(TAG, "here can not continue start reconnect!");
            return;
        }

        if (CarConfigManager.getInstance().WIRELESS_SUPPORTED) {
            if (isHiCarSDKInitSuccess()) {
                if (isDeviceCertified(macAddress)) {
                    if (isDeviceConnected()) {
                        Log.i(TAG, "Device already connected, can not reconnect. Current device"
                                + " macAddress" + mConnectedDeviceInfo.getPhoneBrMac());
                        return;
                    }
                    if (mUserDisconnectManualFlag) {
                        Log.i(TAG, "User had disconnect manual before, disable reconnect until "
                                + "next head unit active");
                        return;
                    }
                } else {
                    Log.i(TAG, "Device did nor certified, no need to reconnect");
                    return;
                }
            } else {
                Log.i(TAG, "HiCarSDk did not init, can not reconnect");
                return;
            }
        } else {
            Log.i(TAG, "Did not support wireless connection, no need to reconnect");
            return;
        }

        int retCode = mHiCarAdapter.startReconnect(macAddress);
        if (retCode != 0) {
            Log.e(TAG, "Start reconnect failed. retCode:" + retCode);
        } else {
            Log.i(TAG, "Start reconnect success");
        }
    }

    /**
     * Passes the JSON to the adapter. It needs mHiCarAdapter to be set, and a failure is only
     * logged.
     */
    private void sendHotWord(String hotwordJson) {
        Log.i(TAG, "sendHotWord() hotWord:" + hotwordJson);
        int retCode = mHiCarAdapter.sendHotWord(hotwordJson);
        if (retCode != 0) {
            Log.e(TAG, "sendHotWord failed, retCode:" + retCode);
        }
    }

    /**
     * Checks run in order: type present, word present for voice, type known, word known for voice.
     * Example: ("buttonPress", null) passes every check.
     */
    public void startHiCarVoiceRecognize(String wakeType, String wakeWord) {
        Log.i(TAG, String.format("startHiCarVoiceRecognize() wakeType:%s, wakWord:%s", wakeType, wakeWord));

        if (wakeType == null || wakeType.isEmpty()) {
            Log.e(TAG,"startHiCarVoiceRecognize failed, invalid input param, wakeType is null or empty");
            return;
        }
        if (wakeType.equals(WAKEUP_TYPE_VOICE) && (wakeWord == null || wakeWord.isEmpty())) {
            Log.e(TAG,"startHiCarVoiceRecognize failed, invalid input param, wakWord is null or empty");
            return;
        }
        if (!wakeType.equals(WAKEUP_TYPE_BUTTON_PRESS) && !wakeType.equals(WAKEUP_TYPE_VOICE)) {
            Log.e(TAG, "startHiCarVoiceRecognize failed, invalid input param, wakeType:" + wakeType);
            return;
        }
        if (wakeType.equals(WAKEUP_TYPE_VOICE) && !wakeWord.equals(WAKEUP_WORD_HUAWEI) && !wakeWord.equals(WAKEUP_WORD_HONOR)) {
            Log.e(TAG,"startHiCarVoiceRecognize failed, invalid input param, wakWord:" + wakeWord);
            return;
        }
        // Values are inserted as they are. With a null wakeWord, String.format writes the literal
        // null, so a button press sends "wakeWord":"null".
        String strJson = String.format(
                "{    \"frontEndInfo\":    {"
                        + "\"wakeType\":\"%s\",    "
                        + "\"intent\":\"startVoiceRecognize\"   "
                        + ",\"voice\":{"
                        + "\"wakeWord\":\"%s\"}    }}",
                wakeType, wakeWord);
        sendHotWord(strJson);
    }

    /**
     * Sends a fixed stop request; no wake word is needed.
     */
    private void stopHiCarVoiceRecognize() {
        Log.i(TAG, "stopHiCarVoiceRecognize()");
        sendHotWord(
                "{    \"frontEndInfo\":    {\"wakeType\":\"buttonPress\",    \"intent\":\"stopVoiceRecognize\"    }}");
    }

    /**
     * A short press only stops an active assistant. In every other case it does nothing.
     */
    public void handleWakeUpShortPressKeyEvent() {
        Log.i(TAG, "handleWakeUpShortPressKeyEvent()");
        if (isDeviceConnected() && mIsHiCarVoiceWakeUp) {
            Log.i(TAG, "Device is connected and hicar voice assistant is wake up, stop recognize");
            stopHiCarVoiceRecognize();
        }
    }

    /**
     * When connected, a long press toggles recognition based on mIsHiCarVoiceWakeUp. When not
     * connected, it opens the main activity instead.
     */
    public void handleWakeUpLongPressKeyEvent() {
        Log.d(TAG, "onKeyEvent: when vr is active");
        if (isDeviceConnected()){
            if (mIsHiCarVoiceWakeUp){
                Log.d(TAG, "dispatchEvent: stop voice");
                stopHiCarVoiceRecognize();
            }else {
                Log.d(TAG, "dispatchEvent: start voice");
                startHiCarVoiceRecognize(WAKEUP_TYPE_BUTTON_PRESS,null);
            }
        }else {
            Log.d(TAG, "onKeyEvent: startHiCarMainActivity");
            startHiCarMainActivity();
        }
    }

    /**
     * SDK callbacks reach the outer service's fields and methods directly through this inner
     * class.
     */
    public class HiCarListener implements CarListener {
        private final String TAG = "HiCarApp: " + getClass().getSimpleName();

        /**
         * Returns null when the adapter is missing or no trusted device has this id.
         */
        private TrustPhoneInfo getTrustDeviceInfoByDeviceId(String deviceId) {
            if (mHiCarAdapter != null) {
                for (TrustPhoneInfo info : mHiCarAdapter.getTrustDeviceList()) {
                    if (info.getPhoneId().equals(deviceId)) {
                        return info;
                    }
                }
            }
            return null;
        }
        /**
         * The case logged as EVENT_DEVICE_CONNECT records the device, launches the activity, gives
         * the Bluetooth delegate the phone's MAC, clears advertising and marks the device
         * connected. The case logged as EVENT_DEVICE_DISCONNECT calls realDisconnect(false),
         * because the link is already gone and no disconnect request is needed. Mic events are
         * only logged.
         */
        @Override
        public void onDeviceChange(String deviceId, int state, int errCode) {
            Log.i(TAG, String.format("onDeviceChange: deviceId %s. state:%s, errorCode:%s", deviceId, state,
                            errCode));
            switch (state) {
                case 101:{
                    Log.i(TAG, "onDeviceChange: EVENT_DEVICE_CONNECT");
                    Log.i(TAG, "Device connected, connection type:" + mHiCarAdapter.getConnectionType());

                    // A miss leaves this null. The Bluetooth delegate is then not informed and the
                    // activity receives no phone name.
                    mConnectedDeviceInfo = getTrustDeviceInfoByDeviceId(deviceId);
                    startHiCarMainActivity();
                    if (mConnectedDeviceInfo != null && bluetoothDelegate != null) {
                        bluetoothDelegate.onConnectHiCarResolved(mConnectedDeviceInfo.getPhoneBrMac());
                    }
                    mIsAdvertising = false;
                    mIsDeviceConnected = true;
                    broadCastProxy.sendConnectStateByBroadCast(true);
                    break;
                }

                case Const.EVENT_DEVICE_MIC_REQUEST: {
                    Log.i(TAG,"onDeviceChange: EVENT_DEVICE_MIC_REQUEST");
                    break;
                }
                case Const.EVENT_DEVICE_MIC_RELEASE:{
                    Log.i(TAG,"onDeviceChange: EVENT_DEVICE_MIC_RELEASE");
                    break;
                }
                case 102:{
                    Log.i(TAG,"onDeviceChange: EVENT_DEVICE_DISCONNECT, errorCode: "+ errCode);
                    realDisconnect(false);
                    if (mListener != null)
                        mListener.onDisconnected();
                    break;
                }
            }
        }

        /**
         * In the service-start case, projection starts at once if a surface exists; otherwise
         * mIsDeviceProjectReady defers it to updateSurface. Display-playing sends day/night,
         * driving mode and the brand icon. Play-failed forces a disconnect, pause calls
         * pauseProjection, and resume reopens the activity. The virtual-modem and VoIP cases are
         * only logged.
         */
        @Override
        public void onDeviceServiceChange(String serviceId, int status) {
            Log.i(TAG, String.format("onDeviceServiceChange() state:%s", status));
            Log.d(TAG, "onDeviceServiceChange: serviceId===>" + serviceId);
            switch (status) {

                case 204:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_START");
                    Log.d(TAG, "onDeviceServiceChange:mListener====> " + mListener);
                    if (mListener != null)
                        mListener.onProjectPlaying();
                    if (CarConfigManager.getInstance().getCarConfig().getSurface() != null) {
                        Log.d(TAG, "onDeviceServiceChange: surface is not null");
                        updateSurfaceCarConfig();
                        startProjection();
                    } else {
                        mIsDeviceProjectReady = true;
                        Log.d(TAG, "onDeviceServiceChange: surface is null ");
                    }
                    break;
                }

                case 205:{
                    Log.i(TAG,"onDeviceServiceChange: EVENT_DEVICE_SERVICE_STOP");
                    mIsDeviceProjectReady = false;
                    break;
                }
                case 207:{
                    Log.i(TAG,"onDeviceServiceChange: EVENT_DEVICE_DISPLAY_SERVICE_PLAYING");
                    setDeviceProjectReady(true);
                    sendDayNightMode(HandlerManager.getInstance().getExpandHandler().getDayNightMode());
                    sendDriveMode(mIsDriving);
                    sendBrandIconData(HandlerManager.getInstance().getExpandHandler().getBrandIconByte());
                    break;
                }
                case 208:{
                    Log.i(TAG,"onDeviceServiceChange: EVENT_DEVICE_DISPLAY_SERVICE_PLAY_FAILED");
                    if (mListener != null)
                        mListener.onProjectFail();
                    realDisconnect(true);
                    break;
                }
                case 202:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_PAUSE");
                    pauseProjection();
                    if (mListener != null)
                        mListener.onProjectPause();
                    break;
                }
                case 203:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_RESUME");
                    startHiCarMainActivity();
                    break;
                }
                case Const.EVENT_DEVICE_SERVICE_VIRMODEM_CALLING:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_VIRMODEM_CALLING");
                    break;
                }
                case Const.EVENT_DEVICE_SERVICE_VIRMODEM_HANG_UP:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_VIRMODEM_HANG_UP");
                    break;
                }
                case Const.EVENT_DEVICE_SERVICE_VOIP_CALLING:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_VOIP_CALLING");
                    break;
                }
                case Const.EVENT_DEVICE_SERVICE_VOIP_HANG_UP:{
                    Log.i(TAG, "onDeviceServiceChange: EVENT_DEVICE_SERVICE_VOIP_HANG_UP");
                    break;
                }
            }
        }

        @Override
        public void onDataReceive(String deviceId, int dataType, byte[] data) {
            // deviceId is ignored. The bytes are decoded with the platform default charset, which
            // is UTF-8 on Android.
            Log.i(TAG, String.format("onDataReceive() dataType:%s, data:%s",dataType, new String(data)));
            receiveDataFromPhone(dataType, new String(data));
        }

        @Override
        public void onPinCode(String pin) {
            Log.i(TAG, "onPinCode() pinCode:" + pin);
            mPinCode = pin;
            if (mListener != null)
                mListener.onPinCodeRefresh(mPinCode);
        }

        @Override
        public long getSecureFileSize(String filePath) {
            long ret;
            Log.i(TAG, "getSecureFileSize() fileName:" + filePath);
            try (FileInputStream fsi = getApplicationContext().openFileInput(filePath)){
                ret = fsi.available();
            } catch (IOException e) {
                Log.d(TAG, "read file IOException");
                ret = -1;
            }
            return ret;
        }

        @Override
        public byte[] readSecureFile(String filePath) {
            byte[] data = null;
            boolean bRet = false;
            Log.i(TAG, "readSecureFile() fileName:" + filePath);
            FileInputStream fis = null;
            try {
                fis = getApplicationContext().openFileInput(filePath);
                int len;
                byte[] buf = new byte[1024];
                Log.d(TAG,"readSecureFile: openFileInput success");
                while ((len = fis.read(buf)) != -1) {
                    if ((data == null) || data.length == 0) {
                        data = new byte[0];
                        data = byteMerger(data, buf, len);
                    } else {
                        data = byteMerger(data, buf, len);
                    }
                }
                bRet = true;
                Log.d(TAG, "read secure file");
            } catch (IOException e) {
                Log.d(TAG, "read file IOException");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.d(TAG, "close file IOException");
                    }
                }
            }
            if (bRet) {
                return data;
            }
            return null;
        }

        @Override
        public boolean writeSecureFile(String filePath, byte[] data) {
            Log.i(TAG, "writeSecureFile() fileName:" + filePath + ", data length:" + (data == null ? 0 : data.length));
            boolean bRet = false;
            FileOutputStream fos = null;
            try {
                fos = getApplicationContext().openFileOutput(filePath, Context.MODE_PRIVATE);
                fos.write(data);
                fos.flush();
                bRet = true;
            } catch (FileNotFoundException e) {
                Log.d(TAG, "write file FileNotFoundException");
            } catch (IOException e) {
                Log.d(TAG, "write file IOException");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.d(TAG, "close file IOException");
                    }
                }
            }
            return bRet;
        }

        @Override
        public boolean removeSecureFile(String filePath) {
            Log.i(TAG, "removeSecureFile() fileName:" + filePath);
            return getApplicationContext().deleteFile(filePath);
        }

        /**
         * Allocates a new array and copies only the first len2 bytes of buf2. Example: buf1 of
         * 1024 and len2 of 452 gives 1476 bytes.
         */
        private byte[] byteMerger(byte[] buf1, byte[] buf2, int len2) {
            byte[] bt3 = new byte[buf1.length + len2];
            System.arraycopy(buf1, 0, bt3, 0, buf1.length);
            System.arraycopy(buf2, 0, bt3, buf1.length, len2);
            return bt3;
        }
    }

    private class HiCarSDKInitCallback extends CarAudioListener implements HiCarInitCallback {
        private final String TAG = "HiCarApp: " + getClass().getSimpleName();
        @Override
        public void onInitSuccess(HiCarAdapter hiCarAdapter) {
            Log.i(TAG, "onInitSuccess() hiCarAdapter:" + hiCarAdapter);
            if (hiCarAdapter == null) {
                Log.e(TAG, "hiCarAdapter is null");
                if (mListener != null)
                    mListener.onSDKInitFail();
                return;
            }
            mHiCarAdapter = hiCarAdapter;
            int retCode = mHiCarAdapter.registerCarListener(mHiCarListener);
            if (retCode != 0) {
                Log.e(TAG, "HiCar reg listener failed, retCode:" + retCode);
                if (mListener != null)
                    mListener.onSDKInitFail();
                return;
            }
            //可选, 注册音频接口, 推荐注册
            retCode = mHiCarAdapter.registerCarAudioListener(this);
            if (retCode != 0) {
                Log.e(TAG, "HiCar reg audio listener failed, retCode:" + retCode);
            }
            
            Log.i(TAG, "HiCarSDk init success");
            mIsHiCarSDKInitSuccess = true;
            if (mListener != null)
                mListener.onSDKInitSuccess();
            startReconnectIfNeed();
        }

        @Override
        public void onInitFail(int errorCode) {
            Log.i(TAG, "onInitFail() errCode:" + errorCode);
            if (mListener != null) {
                mListener.onSDKInitFail();
            }
        }

        /*
         * Called when the HiCar service binder dies: resets the SDK, force-stops the
         * HiCar system packages and kills this process.
         */
        @Override
        public void onBinderDied() {
            // Drops any pending 30-second flag reset, so hiCarDisConnectedFlag keeps its value
            // from here on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            Log.i(TAG, "onBinderDied()");

            if (isAdvertising()){
                stopAdv();
            }
            if (isDeviceConnected()){
                disconnectDevice();
            }
            reInitHiCarSDK();
            if (mListener != null)
                mListener.onSDKServiceDied();
            Log.i(TAG, "onBinderDied()");
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String pkgName1 = "com.huawei.dmsdpdevice";
            String pkgName2 = "com.huawei.nearby";
            String pkgName3 = "com.huawei.hisight";
            Method forceStopPackage = null;
            try {
                // The force-stop method is looked up by reflection. Any lookup or invoke error is
                // only printed, and the process is killed either way.
                forceStopPackage = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
                forceStopPackage.invoke(activityManager, pkgName1);
                forceStopPackage.invoke(activityManager, pkgName2);
                forceStopPackage.invoke(activityManager, pkgName3);
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

            android.os.Process.killProcess(android.os.Process.myPid());
        }

        /**
         * Description: Get customized audio attributes
         */
        @Override
        public CustomizedAudioAttributes getCustomizedAudioAttributes(
                int[] streamTypes, int[] contentTypes, int length, Map<String, String> extra) {
            return HandlerManager.getInstance().getExpandHandler().handleCustomAudioControl(
                                    streamTypes, contentTypes, length, extra);
        }
    }

    /**
     * 断开当前HiCar连接并重置连接状态，needReset为true时主动断开设备
     */
    public void realDisconnect(boolean needReset) {
        // The block is set first, and resetHiCarDisconnectedFlag schedules its removal 30 s later.
        hiCarDisConnectedFlag = true;
        resetHiCarDisconnectedFlag();
        Log.d(TAG, "will reconnect a2dp&hfp hiCarDisConnectedFlag===>" + hiCarDisConnectedFlag);
        // This must run before mConnectedDeviceInfo is nulled below, or the delegate would never
        // receive the phone's MAC.
        if (bluetoothDelegate != null && mConnectedDeviceInfo != null) {
            String macAddress = mConnectedDeviceInfo.getPhoneBrMac();
            // The certification check is used only for this log line.
            Log.d(TAG, "will reconnect a2dp&hfp isDeviceCertified: " + isDeviceCertified(macAddress));
            bluetoothDelegate.onDisConnectHiCarResolved(macAddress);
        }
        // The disconnect request must come before mIsDeviceConnected is cleared, because
        // disconnectDevice returns early when that flag is false.
        if (needReset) {
            disconnectDevice();
        }
        mIsDeviceConnected = false;
        mIsDeviceProjectReady = false;
        mConnectedDeviceInfo = null;
        mIsHiCarVoiceWakeUp = false;
        mHiCarCallState = HiCarData.CALL_STATE_FOCUS_IDLE;
        // Every path through here broadcasts the disconnected state, whether or not a device was
        // connected.
        broadCastProxy.sendConnectStateByBroadCast(false);
        Log.d(TAG, "onDeviceChange:  mIsDeviceConnected===>" + mIsDeviceConnected);
    }
    /**
     * Removes every pending callback before posting, so each disconnect restarts the window.
     * Example: disconnects at t=0 s and t=20 s clear the flag at t=50 s.
     */
    private void resetHiCarDisconnectedFlag() {
        Log.i(TAG, "resetHiCarDisconnectedFlag=" + hiCarDisConnectedFlag);
        handler.removeCallbacksAndMessages(null);
        //延迟30s
        handler.postDelayed(()-> {
            hiCarDisConnectedFlag = false;
            Log.i(TAG, "resetHiCarDisconnectedFlagSuccess=" + hiCarDisConnectedFlag);
        }, 30000);

    }
}
