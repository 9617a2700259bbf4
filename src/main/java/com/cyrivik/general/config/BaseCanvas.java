/*
 * Turns on full-screen mode at construction, for every canvas subclass.
 */
package com.cyrivik.general.config;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {
    public BaseCanvas() {
        setFullScreenMode(true);
    }
}
