/*
 * Plays a sequence of frames driven by tick counts. start arms playback with a loop count, advance
 * adds ticks and steps one frame each time a full interval has built up, and drawCurrent or draw
 * renders whichever frame frameIndex points at. frameIndex, tickCounter, playing and loopCount are
 * reset together by start and stop, so after a finished run frame 0 is what draws. The frame array
 * may hold null entries.
 */
package com.cyrivik.general.core;

import javax.microedition.lcdui.Graphics;

public class FrameAnimation
{
	private WrapImage frames[];
	private int frameIndex;
	private int tickCounter;
	private int tickInterval;
	private boolean playing;
	private int loopCount;
	
	public FrameAnimation(WrapImage frames[], int tickInterval)
	{
		this.frames = frames;
		this.tickInterval = tickInterval;
		tickCounter = 0;
		frameIndex = 0;
		playing = false;
		loopCount = 1;
	}

	
	/**
	 * Shares the source's frame array rather than copying it, and starts idle with fresh playback
	 * state.
	 */
	public FrameAnimation(FrameAnimation source)
	{
		this.frames = source.frames;
		tickInterval = source.tickInterval;
		tickCounter = 0;
		frameIndex = 0;
		playing = false;
		loopCount = 1;
	}

	
	public boolean isPlaying()
	{
		return playing;
	}
	
	/**
	 * A negative count loops forever and a positive count plays that many passes. A count of 0
	 * also ends up looping, because the first decrement at the last frame gives -1.
	 */
	public void start(int loopCount)
	{
		playing = true;
		this.loopCount = loopCount;
		tickCounter = 0;
		frameIndex = 0;
	}
	
	public void stop()
	{
		playing = false;
		tickCounter = 0;
		frameIndex = 0;
		loopCount = 0;
	}
	
	/**
	 * Steps at most one frame per call, and surplus ticks stay in tickCounter: with interval 3,
	 * advance(7) moves one frame and leaves 4.
	 */
	public void advance(int tickCount)
	{
		if (playing)
		{
			tickCounter += tickCount;
			if (tickCounter >= tickInterval)
			{
				tickCounter -= tickInterval;
				// Next frame
				frameIndex++;
				if (frameIndex >= frames.length)
				{
					if (loopCount<0)
					{
						frameIndex = 0;
					}
					else
					{
						loopCount--;
						if (loopCount == 0)
						{
							stop();
						}
						else
						{
							frameIndex = 0;
						}
					}
				}
                else
                {   // Null frames are skipped on the next tick.
                    if (frames[frameIndex] == null)
                    {
                        tickCounter += tickInterval;
                    }
                }
			}
		}
	}
	
	public void drawCurrent(Graphics g, int x, int y, int align)
	{
        if (frames[frameIndex]!=null)
        {
            frames[frameIndex].drawAligned(g,x,y,align);
        }
	}
	
    public void draw(Graphics g, int x, int y, int anchor)
    {
        if (frames[frameIndex]!=null)
        {
            frames[frameIndex].draw(g,x,y,anchor);
        }
    }
	public WrapImage currentFrame()
	{
		return frames[frameIndex];
	}
	
	public WrapImage frameAt(int i)
	{
		return frames[i];
	}
	
	/**
	 * A null frame draws nothing, so its size is 0.
	 */
	public int getFrameWidth()
	{
		return currentFrame() == null ? 0 : currentFrame().getFrameWidth();
	}
	
	public int getFrameHeight()
	{
		return currentFrame() == null ? 0 : currentFrame().getFrameHeight();
	}
	
	public void setTickInterval(int interval)
	{
		tickInterval = interval;
	}
	
}
