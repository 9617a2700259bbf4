/*
 * Drives the app's startup and top-level screens as a state machine kept in the static byte state:
 * update advances it and render draws whichever state is current. Startup runs idle, then the
 * splash (at least 2000 ms, after which strings and fonts load), then a one-tick loaded state,
 * then a loading phase. That phase builds Game and CameraMenuScreen one step per update before
 * handing control to the camera menu. Input and gestures are ignored until the menu state is
 * reached, and afterwards they return to it, while startGame moves to play. Static helpers keep
 * options and the CardStore catalogs in RMS stores, each using record 1.
 */
package com.cyrivik.linecam;

import com.cyrivik.LineCamFactory;
import com.cyrivik.app.core.Game;
import com.cyrivik.camera.menu.CameraMenuScreen;
import com.cyrivik.camera.net.CardStore;
import com.cyrivik.camera.net.Catalog;
import com.cyrivik.general.GameScreen;
import com.cyrivik.general.MIDlet;
import com.cyrivik.general.Scene;
import com.cyrivik.general.core.Crc32;
import com.cyrivik.general.core.ImageFont;
import com.cyrivik.general.core.KeyLayout;
import com.cyrivik.general.core.Log;
import com.cyrivik.general.core.WrapImage;
import com.cyrivik.linecam.config.DefaultSettings;
import com.cyrivik.linecam.text.StringTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Scene {

    /**
     * Current screen state, holding one of the STATE_ constants; update and render both switch on
     * it, and a value they don't list does nothing in either.
     */
    public static byte state;
    /**
     * Index of the next loading step: it is reset to 0 on entering STATE_LOADING and incremented
     * after each step, so after step 3 it reaches 4, which the default branch ignores.
     */
    public static byte loadStep;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_SPLASH = 1;
    public static final byte STATE_LOADED = 2;
    public static final byte STATE_LOADING = 3;
    public static final byte STATE_MENU = 8;
    public static final byte STATE_PLAYING = 9;
    public static final byte STATE_CONTINUE = 10;
    public static final byte STATE_TITLE = 11;
    /**
     * Set from System.currentTimeMillis in STATE_IDLE and compared with the 2000 ms splash wait.
     */
    private static long startTime;
    /**
     * Stays null if the splash PNG fails to load; every render branch checks for null before
     * drawing it.
     */
    private static Image splashImage;
    private static Image backgroundImage;
    public static Game game;
    public static CameraMenuScreen cameraMenu;
    private static int pendingValue = 0;
    /**
     * Folder name under /gui, chosen by screen width in the constructor; the default covers widths
     * of 240 and above.
     */
    public static String resolutionSuffix = "240x";
    String platformName;
    /**
     * Starts true and is cleared by loading step 2 when the platform is samsung or the /test.jpg
     * probe throws.
     */
    public static boolean jpegSupported = true;

    public MainCanvas(GameScreen midlet) {
        super(midlet);
        init();
        platformName = KeyLayout.getInstance().getPlatformName();
        Log.log(" platformName = " + platformName);

        state = STATE_IDLE;
        // The two checks run in this order so the narrower one overrides: width 200 gives 176x,
        // while width 150 first gives 176x and then 128x.
        if (DefaultSettings.screenWidth < 240) {
            resolutionSuffix = "176x";
        }
        if (DefaultSettings.screenWidth < 176) {
            resolutionSuffix = "128x";
        }

        Crc32.init();
        WrapImage.resourcePrefix = "/logo";

    }

    public void update(long dt) {
        Font plainFont = null;
        Font boldFont = null;
        switch (state) {
            case STATE_IDLE:
                try {
                    // A missing or unreadable splash is swallowed and leaves splashImage null,
                    // while the splash timer still starts.
                    splashImage = Image.createImage("/gui/" + resolutionSuffix + "/splash.png");
                } catch (Exception ex) {
                }
                startTime = System.currentTimeMillis();
                state = STATE_SPLASH;
                break;

            case STATE_SPLASH:
                // Stays in the splash until 2000 ms have passed since STATE_IDLE set startTime;
                // the tick that leaves it also loads strings and fonts.
                if ((System.currentTimeMillis() - startTime) < 2000) break;

                state = STATE_LOADED;
                plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                try {
                    // Language 1 loads en.lng, 2 loads cn.lng and any other value loads ru.lng; a
                    // failed load is only logged.
                    if (MIDlet.getInstance().language == 1) {
                        StringTable.loadStrings("/lang/en.lng");
                    } else {
                        if (MIDlet.getInstance().language == 2) {
                            StringTable.loadStrings("/lang/cn.lng");
                        } else {
                            StringTable.loadStrings("/lang/ru.lng");
                        }
                    }
                } catch (Exception e) {
                    Log.log("Game::update - load *.lng file =  " + e);
                }
                try {
                    // Screens wider than 176 use the large system fonts for body and small text,
                    // and screens of 176 or narrower use bundled bitmap fonts with letter spacing
                    // 1 and space width 2.
                    if (DefaultSettings.screenWidth > 176) {
                        fontBody = plainFont;
                        fontSmall = boldFont;
                    } else {
                        fontBody = ImageFont.load("/font/font");
                        ((ImageFont) fontBody).setLetterSpacing(1);
                        ((ImageFont) fontBody).setSpaceWidth(2);

                        fontSmall = ImageFont.load("/font/font_b");
                        ((ImageFont) fontSmall).setLetterSpacing(1);
                        ((ImageFont) fontSmall).setSpaceWidth(2);
                    }
                    // This default is replaced below whenever the bitmap load succeeds, since both
                    // branches load a bitmap label font; for example, width 176 gets font_w and
                    // width 128 gets font_ws.
                    fontLabel = fontBody;
                    // fontLabel uses the wide bitmap font above width 135 and the small one at 135 or
                    // less.
                    if (DefaultSettings.screenWidth > 135) {
                        fontLabel = ImageFont.load("/font/font_w");
                        ((ImageFont) fontLabel).setLetterSpacing(1);
                        ((ImageFont) fontLabel).setSpaceWidth(2);
                    } else {
                        fontLabel = ImageFont.load("/font/font_ws");
                        ((ImageFont) fontLabel).setLetterSpacing(1);
                        ((ImageFont) fontLabel).setSpaceWidth(2);
                    }

                } catch (Exception e) {
                    // Without the bitmap fonts all three fall back to system fonts.
                    fontBody = plainFont;
                    fontSmall = boldFont;
                    fontLabel = plainFont;
                }

                break;
            case STATE_LOADED:

                // Lasts one tick and resets loadStep, so loading always starts at step 0.
                loadStep = 0;
                state = STATE_LOADING;
                break;

            case STATE_LOADING:
                // Set on every loading tick before the step runs, so after step 3, which sets no
                // text, it reads Loading...; statusText is drawn only in STATE_TITLE.
                statusText = "Loading...";
                switch (loadStep) {
                    // One step per update, so the splash is drawn again between heavy
                    // constructions. Game is built before CameraMenuScreen, and step 3 needs
                    // cameraMenu from step 1.
                    case 0:

                        game = new Game(this, canvas);

                        statusText = "end 0, go to 1";
                        loadStep++;

                        break;
                    case 1:
                        statusText = "begin 1";
                        cameraMenu = new CameraMenuScreen(this, canvas);
                        statusText = "end 1";
                        loadStep++;
                        statusText = "end 1, go to 2";

                        break;
                    case 2:
                        statusText = "begin 2";
                        // The samsung platform skips the probe and is marked as lacking JPEG
                        // support.
                        if (platformName.equals("samsung")) {
                            jpegSupported = false;
                        } else {
                            // probe JPEG decoding with a bundled test image
                            Image image = null;
                            try {
                                // Any exception while decoding the bundled image clears
                                // jpegSupported; a successful decode leaves it true.
                                image = Image.createImage("/test.jpg");
                                Log.log("" + image.getWidth());
                            } catch (Exception e) {
                                jpegSupported = false;
                            }
                            Log.log("JPEG support = " + jpegSupported);
                        }
                        loadStep++;
                        statusText = "end 2, go to 3";

                        break;
                    case 3:
                        // The menu is put on its servers entry before the state switch, so the
                        // first menu update and paint see that selection.
                        cameraMenu.selectItem(CameraMenuScreen.MENU_SERVERS);

                        state = STATE_MENU;
                        // Step 3 falls through to the default branch, which only breaks.
                        loadStep++;

                    default:
                        break;
                }
                break;
            case STATE_MENU:
                cameraMenu.update(dt);

                break;
            case STATE_PLAYING:
                // Caps the step at 120000, so a long pause counts as at most 120000.
                if (dt > 120000) {
                    dt = 120000;
                }

                game.update(dt);

                break;
            case STATE_CONTINUE:
                // A one-tick pass-through: render draws TEXT_19 centred for that tick, and the
                // next update runs play.
                state = STATE_PLAYING;
                break;
            case STATE_TITLE:
                break;
            default:
                break;
        }

    }

    public void render(Graphics g) {
        // Resetting the clip to the full screen first undoes any clip left over from earlier
        // drawing.
        g.setClip(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);

        // STATE_IDLE falls to the default branch, so nothing is drawn before the splash image has
        // been requested.
        switch (state) {

            case STATE_SPLASH:

                g.setColor(0);
                g.fillRect(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
                if (splashImage != null) {
                    g.drawImage(splashImage, DefaultSettings.screenWidth / 2, DefaultSettings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case STATE_LOADED:
            case STATE_LOADING:

                g.setColor(0);
                g.fillRect(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
                if (splashImage != null) {
                    g.drawImage(splashImage, DefaultSettings.screenWidth / 2, DefaultSettings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case STATE_MENU:
                cameraMenu.paintList(g);
                break;
            case STATE_PLAYING:
                game.render(g);
                break;
            case STATE_CONTINUE:
                g.setColor(0);
                g.fillRect(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
                g.setColor(0xffffff);
                drawText(g, fontBody, StringTable.strings[StringTable.TEXT_19], DefaultSettings.screenWidth >> 1, DefaultSettings.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case STATE_TITLE:
                g.setColor(0);
                g.fillRect(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
                if (splashImage != null) {
                    g.drawImage(splashImage, DefaultSettings.screenWidth / 2, DefaultSettings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                // TEXT_19 sits two font heights above the bottom edge, leaving room for statusText
                // drawn along the bottom.
                drawText(g, fontBody, StringTable.strings[StringTable.TEXT_19],
                        DefaultSettings.screenWidth >> 1, DefaultSettings.screenHeight -
                        getFontHeight(fontBody) * 2, Graphics.HCENTER | Graphics.BOTTOM);

                drawText(g, fontBody, statusText,
                        DefaultSettings.screenWidth >> 1, DefaultSettings.screenHeight,
                        Graphics.HCENTER | Graphics.BOTTOM);

                break;
            default:
                break;
        }

    }

    public static void init() {
    }

    public static final int FLAG_NONE = 0;


    public static String statusText = "";

    public static String lastError = "";

    public static long lastTick = 0;

    /**
     * Capacity of cards; hasCard scans all of it.
     */
    public static final int MAX_CARDS = 100;

    public static int[] cards = new int[MAX_CARDS];

    public static int cardCount = 0;


    /**
     * Linear scan of all MAX_CARDS slots, whatever cardCount is; since unused slots hold 0, a
     * query for 0 matches while any slot is unfilled.
     */
    public static boolean hasCard(int catalogN) {
        for (int i = 0; i < MAX_CARDS; i++) {
            if (cards[i] == catalogN) {
                return true;
            }
        }
        return false;
    }


    //record store
    public static boolean recordStoreExists(String storeName) {
        // listRecordStores returns null when the MIDlet suite has no stores, and this is treated
        // as not found.
        String[] recordStores = RecordStore.listRecordStores();
        if (recordStores != null) {
            for (int index = 0; index < recordStores.length; index++) {
                if (recordStores[index].equals(storeName)) {
                    return true;
                }

            }

        }
        return false;
    }

    /**
     * Returns true once the store has been written and closed, and false if any RMS call threw.
     */
    public static boolean saveOptions() {
        boolean result = false;
        String recordStoreName = LineCamFactory.LINECAM_OPTIONS_KEY;
        // Existence is checked before opening with createIfNecessary true, because that open would
        // create the store and make it look present.
        boolean isExist = recordStoreExists(recordStoreName);

        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            if (recordStore != null) {

                // write data to record store
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream outputDataStream = new DataOutputStream(baos);

                byte[] bytes = baos.toByteArray();

                // An existing store has its record 1 overwritten; a new store gets its first
                // record added, which RMS numbers 1, so later loads find it there.
                if (isExist) {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                } else {
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

                recordStore.closeRecordStore();
                recordStore = null;
                outputDataStream.close();
                baos.close();
                result = true;

            }

        } catch (Exception e) {
            Log.log("saveOptions() : " + e);
        }
        return result;
    }

    /**
     * Opens the store only when it already exists, so a first run returns false without creating
     * one; record 1 is read and the store is closed.
     */
    public static boolean loadOptions() {
        boolean result = false;
        String recordStoreName = LineCamFactory.LINECAM_OPTIONS_KEY;
        if (recordStoreExists(recordStoreName)) {
            try {
                RecordStore recordStore =
                        RecordStore.openRecordStore(recordStoreName, true);
                if (recordStore != null) {
                    byte[] bytes = recordStore.getRecord(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    DataInputStream inputDataStream = new DataInputStream(bais);
                    inputDataStream.close();
                    recordStore.closeRecordStore();
                    recordStore = null;
                    result = true;
                }
            } catch (Exception e) {
                Log.log("loadOptions() : " + e);
            }

        }
        return result;
    }

    /**
     * Serialises every Catalog in CardStore as an int count followed by each catalog's own save
     * output, all in record 1 of the data store.
     */
    public static boolean saveCards() {
        boolean result = false;
        String recordStoreName = LineCamFactory.LINECAM_DAT_KEY;
        boolean isExist = recordStoreExists(recordStoreName);

        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
            if (recordStore != null) {

                // write data to record store
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream outputDataStream = new DataOutputStream(baos);

                int totalN = CardStore.getInstance().getCards().size();
                outputDataStream.writeInt(totalN);
                for (int index = 0; index < totalN; index++) {
                    final Catalog catalog = (Catalog) CardStore.getInstance().cards.elementAt(index);
                    catalog.save(outputDataStream);
                }

                byte[] bytes = baos.toByteArray();

                // Overwrites record 1 only when the store existed and holds a record; otherwise it
                // adds one, which becomes record 1 in an empty store.
                if (isExist && recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                } else {
                    recordStore.addRecord(bytes, 0, bytes.length);
                }

                recordStore.closeRecordStore();
                recordStore = null;
                outputDataStream.close();
                baos.close();
                result = true;

            }
        } catch (Exception e) {
            Log.log("saveOptions() : " + e);
        }
        return result;
    }

    /**
     * Reads record 1 back in the format saveCards writes: the count, then that many Catalog.load
     * calls, each appended to the emptied CardStore vector. The store is closed before parsing,
     * which needs only the byte array. If parsing throws midway, the catalogs read so far stay in
     * the vector and false is returned.
     */
    public static boolean loadCards() {
        boolean result = false;
        String recordStoreName = LineCamFactory.LINECAM_DAT_KEY;
        if (recordStoreExists(recordStoreName)) {
            try {
                RecordStore recordStore
                        = RecordStore.openRecordStore(recordStoreName, true);
                if (recordStore != null) {
                    byte[] bytes = recordStore.getRecord(1);

                    recordStore.closeRecordStore();
                    recordStore = null;
                    DataInputStream inputDataStream = new DataInputStream(new ByteArrayInputStream(bytes));
                    int totalN = inputDataStream.readInt();
                    CardStore.getInstance().cards.setSize(0);

                    for (int i = 0; i < totalN; i++) {
                        Catalog catalog = new Catalog();
                        catalog.load(inputDataStream);
                        CardStore.getInstance().cards.addElement(catalog);
                    }

                    result = true;

                }
            } catch (Exception e) {
                Log.log("loadCardsFromRMS() : " + e);
            }

        }
        return result;
    }

    public void release() {

        // Options are written before the base release runs.
        MainCanvas.saveOptions();
        super.release();

    }

    public void hide() {
        if (state == STATE_PLAYING) {
        }
    }

    public void show() {
    }

    public void handleInput(int type, int args) {
        // Any input, even during play, switches back to the camera menu. Input before loading
        // ends is ignored.
        if (state < STATE_MENU) return;
        state = STATE_MENU;

        // The raw event type and argument go straight to the menu; the state gate means loading
        // step 3, and so the menu's construction, has already run.
        cameraMenu.selectAt(type,args);
    }
    public void handleGesture(int type_gesture, int delta_x, int delta_y, int x, int y, int duration)
	{
		// Same gate as handleInput: gestures are ignored before STATE_MENU, and any later gesture
		// returns to the menu.
		if (state < STATE_MENU) return;
		state = STATE_MENU;
		// The vertical delta, position and duration go to setBounds before selectAt receives the
		// gesture type and horizontal delta.
		cameraMenu.setBounds(delta_y, x, y, duration);
                cameraMenu.selectAt( type_gesture,delta_x);
	}
         /**
          * Calls the menu's runGc, keeps the argument in pendingValue and switches to
          * STATE_PLAYING, after which update drives game.update with capped steps and render draws
          * game.render; game must already exist from loading step 0.
          */
         public void startGame(int state1) {

        cameraMenu.runGc();
        pendingValue = state1;
        state = STATE_PLAYING;

    }


}
