package com.cyrivik.general.core;

/**
 * The phone's maker and the key codes that differ between makers. GameConstants reads the codes
 * once: "fire" is the left soft key, "up" the right soft key, "down" the clear key and "left" the
 * back key.
 */
public class KeyLayout {

    private static KeyLayout instance;

    private String platformName;

    private KeyLayout() {
        // "SAMSUNG-SGH-E250" gives "samsung", "MicroEmulator-2.0" gives "microemulator".
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        }
        platform = platform.toLowerCase();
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

    public int getFireKeyCode() {
        return -6;
    }

    public int getUpKeyCode() {
        return -7;
    }

    public int getDownKeyCode() {
        return -8;
    }

    public int getLeftKeyCode() {
        return -11;
    }
}
