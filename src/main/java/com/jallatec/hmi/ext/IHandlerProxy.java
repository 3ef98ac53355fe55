package com.jallatec.hmi.ext;

import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.Map;

/**
 * HandlerManager.getExpandHandler returns the ExpandHandlerProxy implementation of these calls.
 */
public interface IHandlerProxy {

    void cancelLocalNavi();

    byte[] getBrandIconByte();

    boolean getDayNightMode();

    /**
     * HiCar外接音频焦点控制，并修改audioAttributes的原实现，如不需要，可以直接返回null
     *
     * @param usage            usage
     * @param audioContextType context
     * @param focusChange      accept type of change in is focus
     * @param extra            Extended information
     * @return Modified audio attributes
     */
    CustomizedAudioAttributes handleCustomAudioControl(int[] usage,
                                                              int[] audioContextType,
                                                              int focusChange,
                                                              Map<String, String> extra);


    /**
     * state uses the codes of IAudioControl.onHiCarMediaStateChange: 0 normal, 1 stop, 2 mute, 3
     * release mute.
     */
    void updatePlayState(int state);

    /**
     * Set Bluetooth reject-connect status
     *
     * @param enable
     */
    void setBtRejectConnectStatus(boolean enable);

}
