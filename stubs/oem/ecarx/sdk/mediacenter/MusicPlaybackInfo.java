/* Stand-in for the car's media center (oem.ecarx.sdk.mediacenter), a service that can't run here:
   the playback state a music source reports. */
package oem.ecarx.sdk.mediacenter;

import android.net.Uri;

public class MusicPlaybackInfo {

    public int getPlaybackStatus() {
        return 0;
    }

    public boolean isSupportCollect() {
        return false;
    }

    public boolean isCollected() {
        return false;
    }

    public boolean isSupportDownload() {
        return false;
    }

    public boolean isDownloaded() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public String getPackageName() {
        return null;
    }

    public Uri getArtwork() {
        return null;
    }

    public String getUuid() {
        return null;
    }

    public int getSourceType() {
        return 0;
    }
}
