/*
 * Runs the game loop on its own thread. Each pass waits on the shared tick signal. Once at least
 * 40 ms have passed, it updates the canvas with the elapsed time, waits on the tick signal again,
 * then resets the paint signal, repaints and blocks until that signal is raised. Both signals are
 * static, so every instance shares them.
 */
package com.cyrivik.general.core;

import com.cyrivik.general.GameScreen;

public final class RepaintThread extends Thread 
{

    private GameScreen canvas;
	private static final Signal paintLock = new Signal(false);
	private static final Signal tickLock = new Signal(false);

	private long elapsedMillis;
	private long lastFrameTime;

    public RepaintThread(GameScreen canvas)
    {
    	this.canvas = canvas;
    }

    public final void run()
    {
		while (true)
		{
			tickLock.awaitSignal();

			long timeNow = System.currentTimeMillis();
			elapsedMillis = timeNow - lastFrameTime;

			// A frame takes at least 40 ms
			if (elapsedMillis >= 40L)
			{
				lastFrameTime = timeNow;
				canvas.update(elapsedMillis);
				// Update only if real frame.
				tickLock.awaitSignal();
				paintLock.reset();
				canvas.repaint();
				paintLock.awaitSignal();
			}
			else
			{
				try
				{
					// Too soon for a frame, so it sleeps off the rest of the 40 ms before checking
					// again.
					paintLock.waitElapsed(40L - elapsedMillis);
				}
				catch (Exception exc)
				{
					Log.log("Thread waitTimeForce : " + exc);
				}
			}
		}
    }
    
    public static final Signal getPaintLock()
    {
    	return paintLock;
    }
    
    public static final Signal getTickLock()
    {
    	return tickLock;
    }
    
}
