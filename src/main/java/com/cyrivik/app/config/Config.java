/*
 * Defines a block of named boolean and int constants in a class that extends KeyMap, so callers
 * can reach them by name on Config alongside whatever KeyMap declares. Each one is static final
 * with a literal value, which makes it a constant expression: javac copies the value into every
 * class that reads it, so a changed value only takes effect in classes that are rebuilt.
 */
package com.cyrivik.app.config;

import com.cyrivik.general.config.KeyMap;

/**
 * Compile-time configuration constants.
 */
public class Config extends KeyMap {

	/**
	 * When a boolean constant like these guards an if statement, javac can leave the guarded code
	 * out of the class file, so flipping one may add or remove code rather than just change a
	 * value.
	 */
	public final static boolean CONFIG_01 = false;
	public final static boolean CONFIG_02 = false;
	public final static boolean CONFIG_03 = false;
	public final static int CONFIG_04 = 0;
  	public static final int CONFIG_05 = 0;
  	public static final int CONFIG_06 = 0;
  	public static final int CONFIG_07 = 0;
  	public final static int CONFIG_08 = 0;
	public final static boolean CONFIG_09 = false;
	public final static boolean CONFIG_10 = false;
	/**
	 * The ints from here down range from 2 to 120000, and CONFIG_15 and CONFIG_27 exceed the range
	 * of a short, so they need an int or wider wherever they are stored.
	 */
	public final static int CONFIG_11 = 100;
	public final static int CONFIG_12 = 2000;
	public final static boolean CONFIG_13 = true;
	public final static boolean CONFIG_14 = true;
	public final static int CONFIG_15 = 120000;
	public final static int CONFIG_16 = 400;
	public final static int CONFIG_17 = 3000;
	public final static int CONFIG_18 = 20000;
	public final static int CONFIG_19 = 500;
	public final static int CONFIG_20 = 1000;
	public final static int CONFIG_21 = 150;
	public final static int CONFIG_22 = 1000;
	public final static int CONFIG_23 = 5000;
	public final static int CONFIG_24 = 10;
	public final static int CONFIG_25 = 3500;
	public final static int CONFIG_26 = 100;
	public final static int CONFIG_27 = 120000;
	public final static int CONFIG_28 = 2;
	public final static int CONFIG_29 = 10;
	public final static int CONFIG_30 = 30000;
	public final static int CONFIG_31 = 100;
	public final static int CONFIG_32 = 10;
	public final static int CONFIG_33 = 10;
	public final static int CONFIG_34 = 30;
	public final static int CONFIG_35 = 20;
	public final static int CONFIG_36 = 30;
	public final static int CONFIG_37 = 100;
	public final static int CONFIG_38 = 20;
	public final static int CONFIG_39 = 50;
	public final static int CONFIG_40 = 100;
	public final static int CONFIG_41 = 30;
	public final static int CONFIG_42 = 30;
	public final static int CONFIG_43 = 2000;
	public final static int CONFIG_44 = 4000;
	public final static int CONFIG_45 = 6;
	public final static int CONFIG_46 = 250;
	public final static int CONFIG_47 = 250;
	public final static int CONFIG_48 = 25;
	public final static int CONFIG_49 = 5;
	public final static int CONFIG_50 = 150;
  	public final static int CONFIG_51 = 900;
  	public final static int CONFIG_52 = 200;
	public final static boolean CONFIG_53 = false;
}
