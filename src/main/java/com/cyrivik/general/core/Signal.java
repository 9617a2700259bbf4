package com.cyrivik.general.core;

/**
 * Level-triggered flag: once set it stays set until reset, so awaitSignal returns at once while it
 * is set.
 */
public final class Signal 
{
	
	private boolean signaled;

	public Signal(boolean state)
	{
		signaled = state;
	}

	public synchronized void reset()
	{
		signaled = false;
	}
	
	public synchronized void signal()
	{
		signaled = true;
		// Multiple waiting can be done with a signal.
		notifyAll();
	}
	
	public synchronized void awaitSignal()
	{
		// Rechecks the flag after spurious wakeups and swallowed interrupts.
		while (!signaled)
		{
			try
			{
				wait();
			}
			catch (Exception exc) {}
		}
	}
	
	/**
	 * A single wait that may return early on signal() or spuriously.
	 */
	public synchronized void waitFor(long timeoutMillis)
	{
		try
		{
			wait(timeoutMillis);
		}
		catch (Exception exc) {}
	}

	public synchronized void waitElapsed(long timeElapsedMillis)
	{
		// Begin with zero elapsed time and keep waiting until the full time has passed.
		long t1 = System.currentTimeMillis();
		long elapsed = 0;

		// The loop keeps the wait argument above zero, since wait(0) would block until notified.
		// Zero or negative times return at once.
		while (elapsed < timeElapsedMillis)
		{
			try
			{
				wait(timeElapsedMillis-elapsed);
			}
			catch (Exception exc) {}
			elapsed = System.currentTimeMillis() - t1;
		}
	}
	
}
