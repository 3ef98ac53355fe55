/*
 * Adjusts the audio attributes of HiCar audio focus requests and mixed audio tracks, and reports
 * play state changes through the expand handler. init reads the assistant usage and content type
 * from Policy and builds one AudioAttributes from them. handleCustomAudioControl then routes each
 * callback: focus loss only reports a state, AUDIOFOCUS_NONE goes to the track path, and other
 * focus requests report a state and then go to the focus path. Both paths return a
 * CustomizedAudioAttributes carrying the assistant attributes only while HiCarService's voice
 * wake-up flag is set, and null otherwise, so init must run before any callback.
 */
package com.jallatec.hmi.handler.audio.ex11;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.util.Log;

import com.jallatec.hmi.ext.HandlerManager;
import com.jallatec.hmi.handler.audio.IAudioControl;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.policy.Policy;
import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EX11AudioControl implements IAudioControl {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    /**
     * Usage looked for in the mixed track list; when it is present and usage 2 is absent, the
     * track path may swap it for the assistant attributes.
     */
    private static final int HUAWEI_USAGE_VOICE_ASSISTANT = 17;

    private Context context;
    private Policy policy;

    private AudioAttributes mVoiceAssistantAudioAttributes;
    /**
     * Static, so values set by one init are shared by all instances; both stay 0 if Policy was
     * never available.
     */
    private static int voiceAssistantContentType;
    private static int voiceAssistantUsage;

    /**
     * 最近一次音频流的混音usage列表
     */
    private List<Integer> mLastAudioTrackMixedUsages;

    @Override
    public void init(Context context) {
        this.context = context;
        policy = Policy.create(context);
        // When Policy.create gives null, the builder below still runs with whatever the static
        // fields hold, which is 0 on a first init.
        if (policy != null) {
            voiceAssistantContentType = policy.getAudioAttributes().getAudioAtrributesContentType("AUDIO_ASSISTAN");
            voiceAssistantUsage = policy.getAudioAttributes().getAudioAtrributesUsage("ASSISTANT");
            Log.i(TAG, "voiceAssistantContentType=" + voiceAssistantContentType + ", voiceAssistantUsage=" + voiceAssistantUsage);
        }
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setUsage(voiceAssistantUsage).setContentType(voiceAssistantContentType);
        mVoiceAssistantAudioAttributes = builder.build();
    }

    /**
     * 处理音频焦点请求
     * 用来修改焦点对应的音频Attributes
     *
     * @param audioFocusUsage   音频使用场景
     * @param audioFocusRequest 音频焦点请求类型
     */
    private CustomizedAudioAttributes handleCustomizedAudioFocusRequest(int audioFocusUsage, int audioFocusRequest) {
        /**
         * 语音唤醒后, usage为13的AUDIOFOCUS_GAIN_TRANSIENT请求切换为语音助手属性
         */
        if (context instanceof HiCarService && ((HiCarService) context).mIsHiCarVoiceWakeUp && audioFocusRequest == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT && audioFocusUsage == 13) {
            Log.d(TAG, "transfer voice assistant audio attributes: ");
            // Keeps the original focus request type and passes null as the third argument.
            // Example: usage 13 with AUDIOFOCUS_GAIN_TRANSIENT after wake-up yields the assistant
            // attributes, while the same request with any other usage returns null.
            return new CustomizedAudioAttributes(mVoiceAssistantAudioAttributes, audioFocusRequest, null);
        }
        return null;
    }

    /**
     * 处理音乐流路由更改
     *
     * @param audioTrackMixedUsages List<Integer> 新的audio track列表
     * @return 不为NULL, 表示Audiotrack的Usage已修改
     */
    private CustomizedAudioAttributes handleCustomizedAudioTrack(List<Integer> audioTrackMixedUsages) {
        // Recorded before any check, so the field follows every track change, including those that
        // return null.
        this.mLastAudioTrackMixedUsages = audioTrackMixedUsages;
        /**
         * 混音中有华为语音助手且没有usage 2时,
         * 语音唤醒状态下将华为语音助手的音源切换为车机的语音助手
         */
        if (audioTrackMixedUsages.contains(HUAWEI_USAGE_VOICE_ASSISTANT) && !audioTrackMixedUsages.contains(2)) {
            Log.d(TAG, "mixedUsages: " + audioTrackMixedUsages);
            if (context instanceof HiCarService && ((HiCarService) context).mIsHiCarVoiceWakeUp) {
                CustomizedAudioAttributes customizedAudioAttributes = new CustomizedAudioAttributes(mVoiceAssistantAudioAttributes, AudioManager.AUDIOFOCUS_NONE, null);
                // On a swap, the recorded list is replaced by a one-element list holding the
                // assistant usage, so it no longer equals the input list.
                mLastAudioTrackMixedUsages = new ArrayList<>(Arrays.asList(customizedAudioAttributes.getAudioAttributes().getUsage()));
                Log.i(TAG, "handleCustomizedAudioTrack() set huawei voice assistant to voice assistant:" + customizedAudioAttributes);
                return customizedAudioAttributes;
            }
        }
        return null;
    }

    @Override
    public CustomizedAudioAttributes handleCustomAudioControl(int[] audioUsage, int[] audioContextType, int audioFocusRequest, Map<String, String> ext) {
        // Focus loss reports state 1 and returns before any other check, so no attributes are
        // changed.
        if (audioFocusRequest == AudioManager.AUDIOFOCUS_LOSS) {
            Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_LOSS");
            onHiCarMediaStateChange(1);
            return null;
        }
        if (audioFocusRequest == AudioManager.AUDIOFOCUS_NONE) {
            /**
             * AudioManager.AUDIOFOCUS_NONE的回调是音频流更改的过程
             */
            return handleCustomizedAudioTrack(Arrays.stream(audioUsage).boxed().collect(Collectors.toList()));
        }
        Log.d(TAG, "handleCustomAudioControl: handleCustomizedAudioFocusRequest");

        /**
         * 根据焦点请求通知数据源播放状态
         */
        if (audioUsage[0] == 1) {
            switch (audioFocusRequest) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_GAIN");
                    onHiCarMediaStateChange(3);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.d(TAG, "handleCustomAudioControl: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    onHiCarMediaStateChange(2);
                    break;
                default:
                    break;
            }
        }
        if (audioUsage[0] != 1) {
            if (audioFocusRequest == AudioManager.AUDIOFOCUS_GAIN) {
                onHiCarMediaStateChange(1);
            }
        }
        // Independent of the usage checks above, so a transient gain reports 2 for every usage
        // before the focus path runs.
        if (audioFocusRequest == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            onHiCarMediaStateChange(2);
        }
        // Only the first usage is passed on; later entries of audioUsage are ignored for focus
        // requests.
        return handleCustomizedAudioFocusRequest(audioUsage[0], audioFocusRequest);
    }

    /**
     * 通知数据源播放状态
     *
     * @param type 数据源播放状态
     */
    @Override
    public void onHiCarMediaStateChange(int type) {
        // Forwards the raw state value unchecked and assumes HandlerManager already holds an
        // expand handler.
        HandlerManager.getInstance().getExpandHandler().updatePlayState(type);
    }
}
