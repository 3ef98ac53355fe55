/*
 * Picks one key handler for the build flavor and forwards init and deInit to it, so callers use a
 * single type whatever the flavor.
 */
package com.jallatec.hmi.handler.key;

import android.content.Context;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.handler.key.e03.E03KeyHandler;
import com.jallatec.hmi.handler.key.ex11.EX11KeyHandler;
import com.jallatec.hmi.handler.key.kx11.Kx11KeyHandler;

public class KeyHandler implements IKeyHandler {

    private final IKeyHandler keyHandler;

    public KeyHandler() {
        // flavorType 2 selects EX11KeyHandler and 1 selects E03KeyHandler; any other value falls
        // back to Kx11KeyHandler. The choice is fixed once per instance.
        if (BuildConfig.flavorType.intValue() == 2) {
            keyHandler = new EX11KeyHandler();
        } else if (BuildConfig.flavorType.intValue() == 1) {
            keyHandler = new E03KeyHandler();
        } else {
            keyHandler = new Kx11KeyHandler();
        }
    }

    @Override
    public String getHandlerName() {
        // Returns the wrapper's own name, not the chosen delegate's.
        return this.getClass().getSimpleName();
    }

    @Override
    public void init(Context context) {
        keyHandler.init(context);
    }

    @Override
    public void deInit() {
        keyHandler.deInit();
    }
}
