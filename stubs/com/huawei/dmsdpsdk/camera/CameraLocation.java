/* Stand-in for the DMSDP SDK (com.huawei.dmsdpsdk.camera): where a head-unit camera sits, as
 * described to the projection service, which can't run here. */
package com.huawei.dmsdpsdk.camera;

public enum CameraLocation {
    CAR_INSIDE,
    CAR_FRONT,
    CAR_REAR;

    /**
     * Matches the constant name ignoring case; null or unknown text gives null.
     */
    public static CameraLocation valueFrom(String value) {
        if (value == null) {
            return null;
        }
        for (CameraLocation location : values()) {
            if (location.name().equalsIgnoreCase(value.trim())) {
                return location;
            }
        }
        return null;
    }
}
