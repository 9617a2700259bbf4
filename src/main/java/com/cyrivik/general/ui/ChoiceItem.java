package com.cyrivik.general.ui;

import com.cyrivik.general.core.ImageFont;

import javax.microedition.lcdui.Graphics;

/**
 * A basic item with a list of options, only draws them one below
 * the other with no internal logic.
 * 
 */
public class ChoiceItem extends StyledItem {
	
	/**
	 * Array of items to draw.
	 */
	protected String[] items;
	
	/**
	 * Horizontal offset applied when drawing the items.
	 */
	public int offsetX = 0;
	
	/**
	 * Default constructor for ChoiceItem.
	 * @param items array of items to draw.
	 * @param font the font to use to draw the text.
	 * @param fontColour the color of the font.
	 * @param focusable whether the item is focusable or not.
	 */
	public ChoiceItem(String[] items, Object font, int fontColour, boolean focusable) {
		// Height is one line per item and width is the widest item; with 3 items and a 12 pixel
		// line, height is 36. Any font that isn't an ImageFont is cast to an lcdui Font. Null
		// items keep the single-line height and zero width.
		super(font, fontColour, focusable);
		this.items = items;
		if (this.items != null) {
			if (this.font instanceof ImageFont) {
				height = ((ImageFont)font).getLineHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((ImageFont)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			} else {
				height = ((javax.microedition.lcdui.Font)font).getHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((javax.microedition.lcdui.Font)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			}
		}
	}
	
	/**
	 * Sets the array of items to draw.
	 * @param items the array of items to draw.
	 */
	public void setItems(String[] items) {
		// Width is not reset first, so it can only grow across calls; setFont is what lets it
		// shrink. Null items leave the old size.
		this.items = items;
		if (this.items != null) {
			if (this.font instanceof ImageFont) {
				height = ((ImageFont)font).getLineHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((ImageFont)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			} else {
				height = ((javax.microedition.lcdui.Font)font).getHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((javax.microedition.lcdui.Font)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			}
		}
	}
	
	/**
	 * Default constructor for ChoiceItem, defaults the focusable flag to true.
	 * @param items array of items to draw.
	 * @param font the font to use to draw the text.
	 * @param fontColour the color of the font.
	 */
	public ChoiceItem(String[] items, Object font, int fontColour) {
		// Same measuring as the other constructor, with focusable forced to true.
		super(font, fontColour, true);
		this.items = items;
		if (this.items != null) {
			if (this.font instanceof ImageFont) {
				height = ((ImageFont)font).getLineHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((ImageFont)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			} else {
				height = ((javax.microedition.lcdui.Font)font).getHeight() * this.items.length;
				for (int i = 0; i < this.items.length; i++) {
					int tempWidth = ((javax.microedition.lcdui.Font)font).stringWidth(this.items[i]);
					if (tempWidth > this.width) {
						this.width = tempWidth;
					}
				}
			}
		}
	}
	
	/**
	 * Draws the items to the Graphics object at the specified x, y location on
	 * an anchor point.
	 * @param g the Graphics object to draw on.
	 * @param x the x pos to draw at.
	 * @param y the y pos to draw at.
	 * @param anchor the anchor to draw on.
	 * @param sel the selected state.
	 */
	public void paint(Graphics g, int x, int y, int anchor, int sel) {
		paint(g, x, y, anchor);
	}
	
	/**
	 * Draws the items to the Graphics object at the specified x, y location on
	 * an anchor point.
	 * @param g the Graphics object to draw on.
	 * @param x the x pos to draw at.
	 * @param y the y pos to draw at.
	 * @param anchor the anchor to draw on.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
		// Fonts of any other type draw nothing.
		if (items != null && visible) {
			if (font instanceof javax.microedition.lcdui.Font) {
				g.setFont((javax.microedition.lcdui.Font)font);
				g.setColor(color);
				int startPos = y;
				int skip = ((javax.microedition.lcdui.Font)font).getHeight();
				for (int i = 0; i < items.length; i++,startPos += skip) {
					// drawString needs a vertical component, so a bare horizontal anchor gets TOP
					// added. The change carries over to later lines.
					if ((anchor == Graphics.RIGHT || anchor == Graphics.HCENTER || anchor == Graphics.LEFT)) {
						anchor |= Graphics.TOP;
					}
					// VCENTER is not valid for text, so draw bottom-anchored half a line lower
					if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
						g.drawString(items[i], x + offsetX, startPos + ((javax.microedition.lcdui.Font)font).getHeight() / 2, anchor & ~Graphics.VCENTER | Graphics.BOTTOM);
					} else {
						g.drawString(items[i], x + offsetX, startPos, anchor);
					}
				}
			} else if (font instanceof ImageFont) {
				// ImageFont lines get the anchor unchanged and no colour is set for them.
				int startPos = y;
				int skip = ((ImageFont)font).getLineHeight();
				for (int i = 0; i < items.length; i++,startPos += skip) {
					((ImageFont)font).drawString(g, items[i], x + offsetX, startPos, anchor);
				}
			}
		}
	}
	
	/**
	 * Changes the font to a new one.
	 * @param font the new font.
	 */
	public void setFont(Object font) {
		// Width is cleared before remeasuring so it can shrink. items must be non-null here.
		this.font = font;
		width = 0;
		if (this.font instanceof ImageFont) {
			height = ((ImageFont)font).getLineHeight() * items.length;
			for (int i = 0; i < items.length; i++) {
				int tempWidth = ((ImageFont)font).stringWidth(items[i]);
				if (tempWidth > this.width) {
					this.width = tempWidth;
				}
			}
		} else {
			height = ((javax.microedition.lcdui.Font)font).getHeight() * items.length;
			for (int i = 0; i < items.length; i++) {
				int tempWidth = ((javax.microedition.lcdui.Font)font).stringWidth(items[i]);
				if (tempWidth > this.width) {
					this.width = tempWidth;
				}
			}
		}
	}
	
}
