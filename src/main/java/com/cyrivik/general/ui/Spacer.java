package com.cyrivik.general.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A simple spacer which just keeps items apart by a certain number of pixels.
 * 
 */
public class Spacer extends Item2 {
	
	/**
	 * Default constructor for a Spacer.
	 * @param width the width of this spacer.
	 * @param height the height of this spacer.
	 */
	public Spacer(int width, int height) {
		// Not focusable and paints nothing; it only takes up layout space.
		super(false);
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Draws nothing; a spacer is invisible.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor the anchor point.
	 * @param sel the selected state.
	 */
	public void paint(Graphics g, int x, int y, int anchor, int sel) {
	}
	
	/**
	 * Draws nothing; a spacer is invisible.
	 * @param g the target graphics.
	 * @param x the x coord to paint to.
	 * @param y the y coord to paint to.
	 * @param anchor the anchor point.
	 */
	public void paint(Graphics g, int x, int y, int anchor) {
	}
	
}
