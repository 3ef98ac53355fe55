package com.jallatec.hmi.handler.audio;

import com.jallatec.hmi.ext.IHandler;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.Map;

/**
 * Extends IHandler so each audio control shares the handler init and deInit lifecycle;
 * AudioHandler implements it too and delegates to one of them.
 */
public interface IAudioControl extends IHandler {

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
     * HiCar音频播放状态， 0: 正常，1:停止，2：静音，3：释放静音
     * 通知播放器进行相应的模块控制
     *
     * @param state state
     */
    void onHiCarMediaStateChange(int state);


}
