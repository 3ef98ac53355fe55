/*
 * Playback state published to the media center. Only the status can change. Every other field is
 * fixed: no artwork, not collected or downloaded, download unsupported, a constant package name,
 * and source type 6. Collect support is left to the base class.
 */
package com.jallatec.hmi.handler.media.ex11;

import android.content.Context;
import android.net.Uri;

import oem.ecarx.sdk.mediacenter.MusicPlaybackInfo;

class Ex11HiCarMusicPlayBackInfo extends MusicPlaybackInfo {
    private int mPlayBackStatus;

    Context context;

    public Ex11HiCarMusicPlayBackInfo(Context context) {
        this.context = context;
    }

    @Override
    public int getPlaybackStatus() {
        return mPlayBackStatus;
    }

    /**
     * Returns this so the object can be passed on directly; Ex11MediaControl sets 0 or 1 here
     * before pushing the state.
     */
    public MusicPlaybackInfo setPlayBackStatus(int playbackStatus) {
        mPlayBackStatus = playbackStatus;
        return this;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public boolean isSupportCollect() {
        return super.isSupportCollect();
    }

    @Override
    public boolean isSupportDownload() {
        return false;
    }

    @Override
    public Uri getArtwork() {
        return Uri.EMPTY;
    }

    @Override
    public String getPackageName() {
        return "com.jallatec.hmi";
    }

    @Override
    public int getSourceType() {
        return 6;
    }

    @Override
    public String getTitle() {
        return "HUAWEI HiCar";
    }

    @Override
    public String getUuid() {
        return "HUAWEI HiCar Music Client";
    }
}
