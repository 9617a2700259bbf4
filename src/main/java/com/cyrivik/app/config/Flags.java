/*
 * Holds eight compile-time boolean switches, FLAG_01 to FLAG_08, all false; javac inlines them
 * into the classes that read them.
 */
package com.cyrivik.app.config;

public abstract class Flags {

	public final static boolean FLAG_01 = false;

	public final static boolean FLAG_02 = false;

	public final static boolean FLAG_03 = false;

	public final static boolean FLAG_04 = false;

	public final static boolean FLAG_05 = false;

	public final static boolean FLAG_06 = false;

	public final static boolean FLAG_07 = false;

	public final static boolean FLAG_08 = false;
}
