/* Stand-in for the car's native navigation (com.jallatec.sdk.navi), a service that can't run here:
   a navigation message, told apart by its protocol id. */
package com.jallatec.sdk.navi.model.base;

public class NaviBaseModel {
    private final int protocolID;

    public NaviBaseModel(int protocolID) {
        this.protocolID = protocolID;
    }

    public int getProtocolID() {
        return protocolID;
    }
}
