package com.cyrivik.general.ui;

import javax.microedition.lcdui.Graphics;

/**
 * An abstract base class for on-screen items.
 * 
 */
public abstract class Item2 {
	
	/**
	 * Standard width and height.
	 */
	protected int width = 0, height = 0;
	
	/**
	 * Focusable flag.
	 */
	protected boolean focusable;
	
	/**
	 * Drawing flag.
	 */
	protected boolean visible = true;
	
	/**
	 * Default constructor for Item2.
	 * @param focusable whether the item can be focused or not.
	 */
	protected Item2(boolean focusable) {
		// Width and height start at zero; subclasses set them.
		this.focusable = focusable;
	}
	
	/**
	 * Updates this item.
	 * @param sinceLast the number of milliseconds since the last update.
	 * @return true if something required this update.
	 */
	public boolean update(long sinceLast) {
		// By default nothing needs the update; subclasses override this to report input they
		// consumed.
		return false;
	}
	
	/**
	 * Paints this item on screen.
	 * @param g the Graphics object to draw on.
	 * @param x the x position to draw at.
	 * @param y the y position to draw at.
	 * @param anchor the anchor to draw on.
	 */
	public abstract void paint(Graphics g, int x, int y, int anchor);
	
	/**
	 * Paints this item on screen.
	 * @param g the Graphics object to draw on.
	 * @param x the x position to draw at.
	 * @param y the y position to draw at.
	 * @param anchor the anchor to draw on.
	 * @param sel whether this item is selected or not.
	 */
	public abstract void paint(Graphics g, int x, int y, int anchor, int sel);
	
	/**
	 * Gets the width of this item.
	 * @return the width of this item.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets the width of this item at a particular height.
	 * @param offsetY the y position to get the width of.
	 * @return the width at a particular position.
	 */
	public int getWidthFrom(int offsetY) {
		// Base items are rectangles, so the width is the same at every offset.
		return width;
	}
	
	/**
	 * Gets the height of this item.
	 * @return the height of this item.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Sets whether or not this item is visible.
	 * @param visible whether or not this item should be visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Determines whether this item overlaps the specified y range.
	 * @param y the y coord to check.
	 * @param top the top boundary.
	 * @param bottom the extent of the range below top.
	 * @return true if it does, else false.
	 */
	public boolean isVisibleIn(int y, int top, int bottom) {
		// The range is top up to, but not including, top + bottom. For example, with top 100 and
		// bottom 50, y 150 is outside. An item whose lower edge equals top (y + height == top)
		// still counts as overlapping.
		if (y >= top + bottom) {
			return false;
		} else if (y + height < top) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Determines whether or not this item is focusable.
	 * @return true if is is, else false.
	 */
	public boolean isSelectable() {
		return focusable;
	}
	
	/**
	 * Sets whether or not the item is focusable.
	 * @param focusable whether or not the item is focusable.
	 */
	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}
	
}
