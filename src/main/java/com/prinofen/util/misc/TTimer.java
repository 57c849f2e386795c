package com.prinofen.util.misc;

import org.apache.log4j.Category;

public final class TTimer extends Thread {

  static Category cat = Category.getInstance(TTimer.class.getName());

  private final int mTimerSleep;
  /**
   * Sentinel node that is never notified; listeners start at mHead.next.
   */
  protected final Tick mHead = new Tick();
  protected Tick mLast  = mHead;
  private int mCurrentRate = 0;
  /**
   * Every rate divides mMaxRate, so the counter wraps without breaking any listener's spacing. For
   * rates 2 and 3, it runs 1..6: rate 2 fires at 2,4,6 and rate 3 fires at 3,6.
   */
  private int mMaxRate = 1; // least common multiple of the rates: the count wraps there

  public TTimer(int timerSleep){
    super("TTimer");
    mTimerSleep = timerSleep;
  }

  /**
   * Get the sleep time of the thread in ms
   * @return  The sleep time of the thread in ms
   */
  public int getPeriod(){
    return mTimerSleep;
  }

  
  public synchronized void addListener(Tick pTick){

    // Compute max rate: the least common multiple of the rates
    if (mMaxRate % pTick.rate != 0) {
      mMaxRate = MathFunc.lcm(mMaxRate, pTick.rate);
    }

    // This object is attached to the last attached tick
    mLast.next = pTick;
    mLast = pTick;
  }

  public synchronized void addListener(Tick pTick, int pRate){

    // Set the rate to the tick
    pTick.rate = pRate;

    // Compute max rate: the least common multiple of the rates
    if (mMaxRate % pRate != 0) {
      mMaxRate = MathFunc.lcm(mMaxRate, pRate);
    }

    // This object is attached to the last attached tick
    mLast.next = pTick;
    mLast = pTick;
  }

  public synchronized void removeListener(Tick pTick){
    Tick current = null;
    Tick child = null;

    // mMaxRate is rebuilt from the remaining ticks. The first loop covers ticks before the removed
    // one and the second covers those after it.
    mMaxRate = 1;

    for (current = mHead; current != null; ){
      child = current.next;
      if (child == pTick){
        current.next = child.next;
        // Keeps mLast on the tail when the last tick is removed.
        if (current.next == null) mLast = current;
        pTick.next = null;
        break;
      }
      if (child != null && mMaxRate % child.rate != 0) {
        mMaxRate = MathFunc.lcm(mMaxRate, child.rate);
      }
      current = child;
    }

    // Continue computing max rate over the remaining ticks
    for (; current != null; current = child) {
      child = current.next;

      if (child != null && mMaxRate % child.rate != 0) {
        mMaxRate = MathFunc.lcm(mMaxRate, child.rate);
      }
    }
  }

  private synchronized void notifyListeners(){
    Tick current = mHead.next;

    // For each tick
    while (current != null) {

      /*
       * If we have the good tick rate or we have a multiple of the tick rate
       * then we announce
       */
      if (mCurrentRate == current.rate ||
          (mCurrentRate > current.rate && mCurrentRate % current.rate == 0)) {
        current.announce();
      }
      current = current.next;
    }
  }

  public void run(){

    setPriority(Thread.MAX_PRIORITY);
    if (cat.isDebugEnabled()){
    	cat.debug("%> TTimer Task started");
    }

    while (true) {
      try {

        sleep(mTimerSleep);

        if (mCurrentRate < mMaxRate) {
          mCurrentRate++;
        } else {
          mCurrentRate = 1;
        }

        this.notifyListeners();
      } catch (InterruptedException e) {
        e.printStackTrace();
        cat.error("TTimer class", e);
      }
    }
  }

}
