/*
 * Presses steering-wheel keys through the key callback that the service registers with Input, and
 * checks the resulting SDK key events or voice commands. The tests also cover the voice-assist
 * broadcast and the EX11 and Kx11 handlers. The phone's call and voice states, set with
 * phoneSends, decide how the same key is translated. Whether the service is connected decides
 * whether the voice key talks to the phone or opens HiCarMainActivity.
 */
package com.jallatec.hmi.handler.key;

import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.handler.key.ex11.EX11KeyHandler;
import com.jallatec.hmi.handler.key.kx11.Kx11KeyHandler;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.hmi.view.HiCarMainActivity;
import com.jallatec.xui.adaptapi.input.Input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Steering-wheel keys intercepted through Input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class KeyHandlerTest {
    /**
     * JSON fragments the tests look for in the voice commands the SDK receives.
     */
    private static final String START = "\"intent\":\"startVoiceRecognize\"";
    private static final String STOP = "\"intent\":\"stopVoiceRecognize\"";

    private final HiCarService service = service();

    private List<String> press(int... keys) {
        // Presses every key in order inside one recording, so the returned lines cover all of
        // them.
        return sdkAfter(() -> {
            for (int key : keys) {
                Input.create(service).keyCallback.onKeyPressed(key);
            }
        });
    }

    /**
     * Each code becomes a down/up pair. For example, sent(85, 88) gives (85, 0), (85, 1), (88, 0),
     * (88, 1).
     */
    private static List<String> sent(int... codes) {
        List<String> lines = new java.util.ArrayList<>();
        for (int code : codes) {
            lines.add("sendKeyEvent(" + code + ", 0)");
            lines.add("sendKeyEvent(" + code + ", 1)");
        }
        return lines;
    }

    private static String startedActivity() {
        // Takes the next started activity off the shadow's queue, so a second call no longer sees
        // it; returns null when none was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mediaKeysGoToThePhoneAndBecomeCallKeysWhileCalling() {
        // The default handler intercepts these four keys, in this order.
        assertArrayEquals(new int[]{200085, 200088, 200087, 400001}, Input.create(service).interceptedKeys);
        // Without a call, 200085, 200088 and 200087 become key codes 85, 88 and 87.
        assertEquals(sent(85, 88, 87), press(200085, 200088, 200087));
        phoneSends(service, 504, "{\"callState\":1}");
        // With callState 1, 200088 becomes 5 and 200087 becomes 6, while 200085 sends nothing:
        // three presses give two pairs.
        assertEquals(sent(5, 6), press(200088, 200087, 200085));
        phoneSends(service, 504, "{\"callState\":0}");
        // After callState 0 the keys map back to the media codes.
        assertEquals(sent(87), press(200087));
    }

    @Test
    public void voiceKeyStartsOrStopsRecognitionOrOpensTheScreen() {
        // Before connect, the voice key sends nothing and opens HiCarMainActivity instead.
        assertEquals(List.of(), press(400001));
        assertEquals(HiCarMainActivity.class.getName(), startedActivity());
        connect(service);
        // Once connected, the voice key starts recognition, or stops it while voiceState is 1.
        assertTrue(press(400001).get(0).contains(START));
        phoneSends(service, 505, "{\"voiceState\":1}");
        assertTrue(press(400001).get(0).contains(STOP));
    }

    @Test
    public void voiceAssistBroadcastOnlyStopsAnAwakeAssistant() {
        Intent voice = new Intent("jallatec.intent.action.JALLATEC_KEY_RVOICEASSIST_EVENT");
        phoneSends(service, 505, "{\"voiceState\":1}");
        // An awake assistant gets nothing while not connected.
        assertEquals(List.of(), sdkAfter(() -> broadcast(voice)));
        connect(service);
        phoneSends(service, 505, "{\"voiceState\":0}");
        // Connected but not awake, the broadcast still sends nothing; only connected and awake
        // gives exactly one stop.
        assertEquals(List.of(), sdkAfter(() -> broadcast(voice)));
        phoneSends(service, 505, "{\"voiceState\":1}");
        List<String> sent = sdkAfter(() -> broadcast(voice));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains(STOP));
    }

    /** EX11 (own dispatch code): voice key 200231, and its own calling rule. */
    @Test
    public void ex11UsesItsVoiceKeyAndItsCallingRule() {
        // Initialising EX11KeyHandler changes the intercepted keys to its own set and order.
        new EX11KeyHandler().init(service);
        assertArrayEquals(new int[]{200087, 200085, 200088, 200231}, Input.create(service).interceptedKeys);
        connect(service);
        assertTrue(press(200231).get(0).contains(START));
        // Under EX11, callState 2 maps the keys just as callState 1 does for the default handler.
        phoneSends(service, 504, "{\"callState\":2}");
        assertEquals(sent(5, 6), press(200088, 200087, 200085));
    }

    /** Kx11 (on AbsKeyHandler): voice key 200231, not E03's 400001. */
    @Test
    public void kx11UsesVoiceKey200231() {
        new Kx11KeyHandler().init(service);
        // Under Kx11, 200231 acts as the voice key: before connect it sends nothing and opens
        // HiCarMainActivity.
        assertEquals(List.of(), press(200231));
        assertEquals(HiCarMainActivity.class.getName(), startedActivity());
    }
}
