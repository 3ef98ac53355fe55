/*
 * Keeps one shared registry of handlers keyed by simple class name and hands them out by class.
 * init creates the ExpandHandlerProxy and registers the nine handlers, storing each one and then
 * initialising it with the Context. getSpecialHandler and the proxy read from that map, and deInit
 * releases every stored handler and empties the map. The map is concurrent, so lookups on other
 * threads are allowed while handlers are added or removed.
 */
package com.jallatec.hmi.ext;

import android.content.Context;

import com.jallatec.hmi.handler.audio.AudioHandler;
import com.jallatec.hmi.handler.brand.BrandHandler;
import com.jallatec.hmi.handler.call.CallHandler;
import com.jallatec.hmi.handler.daynight.DayNightHandler;
import com.jallatec.hmi.handler.key.KeyHandler;
import com.jallatec.hmi.handler.media.MediaControlHandler;
import com.jallatec.hmi.handler.navi.NaviHandler;
import com.jallatec.hmi.handler.sensor.SensorHandler;
import com.jallatec.hmi.handler.systemmode.SystemModeHandler;

import java.util.concurrent.ConcurrentHashMap;

public class HandlerManager {


    private static volatile HandlerManager instance;


    /**
     * Cache map, save key - value pairs of enabled handlers
     */
    private final ConcurrentHashMap<String, IHandler> handlers = new ConcurrentHashMap<>();

    private ExpandHandlerProxy expandHandlerProxy;

    HandlerManager() {
    }

    public static HandlerManager getInstance() {
        if (instance == null) {
            synchronized (HandlerManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance; volatile makes the finished object visible to threads that
                // skip the lock.
                if (instance == null) {
                    instance = new HandlerManager();
                }
            }
        }

        return instance;
    }

    /**
     * Handler init
     *
     * @param context
     */
    public void init(Context context) {
        if (instance == null) {
            throw new IllegalStateException("instance don't initiate");
        }
        expandHandlerProxy = new ExpandHandlerProxy();
        registerHandler(
                context,
                new AudioHandler(),
                new MediaControlHandler(),
                new BrandHandler(),
                new CallHandler(),
                new DayNightHandler(),
                new KeyHandler(),
                new NaviHandler(),
                new SensorHandler(),
                new SystemModeHandler()
        );
    }

    protected  <T extends IHandler>  T getSpecialHandler(Class<T> clazz) {
        // The lookup uses the class's simple name, so it finds a handler only if that handler's
        // getHandlerName returns the same name. Otherwise, or before registration, it returns
        // null.
        return (T) handlers.get(clazz.getSimpleName());
    }

    public ExpandHandlerProxy getExpandHandler () {
        return this.expandHandlerProxy;
    }

    /**
     * Register handler
     *
     * @param context
     * @param handlers handler
     */
    void registerHandler(Context context, IHandler... handlers) {
        if (handlers != null && handlers.length > 0) {
            for (IHandler e : handlers) {
                // The handler is stored before its init runs, so it can already be found during
                // that init; a second handler with the same name replaces the first entry.
                this.handlers.put(e.getHandlerName(), e);
                e.init(context);
            }
        }
    }

    /**
     *  Deregister handlers
     * @param handlers
     */
    void unRegisterHandler(IHandler... handlers) {
        if (handlers != null && handlers.length > 0) {
            for (IHandler e : handlers) {
                this.handlers.remove(e.getHandlerName());
                e.deInit();
            }
        }
    }

    /**
     * Resource recycling
     */
    public void deInit() {
        // Each handler is released before the map is cleared; afterwards every getSpecialHandler
        // call returns null until handlers are registered again.
        for (IHandler e : handlers.values()) {
            e.deInit();
        }
        handlers.clear();
    }
}
