/* Stand-in for the car's media center (oem.ecarx.sdk.mediacenter), a service that can't run here:
   a list of tracks shown by the media center. */
package oem.ecarx.sdk.mediacenter;

import java.util.Collections;
import java.util.List;

public class MediaListInfo {

    public String getMediaListId() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public int getMediaListType() {
        return 0;
    }

    public int getSourceType() {
        return 0;
    }

    public List<MediaInfo> getMediaList() {
        return Collections.emptyList();
    }
}
