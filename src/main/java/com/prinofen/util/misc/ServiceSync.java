package com.prinofen.util.misc;

/**
 * Provide synchro service for single thread waiting for task completion
 *
 */
public final class ServiceSync {

  private static ServiceSync mSingleton = new ServiceSync();
  private boolean mAnnounced = false; // an announce made before waitFor is not lost

  private ServiceSync(){
  }

  public static ServiceSync getServiceSync(){
    return mSingleton;
  }

  public synchronized void announce(){
    mAnnounced = true;
    this.notifyAll();
  }

  public synchronized void waitFor() throws Exception {
    if (!mAnnounced){
      this.wait();
    }
    // Consumes the announcement. Several announces before one waitFor count as one.
    mAnnounced = false;
  }
}
