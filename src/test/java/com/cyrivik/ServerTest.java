/*
 * Checks adding, editing, deleting, keeping across a restart and opening camera servers through
 * menu 0 and its server form. Each check compares menu 0's rows with the names Phone.savedServers
 * reads back from the record store, so the screen and the stored data must agree. Each test starts
 * its own Phone, and a CameraServer where it needs one, and stop shuts down whatever was started.
 */
package com.cyrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

import camera.CameraServer;

/** J2 add, J3 edit, J4 delete, J5 saved servers after a restart, J6 open a server. */
public class ServerTest {

    private Phone phone;
    private CameraServer server;

    @After
    public void stop() {
        // The null checks let stop run after tests that use no server or fail before starting the
        // phone.
        if (phone != null) {
            phone.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addServerStoresItAndAnEmptyTimeoutSavesNothing() throws Exception {
        phone = Phone.start();
        // With no servers the rows are placeholder, spacer, add, so row 2 is add.
        phone.open(2);
        Phone.waitUntil("the form is shown", () -> phone.display.getCurrent() instanceof Form);
        Form form = (Form) phone.display.getCurrent();
        assertEquals("Новый сервер", form.getTitle());
        // A new form starts with a sample name, host, port and user, an empty password and a
        // timeout of 60.
        assertEquals(Arrays.asList("Мой сервер", "cameras.example", "9786", "demo-user", "", "60"), phone.formFields());
        // Choice defaults are index 1 for refresh (automatic) and index 1 for info (none).
        assertEquals("automatic refresh", 1, ((ChoiceGroup) form.get(6)).getSelectedIndex());
        assertEquals("no info", 1, ((ChoiceGroup) form.get(7)).getSelectedIndex());
        ((TextField) form.get(1)).setString("127.0.0.1");
        phone.command("saveCommand");
        phone.awaitMenu(0);
        assertEquals("Мой сервер", phone.rows().get(0));
        assertEquals(Arrays.asList("Мой сервер"), phone.savedServers());

        phone.addServer(1, 1, "Second", "127.0.0.1", "9786", "demo-user", "", "60");
        // Two servers, a spacer and three action rows make 6, so size minus 3 is the add row, the
        // same choice Phone.addServer makes.
        phone.open(phone.rows().size() - 3);
        Phone.waitUntil("the form is shown", () -> phone.display.getCurrent() instanceof Form);
        ((TextField) ((Form) phone.display.getCurrent()).get(5)).setString("");
        phone.command("saveCommand");
        assertTrue("the form stays", phone.display.getCurrent() instanceof Form);
        phone.command("backCommand");
        phone.awaitMenu(0);
        // Going back from the refused form adds nothing, so only the two saved servers precede the
        // spacer.
        assertEquals(Arrays.asList("Мой сервер", "Second", ""), phone.rows().subList(0, 3));
        assertEquals(Arrays.asList("Мой сервер", "Second"), phone.savedServers());
    }

    @Test
    public void editServerFillsTheFormFromTheEntryAndSaves() throws Exception {
        phone = Phone.start();
        phone.addServer(0, 0, "Office", "127.0.0.1", "8080", "anna", "secret", "15");
        // With one server the rows are server, spacer, add, edit, delete, so row 3 opens menu 11,
        // the list of servers to edit.
        phone.open(3);
        phone.awaitMenu(11);
        assertEquals("Изменить сервер", phone.title());
        assertEquals(Arrays.asList("Office"), phone.rows());
        phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("the form is shown", () -> phone.display.getCurrent() instanceof Form);
        Form form = (Form) phone.display.getCurrent();
        assertEquals(Arrays.asList("Office", "127.0.0.1", "8080", "anna", "secret", "15"), phone.formFields());
        // Choice index 0 for refresh and info was saved, so the form shows manual refresh and info
        // on.
        assertEquals("manual refresh", 0, ((ChoiceGroup) form.get(6)).getSelectedIndex());
        assertEquals("show info", 0, ((ChoiceGroup) form.get(7)).getSelectedIndex());
        ((TextField) form.get(0)).setString("Office 2");
        phone.command("saveCommand");
        phone.awaitMenu(0);
        assertEquals("Office 2", phone.rows().get(0));
        assertEquals(Arrays.asList("Office 2"), phone.savedServers());
    }

    @Test
    public void deleteServerAsksNoGoesBackYesDeletes() throws Exception {
        phone = Phone.start();
        phone.addServer(1, 1, "Alpha", "127.0.0.1", "9786", "demo-user", "", "60");
        phone.addServer(1, 1, "Beta", "127.0.0.1", "9786", "demo-user", "", "60");
        // With two servers the delete row is 5; it lists the servers in menu 9, and row 1 asks
        // about Beta in menu 10.
        phone.open(5);
        phone.awaitMenu(9);
        assertEquals(Arrays.asList("Alpha", "Beta"), phone.rows());
        phone.open(1);
        phone.awaitMenu(10);
        assertEquals(Arrays.asList("Удалить Beta?"), phone.rows());
        // The right soft key answers no and returns to the list with Beta still highlighted.
        phone.press(Phone.RIGHT_SOFT);
        phone.awaitMenu(9);
        // The left soft key asks again about the highlighted row, and the second one answers yes.
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(10);
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(0);
        assertEquals("Alpha", phone.rows().get(0));
        // With one server left the spacer moves up to row 1.
        assertEquals("", phone.rows().get(1));
        assertEquals(Arrays.asList("Alpha"), phone.savedServers());
    }

    @Test
    public void savedServersComeBackAfterARestartAndDeletedOnesStayDeleted() throws Exception {
        // Clears the host's files under the home directory so the restart shows only this test's
        // servers.
        deleteRecursively(new File(System.getProperty("user.home"), ".microemulator"));
        // "--rms file" keeps the record store across the stop and start, where Phone.start() uses
        // memory.
        String[] host = {"--rms", "file", "--resizableDevice", "240", "320"};
        phone = Phone.start(host);
        phone.addServer(1, 1, "Kept", "127.0.0.1", "9786", "demo-user", "", "60");
        phone.addServer(1, 1, "Gone", "127.0.0.1", "9786", "demo-user", "", "60");
        phone.open(5);
        phone.awaitMenu(9);
        phone.open(1);
        phone.awaitMenu(10);
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(0);
        phone.stop();
        phone = Phone.start(host);
        assertEquals(Arrays.asList("Kept", "", "Добавить сервер", "Изменить сервер", "Удалить сервер"), phone.rows());
    }

    @Test
    public void openServerListsItsCamerasOrThePlaceholder() throws Exception {
        // true gives a server with Gate and Hall, false one that lists no cameras.
        server = new CameraServer(0, "demo-user", "demo-pass", true);
        CameraServer empty = new CameraServer(0, "demo-user", "demo-pass", false);
        try {
            phone = Phone.start();
            phone.addServer(1, 1, "Home", "127.0.0.1", "" + server.port(), "demo-user", "demo-pass", "60");
            phone.addServer(1, 1, "Empty", "127.0.0.1", "" + empty.port(), "demo-user", "demo-pass", "60");
            phone.open(0);
            phone.awaitMenu(7);
            assertEquals("Камеры", phone.title());
            assertEquals(Arrays.asList("Gate", "Hall"), phone.rows());
            phone.press(Phone.RIGHT_SOFT);
            phone.awaitMenu(0);
            // The highlight is still on row 0, so the left soft key opens Home again.
            phone.press(Phone.LEFT_SOFT);
            phone.awaitMenu(7);
            // loadCatalog clears the items before filling them, so a second opening shows two
            // cameras and not four.
            assertEquals("opening again replaces the cameras", Arrays.asList("Gate", "Hall"), phone.rows());
            phone.press(Phone.RIGHT_SOFT);
            phone.awaitMenu(0);
            phone.open(1);
            phone.awaitMenu(7);
            // A server with no cameras shows one placeholder row.
            assertEquals(Arrays.asList("Камер нет"), phone.rows());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void aWrongPasswordGivesTheErrorScreenWithTheReason() throws Exception {
        server = new CameraServer(0, "demo-user", "demo-pass", true);
        phone = Phone.start();
        phone.addServer(1, 1, "Home", "127.0.0.1", "" + server.port(), "demo-user", "wrong", "60");
        phone.open(0);
        // A wrong password takes the opening to menu 12, the error screen.
        phone.awaitMenu(12);
        assertEquals("Ошибка", phone.title());
        String reason = phone.rows().get(0);
        // The reason comes from the HTTP reply and carries its 401 status.
        assertTrue(reason, reason.contains("401"));
        // The second row is the base address loadCatalog kept before it fetched.
        assertEquals("http://127.0.0.1:" + server.port(), phone.rows().get(1));
        phone.press(Phone.LEFT_SOFT);
        phone.awaitMenu(0);
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are removed first because File.delete does not remove a directory that still
        // has entries.
        file.delete();
    }
}
