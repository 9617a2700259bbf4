/*
 * Drives image requests for one camera entry of a Catalog, through a CameraClient built from that
 * catalog's credentials. Each call picks PNG when MainCanvas.jpegSupported is false and JPEG
 * otherwise, then copies loader.dataLength into imageSize. requestFrame and requestFromUrl start a
 * request without returning an image. getImage fetches an Image and updates hasError and
 * errorMessage.
 */
package com.cyrivik.camera.net;

import com.cyrivik.linecam.MainCanvas;
import com.cyrivik.linecam.text.StringTable;

import javax.microedition.lcdui.Image;

public class ImageRequest {	
	
	/**
	 * Fixed quality of 40, sent with every request and shown in each log line.
	 */
	private final int quality = 40;
	public boolean canZoom;
	public String name;
	public String baseUrl;
	public String requestUrl;
	public String presetsUrl;
	
	public String thumbUrl, panTiltUrl, zoomUrl;
	
	public int imageSize = 0;
	
	boolean loading;
	public boolean canPanTilt;
	public boolean hasError = false;
	public String errorMessage = "";
	
	boolean paused;
	boolean enabled;
	int retries;
	int lastStatus;
	public int slot;
	boolean ready;
	public Catalog catalog;
	public CameraClient loader;
	public String label;
	
	ImageRequest(Catalog catalog, String name, int slot){
		this.catalog = catalog;
		this.name = name;
		this.slot = slot;
		ready = false;
		loading = false;
		enabled = true;
		canZoom = false;
		canPanTilt = false;
		requestUrl = null;
		thumbUrl = null;
		panTiltUrl = null;
		zoomUrl = null; 
		presetsUrl = null;
		
		// Each request gets its own client built from the catalog's user and password, so catalog must
		// be non-null.
		loader = new CameraClient(catalog.user, catalog.password);
	}

	/**
	 * Uses the stored requestUrl field, so that field must be set before this call.
	 */
	public void requestFrame(int width, int height) {
		com.cyrivik.general.core.Log.log("Request "+requestUrl+"?quality="+quality+"&resolution="+
	 			width+"x"+height);
		if(!MainCanvas.jpegSupported){
			loader.requestPng(requestUrl, quality, width, height);
		} else {
			loader.requestJpeg(requestUrl, quality, width, height);
		}

		imageSize = loader.dataLength;
	}
	
	/**
	 * The parameter hides the field, so the stored requestUrl is left unchanged and only this
	 * call's URL is requested and logged.
	 */
	public void requestFromUrl(String requestUrl, int width, int height) {
		com.cyrivik.general.core.Log.log("Request "+requestUrl+"?quality="+quality+"&resolution="+
				width+"x"+height);
		
		if(!MainCanvas.jpegSupported){
			loader.requestPng(requestUrl, quality, width, height);
		} else {
			loader.requestJpeg(requestUrl, quality, width, height);
		}

		imageSize = loader.dataLength;
	}

	public Image getImage(int width, int height){

		com.cyrivik.general.core.Log.log("Request "+requestUrl+"?quality="+quality+"&resolution="+
	 			width+"x"+height);
		Image result=null;
		if(!MainCanvas.jpegSupported ){
			result = loader.fetchPng(requestUrl, 
					quality, width, height);
		} else {
			result = loader.fetchJpeg(requestUrl, 
					quality, width, height);
		}

		imageSize = loader.dataLength;
		// A null image or a canPanTilt loader sets the error flag and message; a good frame clears the
		// flag, so a camera that canPanTilt once can be opened again.
		hasError = false;
		// On success errorMessage keeps its earlier text, so check hasError before reading the
		// message.
		if(result == null || loader.failed == true){
			hasError = true;
			errorMessage = StringTable.strings[30];
		}
			
		return result;
	}
}
