/*
 * Media-center client that turns play, pause, next and previous requests into Android media key
 * codes sent through HiCarService, and answers queries with fixed HiCar values. The playback info
 * it reports is injected by Ex11MediaControl, so status changes made there show up here without
 * further calls.
 */
package com.jallatec.hmi.handler.media.ex11;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.jallatec.hmi.service.HiCarService;

import java.util.ArrayList;
import java.util.List;

import oem.ecarx.sdk.mediacenter.MediaInfo;
import oem.ecarx.sdk.mediacenter.MusicClient;
import oem.ecarx.sdk.mediacenter.MusicPlaybackInfo;

class Ex11KeyMusicClient extends MusicClient {
    private final String TAG = "HiCarApp: " + getClass().getSimpleName();
    private final Context context;
    private MusicPlaybackInfo musicPlaybackInfo;

    public Ex11KeyMusicClient(Context context) {
        this.context = context;
    }

    /**
     * Play and pause both send the same KEYCODE_MEDIA_PLAY_PAUSE toggle. The context must be a
     * HiCarService, otherwise the cast throws ClassCastException.
     */
    @Override
    public boolean onPlay() {
        Log.d(TAG, "onPlay: ");
        ((HiCarService) context).sendKeyEventInternal(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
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

    @Override
    public int getCurrentSourceType() {
        return 6;
    }

    @Override
    public MusicPlaybackInfo getMusicPlaybackInfo() {
        // Falls back to the base class value until setMusicPlaybackInfo has been called.
        if (musicPlaybackInfo!=null){
            return musicPlaybackInfo;
        }
        return super.getMusicPlaybackInfo();
    }

    public void setMusicPlaybackInfo(MusicPlaybackInfo musicPlaybackInfo) {
        this.musicPlaybackInfo = musicPlaybackInfo;
    }

    /**
     * sourceType is ignored; each call returns a new list with one fixed track entry.
     */
    @Override
    public List<MediaInfo> getPlaylist(int sourceType) {
        List<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(new Ex11HiCarMediaInfo());
        return mediaInfos;
    }
}
