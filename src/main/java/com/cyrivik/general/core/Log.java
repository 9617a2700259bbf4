/*
 * Static logger switch: init stores the settings, and log prints each message to standard output
 * only while enabled.
 */
package com.cyrivik.general.core;

import javax.microedition.midlet.MIDlet;

public final class Log
{
	/**
	 * Stays false until init runs, so earlier log calls print nothing.
	 */
	private static boolean enabled = false;
	private static int logLevel;
	

	private static MIDlet midlet = null;

	private Log()
	{
	}


	public static void init(MIDlet midlet, boolean enabled, int logLevel)
	{
            
		Log.midlet = midlet;
		Log.enabled = enabled;
		Log.logLevel = logLevel;
        
	}
	

	public static void log(String msg)
	{
		if (enabled)
			System.out.println(msg);
	}

	
}
