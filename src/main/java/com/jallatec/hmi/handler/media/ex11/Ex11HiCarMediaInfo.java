/*
 * A fixed track entry for the media center. It has empty artwork and album, constant text for
 * artist, title and id, and source type 6, the same value Ex11KeyMusicClient and Ex11MediaControl
 * report.
 */
package com.jallatec.hmi.handler.media.ex11;

import android.net.Uri;

import oem.ecarx.sdk.mediacenter.MediaInfo;

class Ex11HiCarMediaInfo extends MediaInfo {
    @Override
    public Uri getArtwork() {
        return Uri.EMPTY;
    }

    @Override
    public String getAlbum() {
        return "";
    }

    @Override
    public String getArtist() {
        return "HiCar Virtual Music";
    }

    @Override
    public int getSourceType() {
        return 6;
    }

    @Override
    public String getTitle() {
        return "HiCar Virtual Music";
    }

    @Override
    public String getUuid() {
        return "HiCar Virtual Music";
    }
}
