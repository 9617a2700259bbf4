/*
 * Makes GameConstants members, such as getKeyMask, reachable under the KeyMap name.
 */
package com.cyrivik.general.config;

import com.cyrivik.general.config2.GameConstants;

public class KeyMap extends GameConstants {
}
