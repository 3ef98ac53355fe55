/*
 * Decides, for each HiCar audio focus or audio track event, whether to swap in the policy-defined
 * navigation or voice assistant audio attributes, and posts play state changes for the music
 * player. handleCustomAudioControl is the entry point: focus loss and track-only changes are
 * handled first, and other focus changes post a play state before going through the focus request
 * logic. The focus and track paths share the mIsNaviPlaying flag. It is set when usage 1 gains
 * ducking focus, at which point the tmp stream takes the music volume. It is cleared, with volumes
 * restored, on the next other request or on loss.
 */
package com.jallatec.hmi.handler.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.util.Log;

import com.jallatec.hmi.ext.HandlerManager;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.policy.Policy;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * description:
 * Process phone audio resources according to actual requirements
 */

public class NormalAudioControl implements IAudioControl {
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
    private Context context;
    // 独立音频焦点
    private static final int HUAWEI_USAGE_VOICE_ASSISTANT = 17;
    // tmp voice
    private static final int TMP_STREAM_TYPE = 15;
    // is navi play
    private boolean mIsNaviPlaying;
    // last audio track mixed usages
    private List<Integer> mLastAudioTrackMixedUsages;
    private AudioManager mAudioManager;
    private AudioAttributes mNaviAudioAttributes;
    private static int naviContentType;
    private static int naviUsage;
    /**
     * Holds the tmp stream volume that setTmpVolume saves and restoreOriginalVolume writes back;
     * it only matters while mIsNaviPlaying is true.
     */
    private int mOriginNaviVolume;
    private static int voiceAssistantContentType;
    private static int voiceAssistantUsage;
    private AudioAttributes mVoiceAssistantAudioAttributes;

    private Policy policy;

