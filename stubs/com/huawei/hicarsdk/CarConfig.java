/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): the head-unit settings handed
 * to the projection service, which can't run here. Holds what it was given; unset values stay
 * 0/false/null. */
package com.huawei.hicarsdk;

import android.view.Surface;

import com.huawei.dmsdpsdk.camera.CameraCustomDefine;

import java.util.Arrays;
import java.util.Map;

public class CarConfig {
    String brMac;
    String modelId;
    boolean supportUsb;
    boolean supportWireless;
    boolean supportReconnect;
    HardwareInfo hardwareInfo;
    boolean ignoreAndroidCamera;
    Map<String, String> initialConfig;
    int screenWidth;
    int screenHeight;
    float screenSize;
    int physicsWidth;
    int physicsHeight;
    int videoWidth;
    int videoHeight;
    int dpi;
    int fps;
    int gop;
    int codecType;
    int defaultBitrate;
    int maxBitrate;
    int minBitrate;
    int defaultAudioFormat;
    int advPower;
    int[] support5gChannels;
    CameraCustomDefine cameraCustomDefine;
    Surface surface;

    private CarConfig() {
    }

    public String getBrMac() {
        return brMac;
    }

    public Map<String, String> getInitialConfig() {
        return initialConfig;
    }

    public Surface getSurface() {
        return surface;
    }

    public void updateSurface(Surface surface) {
        this.surface = surface;
    }

    public void updateVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void updateVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void updateSupportUsb(boolean supportUsb) {
        this.supportUsb = supportUsb;
    }

    @Override
    public String toString() {
        return "CarConfig{brMac=" + brMac + ", modelId=" + modelId
                + ", supportUsb=" + supportUsb + ", supportWireless=" + supportWireless
                + ", supportReconnect=" + supportReconnect + ", hardwareInfo=" + hardwareInfo
                + ", ignoreAndroidCamera=" + ignoreAndroidCamera + ", initialConfig=" + initialConfig
                + ", screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", screenSize=" + screenSize
                + ", physicsWidth=" + physicsWidth + ", physicsHeight=" + physicsHeight
                + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", dpi=" + dpi
                + ", fps=" + fps + ", gop=" + gop + ", codecType=" + codecType
                + ", defaultBitrate=" + defaultBitrate + ", maxBitrate=" + maxBitrate + ", minBitrate=" + minBitrate
                + ", defaultAudioFormat=" + defaultAudioFormat + ", advPower=" + advPower
                + ", support5gChannels=" + Arrays.toString(support5gChannels)
                + ", cameraCustomDefine=" + cameraCustomDefine + ", surface=" + surface + "}";
    }

    public static class Builder {
        private final CarConfig mConfig = new CarConfig();

        public Builder withBrMac(String brMac) {
            mConfig.brMac = brMac;
            return this;
        }

        public Builder withModeId(String modelId) {
            mConfig.modelId = modelId;
            return this;
        }

        public Builder withSupportUsb(boolean supportUsb) {
            mConfig.supportUsb = supportUsb;
            return this;
        }

        public Builder withSupportWireless(boolean supportWireless) {
            mConfig.supportWireless = supportWireless;
            return this;
        }

        public Builder withSupportReconnect(boolean supportReconnect) {
            mConfig.supportReconnect = supportReconnect;
            return this;
        }

        public Builder withHardwareInfo(HardwareInfo hardwareInfo) {
            mConfig.hardwareInfo = hardwareInfo;
            return this;
        }

        public Builder withIgnoreAndroidCamera(boolean ignoreAndroidCamera) {
            mConfig.ignoreAndroidCamera = ignoreAndroidCamera;
            return this;
        }

        public Builder withInitialConfig(Map<String, String> initialConfig) {
            mConfig.initialConfig = initialConfig;
            return this;
        }

        public Builder withScreenWidth(int screenWidth) {
            mConfig.screenWidth = screenWidth;
            return this;
        }

        public Builder withScreenHeight(int screenHeight) {
            mConfig.screenHeight = screenHeight;
            return this;
        }

        public Builder withScreenSize(float screenSize) {
            mConfig.screenSize = screenSize;
            return this;
        }

        public Builder withPhysicsWidth(int physicsWidth) {
            mConfig.physicsWidth = physicsWidth;
            return this;
        }

        public Builder withPhysicsHeight(int physicsHeight) {
            mConfig.physicsHeight = physicsHeight;
            return this;
        }

        public Builder withVideoWidth(int videoWidth) {
            mConfig.videoWidth = videoWidth;
            return this;
        }

        public Builder withVideoHeight(int videoHeight) {
            mConfig.videoHeight = videoHeight;
            return this;
        }

        public Builder withDpi(int dpi) {
            mConfig.dpi = dpi;
            return this;
        }

        public Builder withFps(int fps) {
            mConfig.fps = fps;
            return this;
        }

        public Builder withGop(int gop) {
            mConfig.gop = gop;
            return this;
        }

        public Builder withCodecType(int codecType) {
            mConfig.codecType = codecType;
            return this;
        }

        public Builder withDefaultBitrate(int defaultBitrate) {
            mConfig.defaultBitrate = defaultBitrate;
            return this;
        }

        public Builder withMaxBitrate(int maxBitrate) {
            mConfig.maxBitrate = maxBitrate;
            return this;
        }

        public Builder withMinBitrate(int minBitrate) {
            mConfig.minBitrate = minBitrate;
            return this;
        }

        public Builder withDefaultAudioFormat(int defaultAudioFormat) {
            mConfig.defaultAudioFormat = defaultAudioFormat;
            return this;
        }

        public Builder withAdvPower(int advPower) {
            mConfig.advPower = advPower;
            return this;
        }

        public Builder withSupport5gChannels(int[] support5gChannels) {
            mConfig.support5gChannels = support5gChannels;
            return this;
        }

        public Builder withCameraCustomDefine(CameraCustomDefine cameraCustomDefine) {
            mConfig.cameraCustomDefine = cameraCustomDefine;
            return this;
        }

        public CarConfig build() {
            return mConfig;
        }
    }
}
