package com.cyrivik.general.core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite built on a region of an already loaded image
public class WrapImage
{

	public static String resourcePrefix = "";

	/**
	 * Loaded sheets are kept here under their "/"-prefixed name, without resourcePrefix, so that
	 * loadSprite reuses one image per sheet.
	 */
	private static Hashtable imageCache = new Hashtable();
	/**
	 * Returns null if the sheet is not cached; it also removes the entry, so the next loadSprite
	 * of that sheet loads it again.
	 */
	public static Image takeCached(String name)
	{
		return (Image)imageCache.remove(name);
	}

	private short srcX;
	private short srcY;
	private short width;
	private short height;
	private short offsetX;
	private short offsetY;
	private short frameWidth;
	private short frameHeight;

	private Image image;

	public WrapImage(Image image, int x, int y, int width, int height, int offsetX, int offsetY, int frameWidth, int frameHeight)
	{
		// All values are stored as shorts, so anything outside -32768..32767 wraps.
		srcX = (short)x;
		srcY = (short)y;
		this.width = (short)width;
		this.height = (short)height;
		this.offsetX = (short)offsetX;
		this.offsetY = (short)offsetY;
		this.frameWidth = (short)frameWidth;
		this.frameHeight = (short)frameHeight;
		this.image = image;
	}

	public Image getImage()
	{
		return image;
	}

	public int getSrcX()
	{
		return srcX;
	}

	public int getSrcY()
	{
		return srcY;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getOffsetX()
	{
		return offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	public int getFrameWidth()
	{
		return frameWidth;
	}

	public int getFrameHeight()
	{
		return frameHeight;
	}

	// Draws the sprite region anchored at (x, y)
	public void draw(Graphics g, int x, int y, int anchor)
	{
		drawClipped(g, image, srcX, srcY, width, height, x, y, anchor);
	}

	// Draws the sprite anchored against its full frame size, then shifted by its offset inside the frame
	public void drawAligned(Graphics g, int x, int y, int anchor)
	{
		// Anchoring uses the frame size, not the region size. Example: frameWidth 40, HCENTER at x
		// 100 gives 80, and offsetX 5 puts the region at 85.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= frameWidth >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= frameWidth;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= frameHeight >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= frameHeight;
		drawClipped(g, image, srcX, srcY, width, height, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
	}

	// Draws the (srcX, srcY, w, h) region of the image at the anchored destination,
	// clipping to that region and restoring the previous clip afterwards
	public static void drawClipped(Graphics g, Image image,
								   int srcX, int srcY, int w, int h,
								   int dstX, int dstY, int anchor)
	{
		if ((anchor & Graphics.RIGHT) > 0)
		{
			dstX -= w;
		}
		else if ((anchor & Graphics.HCENTER) > 0)
		{
			dstX -= w >> 1;
		}
		if ((anchor & Graphics.BOTTOM) > 0)
		{
			dstY -= h;
		}
		else if ((anchor & Graphics.VCENTER) > 0)
		{
			dstY -= h >> 1;
		}
		// clipRect only narrows the current clip, so the old clip is saved here and restored after
		// drawing.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.clipRect(dstX, dstY, w, h);
		// Skips drawing when the region lies wholly outside the current clip.
		if (g.getClipWidth() > 0 && g.getClipHeight() > 0)
		{
			// Shifts the whole image so that (srcX, srcY) lands on the destination; the clip
			// leaves only the region visible.
			g.drawImage(image, dstX - srcX, dstY - srcY, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Loads a sprite, logging and returning null on failure.
	 */
	public static WrapImage load(String name)
	{
		WrapImage result = null;

		try
		{
			result = loadSprite(name);
		}
		catch (Exception e)
		{
			Log.log("WrapImage::loadImage [" + resourcePrefix + name + "] = " + e);
			return null;
		}
		return result;
	}

	// Little-endian short at the given offset
	private static short readShort(byte[] b, int offset)
	{
		// Example: bytes 0x34, 0x12 give 0x1234.
		return (short)(((b[1 + offset] & 0xFF) << 8) | (b[offset] & 0xFF));
	}

	// Reads the rest of the stream as single-byte characters
	private static String readString(InputStream stream)
	{
		// The loop ends on any exception, end of stream included, and returns what was read so
		// far.
		String result = "";

		try
		{
			DataInputStream data = new DataInputStream(stream);
			while (true)
			{
				int i = data.readUnsignedByte();
				result += (char)(i);
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Loads the named resource as a whole image. If that fails, reads the
	 * resource named with a trailing "0": a 16-byte header of eight
	 * little-endian shorts (source rectangle, offset and frame size)
	 * followed by the name of the shared sheet image, which is cached.
	 */
	public static WrapImage loadSprite(String name) throws Exception
	{
		Image img = null;
		byte[] b;
		String n = resourcePrefix + name;

		try
		{
			img = Image.createImage(n);
			return new WrapImage(img, 0, 0, img.getWidth(), img.getHeight(), 0, 0, img.getWidth(), img.getHeight());
		}
		catch (Exception e)
		{
		}

		// If the descriptor cannot be read, the exception is logged by load(), which then returns
		// null.
		InputStream descriptor = n.getClass().getResourceAsStream(n + "0");
		b = new byte[16];
		descriptor.read(b, 0, b.length);
		// The sheet name is prefixed with "/" and then used as the cache key, so "sheet.png" is
		// stored as "/sheet.png".
		String sheetName = "/" + readString(descriptor);

		img = (Image)imageCache.get(sheetName);
		try
		{
			if (img == null)
			{
				img = Image.createImage(resourcePrefix + sheetName);
				imageCache.put(sheetName, img);
			}
		}
		catch (Exception e)
		{
			descriptor.close();
			throw e;
		}

		descriptor.close();

		return new WrapImage(
			img,
			readShort(b, 0),
			readShort(b, 2),
			readShort(b, 4),
			readShort(b, 6),
			readShort(b, 8),
			readShort(b, 10),
			readShort(b, 12),
			readShort(b, 14)
			);
	}
}
