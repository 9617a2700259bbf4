/*
 * Starts the app with an in-memory record store on the default screen and checks that the canvas
 * chose the "176x" resolution suffix and still has a label font. It then moves the menu highlight
 * down once and scans a screenshot for the colours of the row selector and the soft-key buttons.
 */
package com.cyrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/** J1 on MicroEmulator's default 176x220 device, where no bitmap fonts are loaded. */
public class SmallScreenTest {

    /**
     * Each test must assign this, since stop() calls it without a null check.
     */
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void startAtTheDefaultDevicePaintsTheMenuWithSystemFonts() {
        phone = Phone.start("--rms", "memory");
        assertEquals(176, phone.screenshot().getWidth());
        assertEquals("176x", phone.get("linecam.MainCanvas", "resolutionSuffix"));
        assertNotNull("label font falls back to a system font", phone.get("general.Scene", "fontLabel"));
        phone.press(Phone.DOWN);
        phone.awaitMenu(0);
        assertEquals(2, phone.highlight());
        // Gives the repaint after the highlight change time to land before the screenshot is
        // taken.
        Phone.pause(300);
        BufferedImage screen = phone.screenshot();
        assertTrue("the selector is painted on the highlighted row", contains(screen, 0xA8C8F0));
        assertTrue("the soft-key buttons are painted", contains(screen, 0xB4B4B4));
    }

    /**
     * Masks off the alpha byte so only the 24-bit RGB value is compared. Scans row by row and
     * returns at the first match, so a miss costs width times height getRGB calls.
     */
    private static boolean contains(BufferedImage image, int rgb) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }
}
