package com.cyrivik.camera.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Catalog {
	
	public Vector items = 
		new Vector();		
		
	public static final int QUALITY_LOW = 0;
	public static final int QUALITY_MEDIUM = 1;
	public static final int QUALITY_HIGH = 2;
		
	public static final int DEFAULT_INTERVAL = 60; 
		
	public String name = "";
	public String title = "";
	public String summary = "";
	public String link = "";
	public String host = "";
	
	public int mode = QUALITY_HIGH;
	public int interval = DEFAULT_INTERVAL;
	boolean enabled;

	public boolean cached = false;
	
	public boolean loaded = false;
	
	public boolean visible = false;
	
	public String token;
	

	void setMode(int mode){
		this.mode = mode;
	}
	
	int getMode(){
		return mode;
	}
	
	public ImageRequest getItem(int itemIndex) {
		return (ImageRequest) items.elementAt(itemIndex);
	}

	public int getCount(){
		if(items == null) return 0;
		
		return items.size();
		
	}
	
	
	/**
	 * Writes the persisted settings. load reads them back in exactly this order and with the same
	 * types, so both methods must change together. items, token, loaded and visible are not
	 * written.
	 */
	public void save(DataOutputStream out){
		try {
			out.writeUTF(name);
			out.writeUTF(title);
			out.writeUTF(summary);
			out.writeUTF(link);
			out.writeUTF(host);
			out.writeInt(mode);
			out.writeInt(interval);
			out.writeBoolean(enabled);
			out.writeBoolean(cached);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If a read fails partway, the fields already read keep their new values and the rest keep
	 * their previous ones. The exception is only printed.
	 */
	public void load(DataInputStream in) {
		try {
			name = in.readUTF();
			title = in.readUTF();
			summary = in.readUTF();
			link = in.readUTF();
			host = in.readUTF();
			mode = in.readInt();
			interval = in.readInt();
			enabled = in.readBoolean();
			cached = in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
