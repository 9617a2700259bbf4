package com.cyrivik.general.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple image item.
 * 
 */
public class ImageItem extends Item2 {
	
	/**
	 * The image to display on-screen.
	 */
	private Image image;
	
	/**
	 * Default constructor for an ImageItem.
	 * @param image the image to display.
	 */
	public ImageItem(Image image) {
		// Not focusable. The size is taken from this first image only.
		super(false);
		this.image = image;
		width = this.image.getWidth();
		height = this.image.getHeight();
	}
	
	/**
	 * Paints the image to the target graphics with its top-left corner at the given point.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor ignored.
	 * @param sel the selected state.
	 */
	public void paint(Graphics g, int x, int y, int anchor, int sel) {
		paint(g, x, y, anchor);
	}
	
	/**
	 * Paints the image to the target graphics with its top-left corner at the given point.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor ignored.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
		// The anchor is ignored; the image is always drawn from its top-left corner.
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Changes the image to display.
	 * @param image the image to display.
	 */
	public void setImage(Image image) {
		// Width and height keep the dimensions of the image given to the constructor.
		this.image = image;
	}
	
}
