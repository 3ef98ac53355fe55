/*
 * Gets the Display a Context is attached to by calling its public getDisplay method through
 * reflection. A failed lookup or call is caught and its stack trace printed instead of being
 * thrown.
 */
package com.jallatec.hmi.utils;

import android.content.Context;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * 动态反射获取当前context的屏幕id
     *
     * @param context context
     * @return 当前屏幕的displayId
     */
    public static int getCurrentDisplayId(Context context) {
        Method method;
        Display display = null;
        try {
            // getMethod finds only public methods, including inherited ones. An exception thrown
            // inside getDisplay arrives wrapped in InvocationTargetException and is caught below.
            method = context.getClass().getMethod("getDisplay");
            method.setAccessible(true);
            display = (Display) method.invoke(context);
            if (display != null) {
                return display.getDisplayId();
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Returns 0 both for a failed call and for a null display. 0 equals
        // Display.DEFAULT_DISPLAY, so a failure reads the same as the default screen.
        return 0;
    }

    /**
     * 动态反射获取当前context的屏幕
     * @param context context
     * @return 当前屏幕
     */
    public static Display getCurrentDisplay(Context context){
        Display display=null;
        try{
            Method getDisplayMethod=context.getClass().getMethod("getDisplay");
            getDisplayMethod.setAccessible(true);
            display=(Display) getDisplayMethod.invoke(context);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns null when the lookup or the call fails, because any Exception is caught here.
        return display;
    }
}
