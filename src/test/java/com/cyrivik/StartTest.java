package com.cyrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** J1 start, J13 host lifecycle, J15 language. */
public class StartTest {

    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void startReachesTheServerMenuInRussian() {
        phone = Phone.start();
        assertEquals(0, phone.menu());
        assertEquals("Серверы", phone.title());
        assertEquals("Серверов пока нет", phone.rows().get(0));
        assertEquals("Добавить сервер", phone.rows().get(2));
    }

    @Test
    public void inputFromACallerDuringTheSplashLeavesTheLoadToFinish() throws Exception {
        phone = Phone.launch("--rms", "memory", "--resizableDevice", "240", "320");
        Phone.waitUntil("the canvas is built", () -> phone.get("general.MIDlet", "canvas") != null);
        Object scene = phone.get(phone.get("general.MIDlet", "canvas"), "scene");
        assertTrue("still on the splash", (Byte) phone.get("linecam.MainCanvas", "state") < 2);
        phone.call(scene, "handleInput", 1, -1);
        phone.call(scene, "handleGesture", 1, 0, 0, 0, 0, 0);
        phone.awaitLoaded();
        assertEquals(0, phone.menu());
    }

    @Test
    public void languageResourcePicksTheStringFile() throws IOException {
        String[][] cases = {{"EN", "Servers"}, {"CN", "服务器"}};
        for (String[] lang : cases) {
            File suite = Files.createTempDirectory("lg").toFile();
            Files.write(new File(suite, "lg").toPath(), (lang[0] + "\n").getBytes("UTF-8"));
            phone = Phone.start("--rms", "memory", "--resizableDevice", "240", "320",
                    "--appclasspath", "target/classes" + File.pathSeparator + suite);
            assertEquals(lang[1], phone.title());
            phone.stop();
            phone = null;
        }
    }

    @Test
    public void stringFileWithTheWrongCountIsRefusedAndTheTableKept() throws Exception {
        File suite = Files.createTempDirectory("lang").toFile();
        try (FileOutputStream out = new FileOutputStream(new File(suite, "short.lng"))) {
            java.io.DataOutputStream data = new java.io.DataOutputStream(out);
            data.writeUTF("OnlyOne");
            data.writeUTF("\u0007");
        }
        phone = Phone.start("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", "target/classes" + File.pathSeparator + suite);
        try {
            phone.call("linecam.text.StringTable", "loadStrings", "/short.lng");
            fail("a file with one entry must be refused");
        } catch (IOException e) {
            assertEquals("Wrong string count: 1", e.getMessage());
        }
        assertEquals("Серверы", ((String[]) phone.get("linecam.text.StringTable", "strings"))[5]);
    }

    @Test
    public void aScreenInFrontOfTheCanvasStopsTheFrameLoopUntilTheCanvasReturns() throws Exception {
        phone = Phone.start();
        phone.press(Phone.DOWN, Phone.LEFT_SOFT);
        Phone.waitUntil("the form is shown", () -> phone.display.getCurrent().getClass().getSimpleName().equals("SettingsForm"));
        Object canvas = phone.call("general.MIDlet", "getCanvas");
        phone.call(canvas, "keyPressed", Phone.DOWN);
        Phone.pause(500);
        assertEquals("no update runs behind the form", 16, phone.get(canvas, "pressedMask"));
        phone.command("backCommand");
        phone.awaitMenu(0);
        Phone.waitUntil("the key is handled once the canvas is back", () -> phone.highlight() == 3);
    }
}
