/*
 * Supplies one fixed placeholder media entry to the media center; every getter returns a constant,
 * except the UUID, which comes from the base class.
 */
package com.jallatec.hmi.handler.media.kx11;

import android.net.Uri;

import com.jallatec.sdk.mediacenter.MediaInfo;

class HiCarMediaInfo extends MediaInfo {
    @Override
    public String getUuid() {
        return super.getUuid();
    }

    // HiCar source type
    public int getSourceType() {
        return 6;
    }

    public Uri getArtwork() {
        return Uri.EMPTY;
    }

    /**
     * Title and artist return the same string, so both fields show one label.
     */
    public String getTitle() {
        return "HiCar Virtual Music";
    }

    public String getArtist() {
        return "HiCar Virtual Music";
    }

    public String getAlbum() {
        return "";
    }

    public int getPlayingMediaListType() {
        return 0;
    }
}
