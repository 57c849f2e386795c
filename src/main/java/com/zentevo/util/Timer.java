/*
 * Measures elapsed wall-clock milliseconds between start and end. It also tracks the largest and
 * smallest gap between successive delta calls since start.
 */
package com.zentevo.util;

/** This class implements a time class for performance comparison
 *
 */

public final class Timer
{
   private long start;
   private long end;
   private long previous = 0;
   public long maxDelta = 0;
   /**
    * 10000 is a starting ceiling, so the first interval under ten seconds replaces it.
    */
   public long minDelta = 10000;

   // Constructor
   /** Creates a new instance of Timer
    */
   public Timer()
   {
      reset();
   }

   public void start()
   {
      start = System.currentTimeMillis();
      previous = start;
      maxDelta = 0;
      minDelta = 10000;
   }

   public void end()
   {
      end = System.currentTimeMillis();
   }

   public void delta()
   {
      long value = System.currentTimeMillis();
      long val = value - previous;
      previous = value;
      if(val > maxDelta) maxDelta = val;
      if(val < minDelta) minDelta = val;
   }

   public long duration()
   {
      return (end - start);
   }

   /**
    * Leaves maxDelta and minDelta unchanged; only start resets them.
    */
   public void reset()
   {
      start = 0;
      end = 0;
      previous = 0;
   }

   /** Test cases
    */
   public static void main ( String args[])
   {
      Timer c = new Timer();
      c.start();
      for(int i = 0; i < 80; i++) System.out.print(".");
      c.end();
      System.out.println("\n"+c.duration());
   }
}
