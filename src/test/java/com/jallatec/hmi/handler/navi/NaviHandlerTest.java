/*
 * Checks how the service couples the car's own navigation with the phone's navigation. Native
 * guide events sent through NaviAPI's listener make the service send navFocus NATIVE to the phone.
 * The phone announcing navFocus HICAR cancels a native guide run that is still on, counted by
 * NaviAPI's cancelCount. The same flow is then checked for Ex11NaviHandler on the oem navigation
 * API.
 */
package com.jallatec.hmi.handler.navi;

import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.sdk.navi.NaviAPI;
import com.jallatec.sdk.navi.model.base.NaviBaseModel;
import com.jallatec.sdk.navi.model.service.RspNaviStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Native navigation against the phone's navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class NaviHandlerTest {
    /**
     * The only line a native guide run sends to the phone.
     */
    private static final List<String> NATIVE = List.of("sendCarData(503, {\"navFocus\":\"NATIVE\"})");

    private final HiCarService service = service();
    private final NaviAPI navi = NaviAPI.get(service);

    private List<String> guide(int... statuses) {
        return sdkAfter(() -> {
            for (int status : statuses) {
                // Each status goes in as a navigation-status event, in order, inside one
                // recording.
                navi.naviEventListener.onNaviEvent(new RspNaviStatus(status));
            }
        });
    }

    /** Native navigation cancels the phone sees after the phone says navFocus {@code focus}. */
    private int cancelsAfterPhoneFocus(String focus) {
        int before = navi.cancelCount;
        phoneSends(service, 503, "{\"navFocus\":\"" + focus + "\"}");
        // Counts only the cancels made during this one message.
        return navi.cancelCount - before;
    }

    @Test
    public void guideRunTellsThePhoneOnceAndPhoneFocusCancelsIt() {
        // Three status-0 events send NATIVE once. HICAR then cancels the run once, and a second
        // HICAR cancels nothing.
        assertEquals(NATIVE, guide(0, 0, 0));
        assertEquals(1, cancelsAfterPhoneFocus("HICAR"));
        assertEquals(0, cancelsAfterPhoneFocus("HICAR"));
    }

    @Test
    public void onlyAGuideRunStillOnIsCancelled() {
        // HICAR before any guide run cancels nothing.
        assertEquals(0, cancelsAfterPhoneFocus("HICAR"));
        assertEquals(NATIVE, guide(0));
        // The phone announcing NATIVE does not cancel the native run.
        assertEquals(0, cancelsAfterPhoneFocus("NATIVE"));
        navi.naviEventListener.onNaviEvent(new NaviBaseModel(1001));
        // After that event, status 0 sends nothing. Status 1 then 0 starts a new run and sends
        // NATIVE again.
        assertEquals(List.of(), guide(0));
        assertEquals(NATIVE, guide(1, 0));
        // Status 2 sends nothing, and after it HICAR cancels nothing, so status 2 leaves no run
        // on.
        assertEquals(List.of(), guide(2));
        assertEquals(0, cancelsAfterPhoneFocus("HICAR"));
    }

    /** Ex11 joins the oem navigation service instead. */
    @Test
    public void ex11UsesTheOemNavigation() {
        oem.ecarx.sdk.navi.NaviAPI ecarx = oem.ecarx.sdk.navi.NaviAPI.get(service);
        Ex11NaviHandler ex11 = new Ex11NaviHandler();
        // Ex11NaviHandler registers with the oem NaviAPI. Two status-0 events send NATIVE once,
        // and cancelNavi adds one cancel there.
        ex11.init(service);
        assertEquals(NATIVE, sdkAfter(() -> {
            ecarx.naviEventListener.onNaviEvent(new oem.ecarx.sdk.navi.model.service.RspNaviStatus(0));
            ecarx.naviEventListener.onNaviEvent(new oem.ecarx.sdk.navi.model.service.RspNaviStatus(0));
        }));
        int before = ecarx.cancelCount;
        ex11.cancelNavi();
        assertEquals(before + 1, ecarx.cancelCount);
    }
}
