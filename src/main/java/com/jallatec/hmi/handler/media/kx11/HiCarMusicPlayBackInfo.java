/*
 * Holds the playback state sent to the media center. The playback status can be changed by the
 * caller, while the title, package name, artwork and UUID are constants. Collect state and
 * download support always report false.
 */
package com.jallatec.hmi.handler.media.kx11;

import android.content.Context;
import android.net.Uri;

import com.jallatec.sdk.mediacenter.MusicPlaybackInfo;

class HiCarMusicPlayBackInfo extends MusicPlaybackInfo {
    Context context;

    /**
     * Stays 0 until setPlayBackStatus is called; NormalMediaControl writes 0 when reporting pause
     * and 1 when reporting playing.
     */
    private int mPlayBackStatus;

    public HiCarMusicPlayBackInfo(Context context) {
        this.context = context;
    }

    public int getPlaybackStatus() {
        return mPlayBackStatus;
    }

    /**
     * Returns this, so the updated object can be chained or passed straight to a media center
     * update.
     */
    public MusicPlaybackInfo setPlayBackStatus(int playState) {
        mPlayBackStatus = playState;
        return this;
    }

    @Override
    public boolean isSupportCollect() {
        return super.isSupportCollect();
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public boolean isSupportDownload() {
        return false;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public boolean isSupportVrCtrlPlayStatus() {
        return super.isSupportVrCtrlPlayStatus();
    }

    public String getTitle() {
        return "HUAWEI HiCar";
    }

    public String getPackageName() {
        return "com.jallatec.hmi";
    }

    public Uri getArtwork() {
        return Uri.EMPTY;
    }

    public String getUuid() {
        return "HUAWEI HiCar Music Client";
    }
}
