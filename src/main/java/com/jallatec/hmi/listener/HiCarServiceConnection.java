/*
 * Callbacks reporting when a HiCarService instance becomes available and when it is lost.
 */
package com.jallatec.hmi.listener;

import com.jallatec.hmi.service.HiCarService;

public interface HiCarServiceConnection {
    void onServiceConnected(HiCarService service);

    void onServiceDisconnect();
}
