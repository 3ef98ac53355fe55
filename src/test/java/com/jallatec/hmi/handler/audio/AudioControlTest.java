/*
 * Checks how the audio listener, which the SDK gets through HiCarAdapter, answers requests for
 * customised audio attributes from the running service. The tests cover three cases: navigation
 * prompts, the phone assistant after voice wake-up, and the focus changes passed on to the media
 * center. The navigation case also moves volumes between STREAM_MUSIC and the car's stream 15.
 * Every test starts with the car stream at 5 and music at 12, so the volume assertions trace how
 * those two values are copied and restored.
 */
package com.jallatec.hmi.handler.audio;

import static android.media.AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE;
import static android.media.AudioAttributes.USAGE_ASSISTANT;
import static android.media.AudioManager.*;
import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.dmsdpsdk.CustomizedAudioAttributes;
import com.huawei.hicarsdk.CarAudioListener;
import com.huawei.hicarsdk.HiCarAdapter;
import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.handler.audio.ex11.EX11AudioControl;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.sdk.mediacenter.MediaCenterAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/** The SDK's audio listener asks the running service for customised attributes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AudioControlTest {
    /**
     * The car's vendor stream, which setUp registers in the shadow so its volume can be set and
     * read.
     */
    private static final int CAR_STREAM = 15;

    private final HiCarService service = service();
    private final AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    private CarAudioListener sdkAudioListener;

    /** The car's audio has its vendor stream 15 (Robolectric's AudioManager knows only the public ones). */
    @Before
    public void setUp() throws Exception {
        // Uses reflection on ShadowAudioManager's private stream map and its nested AudioStream
        // constructor to add stream 15, since the shadow rejects unknown streams.
        Field streams = ShadowAudioManager.class.getDeclaredField("streamStatus");
        streams.setAccessible(true);
        Constructor<?> stream = Class.forName(ShadowAudioManager.class.getName() + "$AudioStream")
                .getDeclaredConstructor(int.class, int.class, int.class, int.class);
        stream.setAccessible(true);
        ((Map<Integer, Object>) streams.get(shadowOf(audio))).put(CAR_STREAM, stream.newInstance(0, 0, 15, 0));
        // Starting volumes: car stream 5 and music 12. The tests check later values against these.
        audio.setStreamVolume(CAR_STREAM, 5, 0);
        audio.setStreamVolume(STREAM_MUSIC, 12, 0);
        // The listener HiCarAdapter holds once the service is running; the tests call it as the
        // SDK would.
        sdkAudioListener = HiCarAdapter.carAudioListener;
    }

    private CustomizedAudioAttributes ask(int usage, int focusChange) {
        // Asks about a single usage, with content type 0, the given focus change and a null last
        // argument.
        return sdkAudioListener.getCustomizedAudioAttributes(new int[]{usage}, new int[]{0}, focusChange, null);
    }

    private static int usage(CustomizedAudioAttributes answer) {
        return answer.getAudioAttributes().getUsage();
    }

    @Test
    public void navigationPromptGetsNavigationAttributesAndTheMusicVolumeUntilFocusLoss() {
        // A navigation prompt that may duck returns navigation attributes and copies music's 12
        // into the car stream.
        assertEquals(USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, usage(ask(1, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)));
        assertEquals(12, audio.getStreamVolume(CAR_STREAM));
        audio.setStreamVolume(CAR_STREAM, 9, 0);
        // Once the car stream is set to 9, a repeated prompt leaves it at 9.
        assertEquals(USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, usage(ask(1, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)));
        assertEquals(9, audio.getStreamVolume(CAR_STREAM));
        // On focus loss the answer is null. Music takes the car stream's 9, and the car stream
        // goes back to its saved 5.
        assertNull(ask(1, AUDIOFOCUS_LOSS));
        assertEquals(9, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(CAR_STREAM));
        // A second loss changes nothing, so music stays at 9.
        assertNull(ask(1, AUDIOFOCUS_LOSS));
        assertEquals(9, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void otherFocusRequestEndsNavigationAndRestoresTheVolume() {
        ask(1, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // A full gain for usage 1 ends navigation the same way a loss does: null answer, music 12,
        // car stream 5.
        assertNull(ask(1, AUDIOFOCUS_GAIN));
        assertEquals(12, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(CAR_STREAM));
        // Usage 12 with may-duck is not treated as navigation and leaves the car stream alone.
        assertNull(ask(12, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK));
        assertEquals(5, audio.getStreamVolume(CAR_STREAM));
    }

    @Test
    public void assistantUsageIsRemappedOnlyAfterVoiceWakeUp() {
        // Usage 13 with a transient gain is remapped to USAGE_ASSISTANT only after voiceState 1. A
        // full gain, or usage 12, still gets null.
        assertNull(ask(13, AUDIOFOCUS_GAIN_TRANSIENT));
        phoneSends(service, 505, "{\"voiceState\":1}");
        assertEquals(USAGE_ASSISTANT, usage(ask(13, AUDIOFOCUS_GAIN_TRANSIENT)));
        assertNull(ask(13, AUDIOFOCUS_GAIN));
        assertNull(ask(12, AUDIOFOCUS_GAIN_TRANSIENT));
    }

    private CustomizedAudioAttributes track(int... mixedUsages) {
        // Asks as a track change: several mixed usages, no content types and AUDIOFOCUS_NONE.
        return sdkAudioListener.getCustomizedAudioAttributes(mixedUsages, null, AUDIOFOCUS_NONE, null);
    }

    /** A track change (no focus change): navigation or, after wake-up, the phone's assistant (17), unless mixed with 2. */
    @Test
    public void trackChangeKeepsNavigationAndRemapsThePhoneAssistant() {
        // Usage 1 alone gets navigation attributes only while a navigation prompt holds focus.
        // Mixed with usage 2, it gets null.
        assertNull(track(1));
        ask(1, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        assertEquals(USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, usage(track(1)));
        assertNull(track(1, 2));
        assertNull(track(17));
        phoneSends(service, 505, "{\"voiceState\":1}");
        assertEquals(USAGE_ASSISTANT, usage(track(17)));
        assertNull(track(17, 2));
    }

    /**
     * Usage 1 with a full gain sets the media center's playback status to 1, and an assistant
     * transient gain sets it to 0.
     */
    @Test
    public void focusChangesReachTheMediaCenter() {
        MediaCenterAPI mediaCenter = MediaCenterAPI.get(service);
        ask(1, AUDIOFOCUS_GAIN);
        assertEquals(1, mediaCenter.musicPlaybackInfo.getPlaybackStatus());
        ask(13, AUDIOFOCUS_GAIN_TRANSIENT);
        assertEquals(0, mediaCenter.musicPlaybackInfo.getPlaybackStatus());
    }

    /** EX11 does no navigation ducking or volume swap; it keeps the assistant remap. */
    @Test
    public void ex11KeepsOnlyTheAssistantRemap() {
        EX11AudioControl ex11 = new EX11AudioControl();
        // A separate EX11AudioControl instance is initialised on the same service, so the voice
        // state set next applies to it.
        ex11.init(service);
        phoneSends(service, 505, "{\"voiceState\":1}");
        // The may-duck navigation request gets null and leaves the car stream at 5.
        assertNull(ex11.handleCustomAudioControl(new int[]{1}, null, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, null));
        assertEquals(5, audio.getStreamVolume(CAR_STREAM));
        assertEquals(USAGE_ASSISTANT, usage(ex11.handleCustomAudioControl(new int[]{13}, null, AUDIOFOCUS_GAIN_TRANSIENT, null)));
    }
}
