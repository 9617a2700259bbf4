package com.cyrivik.general.ui;

import com.cyrivik.general.GameScreen;
import com.cyrivik.general.Scene;
import com.cyrivik.general.core.ImageFont;

/**
 * A class that provides simple multi-tap numerical entry.
 * 
 */
public class MultiTapTextField extends TextItem {
	
	/**
	 * Blinking period, for the caret.
	 */
	private static final int CARET_PERIOD = 300;
	
	/**
	 * Default max length, in case one isn't supplied when
	 * creating this object.
	 */
	private static final int DEFAULT_MAX_LENGTH = 10;
	
	/**
	 * State machine states which have an effect on keypad handling.
	 */
	private static final int STATE_IDLE = 0;
	/**
	 * Entered only when the pressed key maps to more than one character.
	 */
	private static final int STATE_MULTITAP = 1;
	
	/**
	 * The current state of this object.
	 */
	private int state = STATE_IDLE;
	
	/**
	 * Max length of string.
	 * Once length is passed, no more entry allowed.
	 */
	private int maxLength;
	
	/**
	 * Reference to the GameScreen that supplies the key state.
	 */
	private GameScreen keys;
	
	/**
	 * The time, in millis, since the last multi-tap key press.
	 */
	private int holdTime;
	
	/**
	 * The number of millis allowed between multi-tap key presses
	 * before a new character is created.
	 */
	private static final int MULTITAP_TIMEOUT = 750;
	
	/**
	 * The index of the current character within the pressed key's characters.
	 */
	private int charIndex;
	
	/**
	 * The index of the last key pressed.
	 */
	private int lastIndex;
	
	/**
	 * The key state flags which will be associated with 0-9.
	 */
	private static final int[] keyCodes = {
			128,
			256,
			512,
			1024,
			2048,
			4096,
			8192,
			16384,
			32768,
			65536
	};
	
	/**
	 * The array of string associated with the above keys.
	 */
	private static final char[][] keyChars = {
		            {'0'},              {'1'},
		            {'2'},              {'3'},
		            {'4'},              {'5'},
		            {'6'},              {'7'},
		            {'8'},              {'9'}
	};
	
	/**
	 * Key state is read from Scene.canvas when the field is built, and the entry limit falls back
	 * to DEFAULT_MAX_LENGTH.
	 */
	public MultiTapTextField(String text, Object font, int fontColour) {
		super(text, font, fontColour);
		keys = Scene.canvas;
		maxLength = DEFAULT_MAX_LENGTH;
		charIndex = 0;
	}
	
	/**
	 * The size becomes the entry limit. Starting text longer than size is not trimmed; it just
	 * blocks further digits.
	 */
	public MultiTapTextField(String text, Object font, int fontColour, int size) {
		super(text, font, fontColour);
		keys = Scene.canvas;
		maxLength = size;
		charIndex = 0;
	}
	
	/**
	 * Returns true when a digit or delete was pressed this update, or while any digit key is still
	 * held.
	 */
	public boolean update(long sinceLast) {
		super.update(sinceLast);
		boolean handled = false;
		switch (state) {
		case STATE_IDLE:
			if (text.length() < maxLength) {
				for (int i = 0; i < keyCodes.length; i++) {
					// keyCodes and keyChars are paired by index, so both tables must keep the same
					// length and order.
					if (keys.isPressedNow(keyCodes[i])) {
						handled = true;
						
						charIndex = 0;
						text += keyChars[i][charIndex];
						caretVisible = false;
						blinkTimer = 0;
						lastIndex = i;
						// Forcing the loop to end means only one key is taken per update; the
						// lowest index wins.
						i = keyCodes.length;
						
						if (keyChars[lastIndex].length > 1) {
							state = STATE_MULTITAP;
							holdTime = 0;
						}
					}
				}
			}
			caretIndex = text.length();
			break;
		case STATE_MULTITAP:
			caretVisible = false;
			blinkTimer = 0;
			holdTime += sinceLast;
			for (int i = 0; i < keyCodes.length; i++) {
				if (keys.isPressedNow(keyCodes[i])) {
					handled = true;
					holdTime = 0;
					// Pressing the same key again replaces the last character with the key's next
					// one, wrapping back to the first after the last.
					if (lastIndex == i) {
						if (charIndex < keyChars[i].length - 1) {
							charIndex++;
						} else {
							charIndex = 0;
						}
						if (text.length() > 0) {
							text = text.substring(0, text.length() - 1) + keyChars[i][charIndex];
						} else {
							text += keyChars[i][charIndex];
						}
					} else {
						charIndex = 0;
						// A different key starts a new character if there is room; otherwise
						// multi-tap ends without adding anything.
						if (text.length() < maxLength) {
							text += keyChars[i][charIndex];
							lastIndex = i;
							if (keyChars[lastIndex].length <= 1) {
								state = STATE_IDLE;
							}
						} else {
							state = STATE_IDLE;
						}
					}
					i = keyCodes.length;
				}
			}
			if (holdTime >= MULTITAP_TIMEOUT) {
				state = STATE_IDLE;
				caretIndex = text.length();
			} else {
				// Until the timeout, the caret sits on the character still being cycled rather
				// than after it.
				caretIndex = text.length() - 1;
			}
		}
		// The first character is forced to upper case on every update; digits are unaffected.
		if (text.length() > 0) {
			if (text.length() > 1) {
				text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
			} else {
				text = text.toUpperCase();
			}
		}
		// Width is remeasured so layout and the caret follow the edited text.
		if (font instanceof ImageFont) {
			width = ((ImageFont)font).stringWidth(text);
		} else {
			width = ((javax.microedition.lcdui.Font)font).stringWidth(text);
		}
		// Key flag 131072 deletes the last character.
		if (keys.isPressedNow(131072)) {
			handled = true;
			if (text.length() > 1) {
				text = text.substring(0, text.length() - 1);
			} else {
				text = "";
			}
			caretVisible = true;
			blinkTimer = 0;
			state = STATE_IDLE;
			caretIndex = text.length();
		}
		// A held digit still counts as handled, so the caller treats the key as consumed while it
		// is down.
		if (!handled) {
			for (int i = 0; i < keyCodes.length; i++) {
				if (keys.isHeld(keyCodes[i])) {
					handled = true;
				}
			}
		}
		return handled;
	}
	
}
