/*
 * Reads a JSON file from the app's assets when initParam is called and keeps sdkVersion and
 * versionTime from its "version" object in a ParamData. getVersionInfo returns the string that
 * ParamData builds from them, or "A_0" when initParam has not stored data or either field is
 * empty. initParam must therefore run before getVersionInfo can report a real version.
 */
package com.huawei.authagent.service.common;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.authagent.service.common.param.ParamData;
import com.huawei.authagent.service.utils.CommonUtil;
import com.huawei.authagent.service.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamHandler {
    private static final String TAG = "ParamHandler ";

    private static final String PARAM_FILE = "hicar_param.json";

    /**
     * Size of each chunk read from the asset stream.
     */
    private static final int BUFFER_SIZE = 64;

    private static final int RECEIVE_MAX_SIZE = 5120;

    private static ParamHandler sInstance;

    private ParamData mParamData;

    public static synchronized ParamHandler getInstance() {
        if (sInstance == null) {
            LogUtils.i(TAG, "init ParamHandler instance.");
            sInstance = new ParamHandler();
        }
        return sInstance;
    }

    /**
     * An empty read or a JSON parse error is only logged and leaves mParamData as it was; a
     * successful parse always replaces it.
     */
    public void initParam(Context context) {
        String paramStr = getJsonStrByFile(context);
        if (TextUtils.isEmpty(paramStr)) {
            LogUtils.w(TAG, "param is empty.");
            return;
        }
        try {
            JSONObject paramJson = new JSONObject(paramStr);
            parseParam(paramJson);
        } catch (JSONException jsExce) {
            LogUtils.e(TAG, "comes JSONException.");
        }
    }

    /**
     * Example: if the file has no "version" object, both fields stay unset and this returns "A_0".
     */
    public String getVersionInfo() {
        if (mParamData == null) {
            LogUtils.i(TAG, "param is null.");
            return "A_0";
        }
        if (TextUtils.isEmpty(mParamData.getSdkVersion())
                || TextUtils.isEmpty(mParamData.getVersionTime())) {
            LogUtils.i(TAG, "version info is not complete.");
            return "A_0";
        }
        return mParamData.getVersionInfo();
    }

    private String getJsonStrByFile(Context context) {
        InputStream inStream = null;
        byte[] data = null;
        try {
            // The file is opened from the APK assets, so changing it means rebuilding the app.
            inStream = context.getAssets().open(PARAM_FILE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass appends len bytes
            // from the buffer to data.
            while ((len = inStream.read(buffer)) >= 0) {
                if (data == null || len <= RECEIVE_MAX_SIZE) {
                    data = (data == null) ? new byte[0] : data;
                    data = CommonUtil.byteMerger(data, buffer, len);
                } else {
                    LogUtils.i(TAG, "param data size is too large : " + len);
                    return "";
                }
            }
            return CommonUtil.bytesToString(data);
        } catch (IOException e) {
            LogUtils.e(TAG, "init param io exception.");
            // Returns the bytes gathered before the error, which is null when the open itself
            // failed.
            return CommonUtil.bytesToString(data);
        } finally {
            // Runs on every exit, including the early "" return and the exception path, so the
            // asset stream is always closed.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "close input stream io exception.");
                }
            }
        }
    }

    private void parseParam(JSONObject paramJson) {
        // A new ParamData replaces the old one before "version" is checked, so a file without a
        // usable "version" object clears any earlier values.
        mParamData = new ParamData();
        Object jsonObj = paramJson.opt("version");
        if (jsonObj != null && jsonObj instanceof JSONObject) {
            JSONObject versionJSon = (JSONObject) jsonObj;
            // optString yields "" for a missing key, so a missing field makes getVersionInfo fall
            // back to "A_0".
            String sdkVersion = versionJSon.optString("sdkVersion");
            mParamData.setSdkVersion(sdkVersion);

            String versionTime = versionJSon.optString("versionTime");
            mParamData.setVersionTime(versionTime);
        }
    }
}
