/*
 * Holds the game's fixed settings as static finals: feature flags, limits, a shared font, screen
 * size, key codes, mode and state numbers, and a music track table. Most values are literals, but
 * the font, screen size, soft, clear and back key codes and the music types are computed when the
 * class initializes, so the first use of one of these members or of getKeyMask runs calls into
 * Scene.canvas, KeyLayout and SoundPlayer. getKeyMask turns one key code into a bit mask, setting
 * one or more bits per key.
 */
package com.cyrivik.general.config2;

import com.cyrivik.general.Scene;
import com.cyrivik.general.config.KeyMap;
import com.cyrivik.general.config.SoundPlayer;
import com.cyrivik.general.core.KeyLayout;

import javax.microedition.lcdui.Font;

public class GameConstants {

    //------------------------------------
    // ⚙ GLOBAL FLAGS
    //------------------------------------

    public static final boolean soundEnabled = true;
    public static final boolean vibrationEnabled = true;

    public static final boolean musicEnabled = true;
    public static final boolean fullScreenEnabled = true;
    public static final boolean debugEnabled = true;
    public static final boolean skipIntroEnabled = false;

    public static final boolean animationsEnabled = true;
    //------------------------------------
    // ⚙ GAME RULES / GENERAL LIMITS
    //------------------------------------
    public static final int MAX_LEVEL_COUNT = 50;
    public static final int MAX_SCORE_VALUE = 250;
    public static final int LIVES_COUNT = 6;

    //------------------------------------
    // ⚙ FONT RULES
    //------------------------------------
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    //------------------------------------
    // ⚙ INPUT RULES
    //------------------------------------
    public static final boolean touchEnabled = true;

    //------------------------------------
    // ⚙ STORAGE RULES
    //------------------------------------
    public static final int SAVE_TIMEOUT_MS = 10000;

    //------------------------------------
    // ⚙ UI / DESIGN RULES
    //------------------------------------
    public static final int TILE_SIZE = 40;

    //------------------------------------
    // ⚙ DEVICE / CONTEXT RULES
    //------------------------------------

    public static final int screenWidth = Scene.canvas.getWidth();
    /**
     * Both screen sizes are read once, during class initialization, from Scene.canvas, so
     * Scene.canvas must already be set by then, and a later change in canvas size is not reflected
     * here.
     */
    public static final int screenHeight = Scene.canvas.getHeight();


    //------------------------------------
    // ⚙ HARDWARE / FEATURE FLAGS
    //------------------------------------

    public static final boolean hapticsEnabled = true;


    /**
     * The digit, star and pound values match the MIDP Canvas codes, which are the character codes
     * of '0' to '9', '*' and '#'. As literal finals they are compile-time constants and can serve
     * as switch labels in getKeyMask.
     */
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT    = -3;
    public static final int KEY_RIGHT    = -4;
    public static final int KEY_FIRE = -5;

    // Device-dependent key codes, resolved at runtime.
    public static final int KEY_LEFT_SOFT_CODE = KeyLayout.getInstance().getLeftSoftKeyCode();
    /**
     * Like KEY_LEFT_SOFT_CODE, each runtime code here calls KeyLayout.getInstance() during class
     * initialization. getKeyMask compares against the KeyMap fields of the same names, not these.
     */
    public static final int KEY_RIGHT_SOFT_CODE = KeyLayout.getInstance().getRightSoftKeyCode();
    public static final int KEY_ALT_1 = 0xFFFC;
    public static final int KEY_ALT_2 = 0xFFFD;
    public static final int KEY_ALT_3 = 0xFFFE;
    public static final int KEY_CLEAR_CODE = KeyLayout.getInstance().getClearKeyCode();
    public static final int KEY_BACK_CODE = KeyLayout.getInstance().getBackKeyCode();


