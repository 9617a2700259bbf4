package com.cyrivik.camera.net;

import java.util.Vector;

import com.cyrivik.linecam.MainCanvas;

/**
 * The camera servers kept on the phone, and the cameras of the selected one. The saved servers are
 * read from the record store when the store is first used.
 */
public class CardStore {

	private static CardStore instance;

	public Vector cards = new Vector();

	/**
	 * The server address of the last loadCatalog, shown under an error.
	 */
	public String statusMessage = "";

	private int selected = 0;

	public static CardStore getInstance() {
		if (instance == null) {
			instance = new CardStore();
			MainCanvas.loadCards();
		}
		return instance;
	}

	public Vector getCards() {
		return cards;
	}

	public Vector listCatalogs() {
		return cards;
	}

	public Catalog getCatalog(int i) {
		return (Catalog) cards.elementAt(i);
	}

	public void selectCatalog(int i) {
		selected = i;
	}

	public Catalog getSelected() {
		return getCatalog(selected);
	}

	public void add(Catalog catalog) {
		cards.addElement(catalog);
	}

	public void removeCatalog(int i) {
		cards.removeElementAt(i);
		save();
	}

	public void save() {
		MainCanvas.saveCards();
	}

	/**
	 * Fetches the server's camera list from http://host:port/cameras and replaces the catalog's
	 * items. On failure loadFailed is set and errorMessage holds the reason; on success both are
	 * cleared.
	 */
	public void loadCatalog(Catalog catalog) {
		String base = "http://" + catalog.host + ":" + catalog.port;
		statusMessage = base;
		catalog.items.removeAllElements();
		CameraClient client = new CameraClient(catalog.user, catalog.password);
		byte[] reply = client.fetchXml(base + "/cameras");
		if (client.failed) {
			catalog.loadFailed = true;
			catalog.errorMessage = client.errorMessage;
			return;
		}
		catalog.loadFailed = false;
		catalog.errorMessage = null;
		String xml = reply == null ? "" : CameraClient.bytesToString(reply);
		String openTag = "<camera>";
		String closeTag = "</camera>";
		int start = xml.indexOf(openTag);
		int end = xml.indexOf(closeTag, start);
		while (start >= 0 && end >= 0) {
			String entry = xml.substring(start + openTag.length(), end);
			ImageRequest camera = new ImageRequest(catalog, CameraClient.extractXmlValue(entry, "name"), catalog.items.size());
			camera.baseUrl = base;
			camera.requestUrl = base + CameraClient.extractXmlValue(entry, "image-uri");
			String panTilt = CameraClient.extractXmlValue(entry, "pan-tilt-uri");
			if (panTilt != null) {
				camera.panTiltUrl = base + panTilt;
				camera.canPanTilt = true;
			}
			String zoom = CameraClient.extractXmlValue(entry, "zoom-uri");
			if (zoom != null) {
				camera.zoomUrl = base + zoom;
				camera.canZoom = true;
			}
			String presets = CameraClient.extractXmlValue(entry, "presets-uri");
			if (presets != null) {
				camera.presetsUrl = base + presets;
			}
			catalog.items.addElement(camera);
			start = xml.indexOf(openTag, end);
			end = xml.indexOf(closeTag, start);
		}
	}
}
