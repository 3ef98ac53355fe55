/*
 * A fixed media list holding one track entry, with a constant id and title and source type 6. The
 * list type is left to MediaListInfo.
 */
package com.jallatec.hmi.handler.media.ex11;

import java.util.ArrayList;
import java.util.List;

import oem.ecarx.sdk.mediacenter.MediaInfo;
import oem.ecarx.sdk.mediacenter.MediaListInfo;

class Ex11HiCarMediaListInfo extends MediaListInfo {

    @Override
    public int getMediaListType() {
        return super.getMediaListType();
    }

    @Override
    public List<MediaInfo> getMediaList() {
        // Builds a new one-entry list on every call, so a caller changing it does not affect later
        // calls.
        List<MediaInfo> mediaInfos = new ArrayList<>();
        mediaInfos.add(new Ex11HiCarMediaInfo());
        return mediaInfos;
    }

    @Override
    public String getMediaListId() {
        return "HiCar Music";
    }

    @Override
    public int getSourceType() {
        return 6;
    }

    @Override
    public String getTitle() {
        return "HiCar Music";
    }
}
