/*
 * Registers this app as a music source with the vehicle media center and keeps its playback state
 * in step with HiCar. init obtains MediaCenterAPI. Once its asynchronous init succeeds, it creates
 * the music client and playback info, links them, and registers to get a token.
 * updatePlayMusicState then pushes state and play requests using that token, and deInit
 * unregisters it.
 */
package com.jallatec.hmi.handler.media.ex11;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.handler.media.IMediaControl;
import com.jallatec.hmi.utils.AppUtil;

import oem.ecarx.sdk.mediacenter.MediaCenterAPI;

public class Ex11MediaControl implements IMediaControl {
    private static final String TAG = "HiCarApp: " + Ex11MediaControl.class.getSimpleName();
    private Object token;
    private MediaCenterAPI mediaCenterAPI;
    private Ex11KeyMusicClient musicClient;
    private Ex11HiCarMusicPlayBackInfo hiCarMusicPlayBackInfo;


    @Override
    public void init(Context context) {
        // The null guard lets setup run once per instance. Because mediaCenterAPI is set before
        // the callback, a false result is not retried by a later init.
        if (mediaCenterAPI == null) {
            mediaCenterAPI = MediaCenterAPI.get(context);
            mediaCenterAPI.init(context, result -> {
                Log.d(TAG, "initMediaCenter: " + result);
                if (result) {
                    musicClient = new Ex11KeyMusicClient(context);
                    hiCarMusicPlayBackInfo = new Ex11HiCarMusicPlayBackInfo(context);
                    musicClient.setMusicPlaybackInfo(hiCarMusicPlayBackInfo);
                    // token stays null until this succeeds, so every update before then is skipped
                    // by the null checks.
                    token = mediaCenterAPI.registerMusic(AppUtil.getPackageName(), musicClient);
                }
            });
        }
    }


    @Override
    public void updatePlayMusicState(int playState) {
        // Example: playState 1 or 2 publishes status 0. 3 asks for play, then publishes status 1,
        // source type 6 and the one-track list. 4 only asks for play, and any other value does
        // nothing.
        switch (playState) {
            case 1:
            case 2:
                if (mediaCenterAPI != null && token != null && hiCarMusicPlayBackInfo != null) {
                    Log.d(TAG, "updatePlayMusicState: current status==>playing");
                    hiCarMusicPlayBackInfo.setPlayBackStatus(0);
                    Log.d(TAG, "updatePlayMusicState: update status==>pause");
                    Log.d(TAG, "updatePlayMusicState: " + mediaCenterAPI.updateMusicPlaybackState(
                            token, hiCarMusicPlayBackInfo));
                }
                break;
            case 3:
                if (mediaCenterAPI != null && token != null && musicClient!=null) {
                    mediaCenterAPI.requestPlay(token);
                    if (hiCarMusicPlayBackInfo != null) {
                        Log.d(TAG, "updatePlayMusicState: current status==>pause");
                        hiCarMusicPlayBackInfo.setPlayBackStatus(1);
                        Log.d(TAG, "updatePlayMusicState: update status==>playing");
                        mediaCenterAPI.updateCurrentSourceType(token, 6);
                        mediaCenterAPI.updateMediaList(token, new Ex11HiCarMediaListInfo());
                        Log.d(TAG, "updatePlayMusicState: " + mediaCenterAPI.updateMusicPlaybackState(
                                token, hiCarMusicPlayBackInfo));
                    }
                }
                break;
            case 4:
                if (mediaCenterAPI != null && token != null) {
                    mediaCenterAPI.requestPlay(token);
                }
                break;
        }
    }

    @Override
    public void deInit() {
        // token and mediaCenterAPI are kept after unregistering, so a later init skips setup.
        if (token!=null&&mediaCenterAPI!=null){
            mediaCenterAPI.unregister(token);
        }
    }
}
