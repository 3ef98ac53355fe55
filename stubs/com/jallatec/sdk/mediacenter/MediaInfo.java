/* Stand-in for the car's media center (com.jallatec.sdk.mediacenter), a service that can't run here:
   one track shown by the media center. */
package com.jallatec.sdk.mediacenter;

import android.net.Uri;

public class MediaInfo {

    public String getUuid() {
        return null;
    }

    public int getSourceType() {
        return 0;
    }

    public Uri getArtwork() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getArtist() {
        return null;
    }

    public String getAlbum() {
        return null;
    }

    public int getPlayingMediaListType() {
        return 0;
    }
}
