/*
 * Round-trips one file through the secure-file callbacks of HiCarService's listener: write, size,
 * read and remove. It then checks the answers for a file that no longer exists.
 */
package com.jallatec.hmi.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.app.HmiApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The SDK's secure files live in the app's private files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SecureFileTest {

    @Test
    public void writeSizeReadRemove() {
        HiCarService.HiCarListener files = HmiApp.getInstance().getHiCarService().mHiCarListener;
        // 2500 bytes of 7 with a final 9, so a truncated or shifted read fails the array
        // comparison.
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 7);
        data[2499] = 9;
        assertTrue(files.writeSecureFile("secure.bin", data));
        assertEquals(2500, files.getSecureFileSize("secure.bin"));
        assertArrayEquals(data, files.readSecureFile("secure.bin"));
        assertTrue(files.removeSecureFile("secure.bin"));
        // After removal, the size is -1, the read gives null and a second remove returns false.
        assertEquals(-1, files.getSecureFileSize("secure.bin"));
        assertNull(files.readSecureFile("secure.bin"));
        assertFalse(files.removeSecureFile("secure.bin"));
    }
}
