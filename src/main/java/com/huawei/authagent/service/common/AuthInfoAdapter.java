/*
 * Keeps one session key byte array in a lazily created singleton: setSessionKey stores the given
 * array reference, and getSessionKey returns that same reference, logging only its length, or null
 * before any set.
 */
package com.huawei.authagent.service.common;

import com.huawei.authagent.service.utils.LogUtils;

public class AuthInfoAdapter {
    private static final String TAG = "AuthInfoAdapter ";

    private static AuthInfoAdapter sInstance;

    private byte[] mSessionKeys;

    public synchronized static AuthInfoAdapter getInstance() {
        if (sInstance == null) {
            LogUtils.i(TAG, "init AuthInfoAdapter.");
            sInstance = new AuthInfoAdapter();
        }
        return sInstance;
    }

    public byte[] getSessionKey() {
        if (mSessionKeys != null) {
            LogUtils.i(TAG, "Sessionkey size is : " + mSessionKeys.length);
        }
        return mSessionKeys;
    }

    public void setSessionKey(byte[] authSessionKey) {
        mSessionKeys = authSessionKey;
    }

}
