/*
 * Holds one compile-time boolean switch, FEATURE_01, set to false.
 */
package com.cyrivik.app.config;

public abstract class Features {

	public final static boolean FEATURE_01 = false;
}
