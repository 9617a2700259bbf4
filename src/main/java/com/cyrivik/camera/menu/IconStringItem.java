/*
 * Draws an optional icon with its top-left corner at the given point, then paints the choice text
 * 3 pixels to the right of the icon, or 3 pixels right of X when there is no icon. The passed
 * anchor is ignored and top-left is always used.
 */
package com.cyrivik.camera.menu;

import com.cyrivik.general.ui.ChoiceItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconStringItem extends ChoiceItem {

	Image icon;
	
	public IconStringItem(String[] items, Image icon, Object font,
			int color) {
		super(items, font, color);
		this.icon = icon;
	}
	
	public void paint(Graphics g, int X, int Y, int anchor) {
		
		if ( icon != null ){
			g.drawImage(icon, X, Y, Graphics.TOP | Graphics.LEFT );
		}
		
		int offset=0;
		if ( icon != null ){
			offset += icon.getWidth();
		}
		
		super.paint(g, X+offset+3, Y, Graphics.TOP | Graphics.LEFT);
	}

}
