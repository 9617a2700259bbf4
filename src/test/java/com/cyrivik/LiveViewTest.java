/*
 * Drives LineCam through Phone against a CameraServer with two cameras, checking live view in
 * manual and automatic refresh, the image type asked for, the error screens, pan and tilt, zoom
 * and presets. Each test gets a fresh server and phone, and both are stopped afterwards. Frames
 * are fetched on the app's own thread, so the tests wait on the view's fields (snapshot,
 * frameCount) and the server's per-camera state (frames, pan, tilt, zoomLevel, lastType) rather
 * than checking them at once.
 */
package com.cyrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import camera.CameraServer;

/** J7 live view, J8 pan/tilt, J9 zoom, J10 presets, against the camera server stand-in. */
public class LiveViewTest {

    private CameraServer server;
    private CameraServer.Camera gate;
    private CameraServer.Camera hall;
    private Phone phone;

    @Before
    public void start() throws Exception {
        // With true the server lists cameras; ServerTest builds one with false that lists none.
        server = new CameraServer(0, "demo-user", "demo-pass", true);
        // Cameras are taken in list order, so gate is camera row 0 and hall row 1.
        gate = server.cameras.get(0);
        hall = server.cameras.get(1);
        phone = Phone.start();
    }

    @After
    public void stop() {
        phone.stop();
        server.stop();
    }

    /** Adds the stand-in as a server (refresh and info choice indexes, timeout) and opens a camera. */
    private void openCamera(int refresh, int info, String timeout, int row) {
        // The form fields go in as name, host, port, user, password, timeout, which is why the
        // port is turned into text.
        phone.addServer(refresh, info, "Home", "127.0.0.1", "" + server.port(), "demo-user", "demo-pass", timeout);
        phone.open(0);
        // Menu 7 is the camera list of the server, and menu 8 the live view opened from one of its
        // rows.
        phone.awaitMenu(7);
        phone.open(row);
        phone.awaitMenu(8);
    }

    private Image snapshot() {
        return (Image) phone.get(phone.screen(), "snapshot");
    }

    private int frameCount() {
        return (Integer) phone.get(phone.screen(), "frameCount");
    }

    private int viewHeight() {
        return (Integer) phone.get(phone.screen(), "viewHeight");
    }

    @Test
    public void automaticModeKeepsFetchingThenReturnsToTheCameraList() {
        // Refresh choice 1 is automatic and info choice 1 shows no info; the view is left by
        // itself after the timeout.
        openCamera(1, 1, "3", 0);
        long opened = System.currentTimeMillis();
        // The width matches the 240-wide screen Phone.start() asks for, and the height follows the
        // view.
        assertEquals(240, snapshot().getWidth());
        assertEquals(viewHeight(), snapshot().getHeight());
        // lastType is the image type the camera was last asked for; compare the PNG test where the
        // JPEG probe is off.
        assertEquals("image/jpeg", gate.lastType);
        // frames counts fetches seen by the server and frameCount those taken by the view, so both
        // rising shows the automatic loop keeps going.
        Phone.waitUntil("new frames keep coming", () -> gate.frames >= 5 && frameCount() >= 4);
        // With info choice 1 the title is the bare camera name.
        assertEquals("Gate", phone.title());
        phone.awaitMenu(7);
        // opened is read only after the view is up, so the floor sits a little below the timeout.
        assertTrue("after the timeout", System.currentTimeMillis() - opened >= 2500);
    }

    @Test
    public void manualModeFetchesOnFireAndFiveAndShowsInfo() throws Exception {
        // Refresh choice 0 is manual and info choice 0 adds the frame size to the title.
        openCamera(0, 0, "60", 0);
        assertEquals("Gate\n240x" + viewHeight(), phone.title());
        assertTrue("frame size in bytes", (Integer) phone.get(phone.get(phone.screen(), "camera"), "imageSize") > 0);
        Phone.pause(500);
        // Half a second with no key still leaves only the frame fetched on opening.
        assertEquals("no frame without a key", 1, gate.frames);
        phone.press(Phone.FIRE);
        Phone.waitUntil("fire fetches a frame", () -> frameCount() == 2);
        phone.press('5');
        Phone.waitUntil("5 fetches a frame", () -> frameCount() == 3);
        // One opening frame plus one each for Fire and 5 gives 3 on the server side too.
        assertEquals(3, gate.frames);
        assertEquals(8, phone.menu());
    }

    @Test
    public void framesComeAsPngWhereTheJpegProbeFailed() {
        // Set before the camera opens, so the first frame is already asked for as PNG.
        phone.set("linecam.MainCanvas", "jpegSupported", false);
        openCamera(0, 1, "60", 1);
        assertEquals("image/png", hall.lastType);
        assertEquals(viewHeight(), snapshot().getHeight());
    }

    @Test
    public void aFrameThatFailsGivesTheErrorScreen() {
        phone.addServer(0, 1, "Home", "127.0.0.1", "" + server.port(), "demo-user", "demo-pass", "60");
        phone.open(0);
        phone.awaitMenu(7);
        // Stopping the server makes the next frame fetch fail.
        server.stop();
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(13);
        // The second row is the base address CardStore.loadCatalog kept in statusMessage.
        assertEquals(Arrays.asList("Не удалось загрузить кадр", "http://127.0.0.1:" + server.port()), phone.rows());
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(7);
    }

