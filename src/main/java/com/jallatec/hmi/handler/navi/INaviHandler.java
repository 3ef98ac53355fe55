/*
 * Navigation handler contract: the IHandler lifecycle plus a request to cancel navigation.
 */
package com.jallatec.hmi.handler.navi;

import com.jallatec.hmi.ext.IHandler;

interface INaviHandler extends IHandler {
    void cancelNavi();
}
