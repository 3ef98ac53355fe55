/* Stand-in for the car's native navigation (com.jallatec.sdk.navi), a service that can't run here:
   keeps the event listener (tests send events through it) and counts cancelNavi calls, which succeed at once. */
package com.jallatec.sdk.navi;

import android.content.Context;

import com.jallatec.sdk.navi.model.base.NaviBaseModel;

public class NaviAPI {
    private static NaviAPI instance;

    public NaviEventListener naviEventListener;
    public int cancelCount;

    public static synchronized NaviAPI get(Context context) {
        if (instance == null) {
            instance = new NaviAPI();
        }
        return instance;
    }

    public void setNaviEventListener(NaviEventListener listener) {
        naviEventListener = listener;
    }

    public void init(Context context, InitCallback callback) {
        callback.onInit(true);
    }

    public void cancelNavi(INaviAPICallback callback) {
        cancelCount++;
        callback.onSuccess(new NaviBaseModel(0));
    }

    public interface NaviEventListener {
        void onNaviEvent(NaviBaseModel model);
    }

    public interface InitCallback {
        void onInit(boolean ready);
    }
}
