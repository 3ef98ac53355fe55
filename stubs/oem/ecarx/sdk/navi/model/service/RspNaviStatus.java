/* Stand-in for the car's native navigation (oem.ecarx.sdk.navi), a service that can't run here:
   the navigation status message (protocol id 1001). */
package oem.ecarx.sdk.navi.model.service;

import oem.ecarx.sdk.navi.model.base.NaviBaseModel;

public class RspNaviStatus extends NaviBaseModel {
    private final NaviStatus naviStatus;

    public RspNaviStatus(int guideStatus) {
        super(1001);
        naviStatus = new NaviStatus(guideStatus);
    }

    public NaviStatus getNaviStatus() {
        return naviStatus;
    }

    public static class NaviStatus {
        private final int guideStatus;

        NaviStatus(int guideStatus) {
            this.guideStatus = guideStatus;
        }

        public int getGuideStatus() {
            return guideStatus;
        }
    }
}
