package com.prinofen.util.misc;

/** Provide synchro service for single thread waiting for task completionnment */
public final class Tick {
  private int mNbTicks = 0;
  private int mExtraTicks = 0;
  public Tick next = null;
  public int rate = 1;

  /** exception event announcement. The waiting thread gets a negative tick count */
  public synchronized void announceEx(){
    mNbTicks = -1;
    this.notify();
  }

  /** event announce */
  public synchronized void announce(){
    // Counting instead of flagging keeps ticks that arrive while nobody waits.
    mNbTicks ++ ;
    this.notify();
  }

  /** wait for event */
  public synchronized int waitFor() throws Exception {
    if (mNbTicks == 0){
      this.wait();
    }
    // Returns the ticks beyond the one awaited. Three announces give 2, and announceEx gives -2.
    mExtraTicks = mNbTicks - 1;
    mNbTicks = 0;
    return mExtraTicks;
   }
}
