package com.prinofen.util.misc;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 *
 * Useful functions to schedule and sleep until a future date/time is reached.
 *
 */
public class Timer implements Serializable {

  /**
   * Maps each observed key to its start time in ms; it is null while no session is open.
   */
  private static Hashtable stamps = null;
  private static Object stampsync = new Object();

  /**
   * <code>closeTimerSession</code> closes the timer stamp associated with
   * the key from the isObserved.
   *
   *
   */
  public static void closeTimerSession(Object observed) {
    synchronized (stampsync) {
      stamps.remove(observed);
      if (stamps.isEmpty())
        stamps = null;
    }
  }

  /*
   * <code>elapsedTime</code> retrieves the elapsedtime in ms associated to
   * the timer stamp from the isObserved key.
   *
   *
   * @return a `long' value.
   */
  public static long elapsedTime(Object observed) {
    synchronized (stampsync) {
      // Returns -1 when no session is open.
      if (hasTimerSession(observed))
        return ( (new Date().getTime()) - ( ( (Long) stamps.get(observed)).
            longValue()));
    }
    return -1;
  }

  /**
   * <code>hasTimerSession</code> check if a timer session object is open
   *
   *
   * @return a <code>boolean</code> value.
   */
  public static boolean hasTimerSession(Object observed) {
    return stamps != null && stamps.containsKey(observed);
  }

  /**
   * <code>openTimerSession</code> opens a timer stamp associated with a key
   * isObserved. It associates a
   * timer stamp to the isObserved and resets this timer stamp.
   *
   *
   */
  public static void openTimerSession(Object observed) {
    synchronized (stampsync) {
      if (stamps == null)
        stamps = new Hashtable();
      // Reopening a session leaves its stamp unchanged.
      if (!stamps.containsKey(observed)) {
        // Placeholder value; resetTimer then stores the current time under the same reentrant
        // lock.
        stamps.put(observed, new Long(0));
        resetTimer(observed);
      }
    }
  }

  /**
   * <code>resetTimer</code> resets the timer stamp associated with the key.
   *
   *
   */
  public static void resetTimer(Object observed) {
    if (hasTimerSession(observed)) {
      synchronized (stampsync) {
        stamps.put(observed, new Long(( (new Date()).getTime())));
      }
    }
  }

  public static boolean waitUntil(Object observed, long delay) throws
      InterruptedException {
    // A private waiter means only the timeout ends the wait.
    return waitUntil(observed, delay, new Object());
  }

  /**
   * Waits until stamp + delay. On success the stamp moves to now, so repeated calls pace a loop.
   * Stamp 1000, delay 500, now 1200: the call waits 300 ms.
   */
  public static boolean waitUntil(Object observed, long delay, Object waiter) throws
      InterruptedException {
    long longw, longd;
    boolean result = false;

    if (hasTimerSession(observed)) {
      synchronized (stampsync) {
        longw = ( (Long) stamps.get(observed)).longValue();
        longd = longw + delay - (new Date()).getTime();
      }

      if (longd > 0) {
        // Waits outside stampsync so other sessions are not held up.
        synchronized (waiter) {
          waiter.wait(longd);
        }
      }

      synchronized (stampsync) {
        longw = longw + delay;
        longd = (new Date()).getTime();
        // A notify on waiter that wakes it early gives false and leaves the stamp as it was.
        result = (longd >= longw);
        if (result)
          stamps.put(observed, new Long(longd));
      }
    }
    return result;
  }
}
