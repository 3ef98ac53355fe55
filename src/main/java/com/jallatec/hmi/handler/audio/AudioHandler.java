/*
 * Registers with HandlerManager as the audio handler and forwards init, focus control, media state
 * and release to one IAudioControl chosen in the constructor. The choice depends only on the build
 * flavor, so it is fixed for the life of the object.
 */
package com.jallatec.hmi.handler.audio;

import android.content.Context;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.handler.audio.ex11.EX11AudioControl;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.Map;

/**
 * description: Audio handler get corresponding implementation class for registration according to different models
 */

public class AudioHandler implements IAudioControl {

    private IAudioControl iAudioControl;

    public AudioHandler() {
        // flavorType 2 selects EX11AudioControl; every other value uses NormalAudioControl.
        if (BuildConfig.flavorType == 2) {
            iAudioControl = new EX11AudioControl();
        } else {
            iAudioControl = new NormalAudioControl();
        }
    }

    @Override
    public String getHandlerName() {
        // Must keep returning the simple class name, since HandlerManager looks this handler up
        // with AudioHandler.class.getSimpleName().
        return this.getClass().getSimpleName();
    }

    @Override
    public void init(Context context) {
        if (iAudioControl != null) {
            iAudioControl.init(context);
        }
    }

    @Override
    public CustomizedAudioAttributes handleCustomAudioControl(
            int[] usage,
            int[] audioContextType,
            int focusChange,
            Map<String, String> extra) {
        if (iAudioControl != null) {
            return iAudioControl.handleCustomAudioControl(usage, audioContextType, focusChange, extra);
        }
        return null;
    }

    @Override
    public void onHiCarMediaStateChange(int state) {
        if (iAudioControl != null) {
            iAudioControl.onHiCarMediaStateChange(state);
        }
    }


    @Override
    public void deInit() {
        if (iAudioControl != null) {
            iAudioControl.deInit();
        }
    }
}