    @Test
    public void aReplyThatIsNoImageGivesTheErrorScreenAndTheLiveLoopGoesOn() {
        HttpServer http = (HttpServer) phone.get(server, "server");
        // This handler answers 200 with an HTML body instead of an image.
        HttpHandler page = exchange -> {
            byte[] html = "<html>Camera offline</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        };
        // This path serves the first camera, the one opened at row 0.
        http.createContext("/cameras/1/image", page);
        phone.addServer(1, 1, "Home", "127.0.0.1", "" + server.port(), "demo-user", "demo-pass", "60");
        phone.open(0);
        phone.awaitMenu(7);
        phone.open(0);
        phone.awaitMenu(13);
        // With the context gone the server's own image handler answers again, so reopening reaches
        // the live view.
        http.removeContext("/cameras/1/image");
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(7);
        phone.open(0);
        phone.awaitMenu(8);
        http.createContext("/cameras/1/image", page);
        int taken = frameCount();
        // Two more frames taken show the live loop goes on through replies that are not images.
        Phone.waitUntil("replies that are no image are taken", () -> frameCount() >= taken + 2);
        // A reply that is not an image leaves no snapshot, yet the view stays in menu 8 instead of
        // the error screen.
        assertEquals(null, snapshot());
        http.removeContext("/cameras/1/image");
        Phone.waitUntil("the picture comes back", () -> snapshot() != null);
        assertEquals(8, phone.menu());
    }

    @Test
    public void arrowsAndDigitsPanAndTiltACameraThatOffersIt() {
        openCamera(0, 1, "60", 0);
        phone.press(Phone.UP);
        // Up tilts by 10 and leaves pan alone.
        Phone.waitUntil("up tilts", () -> gate.tilt == 10 && gate.pan == 0);
        phone.press(Phone.RIGHT);
        Phone.waitUntil("right pans", () -> gate.pan == 10 && gate.tilt == 10);
        phone.press('7');
        // 7 moves by minus 10 on both axes, so pan 10 and tilt 10 become 0 and 0.
        Phone.waitUntil("7 goes down-left", () -> gate.pan == 0 && gate.tilt == 0);
        phone.press('1');
        // 1 moves pan by minus 10 and tilt by plus 10, giving -10 and 10.
        Phone.waitUntil("1 goes up-left", () -> gate.pan == -10 && gate.tilt == 10);
        // One frame on opening plus one after each of the four moves makes 5.
        Phone.waitUntil("a fresh frame after each move", () -> gate.frames == 5 && frameCount() == 5);
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(7);
        phone.open(1);
        phone.awaitMenu(8);
        phone.press(Phone.UP, '4');
        Phone.pause(300);
        // Hall offers no pan or tilt, so Up and 4 send no command and fetch no frame beyond the
        // opening one.
        assertEquals("no command and no frame for a fixed camera", 1, hall.frames);
        assertEquals(-10, gate.pan, 0);
    }

    @Test
    public void starZoomsInAndPoundZoomsOut() {
        openCamera(0, 1, "60", 0);
        phone.press('*');
        Phone.waitUntil("* zooms in", () -> gate.zoomLevel == 2);
        phone.press('#');
        // Zoom goes from 1 to 2 and back, and each step fetches a frame: 1 + 2 = 3.
        Phone.waitUntil("# zooms out", () -> gate.zoomLevel == 1 && gate.frames == 3);
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(7);
        phone.open(1);
        phone.awaitMenu(8);
        phone.press('*');
        Phone.pause(300);
        assertEquals(1, hall.frames);
        assertEquals(1, hall.zoomLevel, 0);
    }

    @Test
    public void presetsListAndChoosingOneMovesTheCamera() {
        openCamera(0, 1, "60", 0);
        phone.press(Phone.LEFT_SOFT);
        // In the live view the left soft key opens menu 15, the preset list read from the camera.
        phone.awaitMenu(15);
        assertEquals("Предустановки", phone.title());
        assertEquals(Arrays.asList("Home", "Door", "Yard"), phone.rows());
        phone.open(1);
        phone.awaitMenu(8);
        // Row 1 is Door, which the server maps to pan 30, tilt -10 and zoom 2.
        Phone.waitUntil("the camera moves to Door", () -> gate.pan == 30 && gate.tilt == -10 && gate.zoomLevel == 2);
        Phone.waitUntil("with a fresh frame", () -> gate.frames == 2 && frameCount() == 2);
        ((List<?>) phone.get(gate, "presets")).clear();
        ((List<?>) phone.get(gate, "presetNames")).clear();
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(15);
        // The list is read again on each opening, so emptying the server's presets empties the
        // menu.
        assertEquals(Arrays.asList(), phone.rows());
        phone.press(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
        // After the left and right soft keys the empty list has gone back to the view.
        phone.awaitMenu(8);
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(7);
        phone.open(1);
        phone.awaitMenu(8);
        phone.press(Phone.LEFT_SOFT);
        // Hall offers no presets address, so the left soft key opens nothing and the view stays in
        // menu 8.
        assertEquals("a camera without presets has no presets key", 8, phone.menu());
    }
}
