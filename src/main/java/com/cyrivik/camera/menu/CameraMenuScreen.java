/*
 * Drives the camera viewer's list screen: selectAt rebuilds the rows, title and two soft keys for
 * one page id, such as the server list, the camera list, the live view, the delete and edit
 * pickers, error pages and the PTZ preset list. Soft-key and row actions arrive through setTarget,
 * which only stores them; the next update call runs onTargetChange, which switches page, opens a
 * SettingsForm or talks to the camera. While the live view is shown, update polls the camera
 * loader, turns pressed keys into pan, tilt or zoom commands and swaps in new frames. Drawing
 * reads snapshot and frameCount under the same instance lock that update holds when changing them.
 */
package com.cyrivik.camera.menu;

import com.cyrivik.linecam.MainCanvas;
import com.cyrivik.linecam.config.DefaultSettings;
import com.cyrivik.camera.net.CameraClient;
import com.cyrivik.camera.net.CardStore;
import com.cyrivik.camera.net.Catalog;
import com.cyrivik.camera.net.ImageRequest;
import com.cyrivik.linecam.text.StringTable;
import com.cyrivik.general.GameScreen;
import com.cyrivik.general.MIDlet;
import com.cyrivik.general.config.KeyMap;
import com.cyrivik.general.core.Log;
import com.cyrivik.general.core.TextWrap;
import com.cyrivik.general.ui.ChoiceItem;
import com.cyrivik.general.ui.Item2;
import com.cyrivik.general.ui.ScrollList;
import com.cyrivik.general.ui.Spacer;
import com.cyrivik.general.ui.TextLabel;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one page at a time; currentPage, the item list, itemTags and the per-page scroll and index
 * tables are inherited from ScrollList and refilled by selectAt on each page change.
 */
public class CameraMenuScreen extends ScrollList {

	/**
	 * Action ids, passed as targetId to onTargetChange. They reuse the same numbers as the page
	 * ids below, which does no harm because the two are only compared in separate switches.
	 */
	public final static int ACTION_NAVIGATE = 0;
	private final static int ACTION_SUBMENU = 1;
	private final static int ACTION_EXIT = 2;
	public final static int ACTION_SLOT_3 = 3;
	public final static int ACTION_SLOT_4 = 4;
	private final static int ACTION_SLOT_5 = 5;
	public final static int ACTION_SLOT_6 = 6;
	public final static int ACTION_SLOT_7 = 7;
	public final static int ACTION_SLOT_8 = 8;
	public final static int MENU_DELETE_SERVER = 9;
	public final static int MENU_CONFIRM_DELETE = 10;
	public final static int MENU_EDIT_SERVER = 11;
	public final static int MENU_SERVER_ERROR = 12;
	public final static int MENU_CAMERA_ERROR = 13;
	public final static int ACTION_SLOT_14 = 14;
	public final static int MENU_PRESETS = 15;
	private final static int ACTION_SLOT_16 = 16;

  private static final int MODE_DETAIL = 2;

  /**
   * Page ids for selectAt and currentPage. Row actions use the 200 and 800 ranges; each row stores
   * its action with a value, and ACTION_SUBMENU dispatches that pair.
   */
  public static final int MENU_SERVERS = 0;
  public static final int MENU_HELP = 1;
  public static final int MENU_EXIT = 2;
  public static final int MENU_CAMERAS = 7;
  private static final int MENU_LIVE_VIEW = 8;
  public static final int MENU_ABOUT = 14;
  public static final int ACTION_OPEN_CAMERA = 202;
  public static final int ACTION_OPEN_PRESET_LIST = 204;
  public static final int ACTION_SHOW_SNAPSHOT = 205;

  public static final int ACTION_OPEN_SERVER = 801;
  public static final int ACTION_OPEN_LIVE_VIEW = 802;
  public static final int ACTION_ADD_SERVER = 803;
  public static final int ACTION_EDIT_SERVER = 804;
  public static final int ACTION_DELETE_SERVER = 805;
  public static final int ACTION_CONFIRM_DELETE = 806;
  public static final int ACTION_ACTIVATE_PRESET = 807;

  /**
   * Used only to quit from ACTION_EXIT; with a null app that action does nothing.
   */
  private MainCanvas app;

  public static ChoiceItem sharedPanel;
  private TextLabel popup;
  private static int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

  /**
   * Static, so every instance shares the images assigned by the most recent constructor call.
   */
  public static Image selectorImage;
  public static Image buttonLeftImage;
  public static Image buttonRightImage;
  public static Image buttonMiddleImage;

  public static Image serverIcon;
  public static Image addIcon;
  public static Image deleteIcon;
  public static Image editIcon;
  public static Image cameraIcon;
  public static Image helpIcon;

  /**
   * Viewport insets computed in the constructor and reused by each selectAt call to restore the
   * list bounds.
   */
  int sideMargin = 0, topMargin = 0, bottomMargin = 0;

  /**
   * activeElement and scrollOffset are reset by setIndexAt and selectAt; scrollOffset is the
   * marquee shift of the highlighted row, advanced in update and passed to its paint call.
   */
  int activeElement = -1;
  Item2 selectedItem = null;
  int scrollOffset = 0;
  /**
   * Milliseconds gathered toward the next 250 ms marquee step.
   */
  long marqueeTimer = 0;
  int repeatCount = 1;
  int pendingFlag = 0;
  boolean dirty2 = false;

  private String title = null;

  int flags = 0;
  long startTime = -1;
  Thread worker;
  boolean busy = false;
  int lastKey = 0;
  /**
   * Frames shown in the live view: 1 on entry, then one more each time a loaded image replaces
   * snapshot; drawn in the info overlay.
   */
  int frameCount = 0;
  int loadCount = 0;
  
  String statusText = "";

