/*
 * Holds one shared AuthCallbackMethods reference in a lazily created singleton, so other classes
 * can fetch the callbacks installed by setAuthCallbackMethods; getAuthCallbackMethods returns null
 * until that setter has run, and callers check for that null.
 */
package com.huawei.authagent.service.common;

import com.huawei.authagent.callback.AuthCallbackMethods;
import com.huawei.authagent.service.utils.LogUtils;

public class AuthCallbackAdapter {
    private static final String TAG = "AuthCallbackAdapter ";

    private static AuthCallbackAdapter sInstance;

    private AuthCallbackMethods mAuthCallbackMethods;

    public synchronized static AuthCallbackAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new AuthCallbackAdapter();
        }
        return sInstance;
    }

    public AuthCallbackMethods getAuthCallbackMethods() {
        return mAuthCallbackMethods;
    }

    /**
     * Replaces any earlier callback object; passing null clears it.
     */
    public void setAuthCallbackMethods(AuthCallbackMethods authCallbackMethods) {
        LogUtils.i(TAG, "setAuthCallbackMethods :" + authCallbackMethods);
        mAuthCallbackMethods = authCallbackMethods;
    }
}
