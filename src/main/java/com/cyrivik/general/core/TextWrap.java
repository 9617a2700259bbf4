/*
 * wrapArray joins its input lines and passes the result through wrap to wrapText, which does the
 * work. wrapText splits the text at line feeds and then cuts each piece into lines narrower than
 * maxWidth. For each line it starts from a guessed character count, grows or shrinks that count
 * against the font's measured width, and then breaks at a space, inside a word, or after an
 * overlong word. wrapTextFont repeats the same steps for a native Font only.
 */
package com.cyrivik.general.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Wraps text into lines that fit a given width, measured with either an ImageFont or a native Font.
public final class TextWrap 
{
    
    private TextWrap()
    {
    }
    
    /**
     * forceWrap only chooses how the lines are joined; the wrapping itself runs without forceWrap.
     */
    public static String[] wrapArray(String lines[], Object font, int maxWidth, boolean forceWrap)
    {
        String text = joinLines(lines,forceWrap);
        return wrap(text,font,maxWidth);
    }

    public static String[] wrap(String text, Object font, int maxWidth)
    {
        return wrapText(text,font,maxWidth,false);
    }
    
    /**
     * Any font that is not an ImageFont is cast to Font, so other types throw ClassCastException.
     */
    private static int stringWidthHelper(Object font, String str) {
        if (font instanceof ImageFont) { return ((ImageFont)font).stringWidth(str); }
        else { return ((Font)font).stringWidth(str); }

    }
    public static String[] wrapText(String text, Object font, int maxWidth, boolean forceWrap)
    {
        String lines[] = null;

        // spaceSize is the characters-per-line guess, and it carries over from one chunk and
        // paragraph to the next. Near a text's end it is cut down to the remaining length, and
        // that smaller value seeds the following chunk.
        int spaceSize = spaceCountForWidth(font, maxWidth);
        String strs[] = splitLines(text);
        Vector vLines = new Vector();
        for (int i=0; i<strs.length; i++)
        {
            String curText = strs[i];

            int start = 0;
            int length = curText.length();
            boolean breakLoop = false;

            // Handle blank line
            if (length > 0)
            {
                breakLoop = false;
            }
            else
            {
                // A blank paragraph still yields one empty line.
                vLines.addElement("");
                breakLoop = true;
            }
            while (!breakLoop)
            {
                if ((start < length))
                {
                    String subStr = null;
                    int end = start + spaceSize;

                    if (end > length)
                    {
                        spaceSize = length - start;
                    }
                    subStr = curText.substring(start, start + spaceSize);
                    // Grows while the piece is narrower than maxWidth - 1 and text remains, then
                    // shrinks until it is narrower than maxWidth. With every character 6 wide and
                    // maxWidth 40, "hello world again" starts at 6 characters, grows to "hello w"
                    // (42) and shrinks back to "hello " (36).
                    while ((stringWidthHelper(font, subStr) < (maxWidth-1) && (start + spaceSize) < length))
                    {
                        spaceSize++;
                        subStr = curText.substring(start, start + spaceSize);
                    }
                    while (stringWidthHelper(font, subStr) >= maxWidth)
                    {
                        spaceSize--;
                        subStr = curText.substring(start, start + spaceSize);
                    }
                    // Text remains after the piece, so a break point is needed; otherwise the
                    // piece is the paragraph's last line.
                    if (start+spaceSize < length)
                    {
                        // Check for whitespace
                        if (curText.charAt(start+spaceSize) == ' ')
                        {
                            // Start next line at one character past current end
                            start = start + spaceSize + 1;
                        }
                        else
                        {
                            // Force wrap breaks inside the word; otherwise break at the last space,
                            // or keep the whole word when there is none
                            if (forceWrap)
                            {
                                // Cuts mid-word at exactly the fitted length, and the next line
                                // begins with the rest of the word.
                                start += spaceSize;
                            }
                            else
                            {
                                // Breaks after the last space in the piece and drops that space.
                                // In the example the last space is at 5, giving "hello" and a next
                                // start of 6, then "world" and "again".
                                int space = subStr.lastIndexOf(' ');
                                if (space < 1)
                                {
                                    // No space past the piece's first character, so the line runs
                                    // on to the next space in the text or to the end. A long word
                                    // is kept whole even if it is wider than maxWidth.
                                    int nextSpace = curText.indexOf(' ',start+spaceSize);
                                    if (nextSpace == -1)
                                    {
                                        subStr = curText.substring(start, length);
                                        breakLoop = true;
                                    }
                                    else
                                    {
                                        subStr = curText.substring(start, nextSpace);
                                        // Skips the space after the long word so the next line
                                        // starts at the following word.
                                        start = nextSpace+1;    
                                    }
                                }
                                else
                                {
                                    subStr = curText.substring(start, start + space);
                                    start = start + space + 1;
                                }
                            }
                        }
                    }
                    else
                    {
                        breakLoop = true;
                    }
                    vLines.addElement(subStr);
                }
                else
                {
                    breakLoop = true;
                }
            }
        }
        if (vLines.size() > 0)
        {
            lines = new String[vLines.size()];
            vLines.copyInto(lines);
        }
        return lines;
    }

    
    /**
     * Follows the same steps as wrapText but measures only with Font.stringWidth, so the two must
     * be edited together to stay alike.
     */
    public static String[] wrapTextFont(String text, Font font, int maxWidth, boolean forceWrap)
    {
        String lines[] = null;

        int spaceSize = spaceCountForWidth(font, maxWidth);
        String strs[] = splitLines(text);
        Vector vLines = new Vector();
        for (int i=0; i<strs.length; i++)
        {
            String curText = strs[i];

            int start = 0;
            int length = curText.length();
            boolean breakLoop = false;

            // Handle blank line
            if (length > 0)
            {
                breakLoop = false;
            }
            else
            {
                vLines.addElement("");
                breakLoop = true;
            }
            while (!breakLoop)
            {
                if ((start < length))
                {
                    String subStr = null;
                    int end = start + spaceSize;

                    if (end > length)
                    {
                        spaceSize = length - start;
                    }
                    subStr = curText.substring(start, start + spaceSize);
                    while ((((Font)font).stringWidth(subStr) < (maxWidth-1) && (start + spaceSize) < length))
                    {
                        spaceSize++;
                        subStr = curText.substring(start, start + spaceSize);
                    }
                    while (((Font)font).stringWidth(subStr) >= maxWidth)
                    {
                        spaceSize--;
                        subStr = curText.substring(start, start + spaceSize);
                    }
                    if (start+spaceSize < length)
                    {
                        // Check for whitespace
                        if (curText.charAt(start+spaceSize) == ' ')
                        {
                            // Start next line at one character past current end
                            start = start + spaceSize + 1;
                        }
                        else
                        {
                            // Force wrap breaks inside the word; otherwise break at the last space,
                            // or keep the whole word when there is none
                            if (forceWrap)
                            {
                                start += spaceSize;
                            }
                            else
                            {
                                int space = subStr.lastIndexOf(' ');
                                if (space < 1)
                                {
                                    int nextSpace = curText.indexOf(' ',start+spaceSize);
                                    if (nextSpace == -1)
                                    {
                                        subStr = curText.substring(start, length);
                                        breakLoop = true;
                                    }
                                    else
                                    {
                                        subStr = curText.substring(start, nextSpace);
                                        start = nextSpace+1;    
                                    }
                                }
                                else
                                {
                                    subStr = curText.substring(start, start + space);
                                    start = start + space + 1;
                                }
                            }
                        }
                    }
                    else
                    {
                        breakLoop = true;
                    }
                    vLines.addElement(subStr);
                }
                else
                {
                    breakLoop = true;
                }
            }
        }
        if (vLines.size() > 0)
        {
            lines = new String[vLines.size()];
            vLines.copyInto(lines);
        }
        return lines;
    }
    
