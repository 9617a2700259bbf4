package com.cyrivik;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * LineCam started by MicroEmulator's headless host, as the host starts it, and driven through its
 * keypad. The MIDlet's classes live in the host's MIDlet class loader, so they are reached by name.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public final MIDlet midlet;
    public final DisplayAccess display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the MIDlet with the host arguments given (device, rms, app class path) and waits for menu 0. */
    public static Phone start(String... hostArgs) {
        Phone phone = launch(hostArgs);
        phone.awaitLoaded();
        return phone;
    }

    /** Starts the MIDlet and returns while it shows its splash. */
    public static Phone launch(String... hostArgs) {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<String>(Arrays.asList(hostArgs));
        if (!args.contains("--appclasspath")) {
            args.addAll(Arrays.asList("--appclasspath", "target/classes"));
        }
        args.add("com.cyrivik.general.MIDlet");
        Headless.main(args.toArray(new String[0]));
        MIDlet[] started = new MIDlet[1];
        waitUntil("the MIDlet starts", () -> {
            started[0] = MIDletBridge.getCurrentMIDlet();
            return started[0] != null && started[0] != before && started[0].getClass().getName().equals("com.cyrivik.general.MIDlet");
        });
        return new Phone(started[0]);
    }

    /** Waits until loading ends in menu 0. */
    public void awaitLoaded() {
        // A repaint asked for before the host makes the new MIDlet current is dropped, and the
        // frame loop waits for its paint; a host window repaints now and then, so this does too.
        long[] nextRepaint = {0};
        waitUntil("menu 0 is reached", () -> {
            if (System.currentTimeMillis() > nextRepaint[0]) {
                nextRepaint[0] = System.currentTimeMillis() + 500;
                display.repaint();
            }
            return ((Number) get("linecam.MainCanvas", "state")).intValue() == 8;
        });
    }

    public static Phone start() {
        return start("--rms", "memory", "--resizableDevice", "240", "320");
    }

    public void stop() {
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return;
        }
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key, then lets the frame loop handle it. */
    public void press(int... keys) {
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            pause(250);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            pause(20);
        }
    }

    // ---- the camera menu ----

    public Object screen() {
        return get("linecam.MainCanvas", "cameraMenu");
    }

    public int menu() {
        return (Integer) get(screen(), "currentPage");
    }

    public int highlight() {
        return ((int[]) get(screen(), "indices"))[menu()];
    }

    public String title() {
        return (String) get(screen(), "title");
    }

    /** The text of every row of the current menu, spacers as "". */
    public List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (Object item : new ArrayList<Object>((Vector<?>) get(screen(), "items"))) {
            Object text = field(item, "text") != null ? get(item, "text") : field(item, "items") != null ? get(item, "items") : "";
            rows.add(text instanceof String[] ? String.join("\n", (String[]) text) : String.valueOf(text));
        }
        return rows;
    }

    /** Moves the highlight down to a row and presses the left soft key. */
    public void open(int row) {
        for (int i = 0; highlight() != row; i++) {
            if (i > 40) {
                fail("row " + row + " is never highlighted");
            }
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    /**
     * Adds a server through menu 0's "add" row and its form. Fields: name, host, port, user,
     * password, timeout; refresh and info are the indexes of the two choices.
     */
    public void addServer(int refresh, int info, String... fields) {
        open(rows().size() - 3);
        waitUntil("the form is shown", () -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        for (int i = 0; i < fields.length; i++) {
            ((TextField) form.get(i)).setString(fields[i]);
        }
        ((ChoiceGroup) form.get(6)).setSelectedIndex(refresh, true);
        ((ChoiceGroup) form.get(7)).setSelectedIndex(info, true);
        command("saveCommand");
        awaitMenu(0);
    }

    /** The texts of the text fields of the form in front. */
    public List<String> formFields() {
        Form form = (Form) display.getCurrent();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                texts.add(((TextField) form.get(i)).getString());
            }
        }
        return texts;
    }

    /** The names of the servers in the record store, read back by the app's own Catalog.load. */
    public List<String> savedServers() throws Exception {
        RecordStore store = RecordStore.openRecordStore("linecam_dat_v5", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        List<String> names = new ArrayList<String>();
        for (int n = in.readInt(); n > 0; n--) {
            Object catalog = type("camera.net.Catalog").getConstructor().newInstance();
            call(catalog, "load", in);
            names.add((String) get(catalog, "name"));
        }
        return names;
    }

    /** Waits until the menu with this number is shown and answering keys. */
    public void awaitMenu(int menu) {
        waitUntil("menu " + menu + " is shown", () -> menu() == menu && (Integer) get(screen(), "state") == 0);
    }

    /** Runs a command of the displayable in front, by the name of the field that holds it. */
    public void command(String field) {
        Displayable current = display.getCurrent();
        display.commandAction((Command) get(current, field), current);
    }

    public BufferedImage screenshot() {
        EmulatorContext context = (EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        return (BufferedImage) ((J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage();
    }

    // ---- reflection into the MIDlet's class loader ----

    /** A class of the MIDlet by its name under com.cyrivik. */
    public Class<?> type(String name) {
        try {
            return midlet.getClass().getClassLoader().loadClass("com.cyrivik." + name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field when owner names a class, else a field of the object. */
    public Object get(Object owner, String name) {
        Object target = owner instanceof String ? null : owner;
        Class<?> type = owner instanceof String ? type((String) owner) : owner.getClass();
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public void set(Object owner, String name, Object value) {
        Object target = owner instanceof String ? null : owner;
        Class<?> type = owner instanceof String ? type((String) owner) : owner.getClass();
        try {
            field(type, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method when owner names a class, else a method of the object. */
    public Object call(Object owner, String name, Object... args) throws Exception {
        Object target = owner instanceof String ? null : owner;
        for (Class<?> type = owner instanceof String ? type((String) owner) : owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Exception) {
                            throw (Exception) e.getCause();
                        }
                        throw (Error) e.getCause();
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object owner, String name) {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
