/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the support state of a car function. */
package com.jallatec.xui.adaptapi;

public enum FunctionStatus {
    active, notavailable, notactive, error
}