    /**
     * With forceWrap each input line stays its own paragraph, joined by a line feed; without it
     * they merge into one paragraph joined by spaces. An empty array gives the empty string.
     */
    private static String joinLines(String lines[], boolean forceWrap)
    {
        String ret = "";
        int count = lines.length;
        if (count > 0)
        {
            ret = lines[0];
            for (int i=1; i<count; i++)
            {
                if (forceWrap)
                {
                    ret = ret + '\n' + lines[i];
                }
                else
                {
                    ret = ret + ' ' + lines[i];
                }
            }
        }
        return ret;
    }
    
    // Number of spaces that fit within maxWidth, used as the first guess for a line's length.
    private static int spaceCountForWidth(Object font, int maxWidth)
    {
        // Counts up from two spaces until the string is no longer narrower than maxWidth, then
        // steps back one. With spaces 6 wide and maxWidth 40, seven spaces (42) stop the loop and
        // 6 is returned; if two spaces already fail, the result is 1.
        int count = 2;
        String test = "  ";

        if (font instanceof ImageFont) {
            for(;((ImageFont)font).stringWidth(test) < maxWidth; count++)
                test += ' ';
        }
        else {
            for(;((Font)font).stringWidth(test) < maxWidth; count++)
                test += ' ';
        }
        
        count--;
        return count;
    }
    
    /**
     * Splits at each line feed and keeps empty pieces, so "a\n\nb" gives "a", "", "b", and a
     * trailing line feed gives a final empty string. Carriage returns stay in the pieces.
     */
    private static String[] splitLines(String str)
    {
        Vector strings = new Vector();

        int index = str.indexOf('\n');
        int lPos = 0;
        while (index >= 0)
        {
            String tmp = str.substring(lPos,index);
            if (tmp == null)
            {
                tmp = "";
            }
            strings.addElement(tmp);
            lPos = index+1;
            index = str.indexOf('\n',lPos);
        }
        strings.addElement(str.substring(lPos,str.length()));

        String lines[] = new String[strings.size()];
        for (int i=0; i<lines.length; i++)
        {
            lines[i] = (String)strings.elementAt(i);
        }
        
        return lines;
    }
    
    
}
