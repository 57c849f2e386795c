package com.zentevo.util;

import org.apache.log4j.Category;

/**
 * Provides targeted wait/notify functionality for a set of size targets.
 *
 * It is useful when you have several threads having to sleep on different 
 * resources and you don't want to notify all threads whenever a resource 
 * is available, because selectively notifying threads sleeping on a specific 
 * resource is more efficient. On typical occasions, you want to use a business
 * id (e.g. a custKey) to distinguish between targets, where each target
 * represents a resource that several threads may be sleeping on.
 */
public final class TargetNotify
{

    /** Log4j Category */
    private static final Category cat = 
	    Category.getInstance(TargetNotify.class.getName());

    /** Target objects on which wait/notify will target */
    private Object [] targets;

    /**
     * Creates the given number of targets and their timeout flags.
     * Since the targets won't change, they can be
     * interrogated without a synchronized context.
     *
     * @param size int the number of targets to synchronize on
     */
    public TargetNotify (int size)
    {
	// Each target is its own monitor, so a notify on one index never wakes waiters on another.
	targets = new Object [size];
	notified = new boolean [size];

	// init all the targets & flags for wait timeout
	for (int i =0; i < size; i++)
	{
	    targets [i] = new Object ();
	    notified [i] = false;
	}
    }

    /**
     * Wait will now put threads to sleep on a particular target as instructed.
     *
     * @param target int the index of the target to wait on
     * @param mSec long the length of time to wait for the target before timing out
     * @return true if the target was notified, false if the wait timed out
     */
    public boolean wait (int target, long mSec)
    {
	// An out-of-range index throws ArrayIndexOutOfBoundsException, because it is evaluated outside
	// the try.
	synchronized (targets [target])
	{
	    try
	    {
		// The flag is reset first, so a notify sent before this wait is not seen. True means a
		// notify arrived during the wait; a timeout, spurious wakeup or interrupt gives false.
		notified [target] = false; // init flag to false
		targets [target].wait (mSec);
	    }
	    catch (Exception e)
	    {
	    }
	    return notified [target];
	}
    }

    /**
     * Has no timeout and reports nothing. An interrupt ends the wait silently.
     */
    public void wait (int target)
    {
	synchronized (targets [target])
	{
	    try
	    {
		targets [target].wait ();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    /**
     * Notify will wake up a single thread waiting on a particular target.
     *
     * @param target int the index of the target to be notified
     */
    public void notify (int target)
    {
	synchronized (targets [target])
	{
	    try
	    {
		// The flag is set under the same monitor before notify(), so the woken thread reads true.
		notified [target] = true;
		targets [target].notify ();
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    /**
     * NotifyAll will wake ALL threads waiting on a particular target.
     *
     * @param target int the index of the target to be notified
     */
    public void notifyAll (int target)
    {
	synchronized (targets [target])
	{
	    try
	    {
		// All woken waiters read the same true flag.
		notified [target] = true;	// set timout flag for waiting threads
		targets [target].notifyAll ();
	    } 
	    catch (Exception e)
	    {
	    }
	}
    }


    /**
     * NotifyAll to ensure that any still sleeping Thread
     * are woken up for cleanup.
     */
    public void dispose ()
    {
	// Timed waiters released here return true, as after a normal notify.
	for (int j = 0; j < targets.length; j++)
	{
	    notifyAll (j);
	}
    }

    /**
     * Per-target flags, set when the target has been notified.
     */
    private boolean [] notified ;



}// end of class
