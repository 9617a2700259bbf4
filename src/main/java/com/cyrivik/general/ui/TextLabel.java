/*
 * Item that draws one string in either a MIDP Font or an ImageFont, picked at runtime by
 * instanceof checks; the constructors measure its width, and setFont measures both width and
 * height.
 */
package com.cyrivik.general.ui;

import com.cyrivik.general.core.ImageFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends StyledItem
{
    private String text;

    public TextLabel(String text, Object font, int color)
    {
        // Focusable by default, while the other constructor lets the caller choose; neither
        // constructor assigns height here, and setFont is what does.
        super(font, color, true);
        this.text = text;
        if( this.font instanceof ImageFont )
        {
            width = ((ImageFont)font).stringWidth(this.text);
        }
        else
        {
            width = ((Font)font).stringWidth(this.text);
        }
    }

    public TextLabel(String text, Object font, int color, boolean focusable)
    {
        super(font, color, focusable);
        this.text = text;
        if( this.font instanceof ImageFont )
        {
            width = ((ImageFont)font).stringWidth(this.text);
        }
        else
        {
            width = ((Font)font).stringWidth(this.text);
        }
    }

    public void paint(Graphics g, int x, int y, int anchor, int sel)
    {
        paint(g, x, y, anchor);
    }

    public void paint(Graphics g, int x, int y, int anchor)
    {
        // Only the Font path applies color; the ImageFont path ignores it, and a font of any other
        // type draws nothing.
        if( font instanceof Font )
        {
            g.setFont((Font)font);
            g.setColor(color);
            g.drawString(text, x, y, anchor);
        }
        else if( font instanceof ImageFont )
        {
            ((ImageFont)font).drawString(g, text, x, y, anchor);
        }
    }

    public void setText(String text)
    {
        // Width is not measured again, so after changing the text call setFont to update width and
        // height.
        this.text = text;
    }

    public void setFont(Object font)
    {
        this.font = font;
        if( this.font instanceof ImageFont )
        {
            width = ((ImageFont)this.font).stringWidth(text);
            height = ((ImageFont)this.font).getLineHeight();
        }
        else
        {
            width = ((Font)this.font).stringWidth(text);
            height = ((Font)this.font).getHeight();
        }
    }
}
