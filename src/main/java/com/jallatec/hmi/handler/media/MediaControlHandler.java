/*
 * Picks a media-control implementation once, by build flavor, and forwards every IMediaControl
 * call to it unchanged.
 */
package com.jallatec.hmi.handler.media;

import android.content.Context;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.handler.media.ex11.Ex11MediaControl;
import com.jallatec.hmi.handler.media.kx11.NormalMediaControl;

public class MediaControlHandler implements IMediaControl {
    /**
     * Final and set in the constructor, so the choice cannot change for the object's lifetime.
     */
    private final IMediaControl mediaControl;

    public MediaControlHandler() {
        // flavorType 2 selects Ex11MediaControl; any other value, such as 1 or 3, falls back to
        // NormalMediaControl.
        if (2 == BuildConfig.flavorType) {
            mediaControl = new Ex11MediaControl();
        } else {
            mediaControl = new NormalMediaControl();
        }
    }


    /**
     * Reports this wrapper's name, not the delegate's.
     */
    @Override
    public String getHandlerName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void init(Context context) {
        mediaControl.init(context);
    }

    @Override
    public void updatePlayMusicState(int playState) {
        mediaControl.updatePlayMusicState(playState);
    }
    
    @Override
    public void onVolumeChange(String zone, int volume) {
        mediaControl.onVolumeChange(zone, volume);
    }
    
    @Override
    public void deInit() {
        mediaControl.deInit();
    }
}
