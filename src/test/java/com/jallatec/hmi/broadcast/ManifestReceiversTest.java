/*
 * Checks under Robolectric, with HostApp as the application, that a boot-completed broadcast and a
 * headset-client connection-state broadcast reach the receivers the manifest declares. Each
 * receiver is judged only by the log lines it writes under its own tag.
 */
package com.jallatec.hmi.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jallatec.hmi.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The receivers that the manifest declares get boot completion and headset-client changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class ManifestReceiversTest {

    @Test
    public void bootAndHeadsetClientBroadcastsReachTheirReceivers() {
        String headsetClient = "android.bluetooth.headsetclient.profile.action.CONNECTION_STATE_CHANGED";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(headsetClient));
        // Robolectric queues the broadcasts on the main looper, so idling it runs both receivers
        // before the log assertions read anything.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("HiCarBootReceiver onReceive"), logs("HiCarApp: HiCarBootReceiver"));
        // The headset-client receiver writes two lines, and the second one names the action it was
        // given.
        assertEquals(List.of("bluetooth state changed onReceive", "action=" + headsetClient),
                logs("HiCarApp: HMIBluetoothBroadcastReceiver"));
    }

    /**
     * Keeps only the message text of every log line under one tag, in the order written, so the
     * assertions compare exact sequences.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
