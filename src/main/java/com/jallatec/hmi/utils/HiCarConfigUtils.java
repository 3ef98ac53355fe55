/*
 * Builds the connection settings for the HiCar SDK from a JSON asset, with built-in defaults
 * whenever the file cannot be read or parsed. A singleton reads the Bluetooth address once on
 * construction and prepares a default flag map and a default CarConfig before any file is read.
 * getBasicConfigFromJsonFile and getCarConfigFromJsonFile each re-read the asset through
 * readJsonConfig, store the result in mJsonConfig, and pass it to parseBasicConfig or
 * parseHiCarConfig. parseHiCarConfig also pulls live values from the device: display metrics, the
 * day/night state and, if the address is still unknown, the Bluetooth address.
 */
package com.jallatec.hmi.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.handler.daynight.DayNightHandler;
import com.huawei.dmsdpsdk.camera.CameraCustomDefine;
import com.huawei.dmsdpsdk.camera.CameraExtInfo;
import com.huawei.dmsdpsdk.camera.CameraLocation;
import com.huawei.hicarsdk.CarConfig;
import com.huawei.hicarsdk.HardwareInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HiCarConfigUtils {
    private static final String PROPERTIES_PATH = "hicar_config.json";
    private static final String KEY_CAR_BRAND = "CarBrand";
    private static final String KEY_INPUT_FEATURES = "InputFeatures";
    private static final String KEY_PRIMARY_INPUT = "PrimaryInput";
    private static final String KEY_CAR_MODEL = "CarModel";
    private static final String KEY_MODEL_ID = "ModelId";
    private static final String KEY_BT_CHIP = "BtChip";
    private static final String KEY_WIFI_CHIP = "WifiChip";
    private static final String KEY_HARDWARE_INFO = "HardwareInfo";
    private static final String KEY_INITIAL_CONFIG = "InitialConfig";
    public static final String KEY_WIRED_SUPPORTED = "WiredSupported";
    public static final String KEY_WIRELESS_SUPPORTED = "WirelessSupported";
    public static final String KEY_RECONNECT = "Reconnect";
    public static final String KEY_BLE_SUPPORTED = "BleSupported";
    private static final String KEY_DPI = "DPI";
    private static final String KEY_SUPPORT_5G_CHANNEL = "Support5GChannel";
    private static final String KEY_IGNORE_ANDROID_CAMERA = "IgnoreAndroidCamera";
    private static final String KEY_CAMERA_ID = "CameraId";
    private static final String KEY_CAMERA_DESC = "CameraDesc";
    private static final String KEY_CAMERA_LOCATION = "CameraLocation";
    private static final String KEY_ANDROID_CAMERA_CUSTOM_DEFINE = "AndroidCameraCustomDefine";
    private static final String KEY_DAY_NIGHT_MODE = "DayNightMode";
    private static final String KEY_FPS = "FPS";
    private static final String KEY_GOP = "GOP";
    private static final String KEY_CODEC_TYPE = "CodecType";
    private static final String KEY_DEFAULT_BITRATE = "DefaultBitrate";
    private static final String KEY_MAX_BITRATE = "MaxBitrate";
    private static final String KEY_MIN_BITRATE = "MinBitrate";
    private static final String KEY_DEFAULT_AUDIO_FORMAT = "DefaultAudioFormat";
    private static final String KEY_ADV_POWER = "AdvPower";
    private static final String KEY_VIDEO_WIDTH = "VideoWidth";
    private static final String KEY_VIDEO_HEIGHT = "VideoHeight";
    private static final String KEY_PHYSICS_WIDTH = "PhysicsWidth";
    private static final String KEY_PHYSICS_HEIGHT = "PhysicsHeight";
    private static final String KEY_SCREEN_WIDTH = "ScreenWidth";
    private static final String KEY_SCREEN_HEIGHT = "ScreenHeight";
    private static final String KEY_SCREEN_SIZE = "ScreenSize";
    /**
     * Placeholder address used when no real adapter address can be read; parseHiCarConfig compares
     * against it to decide whether to query the adapter again.
     */
    public static final String FAKE_BLUETOOTH_MAC = "66:66:66:66:66:66";

    private final String TAG = "HiCarApp: " + getClass().getSimpleName();
    /**
     * Created lazily by getInstance, whose synchronized modifier guards the first creation.
     */
    private static volatile HiCarConfigUtils sHiCarConfigUtils = null;
    private final CarConfig mDefaultHiCarConfig;
    /**
     * Returned as the same instance on every fallback; it holds the three connection flags, all
     * true.
     */
    private final Map<String, Boolean> mDefaultBasicConfig;
    /**
     * Set by getBluetoothMacAddress. It holds FAKE_BLUETOOTH_MAC when the adapter or its address
     * is unavailable, which parseHiCarConfig treats as a reason to try again.
     */
    private String mBluetoothMac;

    private static final Boolean DEFAULT_BLE_SUPPORTED = true;
    private static final boolean DEFAULT_WIRED_SUPPORTED = true;
    private static final boolean DEFAULT_WIRELESS_SUPPORTED = true;
    private static final boolean DEFAULT_RECONNECT_SUPPORTED = true;
    private static final String DEFAULT_BT_CHIP = "Unknown";
    private static final String DEFAULT_WIFI_CHIP = "Unknown";
    private static final String DEFAULT_CAR_BRAND = "Unknown";
    private static final String DEFAULT_CAR_MODEL = "Unknown";
    private static final String DEFAULT_MODEL_ID = "00040900";
    private static final String DEFAULT_INPUT_FEATURES = "7";
    private static final String DEFAULT_PRIMARY_INPUT = "1";
    private static final String DEFAULT_DAY_NIGHT_MODE = "day";
    private static final boolean DEFAULT_IGNORE_ANDROID_CAMERA = true;
    private static final int DEFAULT_DPI = 240;
    private static final float DEFAULT_SCREEN_SIZE = 10.25f;
    private static final int DEFAULT_SCREEN_WIDTH = 1920;
    private static final int DEFAULT_SCREEN_HEIGHT = 1080;

    /**
     * Last JSON read by either getter. It is null after a failed read and is overwritten on every
     * call.
     */
    private JSONObject mJsonConfig;

    private HiCarConfigUtils() {
        // Must run before createDefaultHiCarConfig, which copies mBluetoothMac into the default
        // config; in the other order the default would carry a null address.
        getBluetoothMacAddress();
        this.mDefaultBasicConfig = createDefaultBasicConfig();
        this.mDefaultHiCarConfig = createDefaultHiCarConfig();
    }

    /**
     * Because the method is synchronized, concurrent first calls create only one instance. The
     * first call also does the Bluetooth adapter lookup that the constructor performs.
     */
    public static synchronized HiCarConfigUtils getInstance() {
        if (sHiCarConfigUtils == null) {
            sHiCarConfigUtils = new HiCarConfigUtils();
        }
        return sHiCarConfigUtils;
    }

    /**
     * Returns the flags for wired, wireless and BLE support. It falls back to mDefaultBasicConfig
     * when the asset is missing, unreadable, not JSON or an empty object. Otherwise keys absent
     * from the file read as false, so a file holding only {"WirelessSupported":true} yields
     * wired=false and BLE=false, unlike the all-true default.
     */
    public Map<String, Boolean> getBasicConfigFromJsonFile(Context context) {
        Log.i(TAG, "getBasicConfigFromJsonFile()");
        JSONObject json = readJsonConfig(PROPERTIES_PATH, context);
        // Stored even when null, so mJsonConfig reflects the latest read attempt.
        mJsonConfig = json;
        if (json == null || json.isEmpty()) {
            Log.e(TAG, "config file error, use default basic config, defaultBasicConfig:" + mDefaultBasicConfig);
            return mDefaultBasicConfig;
        }
        Log.i(TAG, mJsonConfig.toJSONString());
        Map<String, Boolean> basicConfigMap = parseBasicConfig(mJsonConfig);
        if (basicConfigMap.isEmpty()) {
            Log.e(TAG, "basic config parse error, use default basic config, defaultBasicConfig:" + mDefaultBasicConfig);
            return mDefaultBasicConfig;
        } else {
            Log.i(TAG, "getBasicConfigFromJsonFile, basicConfigMap:" + basicConfigMap);
            return basicConfigMap;
        }
    }

    /**
     * Follows the same read-and-fallback path as the basic config but builds a full CarConfig. The
     * Context is needed both for the asset and for the display metrics and day/night state read
     * during parsing.
     */
    public CarConfig getCarConfigFromJsonFile(Context context) {
        Log.i(TAG, "getCarConfigFromJsonFile()");
        JSONObject json = readJsonConfig(PROPERTIES_PATH, context);
        mJsonConfig = json;
        if (json == null || json.isEmpty()) {
            Log.e(TAG, "config file error, use default hicar config, defaultHiCarConfig:" + mDefaultHiCarConfig);
            return mDefaultHiCarConfig;
        }

        Log.i(TAG, mJsonConfig.toJSONString());
        CarConfig carConfig = parseHiCarConfig(mJsonConfig, context);
        if (carConfig == null) {
            Log.e(TAG, "hicar config parse error, use default hicar config, defaultHiCarConfig:" + mDefaultHiCarConfig);
            return mDefaultHiCarConfig;
        } else {
            Log.i(TAG, "getCarConfigFromJsonFile, carConfig:" + carConfig);
            return carConfig;
        }
    }

    /**
     * Reads the whole asset as UTF-8 and joins lines without separators, which leaves JSON content
     * intact because line breaks are only whitespace there. It returns null on an I/O failure or a
     * fastjson parse error, and the callers turn null into defaults.
     */
    private JSONObject readJsonConfig(String fileName, Context context) {
        BufferedReader reader = null;
        String jsonString = "";
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName),
                    StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            jsonString = builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "Json file read error, IOException:" + e);
            e.printStackTrace();
            return null;
        }

        try {
            return JSONObject.parseObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "Json object parse error, JSONException:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the adapter address into mBluetoothMac and also returns it. A device without
     * Bluetooth, or an adapter that reports a null or empty address, yields FAKE_BLUETOOTH_MAC,
     * and as the log states, wireless connection does not work normally with that address.
     */
    private String getBluetoothMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(TAG,
                    "bluetoothAdapter is null, use fake bt mac address, wireless connection can not work normally");
            mBluetoothMac = FAKE_BLUETOOTH_MAC;
        } else {
            String address = adapter.getAddress();
            if (address == null || address.isEmpty()) {
                Log.e(TAG,
                        "Can not get address from fwk, use fake bt mac address, wireless connection can not work normally");
                mBluetoothMac = FAKE_BLUETOOTH_MAC;
            } else {
                mBluetoothMac = address;
            }
        }
        return mBluetoothMac;
    }

    /**
     * Fallback flags with wired, wireless and BLE all set to true. Reconnect is not in this map;
     * it appears only in CarConfig.
     */
    private Map<String, Boolean> createDefaultBasicConfig() {
        Map<String, Boolean> basicConfigMap = new HashMap<>();
        basicConfigMap.put(KEY_WIRED_SUPPORTED, DEFAULT_WIRED_SUPPORTED);
        basicConfigMap.put(KEY_WIRELESS_SUPPORTED, DEFAULT_WIRELESS_SUPPORTED);
        basicConfigMap.put(KEY_BLE_SUPPORTED, DEFAULT_BLE_SUPPORTED);
        return basicConfigMap;
    }

    /**
     * Fallback CarConfig built from the current mBluetoothMac, the default model id, hardware
     * strings of "Unknown", all connection modes enabled and Android cameras ignored. Fields not
     * set here keep whatever the builder supplies.
     */
    private CarConfig createDefaultHiCarConfig() {
        CarConfig.Builder builder = new CarConfig.Builder();
        builder.withBrMac(mBluetoothMac);
        builder.withModeId(DEFAULT_MODEL_ID);
        builder.withSupportUsb(DEFAULT_WIRED_SUPPORTED);
        builder.withSupportWireless(DEFAULT_WIRELESS_SUPPORTED);
        builder.withSupportReconnect(DEFAULT_RECONNECT_SUPPORTED);
        builder.withHardwareInfo(new HardwareInfo(DEFAULT_CAR_MODEL, DEFAULT_BT_CHIP, DEFAULT_WIFI_CHIP));
        builder.withIgnoreAndroidCamera(DEFAULT_IGNORE_ANDROID_CAMERA);
        return builder.build();
    }

    /**
     * fastjson getBooleanValue gives false for an absent or null key, so a missing entry disables
     * that mode instead of using its default. The map always has three entries.
     */
    private Map<String, Boolean> parseBasicConfig(JSONObject jsonObject) {
        boolean isWirelessSupported = jsonObject.getBooleanValue(KEY_WIRELESS_SUPPORTED);
        boolean isWiredSupported = jsonObject.getBooleanValue(KEY_WIRED_SUPPORTED);
        boolean isBleSupported = jsonObject.getBooleanValue(KEY_BLE_SUPPORTED);

        Map<String, Boolean> basicConfigMap = new HashMap<>();
        basicConfigMap.put(KEY_WIRELESS_SUPPORTED, isWirelessSupported);
        basicConfigMap.put(KEY_WIRED_SUPPORTED, isWiredSupported);
        basicConfigMap.put(KEY_BLE_SUPPORTED, isBleSupported);
        return basicConfigMap;
    }

    /**
     * Maps the JSON onto CarConfig.Builder. Strings absent from the file take the DEFAULT_
     * constants. Numeric entries that are absent or zero read as 0, and are then either replaced
     * by a default (screen pixels, screen size, DPI) or left unset on the builder.
     */
    private CarConfig parseHiCarConfig(JSONObject jsonObject, Context context) {
        CarConfig.Builder builder = new CarConfig.Builder();
        boolean isWirelessSupported = jsonObject.getBooleanValue(KEY_WIRELESS_SUPPORTED);
        boolean isWiredSupported = jsonObject.getBooleanValue(KEY_WIRED_SUPPORTED);
        boolean isReconnectSupported = jsonObject.getBooleanValue(KEY_RECONNECT);
        builder.withSupportWireless(isWirelessSupported);
        builder.withSupportUsb(isWiredSupported);
        builder.withSupportReconnect(isReconnectSupported);

        // Queries the adapter again when construction only got the placeholder, so an address that
        // becomes readable later is picked up.
        if (mBluetoothMac.isEmpty() || FAKE_BLUETOOTH_MAC.equals(mBluetoothMac)) {
            mBluetoothMac = getBluetoothMacAddress();
        }
        builder.withBrMac(mBluetoothMac);

        String modelId = jsonObject.getString(KEY_MODEL_ID);
        if (modelId == null) {
            modelId = DEFAULT_MODEL_ID;
        }
        builder.withModeId(modelId);

        // get car hardware information
        JSONObject hardwareInfo = jsonObject.getJSONObject(KEY_HARDWARE_INFO);
        // Each model and chip string falls back to "Unknown" on its own, so a HardwareInfo object
        // with only some of these keys is accepted.
        String carModel = hardwareInfo.getString(KEY_CAR_MODEL);
        if (carModel == null) {
            carModel = DEFAULT_CAR_MODEL;
        }
        String btChipModel = hardwareInfo.getString(KEY_BT_CHIP);
        if (btChipModel == null) {
            btChipModel = DEFAULT_BT_CHIP;
        }
        String wifiChipModel = hardwareInfo.getString(KEY_WIFI_CHIP);
        if (wifiChipModel == null) {
            wifiChipModel = DEFAULT_WIFI_CHIP;
        }
        builder.withHardwareInfo(new HardwareInfo(carModel, btChipModel, wifiChipModel));

        // get initial config map
        JSONObject initialConfigMap = jsonObject.getJSONObject(KEY_INITIAL_CONFIG);
        // InitialConfig values go into a string map keyed by upper-case names such as CAR_BRAND.
        // The day/night entry ignores the JSON and comes from DayNightHandler, where true means
        // "night".
        String carBrand = initialConfigMap.getString(KEY_CAR_BRAND);
        // A new handler is created and initialised with the context on every parse, only to read
        // the current mode once.
        DayNightHandler dayNightHandler = new DayNightHandler();
        dayNightHandler.init(context);
        String dayNightState = dayNightHandler.getDayNightMode() ? "night" : "day";
        String inputFeatures = initialConfigMap.getString(KEY_INPUT_FEATURES);
        String primaryInput = initialConfigMap.getString(KEY_PRIMARY_INPUT);
        if (carBrand == null) {
            carBrand = DEFAULT_CAR_BRAND;
        }
        if (inputFeatures == null) {
            inputFeatures = DEFAULT_INPUT_FEATURES;
        }
        if (primaryInput == null) {
            primaryInput = DEFAULT_PRIMARY_INPUT;
        }

        Map<String, String> initialConfig = new HashMap<>();
        initialConfig.put("CAR_BRAND", carBrand);
        initialConfig.put("DAY_NIGHT_MODE", dayNightState);
        initialConfig.put("INPUT_FEATURES", inputFeatures);
        initialConfig.put("PRIMARY_INPUT", primaryInput);
        builder.withInitialConfig(initialConfig);

        // Screen pixels come from the device, not the JSON; only ScreenSize is read from the file.
        // A zero value falls back to its default: 0x0 metrics give 1920x1080, and a missing
        // ScreenSize gives 10.25.
        DisplayMetrics displayMetrics = AppUtil.getDisplayMetrics(context);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        float screenSize = jsonObject.getFloatValue(KEY_SCREEN_SIZE);
        screenHeight = (screenHeight != 0) ? screenHeight : DEFAULT_SCREEN_HEIGHT;
        screenWidth = (screenWidth != 0) ? screenWidth : DEFAULT_SCREEN_WIDTH;
        screenSize = (screenSize != 0) ? screenSize : DEFAULT_SCREEN_SIZE;
        builder.withScreenWidth(screenWidth);
        builder.withScreenHeight(screenHeight);
        builder.withScreenSize(screenSize);

        // Zero means unset here, so the builder method is skipped and the builder keeps its own
        // value. The same holds for each optional integer below.
        int physicsWidth = jsonObject.getIntValue(KEY_PHYSICS_WIDTH);
        int physicsHeight = jsonObject.getIntValue(KEY_PHYSICS_HEIGHT);
        if (physicsWidth != 0) {
            builder.withPhysicsWidth(physicsWidth);
        }
        if (physicsHeight != 0) {
            builder.withPhysicsHeight(physicsHeight);
        }

        int videoWidth = jsonObject.getIntValue(KEY_VIDEO_WIDTH);
        int videoHeight = jsonObject.getIntValue(KEY_VIDEO_HEIGHT);
        if (videoWidth != 0) {
            builder.withVideoWidth(videoWidth);
        }
        if (videoHeight != 0) {
            builder.withVideoHeight(videoHeight);
        }

        // Flavor type 1 takes the DPI from the display and any other flavor takes it from the
        // JSON. Either way 0 becomes 240: for example, flavor 0 with no DPI key gives a
        // getIntValue result of 0 and then 240.
        int dpi;
        if (BuildConfig.flavorType == 1) {
            dpi = displayMetrics.densityDpi;
        } else {
            dpi = jsonObject.getIntValue(KEY_DPI);
        }
        dpi = (dpi != 0) ? dpi : DEFAULT_DPI;
        builder.withDpi(dpi);

        int fps = jsonObject.getIntValue(KEY_FPS);
        if (fps != 0) {
            builder.withFps(fps);
        }
        int gop = jsonObject.getIntValue(KEY_GOP);
        if (gop != 0) {
            builder.withGop(gop);
        }
        int codecType = jsonObject.getIntValue(KEY_CODEC_TYPE);
        if (codecType != 0) {
            builder.withCodecType(codecType);
        }
        int defaultBitrate = jsonObject.getIntValue(KEY_DEFAULT_BITRATE);
        if (defaultBitrate != 0) {
            builder.withDefaultBitrate(defaultBitrate);
        }
        int maxBitrate = jsonObject.getIntValue(KEY_MAX_BITRATE);
        if (maxBitrate != 0) {
            builder.withMaxBitrate(maxBitrate);
        }
        int minBitrate = jsonObject.getIntValue(KEY_MIN_BITRATE);
        if (minBitrate != 0) {
            builder.withMinBitrate(minBitrate);
        }
        int defaultAudioFormat = jsonObject.getIntValue(KEY_DEFAULT_AUDIO_FORMAT);
        if (defaultAudioFormat != 0) {
            builder.withDefaultAudioFormat(defaultAudioFormat);
        }
        int advPower = jsonObject.getIntValue(KEY_ADV_POWER);
        if (advPower != 0) {
            builder.withAdvPower(advPower);
        }

        // The JSON array is serialized and re-parsed as Integer values to get an int[], so
        // [36,149] becomes {36,149}. A missing or empty array leaves the channels unset.
        JSONArray array = jsonObject.getJSONArray(KEY_SUPPORT_5G_CHANNEL);
        if (array != null && !array.isEmpty()) {
            String jsonString = array.toJSONString();
            int[] support5gChannels = JSONObject.parseArray(jsonString, Integer.class)
                    .stream().mapToInt(Integer::intValue).toArray();
            if (support5gChannels != null) {
                builder.withSupport5gChannels(support5gChannels);
            }
        }

        // Android cameras stay ignored unless at least one custom camera entry passes the
        // validation below, which flips this flag to false.
        builder.withIgnoreAndroidCamera(DEFAULT_IGNORE_ANDROID_CAMERA);
        Map<Integer, CameraExtInfo> cameraInfoMap = new HashMap<>();
        JSONArray jsonArray = jsonObject.getJSONArray(KEY_ANDROID_CAMERA_CUSTOM_DEFINE);
        if (jsonArray != null && !jsonArray.isEmpty()) {
            // An entry whose location string does not map to a CameraLocation is logged and
            // skipped. Entries are keyed by CameraId, so a repeated id keeps the later entry, and
            // a missing id reads as 0.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                String cameraDesc = jObject.getString(KEY_CAMERA_DESC);
                int cameraId = jObject.getIntValue(KEY_CAMERA_ID);
                String cameraLocationValue = jObject.getString(KEY_CAMERA_LOCATION);
                if (CameraLocation.valueFrom(cameraLocationValue) == null) {
                    Log.e(TAG, "Invalid param, cameraLocationValue:" + cameraLocationValue);
                    continue;
                }

                CameraExtInfo cameraExtInfo = new CameraExtInfo();
                cameraExtInfo.setDesc(cameraDesc);
                cameraExtInfo.setLocation(CameraLocation.valueFrom(cameraLocationValue));
                cameraInfoMap.put(cameraId, cameraExtInfo);
            }

            if (!cameraInfoMap.isEmpty()) {
                CameraCustomDefine cameraCustomDefine = new CameraCustomDefine();
                cameraCustomDefine.setAndroidCamInfos(cameraInfoMap);
                builder.withCameraCustomDefine(cameraCustomDefine);
                builder.withIgnoreAndroidCamera(false);
            }
        }

        return builder.build();
    }
}
