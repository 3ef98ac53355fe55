/*
 * Checks the HiCar music client that the service registers in the car's media center. The client's
 * play, next, previous and pause commands become phone key events. Play states passed through the
 * expand handler update both the media center's and the client's playback info. The tests find the
 * client through the token that a play request records, so client() must run before any test reads
 * the client's own state.
 */
package com.jallatec.hmi.handler.media;

import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.ext.ExpandHandlerProxy;
import com.jallatec.hmi.ext.HandlerManager;
import com.jallatec.hmi.handler.media.ex11.Ex11MediaControl;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.sdk.mediacenter.MediaCenterAPI;
import com.jallatec.sdk.mediacenter.MusicClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The HiCar music client in the car's media center. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class MediaControlTest {
    private final HiCarService service = service();
    private final MediaCenterAPI mediaCenter = MediaCenterAPI.get(service);
    /**
     * The expand handler that the HandlerManager singleton provides; play states pushed into it
     * reach the media control.
     */
    private final ExpandHandlerProxy expand = HandlerManager.getInstance().getExpandHandler();

    /** The running service's client: the one whose token state 4 (request play) names. */
    private MusicClient client() {
        // The token is cleared first, so a non-null value afterwards can only come from this play
        // request.
        mediaCenter.playRequestedToken = null;
        expand.updatePlayState(4);
        assertNotNull(mediaCenter.playRequestedToken);
        // The client stored under that token belongs to the running service.
        return mediaCenter.clients.get(mediaCenter.playRequestedToken);
    }

    @Test
    public void mediaCenterCommandsSendKeysToThePhone() {
        MusicClient client = client();
        // Play and pause both send 85, next sends 87 and previous sends 88, each as a down/up
        // pair.
        assertEquals(List.of("sendKeyEvent(85, 0)", "sendKeyEvent(85, 1)", "sendKeyEvent(87, 0)", "sendKeyEvent(87, 1)",
                        "sendKeyEvent(88, 0)", "sendKeyEvent(88, 1)", "sendKeyEvent(85, 0)", "sendKeyEvent(85, 1)"),
                sdkAfter(() -> {
                    client.onPlay();
                    client.onNext();
                    client.onPrevious();
                    client.onPause();
                }));
    }

    @Test
    public void playStatesUpdateTheMediaCenterAndTheClient() {
        MusicClient client = client();
        Object token = mediaCenter.playRequestedToken;
        // Resets the media center's fields, so the assertions below show what state 3 writes back.
        mediaCenter.playRequestedToken = null;
        mediaCenter.currentSourceType = 0;
        mediaCenter.mediaList = null;
        expand.updatePlayState(3);
        // State 3 requests play with the same token, sets source type 6, fills the media list and
        // sets both playback statuses to 1.
        assertSame(token, mediaCenter.playRequestedToken);
        assertEquals(6, mediaCenter.currentSourceType);
        assertNotNull(mediaCenter.mediaList);
        assertEquals(1, mediaCenter.musicPlaybackInfo.getPlaybackStatus());
        assertEquals(1, client.getMusicPlaybackInfo().getPlaybackStatus());
        // States 1 and 2 each drop both statuses back to 0 after a fresh state 3.
        for (int pausedState : new int[]{1, 2}) {
            expand.updatePlayState(3);
            expand.updatePlayState(pausedState);
            assertEquals(0, mediaCenter.musicPlaybackInfo.getPlaybackStatus());
            assertEquals(0, client.getMusicPlaybackInfo().getPlaybackStatus());
        }
        mediaCenter.playRequestedToken = null;
        expand.updatePlayState(5);
        expand.updatePlayState(0);
        // States 5 and 0 request no play, and the status stays 0.
        assertNull(mediaCenter.playRequestedToken);
        assertEquals(0, mediaCenter.musicPlaybackInfo.getPlaybackStatus());
    }

    /** Ex11 joins the oem media center instead. */
    @Test
    public void ex11UsesTheOemMediaCenter() {
        oem.ecarx.sdk.mediacenter.MediaCenterAPI ecarx = oem.ecarx.sdk.mediacenter.MediaCenterAPI.get(service);
        Ex11MediaControl ex11 = new Ex11MediaControl();
        // Ex11MediaControl registers with the oem media center rather than the default one.
        ex11.init(service);
        ecarx.playRequestedToken = null;
        // State 3 gives the same results here: source type 6, status 1 on the center and on its
        // client, and next sends 87.
        ex11.updatePlayMusicState(3);
        assertEquals(6, ecarx.currentSourceType);
        assertEquals(1, ecarx.musicPlaybackInfo.getPlaybackStatus());
        assertEquals(1, ecarx.clients.get(ecarx.playRequestedToken).getMusicPlaybackInfo().getPlaybackStatus());
        assertEquals(List.of("sendKeyEvent(87, 0)", "sendKeyEvent(87, 1)"),
                sdkAfter(() -> ecarx.clients.get(ecarx.playRequestedToken).onNext()));
    }
}