    // Maps a key code to its bit mask; unmapped keys give 0.
    public static int getKeyMask(int key) {
        // Runtime key codes cannot be switch labels, so they are tested first in this chain. If a
        // device code equals a digit, arrow or fire value, the earlier test wins. The two soft keys
        // share bit 19.
        if (key == KeyMap.KEY_LEFT_SOFT_CODE) return (1 << 19) | (1 << 0);
        // Right soft, clear and KEY_ALT_2 all set bit 22, so testing that bit alone cannot tell them
        // apart.
        if (key == KeyMap.KEY_RIGHT_SOFT_CODE) return (1 << 22) | (1 << 19) | (1 << 1);
        // Fire and the four arrows take bits 2 to 6, one bit each; left is bit 5 and right bit 6
        // even though right is tested first.
        if (key == KEY_FIRE) return (1 << 2);
        if (key == KEY_UP) return (1 << 3);
        if (key == KEY_DOWN) return (1 << 4);
        if (key == KEY_RIGHT) return (1 << 6);
        if (key == KEY_LEFT) return (1 << 5);
        if (key == KeyMap.KEY_CLEAR_CODE) return (1 << 22);
        if (key == KeyMap.KEY_BACK_CODE) return (1 << 23);
        // Digit keys map to bit 7 plus the digit, star to 17 and pound to 18. For example KEY_5,
        // code 53, misses every test above and returns 1 << 12 = 4096.
        switch (key) {
            case KEY_5:
                return (1 << 12);
            case KEY_7:
                return (1 << 14);
            case KEY_9:
                return (1 << 16);
            case KEY_1:
                return (1 << 8);
            case KEY_3:
                return (1 << 10);
            case KEY_2:
                return (1 << 9);
            case KEY_4:
                return (1 << 11);
            case KEY_6:
                return (1 << 13);
            case KEY_8:
                return (1 << 15);
            case KEY_STAR:
                return (1 << 17);
            case KEY_0:
                return (1 << 7);
            case KEY_POUND:
                return (1 << 18);
            // KEY_ALT_2 gives 4194304 + 2097152 + 2 = 6291458. Bit 1 is shared with right soft,
            // while bit 21 is set by no other key, so it alone singles out this key.
            case KEY_ALT_2:
                return (1 << 22) | (1 << 21) | (1 << 1);
            // KEY_ALT_1 gives 1048577. Bit 0 is shared with left soft, and bit 20 is set by no
            // other key. Any code missed by both the chain and these cases returns 0.
            case KEY_ALT_1:
                return (1 << 20) | (1 << 0);
            default:
                return 0;
        }
    }

    //------------------------------------
    // ⚙ LAYOUT SIDES
    //------------------------------------
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    //------------------------------------
    // ⚙ FLAGS & SIGNALS
    //------------------------------------
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    //------------------------------------
    // ⚙ TEXT SYMBOLS
    //------------------------------------
    public static final char CHAR_SPACE = ' ';
    public static final char CHAR_NEWLINE = '\n';
    public static final char CHAR_SPACE_ALT = ' ';

    //------------------------------------
    // ⚙ GAME MODES
    //------------------------------------
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    /**
     * The modes are consecutive from 0 to 4, so a mode value can index a five-element array
     * directly.
     */
    public static final int MODE_4 = 4;

    //------------------------------------
    // ⚙ STATE SIGNALS
    //------------------------------------
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;


    //------------------------------------
    // === AUDIO TRACKS ===
    //------------------------------------

    public static final String[] MUSIC_PATHS = {
            "/music/track_menu.mid",
            "/music/track_game.mid",
    };

    /**
     * MUSIC_PATHS, MUSIC_TYPES and MUSIC_LOOPS are parallel arrays indexed by track, so all three
     * must keep the same length and order. SoundPlayer.typeOf runs once per entry at class
     * initialization.
     */
    public static final int[] MUSIC_TYPES = {
            SoundPlayer.typeOf("mid"),
            SoundPlayer.typeOf("mid"),
    };

    /**
     * Both tracks repeat. Any track added to MUSIC_PATHS needs a matching flag here, or a lookup
     * by its index runs past this array's end.
     */
    public static final boolean[] MUSIC_LOOPS = {
            true, true
    };

}
