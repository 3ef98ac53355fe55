/*
 * Connects the app to the media center. init registers a KeyMusicClient together with a shared
 * playback-info object, and updatePlayMusicState maps incoming state codes to play requests and
 * playback-state reports. The token, client and info object are set only inside the readiness
 * callback. Until that callback runs with ready true, every branch of updatePlayMusicState does
 * nothing. deInit unregisters using the same token.
 */
package com.jallatec.hmi.handler.media.kx11;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.handler.media.IMediaControl;
import com.jallatec.hmi.utils.AppUtil;
import com.jallatec.sdk.mediacenter.MediaCenterAPI;
import com.jallatec.sdk.vehicle.carinfo.audio.CarAudioManager;

public class NormalMediaControl implements IMediaControl {
    private static final String TAG = "HiCarApp: " + NormalMediaControl.class.getSimpleName();
    private MediaCenterAPI mediaCenterAPI;
    private KeyMusicClient musicClient;
    private HiCarMusicPlayBackInfo hiCarMusicPlayBackInfo;
    private Object token;
    private CarAudioManager carAudioManager;
    Context context;

    @Override
    public void init(final Context context) {
        this.context = context;
        // After the first call, mediaCenterAPI is set, so a repeated init still updates the stored
        // context but never registers a second time.
        if (null == mediaCenterAPI) {
            mediaCenterAPI = MediaCenterAPI.get(context);
            mediaCenterAPI.init(context, ready -> {
                Log.d(TAG, "initMediaCenter: " + ready);
                if (ready) {
                    musicClient = new KeyMusicClient(context);
                    hiCarMusicPlayBackInfo = new HiCarMusicPlayBackInfo(context);
                    // The info object is attached before registerMusic, so from the moment of
                    // registration the client returns it rather than the base-class value.
                    musicClient.setMusicPlaybackInfo(hiCarMusicPlayBackInfo);
                    // This token identifies the registration in every later call; while it is
                    // null, all state updates and deInit skip their work.
                    token = mediaCenterAPI.registerMusic(AppUtil.getPackageName(), musicClient);
                }
            });
        }
    }

    @Override
    public void updatePlayMusicState(int state) {
        switch (state) {
            // report paused
            case 1:
            // States 1 and 2 share one path: the shared info object's status is set to 0 and then
            // sent, for example changing status 1 to 0 after playing.
            case 2: {
                if (mediaCenterAPI != null && token != null && hiCarMusicPlayBackInfo != null) {
                    Log.d(TAG, "updatePlayMusicState: current status==>" + hiCarMusicPlayBackInfo.getPlaybackStatus());
                    hiCarMusicPlayBackInfo.setPlayBackStatus(0);
                    Log.d(TAG, "updatePlayMusicState: update status==> pause");
                    Log.d(TAG, "updatePlayMusicState: " + mediaCenterAPI.updateMusicPlaybackState(token, hiCarMusicPlayBackInfo));
                }

            }
            break;
            // request focus and report playing
            case 3: {
                // Example for state 3 after a successful init: requestPlay, status 0 becomes 1,
                // source type 6 is set, a fresh one-entry list is sent, then the playback state is
                // reported. If the info object is missing, only requestPlay runs.
                if (mediaCenterAPI != null && token != null && musicClient != null) {
                    mediaCenterAPI.requestPlay(token);
                    if (hiCarMusicPlayBackInfo != null) {
                        Log.d(TAG, "updatePlayMusicState: current status==>" + hiCarMusicPlayBackInfo.getPlaybackStatus());
                        hiCarMusicPlayBackInfo.setPlayBackStatus(1);
                        Log.d(TAG, "updatePlayMusicState: update status==>playing");
                        mediaCenterAPI.updateCurrentSourceType(token, 6);
                        mediaCenterAPI.updateMediaList(token, new HiCarMediaListInfo());
                        Log.d(TAG, "updatePlayMusicState: " + mediaCenterAPI.updateMusicPlaybackState(token, hiCarMusicPlayBackInfo));
                    }
                }
            }
            break;
            // only request focus
            case 4: {
                // State 4 only requests play and leaves the stored status unchanged, for example
                // still 0 after an earlier pause report.
                if (mediaCenterAPI != null && token != null) {
                    mediaCenterAPI.requestPlay(token);
                }
            }
            break;
            // Any other code, such as 0 or 5, changes nothing.
            default:
                break;
        }
    }

    @Override
    public void deInit() {
        // Fields are not cleared here, so a later init finds mediaCenterAPI set and does not
        // register again.
        if (token != null && mediaCenterAPI != null)
            mediaCenterAPI.unregister(token);
    }
}
