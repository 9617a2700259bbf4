/*
 * Vibrates the device for duration milliseconds through the MIDlet's shared Display.
 */
package com.cyrivik.general.config;

import com.cyrivik.general.MIDlet;

public class Vibration {
    public static void vibrate(int duration) {
        MIDlet.getDisplay().vibrate(duration);
    }
}
