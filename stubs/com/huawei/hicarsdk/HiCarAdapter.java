/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): the head unit's projection
 * service and the phone are hosts that can't run here. Every call is logged under TAG as
 * "name(args)" and answers 0; trusted phones come from the app's own DeviceStorageAdapter.
 * The registered audio listener is kept in carAudioListener. */
package com.huawei.hicarsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.authagent.data.DeviceInfo;
import com.huawei.authagent.service.common.AuthCallbackAdapter;
import com.huawei.authagent.service.common.DeviceStorageAdapter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HiCarAdapter {
    public static final String TAG = "HiCarSdk";

    private static final int DATA_TYPE_BRAND_ICON = 502;
    private static final int CONNECTION_TYPE_WIRELESS = 1;
    private static final int CONNECTION_TYPE_USB = 2;

    /** The registered audio listener, through which a run plays the SDK's audio questions. */
    public static CarAudioListener carAudioListener;

    private final SecureRandom mRandom = new SecureRandom();
    private CarConfig mCarConfig;
    private CarListener mCarListener;

    private HiCarAdapter(CarConfig carConfig) {
        mCarConfig = carConfig;
    }

    /**
     * Answers onInitSuccess with a new adapter on the main looper, never from inside this call.
     */
    public static void init(Context context, CarConfig carConfig, HiCarInitCallback callback) {
        Log.i(TAG, "init(" + carConfig + ")");
        HiCarAdapter adapter = new HiCarAdapter(carConfig);
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitSuccess(adapter));
    }

    /**
     * Hands the listener to the auth agent as its secure-file storage, then loads the trusted
     * phones from that storage.
     */
    public int registerCarListener(CarListener listener) {
        Log.i(TAG, "registerCarListener(" + listener + ")");
        mCarListener = listener;
        AuthCallbackAdapter.getInstance().setAuthCallbackMethods(listener);
        DeviceStorageAdapter.getInstance().initTrustDeviceList();
        return 0;
    }

    public int unRegisterCarListener(CarListener listener) {
        Log.i(TAG, "unRegisterCarListener(" + listener + ")");
        mCarListener = null;
        return 0;
    }

    public int registerCarAudioListener(CarAudioListener listener) {
        Log.i(TAG, "registerCarAudioListener(" + listener + ")");
        carAudioListener = listener;
        return 0;
    }

    public int unRegisterCarAudioListener(CarAudioListener listener) {
        Log.i(TAG, "unRegisterCarAudioListener(" + listener + ")");
        if (carAudioListener == listener) {
            carAudioListener = null;
        }
        return 0;
    }

    public int deInit() {
        Log.i(TAG, "deInit()");
        return 0;
    }

    /**
     * Makes a fresh six-digit PIN and passes it to the registered listener before returning.
     */
    public int startAdv() {
        Log.i(TAG, "startAdv()");
        String pin = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        CarListener listener = mCarListener;
        if (listener != null) {
            listener.onPinCode(pin);
        }
        return 0;
    }

    public int stopAdv() {
        Log.i(TAG, "stopAdv()");
        return 0;
    }

    public int startProjection() {
        Log.i(TAG, "startProjection()");
        return 0;
    }

    public int pauseProjection() {
        Log.i(TAG, "pauseProjection()");
        return 0;
    }

    public int updateCarConfig(CarConfig carConfig) {
        Log.i(TAG, "updateCarConfig(" + carConfig + ")");
        mCarConfig = carConfig;
        return 0;
    }

    public int disconnectDevice(String phoneId) {
        Log.i(TAG, "disconnectDevice(" + phoneId + ")");
        return 0;
    }

    /**
     * Logs the payload as UTF-8 text, except the brand icon (502), which is a JPEG and is logged
     * as "<N bytes>".
     */
    public int sendCarData(int dataType, byte[] data) {
        String text;
        if (data == null) {
            text = "<null>";
        } else if (dataType == DATA_TYPE_BRAND_ICON) {
            text = "<" + data.length + " bytes>";
        } else {
            text = new String(data, StandardCharsets.UTF_8);
        }
        Log.i(TAG, "sendCarData(" + dataType + ", " + text + ")");
        return 0;
    }

    public int sendKeyEvent(int keyCode, int action) {
        Log.i(TAG, "sendKeyEvent(" + keyCode + ", " + action + ")");
        return 0;
    }

    public int startReconnect(String mac) {
        Log.i(TAG, "startReconnect(" + mac + ")");
        return 0;
    }

    public int sendHotWord(String hotWord) {
        Log.i(TAG, "sendHotWord(" + hotWord + ")");
        return 0;
    }

    /**
     * Wireless when the current config allows it, otherwise USB.
     */
    public int getConnectionType() {
        Log.i(TAG, "getConnectionType()");
        return mCarConfig.supportWireless ? CONNECTION_TYPE_WIRELESS : CONNECTION_TYPE_USB;
    }

    /**
     * Text for the pairing QR image, built from the current config.
     */
    public String generateQrCode() {
        Log.i(TAG, "generateQrCode()");
        return "hicar://connect?brMac=" + mCarConfig.brMac + "&modelId=" + mCarConfig.modelId
                + "&usb=" + mCarConfig.supportUsb + "&wireless=" + mCarConfig.supportWireless;
    }

    /**
     * A copy of the auth agent's trusted devices; empty before registerCarListener has loaded them.
     */
    public List<TrustPhoneInfo> getTrustDeviceList() {
        Log.i(TAG, "getTrustDeviceList()");
        List<TrustPhoneInfo> phones = new ArrayList<>();
        List<DeviceInfo> devices = DeviceStorageAdapter.getInstance().getTrustDeviceList();
        if (devices == null) {
            return phones;
        }
        for (DeviceInfo device : new ArrayList<>(devices)) {
            if (device != null) {
                phones.add(new TrustPhoneInfo(device.getDeviceId(), device.getDeviceName(), device.getDeviceMac()));
            }
        }
        return phones;
    }
}