  /**
   * Set when the live view page is built; in auto mode update returns to the camera list once more
   * than interval seconds have passed since then.
   */
  long lastFrameTime = 0;
  
    public void runGc() {
        System.gc();
    }

  /**
   * Loads the shared icons, taking the selector and button images from a folder named by the
   * resolution suffix, then sizes the list area. For example, a 16 pixel wide server icon, a 240
   * by 320 screen, a small font 12 high and a 20 pixel button give insets of 8, 28 and 28, so the
   * list is 224 by 264 pixels.
   */
  public CameraMenuScreen(MainCanvas app, GameScreen parent) {
    super(parent, 16);
    this.app = app;
    String path = MainCanvas.resolutionSuffix;
    try {
      serverIcon = Image.createImage("/gui/icon/server.png");
      addIcon = Image.createImage("/gui/icon/add.png");
      deleteIcon = Image.createImage("/gui/icon/delete.png");
      editIcon = Image.createImage("/gui/icon/computer_edit.png");
      cameraIcon = Image.createImage("/gui/icon/camera.png");
      helpIcon = Image.createImage("/gui/icon/help.png");
      selectorImage = Image.createImage("/gui/" + path + "/selector.png");
      buttonLeftImage = Image.createImage("/gui/" + path + "/button_l.png");
      buttonRightImage = Image.createImage("/gui/" + path + "/button_r.png");
      buttonMiddleImage = Image.createImage("/gui/" + path + "/button_m.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    // TextItem gets the selector image through this static field.
    TextItem.placeholderImage = selectorImage;

    sideMargin = serverIcon.getWidth() / 2;
    // Screens 176 pixels wide or less use a fixed 2 pixel side inset instead of half the icon
    // width.
    if (DefaultSettings.screenWidth <= 176) {
      sideMargin = 2;
    }
    // Two lines of small font plus 4 pixels, enough for the two-line title built when a camera's
    // showInfo is on.
    topMargin = MainCanvas.getFontHeight(MainCanvas.fontSmall) * 2 + 4;
    // Button height plus 8 pixels keeps the list clear of the soft keys, whose bottom edge
    // drawSoftKeys places 4 pixels above the screen edge; below 176 pixels both the inset and the
    // buttons shift by 2.
    bottomMargin = buttonMiddleImage.getHeight() + 4 + 4;
    if (DefaultSettings.screenWidth < 176) {
      bottomMargin -= 2;
    }
    this.setAlignment(Graphics.LEFT | Graphics.TOP);
    this.setBounds(sideMargin, topMargin, DefaultSettings.screenWidth - sideMargin * 2, DefaultSettings.screenHeight - topMargin - bottomMargin);
    
    resetLayout();

  }

  private void setMode(int mode) {
    this.mode = mode;
  }

  static int instanceCount = 0;



  public static String lastMessage = "";

  SettingsForm subScreen = null;

  ImageRequest camera = null;
  Image snapshot = null;
  Image snapshotBuffer = null;
  int pageIndex = 0;

  /**
   * Rebuilds the screen for a page: each call resets scrolling, key blocking, bounds, alignment
   * and popup, then the chosen case sets mode, title, rows and soft keys. param is read only by
   * pages that need it, such as the catalog index for MENU_CONFIRM_DELETE and MENU_SERVER_ERROR;
   * an unknown page id reaches the default case and gets no rows from this method.
   */
  public void selectAt(int menu, int param) {

    Log.log("setMenu - " + menu + " param " + param);
    this.scrollOffset = 0;
    scrollLocked = false;
    noFiveKey = false;
    noFireKey = false;
    busy = true;
    activeElement = -1;
    // Bounds and top-left alignment are restored because several pages switch to centred
    // alignment.
    this.setAlignment(Graphics.LEFT | Graphics.TOP);
    this.setBounds(sideMargin, topMargin, DefaultSettings.screenWidth - sideMargin * 2, DefaultSettings.screenHeight - topMargin - bottomMargin);
    resetLayout();
    popup = null;
    currentPage = menu;
    hideScrollBar = false;
    switch (currentPage) {

    case MENU_SERVERS:
      setMode(MODE_FOCUS);
      setTitle(StringTable.strings[5]);
      // Each catalog row carries its index in listCatalogs, which ACTION_OPEN_SERVER hands to
      // selectCatalog; with no catalogs a single notice row tagged -1 is shown instead.
      Vector v = CardStore.getInstance().listCatalogs();
      
        if (v.size() <= 0) {
          addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[0], MainCanvas.fontBody, viewWidth), MainCanvas.fontBody,
            COLOR_DARK), -1, -1);
        } else {
          for (int i = 0; i < v.size(); i++) {
            Catalog catalog = (Catalog) v.elementAt(i);
            addItem(new IconTextItem(catalog.name, serverIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_OPEN_SERVER, i);
          }
        }

      // A blank gap two body lines high separates the catalog rows from the add, edit and delete
      // rows.
      addItem(new Spacer(DefaultSettings.screenWidth, MainCanvas.getFontHeight(MainCanvas.fontBody) * 2));
      addItem(new IconTextItem(StringTable.strings[2], addIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_ADD_SERVER, -1);
      // The edit and delete rows do not act directly. They navigate to the catalog pickers
      // MENU_EDIT_SERVER and MENU_DELETE_SERVER.
      addItem(new IconTextItem(StringTable.strings[4], editIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_NAVIGATE, MENU_EDIT_SERVER);
      addItem(new IconTextItem(StringTable.strings[3], deleteIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_NAVIGATE, MENU_DELETE_SERVER);

      // The left soft key fires whatever the highlighted row is tagged with; the right one opens
      // the exit confirmation.
      setSoftKey(0, StringTable.strings[15], ACTION_SUBMENU, -1);
      setSoftKey(1, StringTable.strings[12], ACTION_NAVIGATE, MENU_EXIT);

      break;

    case MENU_HELP:
      setMode(MODE_SCROLL);
      setAlignment(Graphics.LEFT | Graphics.TOP);
      setTitle(StringTable.strings[10]);
      addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[26], MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));

      setSoftKey(0, StringTable.strings[23], ACTION_NAVIGATE, MENU_SERVERS);

      break;

    case MENU_EXIT:
      setAlignment(Graphics.HCENTER);
      setMode(MODE_SCROLL);
      setTitle(StringTable.strings[12]);
      addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[13], MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));

      // Firing ACTION_EXIT from this confirmation calls app.quit().
      setSoftKey(0, StringTable.strings[16], ACTION_EXIT, -1);
      setSoftKey(1, StringTable.strings[17], ACTION_NAVIGATE, MENU_SERVERS);

      break;

    case MENU_CAMERAS:
      setMode(MODE_FOCUS);
      setTitle(StringTable.strings[6]);
      // The highlight goes back to the first camera each time this list is built.
      setIndexAt(MENU_CAMERAS, 0);
      Catalog attachedCameras = CardStore.getInstance().getSelected();
      if (attachedCameras.items.size() <= 0) {
        addItem(new IconStringItem(TextWrap.wrap(StringTable.strings[45], MainCanvas.fontBody, viewWidth), null, MainCanvas.fontBody, COLOR_DARK), -1, -1);
      } else {
        for (int i = 0; i < attachedCameras.items.size(); i++) {
          // This local camera shadows the field, so building the list leaves the live view's
          // camera unchanged. Rows are numbered by position in the selected catalog's items, which
          // ACTION_OPEN_LIVE_VIEW passes back to getItem.
          ImageRequest camera = (ImageRequest) (attachedCameras.items.elementAt(i));
          addItem(new IconTextItem(camera.name, cameraIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_OPEN_LIVE_VIEW, i);
        }
      }

      setSoftKey(0, StringTable.strings[15], ACTION_SUBMENU, -1);
      setSoftKey(1, StringTable.strings[27], ACTION_NAVIGATE, MENU_SERVERS);
      break;

    // The live view needs camera set beforehand by ACTION_OPEN_LIVE_VIEW. The five and fire keys
    // are disabled so that keys drive the camera, and frameCount starts at 1 because one image was
    // already fetched.
    case MENU_LIVE_VIEW:
      setMode(MODE_SCROLL);
      if (camera.catalog.showInfo) {
        // The second title line shows the frame size being requested, screen width by viewHeight,
        // the same size given to requestFrame.
        setTitle(camera.name + "\n" + DefaultSettings.screenWidth + "x" + this.viewHeight);
      } else {
        setTitle(camera.name);
      }
      lastFrameTime = System.currentTimeMillis();
      noFiveKey = true;
      noFireKey = true;
      frameCount = 1;
      if (camera.presetsUrl != null) {
        // The presets soft key only appears when the camera has a presetsUrl, because MENU_PRESETS
        // fetches the XML with it.
        setSoftKey(0, StringTable.strings[50], ACTION_NAVIGATE, MENU_PRESETS);
      }
      setSoftKey(1, StringTable.strings[27], ACTION_NAVIGATE, MENU_CAMERAS);
      break;

    case MENU_DELETE_SERVER:
      setMode(MODE_FOCUS);
      setTitle(StringTable.strings[46]);
      Vector cameras = CardStore.getInstance().listCatalogs();
      if (cameras.size() <= 0) {
          addItem(new IconStringItem(TextWrap.wrap(StringTable.strings[0], MainCanvas.fontBody, viewWidth), null, MainCanvas.fontBody, COLOR_DARK), -1, -1);
      } else {
        for (int i = 0; i < cameras.size(); i++) {
          Catalog catalog = (Catalog) cameras.elementAt(i);
          addItem(new IconTextItem(catalog.name, serverIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_CONFIRM_DELETE, i);
        }
      }

      setSoftKey(0, StringTable.strings[15], ACTION_SUBMENU, -1);
      setSoftKey(1, StringTable.strings[27], ACTION_NAVIGATE, MENU_SERVERS);

      break;
      
    case MENU_CONFIRM_DELETE:
      setAlignment(Graphics.HCENTER | Graphics.TOP);
      setMode(MODE_SCROLL);
      setTitle(StringTable.strings[5]);
      // param is the catalog index picked in MENU_DELETE_SERVER; its name is read here for the
      // question text.
      addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[44] + " " + CardStore.getInstance().getCatalog(
        param).name + "?", MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));

      // The same index rides on the left soft key so ACTION_DELETE_SERVER removes that catalog.
      setSoftKey(0, StringTable.strings[16], ACTION_DELETE_SERVER, param);
      // Cancelling returns to the delete picker rather than the server list.
      setSoftKey(1, StringTable.strings[17], ACTION_NAVIGATE, MENU_DELETE_SERVER);

      break;

    case MENU_EDIT_SERVER:
      setMode(MODE_FOCUS);
      setTitle(StringTable.strings[29]);
      Vector servers = CardStore.getInstance().listCatalogs();
      if (servers.size() <= 0) {
        addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[0], MainCanvas.fontBody, viewWidth), MainCanvas.fontBody,
          COLOR_DARK), -1, -1);
      } else {
        for (int i = 0; i < servers.size(); i++) {
          Catalog catalog = (Catalog) servers.elementAt(i);
          addItem(new IconTextItem(catalog.name, serverIcon, MainCanvas.fontBody, COLOR_DARK), ACTION_EDIT_SERVER, i);
        }
      }

      setSoftKey(0, StringTable.strings[15], ACTION_SUBMENU, -1);
      setSoftKey(1, StringTable.strings[27], ACTION_NAVIGATE, MENU_SERVERS);

      break;

    case MENU_SERVER_ERROR:
      setTitle(StringTable.strings[7]);
      setAlignment(Graphics.HCENTER);
      setMode(MODE_SCROLL);
      // param must be the failing catalog's index, as ACTION_OPEN_SERVER passes it.
      Catalog selectedServer = CardStore.getInstance().getCatalog(param);
      addItem(new ChoiceItem(TextWrap.wrap(selectedServer.errorMessage, MainCanvas.fontBody, itemWidth), MainCanvas.fontBody, COLOR_DARK));
      addItem(new ChoiceItem(TextWrap.wrap(CardStore.getInstance().statusMessage, MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));
      setSoftKey(0, StringTable.strings[23], ACTION_NAVIGATE, MENU_SERVERS);
      break;

    case MENU_CAMERA_ERROR:
      setTitle(StringTable.strings[7]);
      setAlignment(Graphics.HCENTER);
      setMode(MODE_SCROLL);
      // Reads the camera field, so ACTION_OPEN_LIVE_VIEW or the live view must have set it before
      // this page is chosen.
      addItem(new ChoiceItem(TextWrap.wrap(camera.errorMessage, MainCanvas.fontBody, itemWidth), MainCanvas.fontBody, COLOR_DARK));
      addItem(new ChoiceItem(TextWrap.wrap(CardStore.getInstance().statusMessage, MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));
      setSoftKey(0, StringTable.strings[23], ACTION_NAVIGATE, MENU_CAMERAS);
      break;

    case MENU_ABOUT:
      setTitle(StringTable.strings[40]);
      setAlignment(Graphics.HCENTER);
      setMode(MODE_SCROLL);
      addItem(new ChoiceItem(TextWrap.wrap(StringTable.strings[41], MainCanvas.fontBody, itemWidth), MainCanvas.fontBody,
          COLOR_DARK));
      setSoftKey(0, StringTable.strings[23], ACTION_NAVIGATE, MENU_SERVERS);
      break;

    case MENU_PRESETS:
      // Waits for any running frame load and keeps a finished frame, then fetches the preset XML
      // on the calling thread before parsing it, and resets the loader state to 0 so the live view
      // can request again.
      String xml = null;
      // wait while the loader is busy
      while (camera.loader.state == 1) {
        sleepQuietly(10L);
      }
      if (camera.loader.state == 2) {
        synchronized (this) {
          snapshot = camera.loader.image;
          frameCount++;
        }
      }

      if (camera.presetsUrl != null) {
        xml = CameraClient.bytesToString(camera.loader.fetchXml(camera.presetsUrl));
        Log.log(xml);
        camera.loader.state = 0;
      }

      setMode(MODE_FOCUS);
      setTitle(StringTable.strings[42]);
      String tag = "ptz-preset";
      String openTag = "<" + tag + ">";
      String closeTag = "</" + tag + ">";
      // Each ptz-preset block becomes one row whose value is its position, counted from 0. The
      // block body starts tag.length() + 2 characters past the open tag's index to skip both angle
      // brackets: with the open tag at index 5 the body starts at 17. Each search resumes at the
      // previous close tag, so blocks are read in document order.
      int start = xml.indexOf(openTag);
      int end = xml.indexOf(closeTag);
      int idx = 0;
      while (start >= 0 && end >= 0) {
        String entry = xml.substring(start + tag.length() + 2, end);
        String label = CameraClient.extractXmlValue(entry, "name");
        addItem(new IconTextItem(label, null, MainCanvas.fontBody, COLOR_DARK), ACTION_ACTIVATE_PRESET, idx);
        idx++;
        start = xml.indexOf(openTag, end);
        end = xml.indexOf(closeTag, start);
      }
      // The left soft key is ACTION_SUBMENU, so it activates the highlighted preset; the right one
      // goes back to the live view.
      setSoftKey(0, StringTable.strings[23], ACTION_SUBMENU, param);
      setSoftKey(1, StringTable.strings[27], ACTION_NAVIGATE, MENU_LIVE_VIEW);
      break;

    default:
      break;
    }
    layoutItems();
  }

  /**
   * The bar is drawn only when the laid-out content is taller than the view.
   */
  public void drawScrollBar(Graphics g, int x, int y, int width, int innerHeight, int scrollThumbY, int scrollThumbHeight) {
    if (totalHeight > viewHeight) {
      super.drawScrollBar(g, x, y, width, innerHeight, scrollThumbY, scrollThumbHeight);
    }
  }

  /**
   * Draws the highlight as selectorImage tiled from the left screen edge across the whole width at
   * the row's top, whatever x and width are; the caller widens the clip to the full screen so the
   * tiles reach outside the list.
   */
  protected void drawBorder(Graphics g, int x, int y, int width, int height) {
    for (int i = 0; i < DefaultSettings.screenWidth; i += selectorImage.getWidth()) {
      g.drawImage(selectorImage, i, y, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Records the highlighted row of a page in indices and restarts the marquee at offset 0.
   */
  public void setIndexAt(int menu, int index) {
    Log.log("Set active element. Menu - " + menu + " element " + index);
    Log.log("Total menu -  " + indices.length);

    activeElement = index;
    marqueeTimer = 0;
    scrollOffset = 0;
    indices[menu] = index;

  }

  /**
   * In state 0 the rows are stacked from a running columnY and shifted up by the page's stored
   * scroll offset, and only rows that isVisibleIn places inside the view are painted. States 1 and
   * 2 replace the list with a waiting message while a deferred action runs. The soft keys are
   * drawn in every state.
   */
  public void paintMenu(Graphics g) {
    drawBackground(g);
    switch (state) {
    case 0:
      g.setClip(viewX, viewY, itemWidth, viewHeight);
      int columnY = 0, yOffset = 0;
      // Short content is centred vertically unless the alignment has Graphics.TOP. For example, a viewHeight of 200 and a totalHeight of 120 give a yOffset of 40.
      if (totalHeight < viewHeight && (alignment & Graphics.TOP) == 0) {
        yOffset = (viewHeight - totalHeight) / 2;
      }
      for (int i = 0; i < items.size(); i++) {
        Item2 item = (Item2) items.elementAt(i);
        // Row position example: viewY 28, yOffset 0, three earlier rows of 20 pixels and a scroll
        // offset of 40 put this row at 28 + 60 - 40 = 48.
        if (item.isVisibleIn(viewY + yOffset + (columnY - scrollOffsets[currentPage]), viewY, viewHeight)) {
          if (mode == MODE_FOCUS && indexAt(currentPage) == i) {
            // The highlighted row is remembered for the marquee check in update.
            selectedItem = (Item2) items.elementAt(indexAt(currentPage));
            g.setColor(COLOR_DARK);
            int x = itemX;
            int y = viewY + yOffset + (columnY - scrollOffsets[currentPage]);
            int width = item.getWidth();
            int height = item.getHeight();
            g.setClip(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
            drawBorder(g, x, y, width, height);
            g.setClip(viewX, viewY, itemWidth, viewHeight);
            // Only a row wider than itemWidth gets the marquee offset; narrower rows always paint
            // from offset 0.
            if (item.getWidth() > itemWidth) {
              item.paint(g, itemX, y, alignment, this.scrollOffset);
            } else {
              item.paint(g, itemX, y, alignment, 0);
            }

          } else {
            g.setColor(COLOR_DARK);
            item.paint(g, itemX, viewY + yOffset + (columnY - scrollOffsets[currentPage]), alignment);
          }
        }
        columnY += item.getHeight();
      }
      g.setClip(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
      if (!hideScrollBar) {
        drawScrollBar(g, scrollBarX, scrollBarY, margin, innerHeight, scrollThumbY, scrollThumbHeight);
      }
      break;
    case 1:
    case 2:

      MainCanvas.drawText(g, MainCanvas.fontBody, StringTable.strings[19], DefaultSettings.screenWidth / 2, DefaultSettings.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      break;
    default:
      break;
    }

    drawSoftKeys(g);

  }

  public void paintList(Graphics g) {
    paintMenu(g);
    if (!dirty) {
      return;
    }
    g.setClip(viewX, viewY, viewWidth, viewHeight);
    g.setClip(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
  }

  /**
   * Centres image on the screen and fills the sides by tiling background inward from both edges
   * until the tiles pass the image's left edge. For a 176 pixel screen, a 100 pixel image and a 10
   * pixel background, left is 38 and tiles are drawn at x = 0 to 40 from each side.
   */
  public static void drawTiledBar(Graphics g, Image image, Image background, int y) {
    int w = image.getWidth();
    int left = (DefaultSettings.screenWidth - w) / 2;
    int imageWidth = background.getWidth();
    for (int x = 0; x < left + imageWidth; x += imageWidth) {
      g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(background, DefaultSettings.screenWidth - x, y, Graphics.TOP | Graphics.RIGHT);
    }
    g.drawImage(image, DefaultSettings.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Tiles like drawTiledBar, but centres the image on the span from left with the given width and
   * clips to that span and to a band one image high centred on y; the clip is reset to the full
   * screen afterwards.
   */
  public static void drawCenteredBar(Graphics g, Image image, Image background, int y, int left, int width) {
    g.setClip(left, y - image.getHeight()/2, width, image.getHeight());
    int inset = (width - image.getWidth()) / 2;
    int imageWidth = background.getWidth();
    for (int x = left; x < inset + imageWidth; x += imageWidth) {
      g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(background, DefaultSettings.screenWidth - x, y, Graphics.TOP | Graphics.RIGHT);
    }
    g.drawImage(image, left + width/2, y, Graphics.HCENTER | Graphics.TOP);
    g.setClip(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
  }

  /**
   * Clears the screen, then draws by page: nothing more and no title for the exit page, the live
   * snapshot with optional info followed by the title for the live view, and only the title for
   * any other page.
   */
  protected void drawBackground(Graphics g) {
    g.setColor(COLOR_BACKGROUND);
    g.fillRect(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
    switch (currentPage) {

    case MENU_EXIT:
      break;

    case MENU_LIVE_VIEW:
    
      // The snapshot is centred on the screen and snapshotY is its top edge, left at 0 when no
      // image has arrived yet. The lock matches the one held in update and moveOrZoomCamera when
      // snapshot is replaced.
      int snapshotY = 0;
      synchronized (this) {
      
        if (snapshot != null) {
          snapshotY = DefaultSettings.screenHeight / 2 - snapshot.getHeight() / 2;
          g.drawImage(snapshot, DefaultSettings.screenWidth / 2, snapshotY, Graphics.HCENTER | Graphics.TOP);
        }
      }

      if (camera.catalog.showInfo) {
        g.setColor(COLOR_DARK);
        // Frame count at the left and image size at the right are anchored by their bottom edge to
        // the snapshot's top, so they sit just above the image.
        MainCanvas.drawText(g, MainCanvas.fontBody, "" + frameCount, 0, snapshotY, Graphics.LEFT | Graphics.BOTTOM);
        // camera.imageSize is turned into tenths of a kilobyte for one decimal place: 15360 gives
        // 150, shown as "15.0 kb".
        int totalSize = camera.imageSize * 10 / 1024;
        MainCanvas.drawText(g, MainCanvas.fontBody, "" + totalSize / 10 + "." + totalSize % 10 + " kb", DefaultSettings.screenWidth, snapshotY, Graphics.RIGHT | Graphics.BOTTOM);
      }
      // falls through to draw the title
    default:
      if (getTitle() != null) {
        int y = 2;
        drawTitle(g, getTitle(), y, null);
      }
      break;
    }
  }

  /**
   * Builds a fresh wrapped item on every paint and centres it horizontally on the screen at y.
   */
  private void drawTitle(Graphics g, String text, int y, Image image) {
    int x = DefaultSettings.screenWidth / 2;
   
      ChoiceItem item = new ChoiceItem(TextWrap.wrap(text, MainCanvas.fontBody, itemWidth), MainCanvas.fontSmall, COLOR_DARK);
      item.paint(g, x, y, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Tiles image from left to left + width with each tile vertically centred on y, clipped to that
   * span and one image height, then resets the clip to the full screen.
   */
  public static void drawTiledRow(Graphics g, Image image, int y, int left, int width) {
    g.setClip(left, y - image.getHeight()/2, width, image.getHeight());
    int imageWidth = image.getWidth();
    for (int x = left; x < left + width; x += imageWidth) {
      g.drawImage(image, x, y, Graphics.LEFT | Graphics.VCENTER);
    }
    g.setClip(0, 0, DefaultSettings.screenWidth, DefaultSettings.screenHeight);
  }

  /**
   * Draws two buttons, each 9/20 of itemWidth, from tiled middle images with end caps; with
   * itemWidth 160 each is 72 pixels. The left one starts at viewX, the right one at viewWidth
   * minus that width. i ends just past the last middle tile, so the right cap and the label centre
   * follow the tiled length rather than the exact width.
   */
  protected void drawSoftKeys(Graphics g) {
    g.setColor(COLOR_DARK);
    g.setClip(this.viewX, 0, DefaultSettings.screenWidth - sideMargin * 2, DefaultSettings.screenHeight);

    // The buttons end 4 pixels above the bottom edge, or 2 pixels lower below 176 pixels, matching
    // the bottomMargin set in the constructor.
    int y = DefaultSettings.screenHeight - buttonMiddleImage.getHeight() / 2 - 4;
    if (DefaultSettings.screenWidth < 176) {
      y += 2;
    }
    int softKeyWidth = itemWidth * 9 / 20;
    int i;
    for (i = this.viewX; i < this.viewX + softKeyWidth; i += buttonMiddleImage.getWidth()) {
      g.drawImage(buttonMiddleImage, i, y, Graphics.VCENTER | Graphics.LEFT);
    }
    g.drawImage(buttonLeftImage, this.viewX, y, Graphics.VCENTER | Graphics.LEFT);
    g.drawImage(buttonRightImage, i, y, Graphics.VCENTER | Graphics.RIGHT);

    if (softKeyLabels[0] != "") {
      MainCanvas.drawText(g, MainCanvas.fontLabel, softKeyLabels[0], this.viewX + (i - this.viewX) / 2, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    int i2 = viewWidth - softKeyWidth;
    for (i = i2; i < i2 + softKeyWidth; i += buttonMiddleImage.getWidth()) {
      g.drawImage(buttonMiddleImage, i, y, Graphics.VCENTER | Graphics.LEFT);
    }
    g.drawImage(buttonLeftImage, i2, y, Graphics.VCENTER | Graphics.LEFT);
    g.drawImage(buttonRightImage, i, y, Graphics.VCENTER | Graphics.RIGHT);

    if (softKeyLabels[1] != "") {
      MainCanvas.drawText(g, MainCanvas.fontLabel, softKeyLabels[1], i2 + (i - i2) / 2, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    if (popup != null) {
    }
  }

  /**
   * The saved clip lives in static fields, so it is shared by every instance and a second save
   * overwrites the first.
   */
  private static void saveClip(Graphics g) {
    savedClipX = g.getClipX();
    savedClipY = g.getClipY();
    savedClipWidth = g.getClipWidth();
    savedClipHeight = g.getClipHeight();
  }

  /**
   * Sleeps and ignores interruption; the polling loops call it every 10 ms while loader.state is
   * 1.
   */
  private void sleepQuietly(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }


  /**
   * Reapplies the rectangle last stored by saveClip on any instance.
   */
  private static void restoreClip(Graphics g) {
    g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
  }

  /**
   * State 0 is normal running: the list's own update, the live view camera work and the marquee.
   * State 1 runs the action stored by setTarget on this thread, then moves to state 0 if dirty is
   * already set, or to state 2, which waits for dirty while paintMenu shows the waiting message.
   */
  public void update(long elapsedMs) {

    switch (state) {
    case 0:

      super.update(elapsedMs);
      if (currentPage == MENU_LIVE_VIEW) {
        // A camera error switches to the camera error page.
        if (camera.hasError) {
          selectItem(MENU_CAMERA_ERROR);
        }
        // Example: with an interval of 20 the camera list is rebuilt once more than 20000 ms have
        // passed since the live view opened, since lastFrameTime is set only on entry.
        if(camera.catalog.mode == Catalog.MODE_AUTO && currentPage == MENU_LIVE_VIEW && System.currentTimeMillis() - lastFrameTime > camera.catalog.interval * 1000) {
          selectAt(MENU_CAMERAS, -1);
        }
        
        
        // directions 1..8 run clockwise from up; taken from the joystick or the number keys
        int targetKey = 0;
        if (camera.canPanTilt && currentPage == MENU_LIVE_VIEW) {
          // The first chain combines pairs of bits into diagonals, such as 8 with 32 giving 8 and
          // 8 with 64 giving 2. The second chain runs afterwards, so any of its single bits
          // overrides the first chain's result.
          if (keyHandler.isPressedNow(8)) {
            if (keyHandler.isPressedNow(32)) {
              targetKey = 8;
            } else if (keyHandler.isPressedNow(64)) {
              targetKey = 2;
            } else {
              targetKey = 1;
            }
          } else if (keyHandler.isPressedNow(16)) {
            if (keyHandler.isPressedNow(32)) {
              targetKey = 6;
            } else if (keyHandler.isPressedNow(64)) {
              targetKey = 4;
            } else {
              targetKey = 5;
            }
          } else if (keyHandler.isPressedNow(32)) {
            targetKey = 7;
          } else if (keyHandler.isPressedNow(64)) {
            targetKey = 3;
          }
          
          if(keyHandler.isPressedNow(512)) {
            targetKey = 1;
          }
          else if(keyHandler.isPressedNow(32768)) {
            targetKey = 5;
          }
          else if(keyHandler.isPressedNow(2048)) {
            targetKey = 7;
          }
          else if(keyHandler.isPressedNow(8192)) {
            targetKey = 3;
          }
          else if(keyHandler.isPressedNow(256)) {
            targetKey = 8;
          } else if(keyHandler.isPressedNow(1024)) {
            targetKey = 2;
          }
          else if(keyHandler.isPressedNow(16384)) {
            targetKey = 6;
          }
          else if(keyHandler.isPressedNow(65536)) {
            targetKey = 4;
          }
          
          // A move blocks this update until the command completes, and the auto-mode frame request
          // further down is skipped because targetKey is non-zero.
          if (targetKey != 0) {
            moveOrZoomCamera(true, targetKey);
          }
        }
       

        // Zoom is checked only when no pan or tilt key was taken, so a move wins over a zoom in
        // the same update; bit 131072 sends 13 and 262144 sends 12.
        if (camera.canZoom && targetKey == 0 && currentPage == MENU_LIVE_VIEW) {
          if (keyHandler.isPressedNow(131072)) {
            targetKey = 13;
          } else if (keyHandler.isPressedNow(262144)) {
            targetKey = 12;
          }
          
          if (targetKey != 0) {
            moveOrZoomCamera(false, targetKey);
          }
        }
        
        // In manual mode a frame is only requested on one of these two keys: the loader is waited
        // out, a finished frame is kept, then a new one is requested.
        if (camera.catalog.mode == Catalog.MODE_MANUAL && currentPage == MENU_LIVE_VIEW && (keyHandler.isPressedNow(4096) || keyHandler.isPressedNow(4))) {
          System.out.println("point 2");

          while (camera.loader.state == 1) {
            sleepQuietly(10L);
          }
          if (camera.hasError) {
            selectItem(MENU_CAMERA_ERROR);
          }
          if (camera.loader.state == 2 && currentPage == MENU_LIVE_VIEW) {
            synchronized (this) {
              snapshot = camera.loader.image;
              frameCount++;
            }
          }
          camera.loader.state = 0;
          camera.requestFrame(DefaultSettings.screenWidth, viewHeight);

        }
        // A finished frame is moved into snapshot and the loader reset to 0, which in auto mode
        // lets the check below start another request in the same update.
        if (camera.loader.state == 2 && currentPage == MENU_LIVE_VIEW) {
          synchronized (this) {
            snapshot = camera.loader.image;
            frameCount++;
          }
          camera.loader.state = 0;
        }
        if (camera.catalog.mode == Catalog.MODE_AUTO && targetKey == 0 && currentPage == MENU_LIVE_VIEW && camera.loader.state == 0) {
          camera.requestFrame(DefaultSettings.screenWidth, viewHeight);
        }

      }

      
      // While the highlighted row, measured from one step before scrollOffset, plus 2 pixels is
      // wider than itemWidth, scrollOffset advances every 250 ms; at 60 ms per update that is on
      // every fifth call, when the timer reaches 300.
      if (selectedItem != null) {
        int width = selectedItem.getWidthFrom(scrollOffset - 1 < 0 ? 0 : scrollOffset - 1);
        if ((width + 2) > itemWidth) {
          marqueeTimer += elapsedMs;
          if (marqueeTimer > 250L) {
            marqueeTimer = 0;
            scrollOffset++;
          }

        }
      }
      break;
    case 1:
      // Runs the deferred action outside painting; actions that fetch from the camera block here.
      onTargetChange(targetId, targetValue);
      if (dirty) {
        state = 0;
        break;
      }
      state = 2;
      break;
    case 2:
      if (dirty) {
        state = 0;
      }
      break;
    default:
      break;
    }
  }

    /**
     * This blocks the calling thread until the loader is idle. It keeps any pending frame, sends
     * the move or zoom command, waits for that command to finish, then requests a fresh frame at
     * screen width by viewHeight. An error at either wait switches to MENU_CAMERA_ERROR and skips the
     * rest.
     */
    private void moveOrZoomCamera(boolean move, int key) {
      while (camera.loader.state == 1) {
        sleepQuietly(10L);
      }
      if (camera.hasError) {
        selectItem(MENU_CAMERA_ERROR);
        return;
      }

    if (camera.loader.state == 2) {
      
      synchronized (this) {
        snapshot = camera.loader.image;
        frameCount++;
      }
    }
    camera.loader.state = 0;
    if (move) {
      camera.loader.moveCamera(camera.panTiltUrl, key);
    } else {
      camera.loader.zoomCamera(camera.zoomUrl, key);
    }
    
    while (camera.loader.state == 1) {
      sleepQuietly(10L);
    }
    if (move) {
      Log.log("move camera: " +  camera.loader.responseCode);
    } else {
      Log.log("zoom camera: " +  camera.loader.responseCode);
    }
    camera.loader.state = 0;
    if (camera.hasError) {
      selectItem(MENU_CAMERA_ERROR);
      return;
    }
    camera.requestFrame(DefaultSettings.screenWidth, viewHeight);
    }

  public static String presetXml = "";

  public static int lastWidth = 0;

  public static int lastHeight = 0;

  /**
   * Only records the action; it runs on the next update call in state 1, and a second setTarget
   * before then replaces the first.
   */
  public void setTarget(int targetId, int targetValue) {
    this.targetId = targetId;
    this.targetValue = targetValue;
    state = 1;
  }

  /**
   * Dispatches one action with its value. Page changes go through selectAt or selectItem, server
   * add and edit open a SettingsForm on the display, and camera actions fetch from the network on
   * the calling thread.
   */
  protected void onTargetChange(int targetId, int targetValue) {
    System.out.println("action " + targetId);
    switch (targetId) {

    case ACTION_NAVIGATE:
      selectItem(targetValue);
      break;
    case ACTION_SUBMENU:
      // The highlighted item's tag is {action, value}, so the left soft key fires whatever that
      // row was added with. Placeholder rows are tagged -1 and fall through to the default case,
      // and a list with no rows, such as a camera's empty preset list, does nothing.
      if (itemTags.size() == 0) {
        break;
      }
      // indexAt gives the highlighted row on the current page, and that position selects the
      // matching pair in itemTags.
      int[] itemTag = (int[]) itemTags.elementAt(indexAt(currentPage));
      onTargetChange(itemTag[0], itemTag[1]);
      break;
    case ACTION_EXIT:
      if (app != null) {
        app.quit();
      }
      break;
    case ACTION_SLOT_8:
      selectAt(ACTION_SLOT_5, targetValue);
      break;

    case ACTION_OPEN_SERVER:
      // targetValue is the row index from MENU_SERVERS; loadCatalog runs synchronously before its
      // outcome is checked.
      CardStore.getInstance().selectCatalog(targetValue);
      Catalog catalog = CardStore.getInstance().getSelected();
      CardStore.getInstance().loadCatalog(catalog);
      // When loadCatalog leaves the catalog marked loadFailed, the MENU_SERVER_ERROR screen is
      // shown instead of the camera list.
      if (catalog.loadFailed) {
        selectAt(MENU_SERVER_ERROR, targetValue);
        break;
      }
      selectItem(MENU_CAMERAS);
      break;
    // The first frame is fetched synchronously before the live view opens. The MENU_LIVE_VIEW
    // case and drawBackground read camera and snapshot, so both must be set before that screen is
    // shown.
    case ACTION_OPEN_LIVE_VIEW:
      camera = CardStore.getInstance().getSelected().getItem(targetValue);
      snapshot = camera.getImage(DefaultSettings.screenWidth, this.viewHeight);
      if (camera.hasError) {
        selectItem(MENU_CAMERA_ERROR);
        break;
      }
      selectItem(MENU_LIVE_VIEW);
      break;
    case ACTION_ADD_SERVER:
      // Add always starts a new form with no entry, while edit reuses any existing form and fills
      // it with the chosen catalog.
      subScreen = new SettingsForm();
      subScreen.setEntry(null);
      MIDlet.getDisplay().setCurrent(subScreen);

      break;
    case ACTION_EDIT_SERVER:
      if (subScreen == null) {
        subScreen = new SettingsForm();
      }
      subScreen.setEntry(CardStore.getInstance().getCatalog(targetValue));
      MIDlet.getDisplay().setCurrent(subScreen);
      break;

    case ACTION_DELETE_SERVER:
      // targetValue is the catalog index carried over from the confirmation page.
      CardStore.getInstance().removeCatalog(targetValue);
      selectItem(MENU_SERVERS);
      break;

    case ACTION_CONFIRM_DELETE:
      selectAt(MENU_CONFIRM_DELETE, targetValue);
      break;

    case ACTION_ACTIVATE_PRESET:      
      
      // As in MENU_PRESETS, waits out the loader and keeps a finished frame, then fetches the
      // preset XML again instead of reusing the list, so targetValue is matched against positions
      // in the new response.
      while (camera.loader.state == 1) {
        sleepQuietly(10L);
      }
      if (camera.loader.state == 2) {
        synchronized (this) {
          snapshot = camera.loader.image;
          frameCount++;
        }
      }
      if (camera.presetsUrl != null) {
        String presets = CameraClient.bytesToString(camera.loader.fetchXml(camera.presetsUrl));
        camera.loader.state = 0;
        String tag = "ptz-preset";
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int start = presets.indexOf(openTag);
        int end = presets.indexOf(closeTag);
        int idx = 0;
        // This walks the freshly fetched preset XML in the same order as the list built for
        // MENU_PRESETS. Only the entry whose position equals targetValue is activated, and later
        // entries are only counted.
        while (start >= 0 && end >= 0) {
          if(idx == targetValue) {
          String entry = presets.substring(start + tag.length() + 2, end);
          String label = CameraClient.extractXmlValue(entry, "activate-uri");
          if(label != null) {
            // The URL is baseUrl, then the preset's activate-uri, then the ?method=PUT suffix,
            // posted with an empty body; the response text is discarded and only the response code
            // is printed.
            String url = camera.baseUrl + label + "?method=PUT";
            CameraClient.bytesToString(camera.loader.postData(url, ""));
            System.out.println(camera.loader.responseCode);
          }
          camera.loader.state = 0;     
          camera.requestFrame(DefaultSettings.screenWidth, this.viewHeight);
          }
          idx++;
          start = presets.indexOf(openTag, end);
          end = presets.indexOf(closeTag, start);
        }
      }
      // Returns to the live view whether or not a preset matched or presetsUrl was set; selectAt
      // resets frameCount and lastFrameTime, and camera.slot goes in as param, which that page
      // does not read.
      selectAt(MENU_LIVE_VIEW, camera.slot);
      break;

    default:
      break;
    }
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

}
