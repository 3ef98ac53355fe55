/*
 * Contract for every handler HandlerManager stores: the name used as its map key, setup with a
 * Context, and optional cleanup.
 */
package com.jallatec.hmi.ext;

import android.content.Context;

/**
 * 通用Handler接口
 */
public interface IHandler {

    default String getHandlerName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Initialize
     *
     * @param context context
     */
    void init(Context context);

    /**
     * Release resources
     */
    default void deInit() {
    }

}
