package com.cyrivik.general.ui;

import com.cyrivik.general.Scene;
import com.cyrivik.general.core.ImageFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A simple text item.
 * 
 */
public class TextItem extends StyledItem {

	/**
	 * The caret blink period.
	 */
	private static final int BLINK_PERIOD = 300;
	
	/**
	 * The text to display on-screen.
	 */
	protected String text;
	
	/**
	 * Triggers blinking.
	 */
	protected int blinkTimer;
	
	/**
	 * Whether the caret is visible.
	 */
	protected boolean caretVisible;
	
	/**
	 * The index of the caret.
	 */
	protected int caretIndex;
	
	/**
	 * Default constructor for a TextItem.
	 * @param text the text to display.
	 * @param font the font to display this text in.
	 * @param fontColour the colour of the font.
	 */
	public TextItem(String text, Object font, int fontColour) {
		// Focusable, and the caret starts visible at index 0. text must be non-null to be
		// measured.
		super(font, fontColour, true);
		this.text = text;
		blinkTimer = 0;
		caretVisible = true;
		caretIndex = 0;
		if (this.font instanceof ImageFont) {
			width = ((ImageFont)font).stringWidth(this.text);
		} else {
			width = ((javax.microedition.lcdui.Font)font).stringWidth(this.text);
		}
	}
	/**
	 * Paints the text to the target graphics on an anchor point.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor the anchor point.
	 * @param sel the selected state.
	 */
	public void paint(Graphics g, int x, int y, int anchor, int sel) {
		paint(g, x, y, anchor);
	}

	/**
	 * Paints the text to the target graphics on an anchor point.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor the anchor point.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
		g.setColor(color);
		Scene.drawText(g, font, text, x, y, anchor);
		if (caretVisible) {
			int offsetX = 0, offsetY = 0;
			// The offsets move the caret box the same way the anchor moves the text. With width 60
			// and HCENTER, offsetX is -30.
			if ((anchor & Graphics.RIGHT) != 0) {
				offsetX = -width;
			}
			if ((anchor & Graphics.HCENTER) != 0) {
				offsetX = -width / 2;
			}
			if ((anchor & Graphics.BOTTOM) != 0) {
				offsetY = -height;
			}
			if ((anchor & Graphics.VCENTER) != 0) {
				offsetY = -height / 2;
			}
			int cx = 0;
			int cw = 0;
			// caretIndex must stay between 0 and text.length(), or substring throws.
			String beforeCaret = text.substring(0, caretIndex);
			if (font instanceof ImageFont) {
				ImageFont tempFont = (ImageFont)font;
				cx = x + tempFont.stringWidth(beforeCaret) + offsetX;
				// At the end of the text the caret uses the width of "w"; inside the text it
				// covers the character under it.
				cw = tempFont.stringWidth("w");
				if (caretIndex >= 0 && caretIndex < text.length()) {
					cw = tempFont.stringWidth("" + text.charAt(caretIndex));
				}
			} else {
				Font tempFont = (javax.microedition.lcdui.Font)font;
				cx = x + tempFont.stringWidth(beforeCaret) + offsetX;
				cw = tempFont.stringWidth("w");
				if (caretIndex >= 0 && caretIndex < text.length()) {
					cw = tempFont.stringWidth("" + text.charAt(caretIndex));
				}
			}
			g.setColor(color);
			g.fillRect(cx, y + offsetY, cw, height);
		}
	}
	
	/**
	 * Updates the item.
	 * @param sinceLast the number of milliseconds since last update.
	 * @return true if something required this update, else false.
	 */
	public boolean update(long sinceLast) {
		// The caret flips once at least 300 ms have built up. With 16 ms updates that is every
		// 19th update (304 ms).
		blinkTimer += sinceLast;
		if (blinkTimer >= BLINK_PERIOD) {
			blinkTimer = 0;
			caretVisible = !caretVisible;
		}
		return super.update(sinceLast);
	}
	
	/**
	 * Changes the font on this text item.
	 * @param font the new font to draw this item in.
	 */
	public void setFont(Object font) {
		// Both width and height are remeasured for the new font.
		this.font = font;
		if (this.font instanceof ImageFont) {
			width = ((ImageFont)this.font).stringWidth(text);
			height = ((ImageFont)this.font).getLineHeight();
		} else {
			width = ((javax.microedition.lcdui.Font)this.font).stringWidth(text);
			height = ((javax.microedition.lcdui.Font)this.font).getHeight();
		}
	}
	
	/**
	 * Gets the text currently displayed.
	 * @return the text that is displayed.
	 */
	public String getText() {
		return text;
	}
	
}
