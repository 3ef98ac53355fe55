/*
 * Robolectric tests of the start under HostApp. The first launches the launcher activity through
 * Start, then checks four things: the service was started, runs in the foreground, has an
 * initialised SDK and is advertising. It also checks that the PIN screen is in front, showing the
 * service's six-digit PIN. The second test feeds HiCarConfigUtils a config that has an extra
 * camera entry, through a context whose resources return mocked assets.
 */
package com.jallatec.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.hmi.utils.HiCarConfigUtils;
import com.jallatec.hmi.view.HiCarMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The start: the app starts and binds the service, which goes to the foreground and
 * initialises the SDK, and the launcher opens on the PIN screen with six digits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class StartTest {

    @Test
    public void startShowsPinScreenWithSixDigits() throws Exception {
        HiCarMainActivity activity = Start.launch();
        String screen = Start.describe(activity);

        Application app = RuntimeEnvironment.getApplication();
        // The service's intent must be the first start still queued on the shadow application,
        // since getNextStartedService takes the earliest unconsumed one.
        assertEquals(HiCarService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        HiCarService service = HmiApp.getInstance().getHiCarService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.isHiCarSDKInitSuccess());
        assertTrue(service.isAdvertising());
        // describe names the front layout after the activity field that holds it, so this prefix
        // checks which view is in front; passing screen as the message prints all its texts on
        // failure.
        assertTrue(screen, screen.startsWith("screen: mWirelessPinCodeLayout"));
        String pin = service.getPinCode();
        assertTrue(pin, pin.matches("\\d{6}"));
        // The six text views read in order 1 to 6 must spell exactly the service's PIN.
        assertEquals(pin, Start.pin(activity));
    }

    /** A camera that the config places outside the car is offered to the phone with that place. */
    @Test
    public void configCameraKeepsItsLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String shipped = new String(app.getAssets().open("hicar_config.json").readAllBytes(), StandardCharsets.UTF_8);
        // Inserting the camera array right after the first literal "{" keeps every other shipped
        // key, so the loader sees the full shipped config plus one camera.
        String json = shipped.replaceFirst("\\{", "{\"AndroidCameraCustomDefine\":[{\"CameraId\":1,"
                + "\"CameraDesc\":\"rear\",\"CameraLocation\":\"CAR_REAR\"}],");
        Resources resources = spy(app.getResources());
        AssetManager assets = mock(AssetManager.class);
        // Only getAssets is stubbed on the spy, so all other resources stay real.
        doReturn(assets).when(resources).getAssets();
        when(assets.open("hicar_config.json")).thenReturn(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        // The wrapper changes only getResources, so the mocked asset is seen only when opened
        // through getResources().getAssets(); the wrapper's own getAssets still delegates to the
        // real application.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        String config = HiCarConfigUtils.getInstance().getCarConfigFromJsonFile(context).toString();
        // Matching the config's toString shows camera 1 kept desc rear and location CAR_REAR
        // rather than being moved to a default place.
        assertTrue(config, config.contains("{1=CameraExtInfo{desc=rear, location=CAR_REAR}}"));
    }
}
