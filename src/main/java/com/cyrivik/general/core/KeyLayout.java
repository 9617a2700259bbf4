/*
 * Works out the phone's maker from the microedition.platform property and hands out fixed soft,
 * clear and back key codes through one lazily built shared instance.
 */
package com.cyrivik.general.core;

/**
 * The phone's maker and the key codes that differ between makers. GameConstants reads the codes
 * once.
 */
public class KeyLayout {

    private static KeyLayout instance;

    private String platformName;

    private KeyLayout() {
        // "SAMSUNG-SGH-E250" gives "samsung", "MicroEmulator-2.0" gives "microemulator".
        String platform = System.getProperty("microedition.platform");
        // A missing property is treated as empty, so platformName becomes "".
        if (platform == null) {
            platform = "";
        }
        platform = platform.toLowerCase();
        // The scan stops at the first character outside a to z, so a name starting with a digit or
        // a dash also gives "".
        int end = 0;
        while (end < platform.length() && platform.charAt(end) >= 'a' && platform.charAt(end) <= 'z') {
            end++;
        }
        platformName = platform.substring(0, end);
    }

    public static KeyLayout getInstance() {
        if (instance == null) {
            instance = new KeyLayout();
        }
        return instance;
    }

    public String getPlatformName() {
        return platformName;
    }

    /**
     * This and the three key-code methods below return the same constant whatever platformName
     * holds.
     */
    public int getLeftSoftKeyCode() {
        return -6;
    }

    public int getRightSoftKeyCode() {
        return -7;
    }

    public int getClearKeyCode() {
        return -8;
    }

    public int getBackKeyCode() {
        return -11;
    }
}
