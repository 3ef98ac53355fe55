/*
 * Describes a one-entry media list with a constant title, list type and source type, while the
 * list ID comes from the base class.
 */
package com.jallatec.hmi.handler.media.kx11;

import com.jallatec.sdk.mediacenter.MediaInfo;
import com.jallatec.sdk.mediacenter.MediaListInfo;

import java.util.ArrayList;
import java.util.List;

class HiCarMediaListInfo extends MediaListInfo {
    public HiCarMediaListInfo() {}

    @Override
    public String getMediaListId() {
        return super.getMediaListId();
    }

    public String getTitle() {
        return "HiCar Virtual Music";
    }

    public int getMediaListType() {
        return 0;
    }

    // HiCar source type
    public int getSourceType() {
        return 6;
    }

    /**
     * Builds a new list on each call holding one fresh HiCarMediaInfo, so a caller that changes
     * the list does not affect later calls.
     */
    public List<MediaInfo> getMediaList() {
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(new HiCarMediaInfo());
        return mediaInfos;
    }
}
