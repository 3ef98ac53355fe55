/* Stand-in for the car's native navigation (com.jallatec.sdk.navi), a service that can't run here:
   a failed navigation request. */
package com.jallatec.sdk.navi.model.base;

public class NaviErrorModel extends NaviBaseModel {

    public NaviErrorModel(int protocolID) {
        super(protocolID);
    }
}
