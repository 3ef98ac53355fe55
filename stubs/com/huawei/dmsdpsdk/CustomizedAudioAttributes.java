/* Stand-in for the DMSDP SDK (com.huawei.dmsdpsdk): the audio answer the head unit gives the
 * projection service, which can't run here. Holds the values it was built with. */
package com.huawei.dmsdpsdk;

import android.media.AudioAttributes;

import java.util.Map;

public class CustomizedAudioAttributes {
    private final AudioAttributes mAudioAttributes;
    private final int mFocusChange;
    private final Map<String, String> mExtra;

    public CustomizedAudioAttributes(AudioAttributes audioAttributes, int focusChange, Map<String, String> extra) {
        mAudioAttributes = audioAttributes;
        mFocusChange = focusChange;
        mExtra = extra;
    }

    public AudioAttributes getAudioAttributes() {
        return mAudioAttributes;
    }

    @Override
    public String toString() {
        return "CustomizedAudioAttributes{audioAttributes=" + mAudioAttributes
                + ", focusChange=" + mFocusChange + ", extra=" + mExtra + "}";
    }
}
