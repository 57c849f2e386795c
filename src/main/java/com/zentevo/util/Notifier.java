package com.zentevo.util;

/**
 * Counting semaphore to signal between threads.
 *
 */
public final class Notifier
{
  // STRUCTURES
  /** Counter - the number of pending signals */
  private int value = 0;

  // MISC METHODS
  /**
   * Receive a signal.
   * Blocks until a signal has been sent; pending signals
   * are consumed immediately.
   * Returns without consuming a signal when interrupted.
   */
  public synchronized void receive()
  {
    // The loop guards against spurious wakeups; a waiter proceeds only when value is positive.
    while (value == 0)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        // Returns without consuming a signal, with the interrupt status cleared, so the caller
        // cannot tell this from a received signal.
        return;
      }
    }

    value--;
  }


  /** Notify the presence of the item. */
  public synchronized void sendNotification()
  {
    value++;
    // Each signal is counted, so one sent before any waiter exists is not lost; notify wakes one
    // waiter.
    notify();
  }


  /**
   * Receive a signal.
   * Blocks until a signal is received
   * or until the time indicated has elapsed
   * @param timeout
   * @return true if a signal was received, false on timeout
   */
  public synchronized boolean receive(long timeout) throws InterruptedException
  {
    if (Thread.interrupted())
    {
      throw new InterruptedException();
    }

    if (value > 0)
    {
      value--;

      return true;
    }
    else
    {
      long startTime = System.currentTimeMillis();

      // Remaining time is recomputed after each wakeup: with timeout 100, a wake at 30 ms waits 70
      // more. A timeout of zero or less never waits.
      for (long waitTime = timeout; waitTime > 0; waitTime = timeout - (System.currentTimeMillis() - startTime))
      {
        wait(waitTime);

        if (value > 0)
        {
          value--;

          return true;
        }
      }

      return false;
    }
  }
}
