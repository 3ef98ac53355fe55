/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   receives the intercepted car keys. */
package com.jallatec.xui.adaptapi.input;

public interface IKeyCallback {
    boolean onKeyPressed(int keyCode);

    boolean onKeyReleased(int keyCode);
}
