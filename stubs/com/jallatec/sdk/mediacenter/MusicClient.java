/* Stand-in for the car's media center (com.jallatec.sdk.mediacenter), a service that can't run here:
   a music source the media center sends commands to. */
package com.jallatec.sdk.mediacenter;

import java.util.Collections;
import java.util.List;

public class MusicClient {

    public boolean onPlay() {
        return false;
    }

    public boolean onPause() {
        return false;
    }

    public boolean onNext() {
        return false;
    }

    public boolean onPrevious() {
        return false;
    }

    public int getCurrentSourceType() {
        return 0;
    }

    public MusicPlaybackInfo getMusicPlaybackInfo() {
        return null;
    }

    public List<MediaInfo> getPlaylist(int sourceType) {
        return Collections.emptyList();
    }
}
