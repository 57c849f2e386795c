package com.zentevo.util;

/**
 * Traditional counting semaphore, which maintains a count of permits that
 * allows waiting threads in <CODE>aquire()</CODE> until a permit becomes
 * available. Each release adds a new permit.
 */
public final class Semaphore 
{
	/** Contains the current number of permits. */
	private int value; 

	/**
	 * Create a new <CODE>Semaphore</CODE> with one permit. Using the
	 * <CODE>aquire()</CODE> and <CODE>release()</CODE> methods turns this
	 * semaphore into a non-reentrant mutual exclusion lock.
	 */
	public Semaphore ()
	{
		value =  1 ;
	}

	/**
	 * Create a new <CODE>Semaphore</CODE> with the given initial number of permits.
	 * @param initialPermits number of permits for the new semephore 
	 */
	public Semaphore ( int initialPermits )
	{
		// With a negative start such as -2, three release() calls are needed before one aquire()
		// can succeed.
		value = initialPermits;
	}

	/**
	 * Aquire one permit from this semaphore, blocking until one is available.
	 */
	public synchronized void aquire()
	{
		// An interrupt does not abort the wait; the status is restored after the permit is taken.
		boolean interrupted = false;
		while ( value <= 0 )
		{
			try { wait(); }
			catch ( InterruptedException e ) { interrupted = true; }
		}
		value--;
		// keep the interruption for the caller
		if ( interrupted ) Thread.currentThread().interrupt();
	}

	/**
	 * Release one permit, increasing this semaphore counter.
	 * If there are other threads waiting in <CODE>aquire()</CODE>, the
	 * one selected by the Thread scheduler will be signaled.
	 */
	public synchronized void release()
	{
		value++;
		// One permit can satisfy only one waiter, so a single notify() is enough.
		notify();
	}

	/**
	 * Try to aquire a permit, timing out after a specified period.
	 * @param maxWait maximum time in milliseconds to wait
	 * @return <CODE>true</CODE> if a permit was aquired, else <CODE>false</CODE>
	 * @exception InterruptedException if thread has been interrupted
	 */
	public synchronized boolean attempt(long maxWait) throws InterruptedException 
	{
		// Thread.interrupted() also clears the flag before the exception is thrown.
		if ( Thread.interrupted() )
			throw new InterruptedException();
		else 
		{
			if ( value > 0 )
			{
				value--; 
				return true;
			}
			else if ( maxWait <= 0 )
				return false;
			else
			{
				long start = System.currentTimeMillis();
				long waitTime = maxWait;

				for ( ;; )
				{
					// An interrupt during this wait propagates as InterruptedException without
					// taking a permit.
					wait(waitTime);
					if ( value > 0 )
					{
						value--; 
						return true;
					}
					else
					{
						long now = System.currentTimeMillis();
						// Early wakeups wait only for the remaining time. Example: with maxWait
						// 500 and a wakeup at 200 ms with no permit, the next wait is 300 ms.
						waitTime = maxWait - (now - start);
						if ( waitTime <= 0 ) return false;
					}
				}
			}
		}
	}
} // Semaphore
