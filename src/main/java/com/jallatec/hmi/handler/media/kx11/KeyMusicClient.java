/*
 * Music client registered with the media center that turns its transport callbacks into media key
 * events sent through the host service. It also answers queries with a preset playback-info object
 * and a one-item playlist. Play and pause both send the same play/pause toggle key, so the
 * receiving player, not this class, decides which state results. Each callback sends its key first
 * and then returns the base-class result.
 */
package com.jallatec.hmi.handler.media.kx11;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.service.HiCarService;
import com.jallatec.sdk.mediacenter.MediaInfo;
import com.jallatec.sdk.mediacenter.MusicClient;
import com.jallatec.sdk.mediacenter.MusicPlaybackInfo;

import java.util.ArrayList;
import java.util.List;

class KeyMusicClient extends MusicClient {
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private final Context context;

    /**
     * Set by NormalMediaControl after construction; while it is null, getMusicPlaybackInfo falls
     * back to the base-class value.
     */
    private MusicPlaybackInfo musicPlaybackInfo;

    public KeyMusicClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPlay() {
        Log.d(TAG, "onPlay: ");
        // If the context is not a HiCarService, no key is sent, but super.onPlay() still runs.
        if (context instanceof HiCarService) {
            ((HiCarService) context).sendKeyEventInternal(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
        return super.onPlay();
    }

    @Override
    public boolean onPause() {
        Log.d(TAG, "onPause: ");
        ((HiCarService) context).sendKeyEventInternal(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        return super.onPause();
    }

    @Override
    public boolean onNext() {
        Log.d(TAG, "onNext: ");
        ((HiCarService) context).sendKeyEventInternal(KeyEvent.KEYCODE_MEDIA_NEXT);
        return super.onNext();
    }

    @Override
    public boolean onPrevious() {
        Log.d(TAG, "onPrevious: ");
        ((HiCarService) context).sendKeyEventInternal(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        return super.onPrevious();
    }

    // HiCar source type
    public int getCurrentSourceType() {
        return 6;
    }

    @Override
    public MusicPlaybackInfo getMusicPlaybackInfo() {
        return musicPlaybackInfo != null ? musicPlaybackInfo : super.getMusicPlaybackInfo();
    }

    public void setMusicPlaybackInfo(MusicPlaybackInfo musicPlaybackInfo) {
        this.musicPlaybackInfo = musicPlaybackInfo;
    }

    /**
     * sourceId is not read; every call returns a new list with one fresh HiCarMediaInfo, the same
     * entry HiCarMediaListInfo provides.
     */
    public List<MediaInfo> getPlaylist(int sourceId) {
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(new HiCarMediaInfo());
        return mediaInfos;
    }
}
