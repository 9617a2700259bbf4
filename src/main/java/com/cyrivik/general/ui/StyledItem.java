package com.cyrivik.general.ui;

import com.cyrivik.general.core.ImageFont;

/**
 * An abstract class for drawing text-based UI items to the screen.
 * 
 */
public abstract class StyledItem extends Item2 {
	
	/**
	 * The font to use for this item.
	 */
	protected Object font;
	
	/**
	 * The colour of the font to use for this item.
	 */
	protected int color;
	
	/**
	 * Base class constructor for a StyledItem.  Sets the focusable flag too.
	 * @param font the font to use for this item.
	 * @param fontColour the colour of the font to use for this item.
	 * @param focusable the focusable flag.
	 */
	protected StyledItem(Object font,  int fontColour, boolean focusable) {
		// The font must be an ImageFont or an lcdui Font. Other types fail the cast, and null
		// fails on getHeight. Height starts as one line.
		super(focusable);
		this.font = font;
		this.color = fontColour;
		if (this.font instanceof ImageFont) {
			height = ((ImageFont)font).getLineHeight();
		} else {
			height = ((javax.microedition.lcdui.Font)font).getHeight();
		}
	}
	
	/**
	 * Changes the font colour on this item to a new colour.  This colour is in
	 * RGB format.
	 * @param fontColour the colour to use to draw the text.
	 */
	public void setColor(int fontColour) {
		this.color = fontColour;
	}
	
	/**
	 * Gets the font colour.
	 * @return the colour of the font.
	 */
	public int getColor() {
		return color;
	}
	
	/**
	 * Changes the font to be used to draw the text.
	 * @param font the font to use.
	 */
	public void setFont(Object font) {
		// Only stores the font; width and height stay as measured. Subclasses override this to
		// remeasure.
		this.font = font;
	}
	
	/**
	 * Gets the font used to draw this item.
	 * @return the font to use for this item.
	 */
	public Object getFont() {
		return this.font;
	}
	
}
