/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   a phone call the car reports. */
package com.jallatec.xui.adaptapi.oncall;

public class Call {
}
