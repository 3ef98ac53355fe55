/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the car's Bluetooth; keeps the auto-reject flags it was given. */
package com.jallatec.xui.adaptapi.device.ext;

public class IBtExtension {
    public boolean hfpAutoRejectConnStatus;
    public boolean a2dpAutoRejectConnStatus;

    public void setHfpAutoRejectConnStatus(boolean status) {
        hfpAutoRejectConnStatus = status;
    }

    public void setA2dpAutoRejectConnStatus(boolean status) {
        a2dpAutoRejectConnStatus = status;
    }
}
