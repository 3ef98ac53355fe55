/* Stand-in for the HiChain device-trust service, which can't run here: keeps trust peers in memory. */
package com.huawei.authagent.service.auth;

import com.huawei.authagent.service.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trust peers (phone device ids) kept per car device id. Nothing in the app adds peers, so the
 * map starts and normally stays empty.
 */
public class HiChainAuthControl {
    private static final String TAG = "HiChainAuthControl ";

    private static HiChainAuthControl sInstance;

    private final Map<String, List<String>> mTrustPeers = new HashMap<>();

    public synchronized static HiChainAuthControl getInstance() {
        if (sInstance == null) {
            sInstance = new HiChainAuthControl();
        }
        return sInstance;
    }

    /**
     * Returns a copy of the peers kept for this car; empty when there are none.
     */
    public synchronized List<String> getTrustPeerLists(String carDeviceId) {
        List<String> peers = mTrustPeers.get(carDeviceId);
        return (peers == null) ? new ArrayList<>() : new ArrayList<>(peers);
    }

    /**
     * Removes the peer from every car it is kept for.
     */
    public synchronized void deleteTrustPeer(String deviceId) {
        int removed = 0;
        for (List<String> peers : mTrustPeers.values()) {
            while (peers.remove(deviceId)) {
                removed++;
            }
        }
        LogUtils.i(TAG, "deleteTrustPeer, removed count: " + removed);
    }
}
