/*
 * Extends TextItem with an icon placed left of the text. The row is laid out as gap, icon, gap,
 * text, and width includes the icon and both gaps, so anchoring in paint shifts the whole row
 * rather than the text alone.
 */
package com.cyrivik.camera.menu;

import com.cyrivik.general.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconTextItem extends TextItem {

	private Image icon;
	/**
	 * Static, so changing it moves the layout of every IconTextItem.
	 */
	private static int iconGap = 4;

	public IconTextItem(String text, Image icon, Object font, int color) {
		super(text, font, color);
		
		this.icon = icon;
		
		// Replaces the text-only width that TextItem set with the full row width. The focusable
		// constructor does not do this, so there width stays as the superclass constructors leave
		// it until getWidthFrom runs.
		width = getTextWidth();
	}
	
	public IconTextItem(String text, Image icon, Object font, int color, boolean focusable) {
		super(text, font, color, focusable);
		
		this.icon = icon;
	}

	public void setIcon( Image icon ) {
		this.icon = icon;
	}
	
	public void paint(Graphics g, int X, int Y, int anchor) {
		paint(g, X, Y, anchor, 0);
	}
	
	public int getTextWidth() {
		int iconWidth = 0;
		if (icon != null) {
			iconWidth = icon.getWidth();
		}
		// With 40-pixel text, a 16-pixel icon and a gap of 4: 40 + 16 + 8 = 64.
		return super.getTextWidth() +iconWidth+iconGap*2;
	}
	
	public int getWidthFrom(int index) {
		// Like getTextWidth, the icon and both gaps count, and width keeps the result for paint's
		// anchoring.
		int textWidth = super.getWidthFrom(index);
		int iconWidth = 0;
		if (icon != null) {
			iconWidth = icon.getWidth();
		}
		return width = textWidth+iconWidth+iconGap*2;
	}
	
	public void paint(Graphics g, int X, int Y, int anchor, int startIndex) {
		
		int corX = X;
		int corY = Y;
		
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
		
		// Example: X 100, HCENTER, width 64: corX is 68, the icon sits at 72 and the text starts
		// at 72 + 16 + 4 = 92, centred vertically on the row's height.
		int offset = corX+iconGap;

		if (icon != null) {
			g.drawImage( icon, offset, corY+(height >> 1), Graphics.LEFT | Graphics.VCENTER);
			offset += icon.getWidth()+iconGap;
		}
		
		Scene.drawText(g, font, text.substring(startIndex), offset, corY+(height >> 1), Graphics.VCENTER | Graphics.LEFT);
	}

}
