/*
 * Reports whether the system UI is in night mode by querying UiModeManager each time it is asked;
 * init must run first.
 */
package com.jallatec.hmi.handler.daynight;

import android.app.UiModeManager;
import android.content.Context;

import com.jallatec.hmi.ext.IHandler;

public class DayNightHandler implements IHandler {

    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getHandlerName() {
        return this.getClass().getSimpleName();
    }

    public boolean getDayNightMode() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only MODE_NIGHT_YES gives true; MODE_NIGHT_NO and MODE_NIGHT_AUTO both give false, even
        // while auto mode shows the night theme.
        int modeType = uiModeManager.getNightMode();
        if (modeType == UiModeManager.MODE_NIGHT_YES) {
            return true;
        } else {
            return false;
        }
    }

}
