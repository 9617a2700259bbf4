/*
 * Stores one camera source's connection settings (name, host, port, user, password), its update
 * mode and interval, and display flags, along with a Vector of ImageRequest entries read through
 * getItem and getCount. save and load move only the settings through Data streams, in a fixed
 * field order.
 */
package com.cyrivik.camera.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Catalog {
	
	/**
	 * getItem casts each element to ImageRequest, so storing any other type makes that call throw
	 * ClassCastException.
	 */
	public Vector items = 
		new Vector();		
		
	public static final int QUALITY_LOW = 0;
	public static final int MODE_MANUAL = 1;
	public static final int MODE_AUTO = 2;
		
	public static final int DEFAULT_INTERVAL = 60; 
		
	public String name = "";
	public String host = "";
	public String port = "";
	public String user = "";
	public String password = "";
	
	public int mode = MODE_AUTO;
	public int interval = DEFAULT_INTERVAL;
	boolean enabled;

	public boolean showInfo = false;
	
	public boolean loadFailed = false;
	
	public boolean visible = false;
	
	public String errorMessage;
	

	void setMode(int mode){
		this.mode = mode;
	}
	
	int getMode(){
		return mode;
	}
	
	public ImageRequest getItem(int itemIndex) {
		return (ImageRequest) items.elementAt(itemIndex);
	}

	/**
	 * A null items Vector reports zero entries instead of throwing.
	 */
	public int getCount(){
		if(items == null) return 0;
		
		return items.size();
		
	}
	
	
	/**
	 * Writes the persisted settings. load reads them back in exactly this order and with the same
	 * types, so both methods must change together. items, errorMessage, loadFailed and visible are
	 * not written.
	 */
	public void save(DataOutputStream out){
		// An IOException is printed and swallowed, so the stream may hold only the fields written
		// before the failure.
		try {
			out.writeUTF(name);
			out.writeUTF(host);
			out.writeUTF(port);
			out.writeUTF(user);
			out.writeUTF(password);
			out.writeInt(mode);
			out.writeInt(interval);
			out.writeBoolean(enabled);
			out.writeBoolean(showInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A failed read leaves earlier fields with the newly read values and later fields unchanged,
	 * and the caller gets no exception.
	 */
	public void load(DataInputStream in) {
		try {
			name = in.readUTF();
			host = in.readUTF();
			port = in.readUTF();
			user = in.readUTF();
			password = in.readUTF();
			mode = in.readInt();
			interval = in.readInt();
			enabled = in.readBoolean();
			showInfo = in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
