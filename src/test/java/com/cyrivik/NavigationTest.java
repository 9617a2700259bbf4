/*
 * Checks the key masks GameConstants gives for MicroEmulator's keypad, how the highlight and
 * scrolling move in menu lists, the exit question, and MainCanvas's public entry points. Each test
 * starts its own Phone with an in-memory record store and a 240 by 320 screen and reads the camera
 * menu's fields through Phone's reflection.
 */
package com.cyrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** J11 menu navigation, J12 exit, J14 MainCanvas's public calls, and the key masks behind them. */
public class NavigationTest {

    private Phone phone;

    @Before
    public void start() {
        phone = Phone.start();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void keyMasksOfMicroEmulatorsKeypad() throws Exception {
        // Arrows and fire use bits 2 to 6, digits 0 to 9 take bits 7 to 16 (5 is 1 << 12), * and #
        // bits 17 and 18; both soft keys set bit 19 with 1 or 2, the right soft key and -8 also
        // set bit 22, and an unknown key gives 0.
        int[][] codeAndMask = {
                {Phone.LEFT_SOFT, (1 << 19) | 1}, {Phone.RIGHT_SOFT, (1 << 22) | (1 << 19) | 2}, {-8, 1 << 22},
                {Phone.UP, 8}, {Phone.DOWN, 16}, {Phone.LEFT, 32}, {Phone.RIGHT, 64}, {Phone.FIRE, 4},
                {'0', 128}, {'5', 4096}, {'9', 65536}, {'*', 131072}, {'#', 262144}, {'a', 0}};
        for (int[] pair : codeAndMask) {
            assertEquals("key " + pair[0], pair[1], phone.call("general.config2.GameConstants", "getKeyMask", pair[0]));
        }
    }

    @Test
    public void upDownAndTwoEightMoveTheHighlightPastTheSpacer() {
        // With no servers menu 0 shows a placeholder row, a spacer and the three action rows.
        assertEquals(Arrays.asList("Серверов пока нет", "", "Добавить сервер", "Изменить сервер", "Удалить сервер"), phone.rows());
        assertEquals(0, phone.highlight());
        phone.press(Phone.DOWN);
        // Down from row 0 skips the spacer at row 1 and lands on row 2.
        assertEquals(2, phone.highlight());
        phone.press('8');
        assertEquals(3, phone.highlight());
        phone.press(Phone.UP, '2');
        // Up and 2 both move up, from row 3 past the spacer to row 0.
        assertEquals(0, phone.highlight());
        phone.press(Phone.UP);
        assertEquals("up from the top wraps to the bottom", 4, phone.highlight());
    }

    @Test
    public void aListTallerThanTheViewScrollsWithTheHighlight() throws Exception {
        // The servers go straight into CardStore's vector, unsaved; menu 0 shows them only after
        // it is built again, hence opening and refusing the exit question.
        Vector<Object> cards = cards();
        for (int i = 0; i < 15; i++) {
            Object catalog = phone.type("camera.net.Catalog").getConstructor().newInstance();
            phone.set(catalog, "name", "Server " + i);
            cards.addElement(catalog);
        }
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        phone.awaitMenu(0);
        // 15 servers, one spacer and three action rows make 19.
        assertEquals(19, phone.rows().size());
        // The array is read once and checked again after the presses, so the test relies on the
        // screen updating it in place.
        int[] offsets = (int[]) phone.get(phone.screen(), "scrollOffsets");
        assertEquals(0, offsets[0]);
        for (int i = 0; i < 12; i++) {
            phone.press(Phone.DOWN);
        }
        assertEquals(12, phone.highlight());
        int viewHeight = (Integer) phone.get(phone.screen(), "viewHeight");
        int rowHeight = (Integer) phone.call(((Vector<?>) phone.get(phone.screen(), "items")).elementAt(0), "getHeight");
        assertTrue("scrolled down", offsets[0] > 0);
        // Row 12 spans 12 to 13 row heights and must lie within the offset and the offset plus the
        // view height.
        assertTrue("the highlighted row stays in view", 13 * rowHeight <= offsets[0] + viewHeight && 12 * rowHeight >= offsets[0]);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // From row 12 six presses go 13, 14, past the spacer to 16, 17, 18, then wrap to 0.
        assertEquals("past the spacer, after the last row, back to the top", 0, phone.highlight());
        assertEquals(0, offsets[0]);
    }

    @Test
    public void aLongHighlightedNameScrollsAndStopsAtItsEnd() throws Exception {
        String name = "A camera server with a name far too long for one row of the list";
        Object catalog = phone.type("camera.net.Catalog").getConstructor().newInstance();
        phone.set(catalog, "name", name);
        cards().addElement(catalog);
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        phone.awaitMenu(0);
        // Only the highlighted row scrolls its text, and a long name starts doing so by itself.
        Phone.waitUntil("the name starts to scroll", () -> (Integer) phone.get(phone.screen(), "scrollOffset") > 3);
        int offset;
        // Sampling every 600 ms until two reads agree shows when the scrolling has stopped.
        do {
            offset = (Integer) phone.get(phone.screen(), "scrollOffset");
            Phone.pause(600);
        } while (offset != (Integer) phone.get(phone.screen(), "scrollOffset"));
        assertTrue("stops before the end of the name", offset < name.length());
        Object item = ((Vector<?>) phone.get(phone.screen(), "items")).elementAt(0);
        int itemWidth = (Integer) phone.get("general.ui.ScrollList", "itemWidth");
        // The text from one character before the final offset, plus 2, still fits the row, so
        // scrolling stops once the rest of the name fits.
        assertTrue("the rest of the name fits", (Integer) phone.call(item, "getWidthFrom", offset - 1) + 2 <= itemWidth);
        phone.press(Phone.DOWN);
        // Down still moves past the spacer to row 2 after the scrolling stops.
        assertEquals("the frame loop goes on", 2, phone.highlight());
    }

    @Test
    public void exitAsksNoReturnsYesEndsTheMidletSavingOptions() {
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(2);
        assertEquals("Выход", phone.title());
        assertEquals(Arrays.asList("Выйти из LineCam?"), phone.rows());
        // The right soft key answers no and goes back to menu 0.
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(0);
        // The right soft key opens the question again and the left one answers yes.
        phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        Phone.waitUntil("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        // Ending the MIDlet leaves the options record store in place.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("linecam_options_v5"));
    }

    @Test
    public void handleInputOpensAnyMenuAndStartGamePlaysThroughGame() throws Exception {
        Object canvas = phone.get("linecam.MainCanvas", "cameraMenu");
        Object scene = phone.get(canvas, "app");
        // handleInput jumps straight to the menu number given: 1 is help, 14 the about screen, 0
        // the main menu.
        phone.call(scene, "handleInput", 1, -1);
        phone.awaitMenu(1);
        assertEquals("Помощь", phone.title());
        phone.call(scene, "handleInput", 14, -1);
        phone.awaitMenu(14);
        assertEquals("О программе", phone.title());
        phone.call(scene, "handleInput", 0, -1);
        phone.awaitMenu(0);
        phone.call(scene, "startGame", 0);
        // startGame puts MainCanvas into state 9, whereas Phone.awaitLoaded waits for state 8.
        assertEquals((byte) 9, phone.get("linecam.MainCanvas", "state"));
        phone.press(Phone.DOWN);
        assertEquals("Game hands the frames to the camera menu", 2, phone.highlight());
        assertTrue("Game keeps the tick", (Long) phone.call("app.core.Game", "getTick") > 0);
        phone.press(Phone.RIGHT_SOFT);
        // While Game runs, the right soft key opens no exit question and menu 0 stays.
        assertEquals("in play Game keeps the soft keys from the menu", 0, phone.menu());
    }

    @SuppressWarnings("unchecked")
    private Vector<Object> cards() throws Exception {
        // getInstance reads the saved servers on its first call, so this vector holds them.
        return (Vector<Object>) phone.get(phone.call("camera.net.CardStore", "getInstance"), "cards");
    }
}
