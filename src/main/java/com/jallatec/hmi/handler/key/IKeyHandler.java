/*
 * Marks IHandler implementations that handle keys, so KeyHandler can hold any of them.
 */
package com.jallatec.hmi.handler.key;

import com.jallatec.hmi.ext.IHandler;

public interface IKeyHandler extends IHandler {
}
