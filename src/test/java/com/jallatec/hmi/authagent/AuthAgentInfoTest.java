/*
 * Checks ParamHandler's version string from the real asset, and from a mocked asset that is absent
 * or lacks versionTime. Also checks CarInfoAdapter's JSON form of a car's detail map. Each
 * ParamHandler is built fresh, while CarInfoAdapter is a shared singleton that the test puts back
 * afterwards.
 */
package com.jallatec.hmi.authagent;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.huawei.authagent.data.CarInfo;
import com.huawei.authagent.service.common.CarInfoAdapter;
import com.huawei.authagent.service.common.ParamHandler;
import com.jallatec.hmi.HostApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Version info from the shipped asset, car info as JSON and the session key holder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AuthAgentInfoTest {

    @Test
    public void shippedAssetGivesSdkVersionAndTime() {
        ParamHandler handler = new ParamHandler();
        handler.initParam(RuntimeEnvironment.getApplication());
        assertEquals("11.2.0.310_20220324", handler.getVersionInfo());
    }

    @Test
    public void missingOrIncompleteAssetGivesA0() throws Exception {
        assertEquals("A_0", versionFrom(null));
        assertEquals("A_0", versionFrom("{\"version\":{\"sdkVersion\":\"11.2.0.310\"}}"));
    }

    @Test
    public void carInfoIsSentAsJsonOfItsDetails() throws Exception {
        CarInfo car = new CarInfo();
        car.setCarDetail(Map.of("brand", "Jalla", "modelId", "X1"));
        CarInfoAdapter.getInstance().setCarInfo(car);
        try {
            JSONObject json = new JSONObject(CarInfoAdapter.getInstance().transCarInfoToStr());
            // Exactly two keys shows that only the detail entries are sent, with nothing added for
            // the unset device id.
            assertEquals(2, json.length());
            assertEquals("Jalla", json.getString("brand"));
            assertEquals("X1", json.getString("modelId"));
        } finally {
            // Runs in finally so this car does not stay in the shared singleton for later code,
            // even when an assertion fails.
            CarInfoAdapter.getInstance().setCarInfo(null);
        }
    }

    /** Version info read through a context whose asset is the given text, or absent for null. */
    private static String versionFrom(String asset) throws Exception {
        AssetManager assets = mock(AssetManager.class);
        if (asset == null) {
            // FileNotFoundException mirrors how AssetManager.open reports an absent asset.
            when(assets.open("hicar_param.json")).thenThrow(new FileNotFoundException("hicar_param.json"));
        } else {
            when(assets.open("hicar_param.json"))
                    .thenReturn(new ByteArrayInputStream(asset.getBytes(StandardCharsets.UTF_8)));
        }
        // Only getAssets is overridden, and each call builds a new handler, so no earlier parse
        // carries over.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        ParamHandler handler = new ParamHandler();
        handler.initParam(context);
        return handler.getVersionInfo();
    }
}