    @Override
    public void init(Context context) {
        this.context = context;
        this.policy = Policy.create(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When the policy is null, the four static type and usage fields keep their earlier values
        // (0 if never set), and both attribute objects below are built from them; being static,
        // these values are shared by all instances.
        if (policy != null) {
            naviContentType = policy.getAudioAttributes().getAudioAtrributesContentType("NAVI_GUIDANCE");
            naviUsage = policy.getAudioAttributes().getAudioAtrributesUsage("NAVIGATION_GUIDANCE");
            Log.i(TAG, "naviContentType=" + naviContentType + " ,naviUsage=" + naviUsage);

            voiceAssistantContentType = policy.getAudioAttributes().getAudioAtrributesContentType("AUDIO_ASSISTAN");
            voiceAssistantUsage = policy.getAudioAttributes().getAudioAtrributesUsage("ASSISTANT");
            Log.i(TAG, "voiceAssistantContentType=" + voiceAssistantContentType +
                    ", voiceAssistantUsage=" + voiceAssistantUsage);
        }

        // Built even without a policy, so both attribute objects are non-null once init has run.
        mNaviAudioAttributes = new AudioAttributes.Builder()
                .setUsage(naviUsage)
                .setContentType(naviContentType)
                .build();

        mVoiceAssistantAudioAttributes = new AudioAttributes.Builder()
                .setUsage(voiceAssistantUsage)
                .setContentType(voiceAssistantContentType)
                .build();
    }

    /**
     * Logs and returns 0 on every call.
     */
    public int getCarAudioRecordingStatus() {
        Log.i(TAG, "getCarAudioRecordingStatus()");
        return 0;
    }


    /**
     * Process audio resource grabbing requests
     */
    private CustomizedAudioAttributes handleCustomizedAudioFocusRequest(int usage, int focusChange) {
        // Only usage 1 with GAIN_TRANSIENT_MAY_DUCK counts as navigation. The first such request
        // sets the flag and swaps volumes, while repeats keep the saved volume. Each one returns
        // the navigation attributes with the same focus change.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            if (usage == 1) {
                if (!mIsNaviPlaying) {
                    mIsNaviPlaying = true;
                    Log.i(TAG, "set mIsNaviPlaying:" + mIsNaviPlaying);
                    setTmpVolume();
                }
                return new CustomizedAudioAttributes(mNaviAudioAttributes, focusChange ,null);
            }
        }
        // Any other request ends navigation playback: the flag is cleared and volumes are restored
        // once, so a second non-navigation request does nothing here.
        if (mIsNaviPlaying) {
            mIsNaviPlaying = false;
            Log.i(TAG, "set mIsNaviPlaying:" + mIsNaviPlaying);
            restoreOriginalVolume();
        }
        if (context instanceof HiCarService) {
            // Usage 13 is replaced by voice assistant attributes only while the service reports a
            // HiCar voice wake-up and the change is GAIN_TRANSIENT; without a HiCarService context
            // this branch is skipped and null is returned.
            if (((HiCarService) context).mIsHiCarVoiceWakeUp && focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                if (usage == 13) {
                    Log.d(TAG, "transfer voice assistant audio attributes: ");
                    return new CustomizedAudioAttributes(mVoiceAssistantAudioAttributes, focusChange, null);
                }
            }
        }
        return null;
    }

    /**
     * Handle audio resource abandonment
     */
    private void handleCustomizedAudioFocusAbandon() {
        // Volumes are restored only if navigation was marked as playing, so a repeated loss leaves
        // them untouched.
        if (mIsNaviPlaying) {
            mIsNaviPlaying = false;
            Log.i(TAG, "set mIsNaviPlaying:" + mIsNaviPlaying);
            restoreOriginalVolume();
        }
    }

    /**
     * Handle changes in audiotrack
     * @param mixedUsages
     */
    private CustomizedAudioAttributes handleCustomizedAudioTrack(List<Integer> mixedUsages) {
        // Keeps the raw usage list; a remap below replaces it with a one-element list holding only
        // the substituted usage.
        mLastAudioTrackMixedUsages = mixedUsages;
        // The branches are else-if, so a list holding 1 never reaches the voice assistant branch.
        // For example, {1, 17} with navigation not playing returns null. Any list that also holds
        // usage 2 gives null.
        if (mixedUsages.contains(1)) {
            if (!mixedUsages.contains(2)) {
                if (mIsNaviPlaying) {
                    // Built with AUDIOFOCUS_NONE, the same focus value that routed this call here.
                    CustomizedAudioAttributes naviAudioAttribute = new CustomizedAudioAttributes(mNaviAudioAttributes, AudioManager.AUDIOFOCUS_NONE, null);
                    mLastAudioTrackMixedUsages = new ArrayList<>(Arrays.asList(naviAudioAttribute.getAudioAttributes().getUsage()));

                    return naviAudioAttribute;
                }
            }
        } else if (mixedUsages.contains(HUAWEI_USAGE_VOICE_ASSISTANT)) {
            if (!mixedUsages.contains(2)) {
                Log.d(TAG, "mixedUsages: " + mixedUsages);
                if (context instanceof HiCarService) {
                    // Remapping needs both a HiCarService context and its voice wake-up flag;
                    // otherwise the method falls through to null.
                    if (((HiCarService) context).mIsHiCarVoiceWakeUp) {
                        CustomizedAudioAttributes voiceAssistantAudioAttribute = new CustomizedAudioAttributes(mVoiceAssistantAudioAttributes, AudioManager.AUDIOFOCUS_NONE, null);
                        mLastAudioTrackMixedUsages = new ArrayList<>(Arrays.asList(voiceAssistantAudioAttribute.getAudioAttributes().getUsage()));
                        Log.i(TAG, "handleCustomizedAudioTrack() set huawei voice assistant to voice assistant:" + voiceAssistantAudioAttribute);
                        return voiceAssistantAudioAttribute;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Set temporary volume
     */
    private void setTmpVolume() {
        // Saves the TMP_STREAM_TYPE volume, then gives that stream the music volume. Example: tmp 5
        // and music 12 leave mOriginNaviVolume 5 and tmp 12.
        Log.i(TAG, "setTmpVolume()");
        mOriginNaviVolume = mAudioManager.getStreamVolume(TMP_STREAM_TYPE);

        int streamType = TMP_STREAM_TYPE;
        int volume = mOriginNaviVolume;
        Log.i(TAG, String.format("get tmp volume streamType:%s volume:%s", streamType, volume));
        streamType = AudioManager.STREAM_MUSIC;
        volume = mAudioManager.getStreamVolume(streamType);
        Log.i(TAG, String.format("get music volume streamType:%s volume:%s", streamType, volume));
        streamType = TMP_STREAM_TYPE;
        mAudioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
        Log.i(TAG, String.format("Set tmp volume. StreamType:%s, volume:%s", streamType, volume));
    }

    /**
     * Restore saved volume levels
     */
    private void restoreOriginalVolume() {
        // Copies the current TMP_STREAM_TYPE volume to music, so a change made during navigation
        // carries over, then puts back the saved value. Example: tmp changed to 10 gives music 10
        // and tmp 5 again.
        Log.i(TAG, "restoreOriginalVolume()");
        int streamType = TMP_STREAM_TYPE;
        int volume = mAudioManager.getStreamVolume(streamType);
        Log.i(TAG, String.format("get tmp volume streamType:%s volume:%s", streamType, volume));
        streamType = AudioManager.STREAM_MUSIC;
        mAudioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
        Log.i(TAG, String.format("Set music volume. StreamType:%s, volume:%s", streamType, volume));
        streamType = TMP_STREAM_TYPE;
        volume = mOriginNaviVolume;
        mAudioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
        Log.i(TAG, String.format("Set original volume. StreamType:%s, volume:%s", streamType, volume));
    }

    @Override
    public CustomizedAudioAttributes handleCustomAudioControl(int[] usage, int[] audioContextType, int focusChange, Map<String, String> extra) {
        // Loss posts state 1 (stop) and undoes any navigation volume swap; no attributes are
        // returned.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_LOSS");
            onHiCarMediaStateChange(1);
            handleCustomizedAudioFocusAbandon();
            return null;
        }

        // 焦点没变化、只有音轨变化时触发
        if (focusChange == AudioManager.AUDIOFOCUS_NONE) {
            // audiotrrack changes
            List<Integer> mixedMode = Arrays.stream(usage).boxed().collect(Collectors.toList());
            // Only this path reads every element of usage; the focus paths below look at usage[0]
            // alone, so usage must not be empty there.
            return handleCustomizedAudioTrack(mixedMode);
        }

        Log.d(TAG, "handleCustomAudioControl: handleCustomizedAudioFocusRequest");
        // For usage 1, a full gain posts state 3 (release mute) and a ducking gain posts state 2
        // (mute); other changes post nothing in this switch.
        if (usage[0] == 1) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_GAIN");
                    onHiCarMediaStateChange(3);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    onHiCarMediaStateChange(2);
                    break;

            }
        }

        //Stop music volume when you are not that use
        if (usage[0] != 1
                && focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Example: usage {2} with AUDIOFOCUS_GAIN posts state 1 here, then passes the request
            // on, which also ends any navigation playback.
            onHiCarMediaStateChange(1);
        }

        // Transient focus gain mutes the music
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            // Posted for any usage, so usage 1 with GAIN_TRANSIENT also reaches here after the
            // switch skipped it.
            onHiCarMediaStateChange(2);
        }

        // Every focus change except loss and none ends here, after its play state has been posted.
        return handleCustomizedAudioFocusRequest(usage[0], focusChange);
    }

    /**
     * Forward play state changes
     */
    @Override
    public void onHiCarMediaStateChange(int state) {
        // Passes the state through HandlerManager's ExpandHandlerProxy to
        // MediaControlHandler.updatePlayMusicState, so HandlerManager.init must have run first;
        // before that, getExpandHandler returns null.
        HandlerManager.getInstance().getExpandHandler().updatePlayState(state);
    }

}
