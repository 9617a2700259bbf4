/*
 * Holds a string and paints it centred inside a box that is width by height, placed by the given
 * anchor. Width comes from Scene.stringWidth, and height from the shared placeholderImage if it
 * was set when the item was built. getWidthFrom and the five-argument paint work on a suffix of
 * the text that starts at startIndex.
 */
package com.cyrivik.camera.menu;

import com.cyrivik.general.Scene;
import com.cyrivik.general.ui.StyledItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends StyledItem {

	protected String text;
	
	/**
	 * Static and read only in the constructors, so it must be set before items are built, and
	 * later changes leave existing items' height as it was.
	 */
	public static Image placeholderImage = null;
	public static Image spareImage = null;
	
	public TextItem(String text, Object font, int color) {
		super(font, color, true);
		this.text = text;
		width = Scene.stringWidth(font, text);
		if (placeholderImage != null) {
			height = placeholderImage.getHeight();	
		}
	}
	
	/**
	 * Unlike the other constructor, this one does not set width.
	 */
	public TextItem(String text, Object font, int color, boolean focusable) {
		super(font, color, focusable);
		this.text = text;
		if (placeholderImage != null) {
			height = placeholderImage.getHeight();	
		}
	}
	
	public void setText(String text) {
		this.text = text;
		width = Scene.stringWidth(font, text);
	}
	
	public int getTextWidth() {
		return Scene.stringWidth(font, text);
	}

	/**
	 * Stores the suffix width in width, so the next paint anchors by it. An index past the text
	 * length throws StringIndexOutOfBoundsException.
	 */
	public int getWidthFrom(int index) {
		return width = Scene.stringWidth(font, text.substring(index));
	}
	
	public void paint(Graphics g, int X, int Y, int anchor) {
		paint(g,X,Y,anchor,0);
	}
	
	public void paint(Graphics g, int X, int Y, int anchor, int startIndex) {
		
		int corX = X;
		int corY = Y;
		
		// HCENTER is tested before RIGHT, and LEFT or TOP need no shift.
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			corX -= (width) >> 1;
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			corX -= width;
		}
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			corY -= (height) >> 1;
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			corY -= height;
		}
		
		// The text is centred in the box: with X 50, width 20 and HCENTER, corX is 40 and the text
		// centre is at 50, while with LEFT, corX is 50 and the centre is at 60.
		Scene.drawText(g, font, text.substring(startIndex), corX+(width >> 1), corY+(height >> 1), Graphics.HCENTER | Graphics.VCENTER);
	}
}
