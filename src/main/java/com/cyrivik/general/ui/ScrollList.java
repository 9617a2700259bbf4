/*
 * Abstract vertical list screen that stacks Item2 elements in a viewport, scrolls them, draws a
 * scroll bar and two labelled soft keys, and turns soft-key presses into commands for a subclass.
 * A subclass calls resetLayout, sets mode, adds items with addItem and then calls layoutItems to
 * work out heights and the starting scroll offset. Each update runs a small state machine: state 0
 * handles navigation, a soft key goes through setTarget to state 1, where onTargetChange runs
 * once, and state 2 waits for requestRedraw before returning to 0. The focus index and the scroll
 * offset are kept per page and indexed by currentPage.
 */
package com.cyrivik.general.ui;

import com.cyrivik.general.GameScreen;
import com.cyrivik.general.Scene;
import com.cyrivik.general.config.KeyMap;
import com.cyrivik.general.core.FrameListener;
import com.cyrivik.general.core.Log;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollList implements FrameListener
{
    protected static final int SELECT_NONE         = 0;
    protected static final int ALIGN_NONE          = 0;
    public static final int    COLOR_TEXT          = 0x2F2F2F;
    public static final int    COLOR_BACKGROUND    = 0xffffff;
    public static final int    COLOR_WHITE         = 0xffffff;
    public static final int    COLOR_DARK          = 0x2F2F2F;
    protected static final int MODE_NONE           = 0;
    protected static final int MODE_ACTIVE         = 1;
    /**
     * MODE_FOCUS and MODE_SCROLL are the two values that update and layoutItems act on: focus
     * moves a highlighted item, and scroll pans the content freely.
     */
    protected static final int MODE_FOCUS          = 0;
    protected static final int MODE_SCROLL         = 1;
    protected static final int MODE_ANIMATED       = 2;
    /**
     * 0 handles input and painting, 1 means a command is pending for onTargetChange, and 2 waits
     * for dirty before going back to 0; paintList draws items only in state 0.
     */
    protected int              state;
    protected boolean          dirty;
    public static boolean      hideScrollBar;
    protected int              currentPage;
    protected int              mode;
    protected int              viewX;
    protected int              viewY;
    protected int              viewHeight;
    protected int              viewWidth;
    /**
     * Static, so every list shares the same item clip width; resetLayout and layoutItems recompute
     * it as viewWidth - margin - padding.
     */
    public static int          itemWidth;
    /**
     * Adds up elapsed game time while a direction is held; a step fires when it reaches 250 in
     * focus mode or 50 in scroll mode.
     */
    protected int              scrollTimer;
    protected int              scrollBarX;
    protected int              scrollBarY;
    protected int              margin;
    protected int              innerHeight;
    protected int              scrollThumbY;
    protected int              scrollThumbHeight;
    protected int              padding;
    protected int              itemX;
    protected int              alignment;
    /**
     * Per-page pixel offset of the content top; the focus code keeps it between 0 and totalHeight
     * - viewHeight, and free scrolling keeps it at or below totalHeight - 1 - viewHeight.
     */
    protected int[]            scrollOffsets;
    protected int              maxItemWidth;
    protected int              totalHeight;
    protected Vector           items;
    /**
     * One {id, value} pair for each item added outside scroll mode.
     */
    protected Vector           itemTags;
    protected int[]            itemStates;
    /**
     * Per-page index of the focused item in items.
     */
    protected int[]            indices;
    protected String[]         softKeyLabels;
    protected int[]            softKeyIds;
    protected int[]            softKeyArgs;
    protected GameScreen       keyHandler;
    protected int              targetId;
    protected int              targetValue;
    private int                leftCommand;
    private int                rightCommand;
    private int                itemCapacity;
    /**
     * noFiveKey and noFireKey let a subclass stop masks 4096 and 4 from triggering soft key 0.
     */
    protected boolean          noFiveKey           = false;
    protected boolean          noFireKey           = false;
    /**
     * When set, navigation reacts only to masks 8 and 16; masks 512 and 32768 count only when it
     * is clear.
     */
    protected boolean          scrollLocked        = false;
    public static boolean      suppressDraw        = false;

    public void setIndexAt(int index, int value)
    {
        indices[index] = value;
    }

    public int indexAt(int index)
    {
        return indices[index];
    }

    /**
     * pageCount sizes the per-page arrays. Because currentPage starts at 0, it must be at least
     * 1 before anything reads indices[currentPage].
     */
    public ScrollList(GameScreen keyHandler, int pageCount)
    {
        state = 0;
        itemCapacity = pageCount;
        dirty = true;
        leftCommand = 0;
        rightCommand = 0;
        this.keyHandler = keyHandler;
        items = null;
        itemTags = null;
        itemStates = new int[itemCapacity];
        indices = new int[itemCapacity];
        // All three per-page arrays start at zero, so every page begins with item 0 focused and no
        // scroll.
        scrollOffsets = new int[itemCapacity];
        for( int i = 0; i < itemCapacity; i++ )
        {
            itemStates[i] = 0;
            setIndexAt(i, 0);
            scrollOffsets[i] = 0;
        }
        softKeyLabels = new String[] { "", "" };
        softKeyIds = new int[] { -1, -1 };
        softKeyArgs = new int[] { -1, -1 };
        items = new Vector();
        itemTags = new Vector();
        // margin must be set before setBounds, which places the scroll bar margin pixels from the
        // right edge.
        margin = 5;
        padding = 2;
        setBounds(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
        setAlignment(Graphics.HCENTER | Graphics.TOP);
    }

    public void selectItem(int page)
    {
        // Selects a page with no extra argument by passing -1 to the subclass's selectAt.
        selectAt(page, -1);
    }

    public abstract void selectAt(int page, int param);

    /**
     * Called once from update in state 1 with the id and value stored by setTarget, usually from a
     * soft key.
     */
    protected abstract void onTargetChange(int id, int value);

    protected void handleKeys()
    {
        // Mask 1 and, unless they are disabled, masks 4 and 4096 run soft key 0; masks 2 and
        // 4194304 run soft key 1. runSoftKey ignores a key whose label is empty.
        if( keyHandler.isPressedNow(1) )
        {
            runSoftKey(0);
        }
        if( !noFireKey && keyHandler.isPressedNow(4) )
        {
            Log.log("Base GUI pressing FIRE");
            runSoftKey(0);
        }
        if( !noFiveKey && keyHandler.isPressedNow(4096) )
        {
            Log.log("Base GUI pressing 5");
            runSoftKey(0);
        }
        if( keyHandler.isPressedNow(2) || keyHandler.isPressedNow(4194304) )
        {
            runSoftKey(1);
        }
    }

    public void update(long gameTime)
    {
        boolean isItemEditable = false;
        switch( state )
        {
            case 0:
                // A fresh press in any direction sets the timer to 250, so the first step below
                // fires in the same frame and later steps repeat only while the key stays held.
                if( keyHandler.isPressedNow(16) || keyHandler.isPressedNow(8) || keyHandler.isPressedNow(512) || keyHandler.isPressedNow(32768) )
                {
                    scrollTimer = 250;
                }
                switch( mode )
                {
                    case MODE_FOCUS:
                        // Guards against an empty list and against a stored index past the end,
                        // which resetLayout can leave behind when it clears items without
                        // resetting the indices.
                        if( items.size() > 0 && indexAt(currentPage) < items.size() )
                        {
                            Item2 item = null;
                            item = (Item2)items.elementAt(indexAt(currentPage));
                            if( item.isSelectable() )
                            {
                                // A selectable item that returns true from update keeps the keys
                                // for itself: both the navigation here and handleKeys at the end
                                // are skipped for this frame.
                                isItemEditable = item.update(gameTime);
                            }
                            if( !isItemEditable )
                            {
                                boolean moveUp = keyHandler.isHeld(8) || keyHandler.isPressedNow(8);
                                if( !scrollLocked )
                                {
                                    moveUp = moveUp || keyHandler.isHeld(512) || keyHandler.isPressedNow(512);
                                }
                                if( moveUp )
                                {
                                    scrollTimer += gameTime;
                                    if( scrollTimer >= 250 )
                                    {
                                        scrollTimer = 0;
                                        scrollUp();
                                    }
                                }
                                boolean moveDown = keyHandler.isHeld(16) || keyHandler.isPressedNow(16);
                                if( !scrollLocked )
                                {
                                    moveDown = moveDown || keyHandler.isHeld(32768) || keyHandler.isPressedNow(32768);
                                }
                                if( moveDown )
                                {
                                    scrollTimer += gameTime;
                                    if( scrollTimer >= 250 )
                                    {
                                        scrollTimer = 0;
                                        scrollDown();
                                    }
                                }
                            }
                        }
                        break;
                    case MODE_SCROLL:
                        // Free scrolling does nothing when the content fits in the view.
                        if( items.size() <= 0 || totalHeight <= viewHeight )
                            break;
                        boolean freeScrollUp = keyHandler.isHeld(8) || keyHandler.isPressedNow(8);
                        if( !scrollLocked )
                        {
                            freeScrollUp = freeScrollUp || keyHandler.isHeld(512) || keyHandler.isPressedNow(512);
                        }
                        if( freeScrollUp )
                        {
                            scrollTimer += gameTime;
                            if( scrollTimer >= 50 )
                            {
                                scrollTimer = 0;
                                if( scrollOffsets[currentPage] > 0 )
                                {
                                    // Moves 6 pixels every 50 time units and stops at 0; e.g. an
                                    // offset of 4 becomes 0, not -2.
                                    scrollOffsets[currentPage] = scrollOffsets[currentPage] - 6;
                                    if( scrollOffsets[currentPage] < 0 )
                                    {
                                        scrollOffsets[currentPage] = 0;
                                    }
                                }
                                updateScrollThumb();
                            }
                        }
                        boolean freeScrollDown = keyHandler.isHeld(16) || keyHandler.isPressedNow(16);
                        if( !scrollLocked )
                        {
                            freeScrollDown = freeScrollDown || keyHandler.isHeld(32768) || keyHandler.isPressedNow(32768);
                        }
                        if( freeScrollDown )
                        {
                            scrollTimer += gameTime;
                            if( scrollTimer >= 50 )
                            {
                                scrollTimer = 0;
                                // The lower limit is totalHeight - 1 - viewHeight; with
                                // totalHeight 300 and viewHeight 200 the offset stops at 99.
                                if( scrollOffsets[currentPage] < totalHeight - 1 - viewHeight )
                                {
                                    scrollOffsets[currentPage] = scrollOffsets[currentPage] + 6;
                                    if( scrollOffsets[currentPage] > totalHeight - 1 - viewHeight )
                                    {
                                        scrollOffsets[currentPage] = totalHeight - 1 - viewHeight;
                                    }
                                }
                                updateScrollThumb();
                                break;
                            }
                        }
                        break;
                }
                break;
            case 1:
                // The command runs once; if dirty is set, input resumes at once, and otherwise
                // state 2 holds until requestRedraw.
                onTargetChange(targetId, targetValue);
                if( dirty )
                {
                    state = 0;
                    break;
                }
                state = 2;
                break;
            case 2:
                if( dirty )
                {
                    state = 0;
                }
                break;
            default:
                break;
        }
        // Soft keys are read in every state, so a new command can replace one that is still
        // waiting in state 2.
        if( !isItemEditable )
        {
            handleKeys();
        }
    }

    protected void drawBorder(Graphics g, int x, int y, int width, int height)
    {
        g.setColor(0x000000);
        g.drawRect(x, y, width, height);
    }

    protected void drawScrollBar(Graphics g, int x, int y, int width, int height, int scrollThumbY, int scrollThumbHeight)
    {
        if( suppressDraw )
        {
            return;
        }
        // The bar is drawn only when the content overflows; the thumb is inset 2 pixels from the
        // frame's left and top.
        if( totalHeight > viewHeight )
        {
            g.setColor(0x0000000);
            g.drawRect(x, y, width, height - 1);
            g.setColor(0x00000000);
            g.fillRect(x + 2, y + 2 + scrollThumbY, width - 3, scrollThumbHeight);
        }
    }

    protected void drawSoftKeys(Graphics g)
    {
        g.setColor(COLOR_DARK);
        // An empty label hides its soft key, as resetLayout sets it.
        if( softKeyLabels[0] != "" )
        {
            Scene.drawText(g, Scene.fontBody, softKeyLabels[0], viewX + 2, KeyMap.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if( softKeyLabels[1] != "" )
        {
            Scene.drawText(g, Scene.fontBody, softKeyLabels[1], viewX + viewWidth - 2, KeyMap.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected void drawBackground(Graphics g)
    {
        g.setColor(COLOR_BACKGROUND);
        g.fillRect(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
    }

    public void paintList(Graphics g)
    {
        drawBackground(g);
        switch( state )
        {
            case 0:
                // Items are clipped to the shared static itemWidth instead of viewWidth, so the
                // clip ends before the scroll bar column on the right.
                g.setClip(viewX, viewY, itemWidth, viewHeight);
                int totalY = 0;
                int topDiff = 0;
                // Content shorter than the view is centred vertically; viewHeight 200 and
                // totalHeight 120 give topDiff 40.
                if( totalHeight < viewHeight )
                {
                    topDiff = (viewHeight - totalHeight) / 2;
                }
                for( int i = 0; i < items.size(); i++ )
                {
                    Item2 item = (Item2)items.elementAt(i);
                    // Each item's top is viewY + topDiff plus the heights of all earlier items
                    // minus the page's scroll offset; totalY keeps adding heights even for items
                    // skipped as invisible.
                    if( item.isVisibleIn(viewY + topDiff + (totalY - scrollOffsets[currentPage]), viewY, viewHeight) )
                    {
                        if( mode == MODE_FOCUS && indexAt(currentPage) == i )
                        {
                            g.setColor(COLOR_DARK);
                            item.paint(g, itemX, viewY + topDiff + (totalY - scrollOffsets[currentPage]), alignment);
                            int borderX = itemX;
                            int borderY = viewY + topDiff + (totalY - scrollOffsets[currentPage]);
                            int borderWidth = item.getWidth();
                            int borderHeight = item.getHeight();
                            // The item was painted at an anchor point, so the border's top-left
                            // corner comes from undoing the anchor: half the width for HCENTER,
                            // all of it for RIGHT, and the same for the height.
                            if( (alignment & Graphics.HCENTER) != 0 )
                            {
                                borderX -= borderWidth >> 1;
                            }
                            else if( (alignment & Graphics.RIGHT) != 0 )
                            {
                                borderX -= borderWidth;
                            }
                            if( (alignment & Graphics.VCENTER) != 0 )
                            {
                                borderY -= borderHeight >> 1;
                            }
                            else if( (alignment & Graphics.BOTTOM) != 0 )
                            {
                                borderY -= borderHeight;
                            }
                            // The clip is widened for the border so it is not cut at the viewport
                            // edge, then restored for the remaining items.
                            g.setClip(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
                            drawBorder(g, borderX, borderY, borderWidth, borderHeight);
                            g.setClip(viewX, viewY, itemWidth, viewHeight);
                        }
                        else
                        {
                            g.setColor(COLOR_DARK);
                            item.paint(g, itemX, viewY + topDiff + (totalY - scrollOffsets[currentPage]), alignment);
                        }
                    }
                    totalY += item.getHeight();
                }
                // Full-screen clip again before the scroll bar and soft keys, which lie outside
                // the item area.
                g.setClip(0, 0, KeyMap.screenWidth, KeyMap.screenHeight);
                if( !hideScrollBar )
                {
                    drawScrollBar(g, scrollBarX, scrollBarY, margin, innerHeight, scrollThumbY, scrollThumbHeight);
                    break;
                }
                break;
        }
        drawSoftKeys(g);
    }

    public void setTarget(int id, int value)
    {
        targetId = id;
        targetValue = value;
        // Only records the command; onTargetChange runs on the next update.
        state = 1;
    }

    public void setSoftKey(int key, String label, int id, int value)
    {
        softKeyLabels[key] = label;
        softKeyIds[key] = id;
        softKeyArgs[key] = value;
    }

    protected void runSoftKey(int key)
    {
        if( softKeyLabels[key] != "" )
        {
            setTarget(softKeyIds[key], softKeyArgs[key]);
        }
    }

    protected void updateScrollThumb()
    {
        // Thumb position and size follow offset and view height over total height within a track
        // of innerHeight - 3; e.g. innerHeight 184, totalHeight 400, offset 100 and viewHeight 200
        // give thumbY 100*181/400 = 45 and thumbHeight 90.
        if( totalHeight > viewHeight )
        {
            scrollThumbY = (scrollOffsets[currentPage] * (innerHeight - 3)) / totalHeight;
            scrollThumbHeight = (viewHeight * (innerHeight - 3)) / totalHeight;
        }
        else
        {
            scrollThumbY = 0;
            // Without overflow the thumb fills the whole track.
            scrollThumbHeight = innerHeight - 3;
        }
    }

    protected boolean isEditableAt(int index)
    {
        // Returns true only for a selectable item that is neither an ImageItem nor a Spacer, and
        // sets that item's colour to COLOR_DARK, so such items must be StyledItem instances; an
        // index at or past the end returns false.
        boolean isEditable = false;
        if( index >= items.size() )
        {
            return isEditable;
        }
        Item2 item = (Item2)items.elementAt(index);
        if( item.isSelectable() && !(item instanceof ImageItem) && !(item instanceof Spacer) )
        {
            ((StyledItem)item).setColor(COLOR_DARK);
            return true;
        }
        return isEditable;
    }

    protected boolean isItemEditable(int index)
    {
        // Same test and colour change as isEditableAt; callers use it to restore the colour of the
        // item losing focus and ignore its result.
        boolean isEditable = false;
        if( index >= items.size() )
        {
            return isEditable;
        }
        Item2 item = (Item2)items.elementAt(index);
        if( item.isSelectable() && !(item instanceof ImageItem) && !(item instanceof Spacer) )
        {
            ((StyledItem)item).setColor(COLOR_DARK);
            return true;
        }
        return isEditable;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        // The scroll bar is margin pixels wide at the right edge and starts 8 pixels below the
        // view top; innerHeight leaves 8 pixels at each end.
        scrollBarX = viewX + viewWidth - margin;
        scrollBarY = viewY + 8;
        innerHeight = viewHeight - 16;
    }

    protected void resetLayout()
    {
        // With viewWidth 240, margin 5 and padding 2, itemWidth is 233 and a centred itemX is
        // viewX + 116, the anchor point for HCENTER items.
        itemWidth = viewWidth - margin - padding;
        scrollBarX = viewX + viewWidth - margin;
        if( (alignment & Graphics.HCENTER) != 0 )
        {
            itemX = viewX + (itemWidth >> 1);
        }
        else
        {
            itemX = viewX;
        }
        // Clears items and tags but not the per-page indices or offsets; layoutItems corrects the
        // focus index later.
        items.setSize(0);
        itemTags.setSize(0);
        setSoftKey(0, "", -1, -1);
        setSoftKey(1, "", -1, -1);
        // -1 matches neither MODE_FOCUS nor MODE_SCROLL, so a subclass sets mode before
        // layoutItems to get focus or scroll behaviour.
        mode = -1;
    }

    protected void layoutItems()
    {
        totalHeight = 0;
        maxItemWidth = 0;
        // itemX uses itemWidth as it stood before this call; itemWidth is recomputed below with
        // the same formula as in resetLayout.
        if( (alignment & Graphics.HCENTER) != 0 )
        {
            itemX = viewX + (itemWidth >> 1);
        }
        else
        {
            itemX = viewX;
        }
        Log.log("m_elementsX - " + itemX);
        for( int i = 0; i < items.size(); i++ )
        {
            Item2 item = (Item2)items.elementAt(i);
            totalHeight += item.getHeight();
            if( item.getWidth() > maxItemWidth )
            {
                maxItemWidth = item.getWidth();
            }
        }
        itemWidth = viewWidth - margin - padding;
        if( mode == MODE_FOCUS )
        {
            if( items.size() > 0 )
            {
                // Moves the focus forward, wrapping to 0, until it lands on an editable item; a
                // non-empty list needs at least one editable item or this loop never ends.
                while( !isEditableAt(indexAt(currentPage)) )
                {
                    setIndexAt(currentPage, indexAt(currentPage) + 1);
                    if( indexAt(currentPage) >= items.size() )
                    {
                        setIndexAt(currentPage, 0);
                    }
                }
            }
            if( totalHeight > viewHeight )
            {
                int height = 0;
                for( int i = 0; i < indexAt(currentPage); i++ )
                {
                    Item2 item = (Item2)items.elementAt(i);
                    height += item.getHeight();
                }
                // Scrolls so the focused item's top sits one body-font height below the view top,
                // clamped to 0..totalHeight - viewHeight; e.g. 30-pixel items, focus 5 and font
                // height 16 give 150 - 16 = 134, clamped to 100 when totalHeight is 300 and
                // viewHeight is 200.
                scrollOffsets[currentPage] = height - Scene.getFontHeight(Scene.fontBody);
                if( scrollOffsets[currentPage] < 0 )
                {
                    scrollOffsets[currentPage] = 0;
                }
                if( scrollOffsets[currentPage] > totalHeight - viewHeight )
                {
                    scrollOffsets[currentPage] = totalHeight - viewHeight;
                }
            }
            else
            {
                scrollOffsets[currentPage] = 0;
            }
        }
        if( mode == MODE_SCROLL )
        {
            // Free-scroll lists always start at the top.
            scrollOffsets[currentPage] = 0;
        }
        updateScrollThumb();
    }

    protected void focusItem(int index)
    {
        int prevIndex = indexAt(currentPage);
        // Focus moves only when the target is editable; otherwise only the thumb is refreshed.
        if( isEditableAt(index) )
        {
            isItemEditable(prevIndex);
            setIndexAt(currentPage, index);
            if( totalHeight > viewHeight )
            {
                int height = 0;
                for( int i = 0; i < indexAt(currentPage); i++ )
                {
                    Item2 item = (Item2)items.elementAt(i);
                    height += item.getHeight();
                }
                // Scrolls down only: if the target's top plus one font height falls below the view
                // bottom, the offset rises just enough, clamped at the maximum; a target above the
                // view is not scrolled to.
                if( scrollOffsets[currentPage] + viewHeight < height + KeyMap.font.getHeight() )
                {
                    scrollOffsets[currentPage] = height + KeyMap.font.getHeight() - viewHeight;
                    if( scrollOffsets[currentPage] > totalHeight - viewHeight )
                    {
                        scrollOffsets[currentPage] = totalHeight - viewHeight;
                    }
                }
            }
        }
        updateScrollThumb();
    }

    protected void scrollUp()
    {
        boolean canFocus = false;
        // Repeats single steps until an editable item is focused, wrapping from the first item to
        // the last, so at least one item must be editable.
        while( !canFocus )
        {
            isItemEditable(indexAt(currentPage));
            // When everything fits, only the index moves, and the offset stays at the 0 that
            // layoutItems set.
            if( totalHeight <= viewHeight )
            {
                if( indexAt(currentPage) > 0 )
                {
                    setIndexAt(currentPage, indexAt(currentPage) - 1);
                }
                else
                {
                    setIndexAt(currentPage, items.size() - 1);
                }
            }
            else if( indexAt(currentPage) > 0 )
            {
                setIndexAt(currentPage, indexAt(currentPage) - 1);
                int height = 0;
                for( int i = 0; i < indexAt(currentPage); i++ )
                {
                    Item2 item = (Item2)items.elementAt(i);
                    height += item.getHeight();
                }
                // Scrolls up only when the new item's top would sit less than one font height
                // below the view top.
                if( scrollOffsets[currentPage] > height - KeyMap.font.getHeight() )
                {
                    scrollOffsets[currentPage] = height - KeyMap.font.getHeight();
                    if( scrollOffsets[currentPage] < 0 )
                    {
                        scrollOffsets[currentPage] = 0;
                    }
                }
            }
            else
            {
                setIndexAt(currentPage, items.size() - 1);
                // Wrapping to the last item: for any positive font height this value is past the
                // limit, so the view ends at the bottom, totalHeight - viewHeight.
                scrollOffsets[currentPage] = totalHeight + KeyMap.font.getHeight() - viewHeight;
                if( scrollOffsets[currentPage] > totalHeight - viewHeight )
                {
                    scrollOffsets[currentPage] = totalHeight - viewHeight;
                }
            }
            canFocus = isEditableAt(indexAt(currentPage));
            updateScrollThumb();
        }
    }

    protected void scrollDown()
    {
        boolean canFocus = false;
        // Mirror of scrollUp: steps forward until an editable item is focused, wrapping from the
        // last item to the first and back to offset 0.
        while( !canFocus )
        {
            isItemEditable(indexAt(currentPage));
            if( totalHeight <= viewHeight )
            {
                if( indexAt(currentPage) < items.size() - 1 )
                {
                    setIndexAt(currentPage, indexAt(currentPage) + 1);
                }
                else
                {
                    setIndexAt(currentPage, 0);
                }
            }
            else if( indexAt(currentPage) < items.size() - 1 )
            {
                setIndexAt(currentPage, indexAt(currentPage) + 1);
                int height = 0;
                // Unlike scrollUp, the sum includes the new item itself, so the item's bottom plus
                // one font height must fit in the view.
                for( int i = 0; i < indexAt(currentPage) + 1; i++ )
                {
                    Item2 item = (Item2)items.elementAt(i);
                    height += item.getHeight();
                }
                if( scrollOffsets[currentPage] + viewHeight < height + KeyMap.font.getHeight() )
                {
                    scrollOffsets[currentPage] = height + KeyMap.font.getHeight() - viewHeight;
                    if( scrollOffsets[currentPage] > totalHeight - viewHeight )
                    {
                        scrollOffsets[currentPage] = totalHeight - viewHeight;
                    }
                }
            }
            else
            {
                setIndexAt(currentPage, 0);
                scrollOffsets[currentPage] = 0;
            }
            canFocus = isEditableAt(indexAt(currentPage));
            updateScrollThumb();
        }
    }

    protected Item2 addItem(Item2 item)
    {
        return addItem(item, -1, -1);
    }

    protected Item2 addItem(Item2 item, int id)
    {
        return addItem(item, id, -1);
    }

    protected Item2 addItem(Item2 item, int id, int value)
    {
        // Tags are stored only outside scroll mode, so in MODE_SCROLL itemTags does not run
        // parallel to items; the shorter overloads fill in -1.
        if( mode != MODE_SCROLL )
        {
            if( itemTags == null )
            {
                itemTags = new Vector();
            }
            int[] tags = new int[] { id, value };
            itemTags.addElement(tags);
        }
        items.addElement(item);
        return item;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public void requestRedraw()
    {
        dirty = true;
    }

    public void onUpdate()
    {
        // FrameListener callback: selects page leftCommand, 0 from the constructor, and sets
        // dirty, which lets a waiting state 1 or 2 return to 0.
        selectItem(leftCommand);
        requestRedraw();
    }

    public void onRender()
    {
        // Same as onUpdate but with rightCommand, also 0 from the constructor.
        selectItem(rightCommand);
        requestRedraw();
    }
}
