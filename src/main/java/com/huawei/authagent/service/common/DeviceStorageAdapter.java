/*
 * Keeps the trusted device list in memory and stores it as an encrypted JSON array in two secure
 * files reached through the shared callbacks: "deviceInfo" holds the ciphertext and "deviceExtra"
 * holds the IV. initTrustDeviceList must run first, because mDeviceInfoList is null until then.
 * Loading drops devices saved more than 180 days ago. recordDevice and deleteDevice change the
 * list, sort it newest first and write it back. Devices leaving the list lose their HiChain trust,
 * and HiChain trust peers that are not in the list are deleted. LOCK guards the list across all of
 * these methods.
 */
package com.huawei.authagent.service.common;

import android.text.TextUtils;

import com.huawei.authagent.callback.AuthCallbackMethods;
import com.huawei.authagent.data.CarInfo;
import com.huawei.authagent.data.DeviceInfo;
import com.huawei.authagent.service.auth.HiChainAuthControl;
import com.huawei.authagent.service.common.crypto.KeystoreDecryptor;
import com.huawei.authagent.service.common.crypto.KeystoreEncryptor;
import com.huawei.authagent.service.utils.CommonUtil;
import com.huawei.authagent.service.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStorageAdapter {
    private static final String TAG = "DeviceStorageAdapter ";

    // Devices whose save time is older than this (180 days) are dropped.
    private static final long AGING_TIME = 180 * 24 * 60 * 60 * 1000L;

    /**
     * Serves both as the list's initial capacity and as the cap in updateDeviceList, where the
     * entry at index 10 after sorting is removed.
     */
    private static final int INIT_SIZE = 10;

    /**
     * Guards changes to mDeviceInfoList and iteration over it; each method takes it in short
     * blocks and makes HiChain and file calls outside it where it can.
     */
    private static final Object LOCK = new Object();

    private static DeviceStorageAdapter sInstance;

    private ArrayList<DeviceInfo> mDeviceInfoList;

    /**
     * Kept in memory only; it is never written to the secure files.
     */
    private DeviceInfo mLinkDeviceInfo;

    private static final int BIGGER = 1;

    /**
     * Returned by the comparator whenever either side is null.
     */
    private static final int SMALLER = -1;

    public synchronized static DeviceStorageAdapter getInstance() {
        if (sInstance == null) {
            LogUtils.i(TAG, "init DeviceStorageAdapter.");
            sInstance = new DeviceStorageAdapter();
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy, and the lock covers only the return, so callers that
     * iterate it are outside LOCK; before initTrustDeviceList it returns null.
     */
    public List<DeviceInfo> getTrustDeviceList() {
        synchronized (LOCK) {
            return mDeviceInfoList;
        }
    }

    /**
     * Changes only the in-memory connected flags; nothing is written to the files.
     */
    public void resetDeviceInfoStatus() {
        synchronized (LOCK) {
            if (CommonUtil.isListEmpty(mDeviceInfoList)) {
                LogUtils.i(TAG, "device list is empty.");
                return;
            }
            for (DeviceInfo device : mDeviceInfoList) {
                device.setConnected(false);
            }
        }
    }

    /**
     * Steps run in order: reset the list, read ciphertext and IV, decrypt, parse with aging, save
     * if anything aged out, then prune HiChain peers. Each early return leaves an empty list and
     * skips the pruning.
     */
    public void initTrustDeviceList() {
        synchronized (LOCK) {
            // Replaced before any read, so a repeated call discards the current list and any
            // failure below leaves it empty rather than null.
            mDeviceInfoList = new ArrayList<>(INIT_SIZE);
        }

        AuthCallbackMethods authCallbackMethods =
                AuthCallbackAdapter.getInstance().getAuthCallbackMethods();
        if (authCallbackMethods == null) {
            LogUtils.w(TAG, "initTrustDeviceList,authCallbackMethods is null.");
            return;
        }
        byte[] deviceRecords = authCallbackMethods.readSecureFile("deviceInfo");
        if (deviceRecords == null || deviceRecords.length == 0) {
            LogUtils.w(TAG, "deviceRecords is null or length is zero.");
            return;
        }
        byte[] deviceIvs = authCallbackMethods.readSecureFile("deviceExtra");
        if (deviceIvs == null || deviceIvs.length == 0) {
            LogUtils.w(TAG, "deviceIvs is null or length is zero.");
            return;
        }
        // The IV file read just above must pair with this ciphertext; saveDeviceListToFile writes
        // both from one encryption.
        String dataStr = KeystoreDecryptor.getInstance().decryptData(deviceRecords, deviceIvs);
        // An empty decrypt result is treated as unreadable data, so both files are removed and the
        // next start begins with no stored devices.
        if (TextUtils.isEmpty(dataStr)) {
            LogUtils.i(TAG, "removeSecureFile");
            authCallbackMethods.removeSecureFile("deviceInfo");
            authCallbackMethods.removeSecureFile("deviceExtra");
            return;
        }
        LogUtils.i(TAG, "iv length = " + deviceIvs.length + ", data length = " + dataStr.length());
        // Rewrites the files only when an entry aged out, so they no longer hold the dropped
        // devices.
        if (agingTimeDevice(authCallbackMethods, dataStr)) {
            saveDeviceListToFile(authCallbackMethods);
        }
        // Runs only after a successful load, so the HiChain peers are compared against the freshly
        // read list.
        removeHiChainExtraDeviceId();
    }

    // Returns true if any aged device was removed before parsing stopped.
    private boolean agingTimeDevice(AuthCallbackMethods authCallbackMethods, String dataStr) {
        // Entries that convertDeviceInfoByJson cannot read are skipped without being counted as
        // deleted. A JSONException, such as data that is not an array, stops the loop but keeps
        // the devices added so far.
        boolean hasDeletedDevice = false;
        try {
            JSONArray dataArray = new JSONArray(dataStr);
            final int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                DeviceInfo deviceInfo = convertDeviceInfoByJson(dataArray.getJSONObject(i));
                if (null == deviceInfo) {
                    continue;
                }
                LogUtils.i(TAG, "device time = " + deviceInfo.getSaveTime()
                        + ", system time = " + System.currentTimeMillis());
                // A device is kept only while saveTime + 180 days is strictly later than now. A
                // device saved 179 days ago gives now + 1 day, so it is kept; one saved exactly
                // 180 days ago gives a value equal to now, so it is dropped.
                if (deviceInfo.getSaveTime() + AGING_TIME > System.currentTimeMillis()) {
                    synchronized (LOCK) {
                        mDeviceInfoList.add(deviceInfo);
                    }
                    continue;
                }
                // An aged device is left out of the list and loses its HiChain trust, so it has to
                // pair again.
                HiChainAuthControl.getInstance().deleteTrustPeer(deviceInfo.getDeviceId());
                hasDeletedDevice = true;
            }
        } catch (JSONException jsonExp) {
            LogUtils.e(TAG, "getTrustDeviceList get json data exception and delete");
            // Only the ciphertext file is removed here; the IV file stays until the next save
            // overwrites it.
            authCallbackMethods.removeSecureFile("deviceInfo");
        }
        LogUtils.i(TAG, "list length = " + mDeviceInfoList.size());
        return hasDeletedDevice;
    }

    /**
     * Compares the HiChain trust peers stored under the car's device id with the ids in the list
     * and deletes each peer whose id is not listed. If the list is empty, every such peer is
     * deleted; if the list is null, nothing is.
     */
    public void removeHiChainExtraDeviceId() {
        LogUtils.i(TAG, "remove hichain extra device id");
        CarInfo carInfo = CarInfoAdapter.getInstance().getCarInfo();
        if (carInfo == null) {
            return;
        }
        List<DeviceInfo> deviceInfoList = getTrustDeviceList();
        if (deviceInfoList == null) {
            return;
        }
        LogUtils.i(TAG, "hicar phone list length = " + deviceInfoList.size());
        List<String> recordDeviceList = new ArrayList<>(INIT_SIZE);
        // The ids are copied under the lock so that the HiChain calls below run without holding
        // it.
        synchronized (LOCK) {
            for (DeviceInfo deviceInfo : deviceInfoList) {
                if (deviceInfo == null) {
                    continue;
                }
                recordDeviceList.add(deviceInfo.getDeviceId());
            }
        }
        // A null peer list from HiChain means nothing is deleted.
        List<String> trustPeerLists = HiChainAuthControl.getInstance().getTrustPeerLists(carInfo.getDeviceId());
        if (trustPeerLists == null) {
            return;
        }
        LogUtils.i(TAG, "hichain phone list length = " + trustPeerLists.size());
        for (String deviceId : trustPeerLists) {
            if (!recordDeviceList.contains(deviceId)) {
                HiChainAuthControl.getInstance().deleteTrustPeer(deviceId);
            }
        }
    }

    public DeviceInfo getLinkDeviceInfo() {
        return mLinkDeviceInfo;
    }

    public void setLinkDeviceInfo(DeviceInfo linkDeviceInfo) {
        LogUtils.i(TAG, "set device info.");
        mLinkDeviceInfo = linkDeviceInfo;
    }

    /**
     * All five keys are required: a missing key or a value of the wrong type returns null, and
     * agingTimeDevice then skips the entry. The connected flag is not stored, so a loaded device
     * keeps DeviceInfo's default for it.
     */
    private DeviceInfo convertDeviceInfoByJson(JSONObject deviceInfoJson) {
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            deviceInfo.setDeviceId(deviceInfoJson.getString("deviceId"));
            deviceInfo.setDeviceName(deviceInfoJson.getString("deviceName"));
            deviceInfo.setDeviceMac(deviceInfoJson.getString("deviceMac"));
            deviceInfo.setSaveTime(deviceInfoJson.getLong("saveTime"));
            deviceInfo.setSummary(deviceInfoJson.getString("summary"));
            return deviceInfo;
        } catch (JSONException jsExce) {
            LogUtils.e(TAG, "convertDeviceInfoByJson get json data exception.");
            return null;
        }
    }

    /**
     * Finds the first entry whose id equals waitDeviceId, removes it from the list and from
     * HiChain trust, then rewrites the files. It returns false for missing callbacks, an empty id
     * or an unknown id; otherwise it returns the save result. Requires initTrustDeviceList to have
     * run.
     */
    public boolean deleteDevice(String waitDeviceId) {
        AuthCallbackMethods authCallbackMethods =
                AuthCallbackAdapter.getInstance().getAuthCallbackMethods();
        if (authCallbackMethods == null) {
            LogUtils.w(TAG, "deleteDevice,authCallbackMethods is null.");
            return false;
        }

        if (TextUtils.isEmpty(waitDeviceId)) {
            LogUtils.w(TAG, "wait device id is null");
            return false;
        }
        DeviceInfo removeDeviceTmp = null;
        synchronized (LOCK) {
            for (DeviceInfo deviceInfo : mDeviceInfoList) {
                if (waitDeviceId.equals(deviceInfo.getDeviceId())) {
                    removeDeviceTmp = deviceInfo;
                    break;
                }
            }
        }
        if (removeDeviceTmp == null) {
            LogUtils.w(TAG, "deleteDevice is not exist.");
            return false;
        }
        synchronized (LOCK) {
            mDeviceInfoList.remove(removeDeviceTmp);
        }
        HiChainAuthControl.getInstance().deleteTrustPeer(removeDeviceTmp.getDeviceId());
        // The entry is already gone from memory and HiChain here, even when the save returns
        // false.
        return saveDeviceListToFile(authCallbackMethods);
    }

    /**
     * Null entries are skipped; the JSON array text becomes bytes through
     * CommonUtil.stringToBytes, and saveDeviceListToFile turns it back into a string before
     * encrypting.
     */
    private byte[] convertBytesFromDeviceList() {
        JSONArray dataArray = new JSONArray();
        synchronized (LOCK) {
            for (DeviceInfo deviceInfo : mDeviceInfoList) {
                if (deviceInfo != null) {
                    JSONObject deviceInfoJson = convertJsonFromDeviceInfo(deviceInfo);
                    dataArray.put(deviceInfoJson);
                }
            }
        }
        String saveDataStr = dataArray.toString();
        return CommonUtil.stringToBytes(saveDataStr);
    }

    /**
     * Matches devices by MAC, ignoring case, not by id. Every match gets the incoming connected
     * flag, save time and name, but keeps its own id and summary. With no match, the device is
     * appended. Example: with 10 stored devices, a new MAC makes 11 entries; after the
     * newest-first sort, index 10 holds the oldest, which is removed and loses its HiChain trust.
     */
    private void updateDeviceList(DeviceInfo deviceInfo) {
        LogUtils.i(TAG, "Device update time: " + deviceInfo.getSaveTime());
        boolean isExist = false;
        synchronized (LOCK) {
            if (CommonUtil.isListEmpty(mDeviceInfoList)) {
                mDeviceInfoList.add(deviceInfo);
            } else {
                for (DeviceInfo info : mDeviceInfoList) {
                    // The incoming device must have a non-null MAC, because equalsIgnoreCase is
                    // called on it.
                    if (deviceInfo.getDeviceMac().equalsIgnoreCase(info.getDeviceMac())) {
                        info.setConnected(deviceInfo.isConnected());
                        info.setSaveTime(deviceInfo.getSaveTime());
                        info.setDeviceName(deviceInfo.getDeviceName());
                        isExist = true;
                    }
                    LogUtils.i(TAG, "Device info time: " + info.getSaveTime()
                            + " connect : " + info.isConnected());
                }
                if (!isExist) {
                    mDeviceInfoList.add(deviceInfo);
                }
            }
        }
        // Sorting newest first before trimming makes index 10 the oldest entry.
        sortDeviceList();
        synchronized (LOCK) {
            if (mDeviceInfoList.size() > INIT_SIZE) {
                // Removes just one entry per call, at index 10.
                DeviceInfo removeDeviceInfo = mDeviceInfoList.remove(INIT_SIZE);
                if (removeDeviceInfo == null) {
                    return;
                }
                HiChainAuthControl.getInstance().deleteTrustPeer(removeDeviceInfo.getDeviceId());
            }
        }
    }

    /**
     * Updates or adds the device, then saves the whole list. It returns false only for missing
     * callbacks, a null device or a failed save; after a failed save the in-memory change stays.
     */
    public boolean recordDevice(DeviceInfo deviceInfo) {
        AuthCallbackMethods authCallbackMethods =
                AuthCallbackAdapter.getInstance().getAuthCallbackMethods();
        if (authCallbackMethods == null) {
            LogUtils.w(TAG, "recordDevice,authCallbackMethods is null.");
            return false;
        }

        if (deviceInfo == null) {
            LogUtils.w(TAG, "device info is null.");
            return false;
        }

        updateDeviceList(deviceInfo);

        return saveDeviceListToFile(authCallbackMethods);
    }

    /**
     * Scans the JSON records for a matching deviceId; any JSON error returns false, even if a
     * later record would have matched.
     */
    private boolean hasDeviceIdExisted(JSONArray deviceRecordArr, DeviceInfo deviceInfo) {
        try {
            for (int i = 0, length = deviceRecordArr.length(); i < length; i++) {
                JSONObject deviceRecord = deviceRecordArr.getJSONObject(i);
                if (deviceRecord.getString("deviceId").equals(deviceInfo.getDeviceId())) {
                    return true;
                }
            }
        } catch (JSONException jsonExp) {
            LogUtils.e(TAG, " get json data exception");
            return false;
        }
        return false;
    }

    private void sortDeviceList() {
        synchronized (LOCK) {
            if (CommonUtil.isListEmpty(mDeviceInfoList)) {
                LogUtils.w(TAG, "mDeviceInfoList is empty");
                return;
            }
            // Newest first, because the comparison runs right against left: a left time of 200 and
            // a right time of 100 give 100.compareTo(200) = -1, so left sorts first.
            Collections.sort(mDeviceInfoList, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo deviceInfoLeft, DeviceInfo deviceInfoRight) {
                    if (deviceInfoLeft == null || deviceInfoRight == null) {
                        return SMALLER;
                    }
                    Long deviceInfoLeftTime = deviceInfoLeft.getSaveTime();
                    Long deviceInfoRightTime = deviceInfoRight.getSaveTime();
                    return deviceInfoRightTime.compareTo(deviceInfoLeftTime);
                }
            });
        }
    }

    /**
     * Writes the same five keys that convertDeviceInfoByJson reads, so saved entries load back;
     * the connected flag is not stored.
     */
    private JSONObject convertJsonFromDeviceInfo(DeviceInfo deviceInfo) {
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("deviceId", deviceInfo.getDeviceId());
            deviceInfoJson.put("deviceName", deviceInfo.getDeviceName());
            deviceInfoJson.put("deviceMac", deviceInfo.getDeviceMac());
            deviceInfoJson.put("saveTime", deviceInfo.getSaveTime());
            deviceInfoJson.put("summary", deviceInfo.getSummary());
            return deviceInfoJson;
        } catch (JSONException jsExce) {
            LogUtils.e(TAG, "convertJsonFromDeviceInfo get json data exception.");
            return null;
        }
    }

    /**
     * Sorts, serializes and encrypts the list, then writes the IV to "deviceExtra" and the
     * ciphertext to "deviceInfo". Both writes are attempted, and it returns true only when both
     * succeed.
     */
    private boolean saveDeviceListToFile(AuthCallbackMethods authCallbackMethods) {
        if (authCallbackMethods == null) {
            LogUtils.w(TAG, "saveDeviceListToFile,authCallbackMethods is null.");
            return false;
        }
        sortDeviceList();
        byte[] data = convertBytesFromDeviceList();
        if (data == null) {
            LogUtils.w(TAG, "data is null. ");
            return false;
        }

        // getIv is read after encrypt so that the stored IV belongs to this ciphertext; changing
        // that order would save a mismatched pair that initTrustDeviceList could not decrypt.
        byte[] encryptData = KeystoreEncryptor.getInstance()
                .encrypt(CommonUtil.bytesToString(data));
        if (encryptData != null) {
            boolean isSaveIvSuc = authCallbackMethods.writeSecureFile("deviceExtra",
                    KeystoreEncryptor.getInstance().getIv());
            boolean isSaveDataSuc = authCallbackMethods.writeSecureFile("deviceInfo",
                    encryptData);

            LogUtils.i(TAG, "save iv res = " + isSaveIvSuc
                    + ",write data res = " + isSaveDataSuc);
            return isSaveDataSuc && isSaveIvSuc;
        } else {
            // When encryption yields null, the stored files are kept and the save fails.
            LogUtils.w(TAG, "encrypt data is null.");
            return false;
        }
    }
}
