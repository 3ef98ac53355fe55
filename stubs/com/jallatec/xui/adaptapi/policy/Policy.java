/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the audio policy, mapping the car's audio names to Android's AudioAttributes constants. */
package com.jallatec.xui.adaptapi.policy;

import android.content.Context;
import android.media.AudioAttributes;

public class Policy {
    private static Policy instance;

    public static synchronized Policy create(Context context) {
        if (instance == null) {
            instance = new Policy();
        }
        return instance;
    }

    public Attributes getAudioAttributes() {
        return new Attributes();
    }

    public static class Attributes {

        public int getAudioAtrributesContentType(String name) {
            switch (name) {
                case "NAVI_GUIDANCE":
                case "AUDIO_ASSISTAN":
                    return AudioAttributes.CONTENT_TYPE_SPEECH;
                default:
                    return AudioAttributes.CONTENT_TYPE_UNKNOWN;
            }
        }

        public int getAudioAtrributesUsage(String name) {
            switch (name) {
                case "NAVIGATION_GUIDANCE":
                    return AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE;
                case "ASSISTANT":
                    return AudioAttributes.USAGE_ASSISTANT;
                default:
                    return AudioAttributes.USAGE_UNKNOWN;
            }
        }
    }
}
