/*
 * Implements IHandlerProxy by forwarding each call to one handler that it fetches by class from
 * the HandlerManager singleton. Arguments and results pass through unchanged. Each call looks the
 * handler up again, so HandlerManager.init must have registered that handler first; before then,
 * or after deInit, the lookup yields null.
 */
package com.jallatec.hmi.ext;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.handler.audio.AudioHandler;
import com.jallatec.hmi.handler.brand.BrandHandler;
import com.jallatec.hmi.handler.daynight.DayNightHandler;
import com.jallatec.hmi.handler.media.MediaControlHandler;
import com.jallatec.hmi.handler.navi.NaviHandler;
import com.jallatec.hmi.handler.systemmode.SystemModeHandler;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.Map;

public class ExpandHandlerProxy implements IHandlerProxy {

    @Override
    public void cancelLocalNavi() {
        HandlerManager.getInstance().getSpecialHandler(NaviHandler.class).cancelNavi();
    }

    @Override
    public boolean getDayNightMode() {
        return HandlerManager.getInstance().getSpecialHandler(DayNightHandler.class).getDayNightMode();
    }

    @Override
    public byte[] getBrandIconByte() {
        return HandlerManager.getInstance().getSpecialHandler(BrandHandler.class).getIconByte();
    }


    @Override
    public CustomizedAudioAttributes handleCustomAudioControl(int[] usages, int[] contextType, int focusChange, Map<String, String> extras) {
        return HandlerManager.getInstance().getSpecialHandler(AudioHandler.class).handleCustomAudioControl(usages, contextType, focusChange, extras);
    }


    @Override
    public void updatePlayState(int state) {
        // Reached from NormalAudioControl.onHiCarMediaStateChange, so audio focus events end up as
        // play state updates on MediaControlHandler.
        HandlerManager.getInstance().getSpecialHandler(MediaControlHandler.class).updatePlayMusicState(state);
    }

    @Override
    public void setBtRejectConnectStatus(boolean enable) {
        // The Bluetooth setting is forwarded only when flavorType is 3; in any other flavor the
        // call does nothing.
        if (BuildConfig.flavorType == 3) {
            HandlerManager.getInstance().getSpecialHandler(SystemModeHandler.class).setBtRejectConnectStatus(enable);
        }
    }

}
