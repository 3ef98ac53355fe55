/*
 * Tests DeviceStorageAdapter's trusted-phone list, kept through the service's secure-file
 * callback: the list is encrypted by KeystoreEncryptor into "deviceInfo", with its IV in
 * "deviceExtra". Each test starts with no list files, an empty HiChainAuthControl peer map and no
 * cached key, reached by reflection into private fields. The cases cover merging by MAC, the
 * ten-entry cap, delete and reload, restart, ageing past 180 days, and decryption failures. They
 * also cover failed saves and malformed content.
 */
package com.jallatec.hmi.authagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.authagent.callback.AuthCallbackMethods;
import com.huawei.authagent.data.DeviceInfo;
import com.huawei.authagent.service.auth.HiChainAuthControl;
import com.huawei.authagent.service.common.AuthCallbackAdapter;
import com.huawei.authagent.service.common.CarInfoAdapter;
import com.huawei.authagent.service.common.DeviceStorageAdapter;
import com.huawei.authagent.service.common.crypto.KeystoreDecryptor;
import com.huawei.authagent.service.common.crypto.KeystoreEncryptor;
import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.app.HmiApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Trusted phones kept encrypted in the app's private files through the service's secure-file callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class DeviceStorageAdapterTest {
    /**
     * Long, so 181 * DAY (15,638,400,000 ms) does not overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * A singleton shared by every test, so setUp clears what it reads from.
     */
    private final DeviceStorageAdapter store = DeviceStorageAdapter.getInstance();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test, so all saveTime values in a test are offsets from one instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        ctx.deleteFile("deviceInfo");
        ctx.deleteFile("deviceExtra");
        peers().clear();
        // The "deviceKey" file is not deleted, so clearing the cached key makes key() read the
        // stored one back.
        dropKey();
        shadowOf(Looper.getMainLooper()).idle(); // SDK init: registerCarListener hands the listener in and loads
    }

    @Test
    public void recordMergesByMacKeepsTenNewestDeletesAndReloads() throws Exception {
        // The storage must go through the service's listener, so the files land in the app's
        // private directory.
        assertSame(HmiApp.getInstance().getHiCarService().mHiCarListener,
                AuthCallbackAdapter.getInstance().getAuthCallbackMethods());
        // Peers p2 and p5 are seeded so the later empty peer list shows both were dropped.
        seedPeers("p2", "p5");
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now - 3000));
        store.recordDevice(dev("p2", "AA:00:00:00:00:02", "two", now - 2000));
        // The lower-case MAC matches p1's, so this merges into p1: the id stays p1, while the name
        // and time become the new ones.
        assertTrue(store.recordDevice(dev("p1-new", "aa:00:00:00:00:01", "one-new", now - 1000)));
        // Newest first: p1 at now-1000 comes before p2 at now-2000.
        assertEquals("p1/one-new/" + (now - 1000) + " p2/two/" + (now - 2000), list());
        assertTrue(ctx.getFileStreamPath("deviceExtra").exists());
        // Holding only ciphertext, the data file never contains the plain name.
        assertFalse(new String(file("deviceInfo"), StandardCharsets.UTF_8).contains("one-new"));

        // Adds nine newer phones (now+3 to now+11), making eleven entries.
        for (int i = 3; i <= 11; i++) {
            store.recordDevice(dev("p" + i, "AA:00:00:00:00:" + (10 + i), "n" + i, now + i));
        }
        // The ten newest by saveTime; p2 at now-2000 is the oldest of the eleven, so it is the one
        // dropped.
        String ten = "p11 p10 p9 p8 p7 p6 p5 p4 p3 p1";
        assertEquals(ten, ids());
        assertTrue(store.deleteDevice("p5"));
        // Empty because p2 left with the cap and p5 with the delete.
        assertEquals(List.of(), peers().get(carId()));

        store.initTrustDeviceList();
        assertEquals(ten.replace("p5 ", ""), ids());
        // After reloading from the files, the merged p1 still has its new name and time, so the
        // merge was persisted.
        assertTrue(list().endsWith("p1/one-new/" + (now - 1000)));
    }

    /** A new process holds no key in memory: it reads the stored one, so the list outlives a restart. */
    @Test
    public void listSavedByAnEarlierProcessLoadsAfterRestart() throws Exception {
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now));
        // Only the in-memory key goes; the reload decrypts with the key reread from its file.
        dropKey();
        store.initTrustDeviceList();
        assertEquals("p1", ids());
    }

    @Test
    public void loadDropsEntriesOlderThan180DaysAndPeersWithoutRecord() throws Exception {
        store.recordDevice(dev("old", "AA:00:00:00:00:01", "old", now - 181 * DAY));
        // 181 days is past the 180-day limit and 179 is not.
        store.recordDevice(dev("fresh", "AA:00:00:00:00:02", "fresh", now - 179 * DAY));
        // "stray" has no record at all, so the load drops it from the peers along with "old".
        seedPeers("old", "fresh", "stray");
        store.initTrustDeviceList();
        assertEquals("fresh", ids());
        assertEquals(List.of("fresh"), peers().get(carId()));
        String saved = KeystoreDecryptor.getInstance().decryptData(file("deviceInfo"), file("deviceExtra"));
        assertTrue(saved.contains("\"fresh\"") && !saved.contains("\"old\"")); // rewritten without the aged one
    }

    @Test
    public void dataThatDoesNotDecryptRemovesBothFiles() throws Exception {
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now));
        cb().writeSecureFile("deviceExtra", new byte[12]); // wrong IV: the GCM tag fails
        assertWiped();
        // Records again so the second corruption starts from valid files.
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now));
        cb().writeSecureFile("deviceInfo", new byte[] {1, 2, 3}); // shorter than the tag
        assertWiped();
    }

    /** A save whose encryption fails reports failure and leaves the stored list as it was. */
    @Test
    public void failedEncryptionKeepsTheStoredList() throws Exception {
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now));
        byte[] data = file("deviceInfo");
        setKey(new SecretKeySpec(new byte[5], "AES")); // a key the cipher refuses
        // The 5-byte key fails cipher init, encrypt returns null, and the save reports false.
        assertFalse(store.recordDevice(dev("p2", "AA:00:00:00:00:02", "two", now)));
        // The data file is byte-for-byte unchanged.
        assertArrayEquals(data, file("deviceInfo"));
    }

    @Test
    public void deleteOfUnknownIdReturnsFalseAndWritesNothing() throws Exception {
        store.recordDevice(dev("p1", "AA:00:00:00:00:01", "one", now));
        byte[] data = file("deviceInfo");
        byte[] iv = file("deviceExtra");
        assertFalse(store.deleteDevice("nope"));
        assertArrayEquals(data, file("deviceInfo"));
        // encrypt draws a fresh random IV on every call, so an unchanged IV file shows no rewrite
        // took place.
        assertArrayEquals(iv, file("deviceExtra"));
        assertEquals("p1", ids());
    }

    @Test
    public void recordMissingAFieldIsDroppedAndTextNotAnArrayRemovesTheDataFile() throws Exception {
        String full = "{\"deviceId\":\"p1\",\"deviceName\":\"one\",\"deviceMac\":\"AA\",\"saveTime\":" + now
                + ",\"summary\":\"s\"}";
        // The second record lacks summary, so only p1 survives the load.
        writeEncrypted("[" + full + ",{\"deviceId\":\"p2\",\"deviceName\":\"two\",\"deviceMac\":\"BB\",\"saveTime\":"
                + now + "}]");
        store.initTrustDeviceList();
        assertEquals("p1", ids());

        writeEncrypted("{not an array");
        store.initTrustDeviceList();
        assertEquals("", ids());
        // Unlike a decryption failure, content that is not a JSON array removes only the data file
        // and leaves the IV file.
        assertFalse(ctx.getFileStreamPath("deviceInfo").exists());
        assertTrue(ctx.getFileStreamPath("deviceExtra").exists());
    }

    private static void dropKey() throws Exception {
        setKey(null);
    }

    private static void setKey(SecretKey value) throws Exception {
        // sKey is static, so set takes a null target.
        Field key = KeystoreEncryptor.class.getDeclaredField("sKey");
        key.setAccessible(true);
        key.set(null, value);
    }

    private void assertWiped() {
        store.initTrustDeviceList();
        assertEquals("", ids());
        assertFalse(ctx.getFileStreamPath("deviceInfo").exists());
        assertFalse(ctx.getFileStreamPath("deviceExtra").exists());
    }

    private void writeEncrypted(String json) {
        byte[] data = KeystoreEncryptor.getInstance().encrypt(json);
        // getIv gives the IV of the latest encrypt call, so it is read right after encrypting this
        // text.
        cb().writeSecureFile("deviceExtra", KeystoreEncryptor.getInstance().getIv());
        // Writing straight through the callback bypasses the store, which sees the content only on
        // its next load.
        cb().writeSecureFile("deviceInfo", data);
    }

    private static AuthCallbackMethods cb() {
        return AuthCallbackAdapter.getInstance().getAuthCallbackMethods();
    }

    private byte[] file(String name) throws Exception {
        // Raw bytes of the named file in the app's private files directory.
        return Files.readAllBytes(ctx.getFileStreamPath(name).toPath());
    }

    private static DeviceInfo dev(String id, String mac, String name, long time) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(id);
        info.setDeviceMac(mac);
        info.setDeviceName(name);
        info.setSaveTime(time);
        // Every field is set, so the record is complete when saved.
        info.setSummary("summary of " + id);
        return info;
    }

    private String ids() {
        // Ids in the order the store holds them, joined by spaces.
        return store.getTrustDeviceList().stream().map(DeviceInfo::getDeviceId).collect(Collectors.joining(" "));
    }

    private String list() {
        return store.getTrustDeviceList().stream().map(d -> d.getDeviceId() + "/" + d.getDeviceName() + "/"
                + d.getSaveTime()).collect(Collectors.joining(" "));
    }

    private static String carId() {
        return CarInfoAdapter.getInstance().getCarInfo().getDeviceId();
    }

    private static void seedPeers(String... ids) throws Exception {
        // Wrapped in an ArrayList because a List.of list cannot be changed.
        peers().put(carId(), new ArrayList<>(List.of(ids)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> peers() throws Exception {
        // Reads the private peer map of the HiChainAuthControl singleton; the cast is unchecked,
        // hence the suppression.
        Field field = HiChainAuthControl.class.getDeclaredField("mTrustPeers");
        field.setAccessible(true);
        return (Map<String, List<String>>) field.get(HiChainAuthControl.getInstance());
    }
}
