/*
 * Draws and measures text using glyphs cut from one bitmap sheet. load reads the sheet image and a
 * text description holding the alphabet, per-glyph widths and line height, then hands them to the
 * constructor. The constructor works out each glyph's place on the sheet and maps every character
 * to its glyph index. The width methods and draw methods share that map: spaces, tabs and line
 * breaks take fixed widths, characters without a glyph take none, and letterSpacing goes between
 * characters.
 */
package com.cyrivik.general.core;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFont
{
	private Image image;
	/**
	 * Maps Character to the Short index used in glyphX, glyphY and glyphWidth.
	 */
	private Hashtable charIndex;
	private int spaceWidth;
	private int letterSpacing;
	private int lineHeight;
	private short glyphX[];
	private short glyphY[];
	private short glyphWidth[];

	
	public static final int DEFAULT_SPACE_WIDTH = 5;
	public static final int TRANSPARENT_COLOR = 0xff00ff;
	private static final String KEY_ALPHABET = "alphabet";
	private static final String KEY_WIDTH = "width";
	private static final String KEY_HEIGHT = "height";
	
	public ImageFont(Image image, String alphabet, short glyphWidth[], int lineHeight)
	{
	    this.image = image;
		this.glyphWidth = glyphWidth;
		this.lineHeight = lineHeight;
		this.spaceWidth = DEFAULT_SPACE_WIDTH;
		this.letterSpacing = 0;
		charIndex = new Hashtable();
		glyphX = new short[this.glyphWidth.length];
		glyphY = new short[this.glyphWidth.length];

		short x = 0;
		short y = 0;

		// Glyphs are packed left to right in rows of lineHeight, and one that would pass the
		// image's right edge starts a new row. With image width 20 and widths 8, 8, 8, the third
		// glyph lands at x 0, y lineHeight.
		for (short i=0; i<alphabet.length(); i++)
		{
			if (glyphWidth[i] + x <= image.getWidth())
			{
				glyphX[i] = x;
				glyphY[i] = y;
				Character ch = new Character(alphabet.charAt(i));
				charIndex.put(ch, new Short(i));
			}
			else
			{
				x = 0;
				y += lineHeight;
				// Retry this glyph on the next row
				i--;
				continue;
			}
			x += this.glyphWidth[i];
		}
	}

	
	/**
	 * The alias takes the source's glyph index. An unmapped source gives a null value, which
	 * Hashtable refuses by throwing; the exception is logged and the alias stays unmapped.
	 */
	public void setAliasChar(char alias, char source)
	{
	    try
	    {
	        Short s = (Short)charIndex.get(new Character(source));
	        charIndex.put(new Character(alias),s);
	    }
	    catch (Exception exc)
	    {
	        Log.log("ImageFont::setAliasChar = " + exc);
	    }
	}
	
	/**
	 * Pairs characters by position. If alias is shorter than source, reading past its end throws
	 * and is logged, and the pairs already set remain.
	 */
	public void setAliasString(String alias, String source)
	{
	    try
	    {
	        for (int i=0; i<source.length(); i++)
	        {
	            char ch = source.charAt(i);
	            setAliasChar(alias.charAt(i),ch);
	        } 
	    }
	    catch (Exception exc)
	    {
	        Log.log("ImageFont::setAliasString = " + exc);
	    }
	}
	
	public int getLetterSpacing() {
		return letterSpacing;
	}
	
	public void setLetterSpacing(int value) {
		letterSpacing = value;
	}
	
	public int getSpaceWidth() {
		return spaceWidth;
	}
	
	public void setSpaceWidth(int value) {
		spaceWidth = value;
	}
	
	public int getLineHeight() {
		return lineHeight;
	}
	
	public Image getImage()
	{
		return image;
	}
	
	public short[] getGlyphX()
	{
		return glyphX;
	}

	
	/**
	 * A tab counts as four spaces, carriage return and line feed as zero, and any character
	 * without a glyph as zero.
	 */
	public int charWidth(char ch)
	{
		int w = 0;
		
		switch (ch)
		{
			case ' ':
				w = spaceWidth;
				break;
	
			case '\t':
				w = spaceWidth * 4;
				break;
	
			case 0x0D:
			case 0x0A:
				w = 0;
				break;
	
			default:
				Short i = (Short)charIndex.get(new Character(ch));
				if (i != null)
				{
					w = (short)glyphWidth[i.shortValue()];
				}
				else
				{
					w = 0;
				}
				break;

		}
		
		return w;
	}

	public int charsWidth(char ch[], int offset, int len)
	{
		int w = 0;

		for (int i = offset; i < len; i++)
		{
			w += charWidth(ch[i]);
			w += letterSpacing;
		}
	
		w -= letterSpacing;
	
		return w;
	}

	/**
	 * Sums character widths from offset up to, but not including, index len, adding letterSpacing
	 * after each and taking the last one back off. Glyphs 5 and 6 wide with spacing 1 give
	 * 5+1+6+1-1 = 12.
	 */
	public int substringWidth(String str, int offset, int len)
	{
		int w = 0;
	
		for (int i = offset; i < len; i++)
		{
			w += charWidth(str.charAt(i));
			w += letterSpacing;
		}
	
		w -= letterSpacing;
	
		return w;
	}

	public int stringWidth(String str)
	{
		return substringWidth(str, 0, str.length());
	}

	/**
	 * Returns the characters before a line feed; a carriage return stays in the string. End of
	 * input throws EOFException, so text after the last line feed is never returned.
	 */
	public static String readLine(Reader r) throws IOException
	{
		String str = "";
	
		while (true)
		{
			int ch = r.read();
			if (ch == '\n')
			{
				return str;
			}
			else if (ch < 0)
			{
				throw new EOFException();
			}
			str += (char)ch;
		}
	}

	/**
	 * Fills values in order, so "3, 4,5" with separator "," gives 3, 4, 5. Text with no separator
	 * left is parsed as the last value. An empty string leaves values untouched, and a parse error
	 * is logged while the entries already filled are kept.
	 */
	public static void parseShortList(String str, String separator, short values[])
	{
			try
			{
			int pos;
			str = str.trim();
			if (str.length() == 0)
			{
				return;
			}
			for (int i = 0; i < values.length; i++)
			{
				pos = str.indexOf(separator);
				if (pos <= 0)
				{
					values[i] = (short)Integer.parseInt(str);
					break;
				}
				String tmp = str.substring(0, pos).trim();
				str = str.substring(pos + 1, str.length()).trim();
				values[i] = (short)Integer.parseInt(tmp);
			}
			}
			catch (Exception exc)
			{
			    Log.log("WrapImage::ParseSepShort = " + exc);
			}
	}
	
	public void drawChar(Graphics g, char ch, int x, int y, int align)
	{
		if (ch <=' ')
			return;

		// BOTTOM and VCENTER move the top edge up by the full or half line height, since glyphs
		// are drawn from their top-left corner.
		if ((align & Graphics.BOTTOM) != 0)
			y -= lineHeight;
		else if ((align & Graphics.VCENTER) != 0) 
			y -= lineHeight>>1;
		
		Short trash = null;
		Character chObj = new Character(ch);
		trash = (Short)charIndex.get(chObj);
		if (trash != null)
		{
			short glX = glyphX[trash.shortValue()];
			short glY = glyphY[trash.shortValue()];
			short glW = glyphWidth[trash.shortValue()];
			
			if ((align & Graphics.RIGHT) != 0)
				x -= glW;
			else if ((align & Graphics.HCENTER) != 0)
				x -= glW>>1;
	
			WrapImage.drawClipped(g, image, glX, glY , glW, lineHeight, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void drawString(Graphics g, String str, int x, int y, int align)
	{
		Short trash = null;
		Character chObj = null;
	
		// BASELINE is treated like VCENTER. Horizontal alignment uses the whole string's width, so
		// the string is then laid out from its left edge.
		if ((align & Graphics.BOTTOM) != 0)
			y -= lineHeight;
		else if ((align & Graphics.VCENTER) != 0) 
			y -= lineHeight>>1;
		else if ((align & Graphics.BASELINE) != 0) 
			y -= lineHeight>>1;
	
		if ((align & Graphics.RIGHT) != 0)
			x -= stringWidth(str);
		else if ((align & Graphics.HCENTER) != 0)
			x -= stringWidth(str)>>1;

		int len = str.length();
	
		int glX = 0, glY = 0, glW = 0, load;
		g.setColor(TRANSPARENT_COLOR);
		
	    // Each character moves x by its width plus letterSpacing, matching substringWidth;
	    // characters without a glyph move it only by letterSpacing.
	    for (int i = 0; i < len; i++)
		{
			switch (str.charAt(i))
			{
				case ' ':
					load = spaceWidth;
					break;
	
				case 0x0D:
				case 0x0A:
					load = 0;
					break;
	
				case '\t':
					load = spaceWidth * 4;
					break;
	
				default:
					chObj = new Character(str.charAt(i));
					trash = (Short)charIndex.get(chObj);
					if (trash != null)
					{
						glX = glyphX[trash.shortValue()];
						glY = glyphY[trash.shortValue()];
						glW = glyphWidth[trash.shortValue()];
		
						WrapImage.drawClipped(g, image, glX, glY , glW, lineHeight, x, y, Graphics.LEFT | Graphics.TOP);
						load = glW;
					}
					else
					{
						load = 0;
					}
	

		    } // switch

		    x += load;
		    x += letterSpacing;
		}
	}

	/**
	 * Reads path + ".png" as the glyph sheet and path + ".txt" as key=value lines for alphabet,
	 * height and a comma-separated width list. Lines containing "//" are skipped, and lines
	 * without "=" match no key. The alphabet line must come before the width line, because the
	 * width array is sized from the alphabet's length.
	 */
	public static ImageFont load(String path) throws Exception
	{
		ImageFont ret = null;
		Image srcImg = null;
		String alphabet = null;

		/// Load the image first

		srcImg = Image.createImage(path + ".png");

		/// Load the data

		String line;
		short widths[] = null;
		int height = 0;

		boolean proc = true;
		String key, value;

		Reader r;
		r = new Utf8Reader(new DataInputStream(
		    path.getClass().getResourceAsStream(path + ".txt")));

		while (proc)
		{
			try
			{
				line = ImageFont.readLine(r);
			}
			catch (EOFException exc)
			{
				proc = false;
				break;
			}

			line = line.trim();
			if(line.indexOf("//") >= 0)
			{
				continue;
			}
			
			key = "";
			value = "";

			if(line.indexOf("=") > 0)
			{
				key = line.substring(0, line.indexOf("=")).trim();
				value = line.substring(line.indexOf("=") + 1, line.length()).trim();
			}
			if (key.equals("alphabet"))
			{
			    alphabet = value;
			}
			if (key.equals("height"))
			{
			    height = Integer.parseInt(value);
			}
			else if (key.equals("width"))
			{
			    widths = new short[alphabet.length()];
			    parseShortList(value, ",", widths);
			}

		} // while
		r.close();
		r = null;

		ret = new ImageFont(srcImg, alphabet, widths, height);

		return ret;
	}



}
