/*
 * Base for screens drawn on the GameScreen: subclasses implement update, render, hide and show,
 * which the canvas calls each frame and when visibility changes. Static helpers measure and draw
 * text with a font held as Object, which is either an ImageFont or an lcdui Font. Each helper
 * tests for ImageFont and casts anything else to Font. formatTime turns milliseconds into an
 * hh:mm:ss string.
 */
package com.cyrivik.general;

import com.cyrivik.general.core.ImageFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scene is tied to a single canvas.
 */
public abstract class Scene {
    /**
     * Each constant is one bit, from 0x1 up to 0x800000, so flags can be combined with | and
     * tested with &.
     */
    public static final int FLAG_0 = 0x0001;
    public static final int FLAG_1 = 0x0002;
    public static final int FLAG_2 = 0x0004;
    public static final int FLAG_3 = 0x0008;
    public static final int FLAG_4 = 0x0010;
    public static final int FLAG_5 = 0x0020;
    public static final int FLAG_6 = 0x0040;
    public static final int FLAG_7 = 0x0080;
    public static final int FLAG_8 = 0x0100;
    public static final int FLAG_9 = 0x0200;
    public static final int FLAG_10 = 0x0400;
    public static final int FLAG_11 = 0x0800;
    public static final int FLAG_12 = 0x1000;
    public static final int FLAG_13 = 0x2000;
    public static final int FLAG_14 = 0x4000;
    public static final int FLAG_15 = 0x8000;
    public static final int FLAG_16 = 0x10000;
    public static final int FLAG_17 = 0x20000;
    public static final int FLAG_18 = 0x40000;
    public static final int FLAG_19 = 0x80000;
    public static final int FLAG_20 = 0x100000;
    public static final int FLAG_21 = 0x200000;
    public static final int FLAG_22 = 0x400000;
    public static final int FLAG_23 = 0x800000;

    /**
     * This field is static and every constructor assigns it, so the most recently built scene sets
     * the canvas for all scenes.
     */
    public static GameScreen canvas;
    /**
     * Each font holds an ImageFont or an lcdui Font, as the helpers below expect.
     */
    public static Object fontBody;
    public static Object fontSmall;
    public static Object fontLabel;

    public Scene(GameScreen canvas) {
        this.canvas = canvas;
    }

    public abstract void update(long dt);

    public abstract void render(Graphics g);

    public abstract void hide();

    public abstract void show();

    public void quit() {
        canvas.exit();
    }

    public void release() {
    }

    public static int spaceWidth(Object o) {
        if (o instanceof ImageFont) {
            return ((ImageFont) o).getSpaceWidth();
        } else {
            return ((Font) o).charWidth(' ');
        }
    }

    public static int getFontHeight(Object o) {
        if (o instanceof ImageFont) {
            return ((ImageFont) o).getLineHeight();
        } else {
            return ((Font) o).getHeight();
        }
    }

    public static int stringWidth(Object o, String text) {
        if (o instanceof ImageFont) {
            return ((ImageFont) o).stringWidth(text);
        } else {
            return ((Font) o).stringWidth(text);
        }
    }

    public static void drawText(Graphics g, Object o, String text, int x, int y, int anchor) {

        if (o instanceof ImageFont) {
            ((ImageFont) o).drawString(g, text, x, y, anchor);

        } else {
            g.setFont((Font) o);
            // lcdui drawString rejects a VCENTER anchor, so the text is anchored at BOTTOM half a
            // line lower; for a 16-pixel font at y=100 the bottom edge sits at 108.
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                g.drawString(text, x, y + ((Font) o).getHeight() / 2, (anchor & (~Graphics.VCENTER)) | Graphics.BOTTOM);
            } else {
                g.drawString(text, x, y, anchor);
            }
        }

    }

    public static void drawLines(Graphics g, Object o, String[] lines, int x, int y, int anchor) {

        if (o instanceof ImageFont) {
            // Each line is drawn one line height below the last, starting at y, and the anchor is
            // passed through unchanged.
            for (int i = 0; i < lines.length; i++) {
                ((ImageFont) o).drawString(g, lines[i], x, y + i * ((ImageFont) o).getLineHeight(), anchor);
            }

        } else {
            g.setFont((Font) o);
            // Applies the same VCENTER-to-BOTTOM shift as drawText to every line; with height 16
            // and y=100 the bottoms land at 108, 124 and 140.
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                int h = ((Font) o).getHeight() / 2;
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], x, y + h + i * g.getFont().getHeight(),
                            (anchor & (~Graphics.VCENTER)) | Graphics.BOTTOM);
                }
            } else {
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], x, y + i * g.getFont().getHeight(),
                            anchor);
                }
            }
        }
    }

    public static String formatTime(long t) {

        String time = "??:??:??";
        // Negative input keeps the "??:??:??" text.
        if (t >= 0) {
            long second = 1000;
            long minute = 60 * second;
            long hour = 60 * minute;

            long h = (t / hour);
            long m = (t - (h * hour)) / (minute);
            long s = (t - (h * hour) - (m * minute)) / (second);

            // Splits each field into tens and units so each prints two digits; 3725000 ms gives
            // h=1, m=2, s=5 and "01:02:05". Leftover milliseconds are dropped, and at 100 hours or
            // more h1 exceeds 9, so 123 hours prints as "123".
            long h1 = h / 10;
            long h2 = h - (h1 * 10);
            long m1 = m / 10;
            long m2 = m - (m1 * 10);
            long s1 = s / 10;
            long s2 = s - (s1 * 10);
            time = "" + h1 + h2 + ":" + m1 + m2 + ":" + s1 + s2;
        }
        return time;
    }


}
