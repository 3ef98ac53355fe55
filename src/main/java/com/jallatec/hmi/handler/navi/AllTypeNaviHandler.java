/*
 * Watches the native navigation status and, on the first of a run of status events with guide
 * status 0, stops the projected navigation through the host service and arms a one-shot cancel.
 * The SDK event listener updates needChangeFlag and needCancel. cancelNavi reads both and asks the
 * navigation SDK to cancel only when both are set. needCancel is cleared only when the cancel
 * succeeds.
 */
package com.jallatec.hmi.handler.navi;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.service.HiCarService;
import com.jallatec.sdk.navi.INaviAPICallback;
import com.jallatec.sdk.navi.NaviAPI;
import com.jallatec.sdk.navi.model.base.NaviBaseModel;
import com.jallatec.sdk.navi.model.base.NaviErrorModel;
import com.jallatec.sdk.navi.model.service.RspNaviStatus;

class AllTypeNaviHandler implements INaviHandler {
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
    private NaviAPI mNaviAPI;
    private Context context;
    /**
     * Counts consecutive status events with guide status 0; any other guide status resets it to 0.
     */
    private int needChangeFlag = 0;
    private boolean needCancel = false;

    @Override
    public void init(final Context context) {
        this.context = context;
        mNaviAPI = NaviAPI.get(context);
        mNaviAPI.setNaviEventListener(model -> {
            // Only protocol ID 1001 is examined. Example: guide statuses 0, 0, 2, 0 give counts 1,
            // 2, 0, 1, so stopHiCarNav runs on the first and fourth events only.
            if (1001 == model.getProtocolID()) {
                if (getNativeNaviStatus(model) && needChangeFlag == 1) {
                    Log.e(TAG, "will stopHiCarNaviByStatus: ");
                    if (context instanceof HiCarService)
                        ((HiCarService) context).stopHiCarNav();
                    // Armed even when the context is not a HiCarService, so a later cancelNavi can
                    // still proceed.
                    needCancel = true;
                }
            }
        });
        // The event listener is set before init; the readiness callback only logs.
        mNaviAPI.init(context, isReady -> {
            if (isReady) {
                Log.i(TAG, "isReady=" + isReady);
            }
        });
    }

    @Override
    public void deInit() {

    }

    @Override
    public void cancelNavi() {
        if (null != mNaviAPI) {
            Log.e(TAG, "cancelNavi: needChangeFlag=>" + needChangeFlag + ", needCancel=>" + needCancel);
            // Example: a count of 2 with needCancel true proceeds, while a count of 0 or
            // needCancel false returns at once. After a failed cancel, needCancel stays true, so a
            // later call tries again.
            if (needChangeFlag <= 0 || !needCancel)
                return;
            mNaviAPI.cancelNavi(new INaviAPICallback() {
                @Override
                public void onSuccess(NaviBaseModel model) {
                    Log.i(TAG, "cancelNaviSuccess=>" + model);
                    needCancel = false;
                }

                @Override
                public void onFail(NaviErrorModel model) {
                    Log.i(TAG, "cancelNaviFail" + model);
                }
            });
        }
    }

    /**
     * Returns true only for an RspNaviStatus with guide status 0. Other model types leave the
     * counter untouched and return false.
     */
    private boolean getNativeNaviStatus(NaviBaseModel model) {
        if (model instanceof RspNaviStatus) {
            RspNaviStatus status = (RspNaviStatus) model;
            if (status.getNaviStatus().getGuideStatus() == 0) {
                needChangeFlag++;
                return true;
            } else {
                needChangeFlag = 0;
            }
        }
        return false;
    }
}
