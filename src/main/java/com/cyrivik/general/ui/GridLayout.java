/*
 * Lays out a ragged two-dimensional array of Item2 cells as a table that spans the full page
 * width, and paints it as one item. The constructor gives every used column an equal share of the
 * page and each row the height of its tallest cell, then adds the rows and the gaps between them
 * into the item height. paint walks the same arrays row by row, moving a cursor by those stored
 * sizes.
 */
package com.cyrivik.general.ui;

import com.cyrivik.general.config.KeyMap;

import javax.microedition.lcdui.Graphics;

public class GridLayout extends Item2
{
    private int[]  columnWidths;
    private int[]  rowHeights;
    private int    columnCount;
    private int    rowCount;
    private Item2[][] cells;
    private int    colGap;
    private int    rowGap;

    public GridLayout(Item2[][] cells, int colGap, int rowGap, int pageWidth, boolean focusable)
    {
        super(focusable);
        this.cells = cells;
        this.colGap = colGap;
        this.rowGap = rowGap;
        rowCount = this.cells.length;
        // The column count is the length of the longest row, so shorter rows leave their trailing
        // columns empty.
        columnCount = 0;
        for( int i = 0; i < rowCount; i++ )
        {
            if( columnCount < this.cells[i].length )
            {
                columnCount = this.cells[i].length;
            }
        }
        rowHeights = new int[rowCount];
        columnWidths = new int[columnCount];
        for( int i = 0; i < columnCount; i++ )
        {
            columnWidths[i] = 0;
        }
        height = 0;
        for( int i = 0; i < rowCount; i++ )
        {
            rowHeights[i] = 0;
            for( int j = 0; j < this.cells[i].length; j++ )
            {
                Item2 item = this.cells[i][j];
                if( rowHeights[i] < item.getHeight() )
                {
                    rowHeights[i] = item.getHeight();
                }
                // A column gets pageWidth / columnCount once any of its cells has a positive
                // width, and otherwise stays 0; e.g. a page of 240 with 3 columns gives 80 per
                // column, whatever the cells' real widths.
                if( columnWidths[j] < item.getWidth() )
                {
                    columnWidths[j] = pageWidth / columnCount;
                }
            }
            height += rowHeights[i];
        }
        // Gaps sit only between rows: two rows of heights 10 and 12 with rowGap 4 give a height of
        // 26.
        height+= (rowCount - 1) * rowGap;
        width = pageWidth;
    }

    public void paint(Graphics g, int x, int y, int anchor, int sel)
    {
        paint(g, x, y, anchor);
    }

    public void paint(Graphics g, int x, int y, int anchor)
    {
        int startX = x;
        int startY = y;
        if( (anchor & Graphics.HCENTER) != 0 )
        {
            startX -= width / 2;
        }
        else if( (anchor & Graphics.RIGHT) != 0 )
        {
            startX -= width;
        }
        if( (anchor & Graphics.VCENTER) != 0 )
        {
            startY -= height / 2;
        }
        else if( (anchor & Graphics.BOTTOM) != 0 )
        {
            startY -= height;
        }
        int cursorY = startY;
        for( int i = 0; i < cells.length; i++ )
        {
            int cursorX = startX;
            for( int j = 0; j < cells[i].length; j++ )
            {
                Item2 item = cells[i][j];
                // Visibility is tested against the whole screen height, starting at 0.
                if( item.isVisibleIn(cursorY, 0, KeyMap.screenHeight) )
                {
                    int align = Graphics.LEFT | Graphics.TOP;
                    int offsetAdjust = 0;
                    // The last cell of each row is right-anchored near its column's right edge;
                    // with a column width of 80 and colGap 4, offsetAdjust is 80 - 8 - 2 = 70, so
                    // the cell is drawn at cursorX + 74.
                    if( j == cells[i].length - 1 )
                    {
                        align = Graphics.RIGHT | Graphics.TOP;
                        offsetAdjust = columnWidths[j] - colGap * 2 - colGap / 2;
                    }
                    item.paint(g, cursorX + colGap + offsetAdjust, cursorY + rowGap, align);
                }
                cursorX += columnWidths[j] + colGap;
            }
            cursorY += rowHeights[i] + rowGap;
        }
    }
}
