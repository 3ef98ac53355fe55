/*
 * Public navigation handler that picks one implementation by build flavor at construction and
 * forwards init, deInit and cancelNavi to it unchanged.
 */
package com.jallatec.hmi.handler.navi;

import android.content.Context;

import com.jallatec.hmi.BuildConfig;

public class NaviHandler implements INaviHandler {
    private final INaviHandler naviHandler;

    public NaviHandler() {
        this.naviHandler = getProxyHandler();
    }

    /**
     * The choice is made once per instance; any flavor value other than 2 gets AllTypeNaviHandler.
     */
    private INaviHandler getProxyHandler() {
        // flavor type 2 uses the OEM navigation SDK
        if (BuildConfig.flavorType.intValue() == 2) {
            return new Ex11NaviHandler();
        } else {
            return new AllTypeNaviHandler();
        }
    }

    @Override
    public void init(Context context) {
        naviHandler.init(context);
    }

    @Override
    public void deInit() {
        naviHandler.deInit();
    }

    @Override
    public void cancelNavi() {
        naviHandler.cancelNavi();
    }
}
