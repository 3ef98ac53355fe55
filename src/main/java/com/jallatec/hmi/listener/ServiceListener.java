package com.jallatec.hmi.listener;

/**
 * Callbacks for SDK setup, the projection lifecycle and connection results. phoneName is passed
 * through to projection start and the main activity launch.
 */
public interface ServiceListener {
    void onSendAdvDone();

    void onSDKInitSuccess();

    void onSDKLoading();

    void onSDKInitFail();

    void onPreConnect();

    void onProjectFail();

    void onHeadUnitDeactivate();

    void onProjectStart(String phoneName);

    void onProjectPause();

    void onProjectPlaying();

    void onResumeProjection();

    void onDisconnected();

    void onSDKServiceDied();

    void onPinCodeRefresh(String pinCode);

    void startHiCarMainActivity(String phoneName);

    void onConnectFail();

}
