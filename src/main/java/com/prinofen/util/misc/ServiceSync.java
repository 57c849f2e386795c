package com.prinofen.util.misc;

/**
 * Provide synchro service for single thread waiting for task completion
 *
 */
public final class ServiceSync {

  private static ServiceSync mSingleton = new ServiceSync();

  private ServiceSync(){
  }

  public static ServiceSync getServiceSync(){
    return mSingleton;
  }

  public synchronized void announce(){
    this.notifyAll();
  }

  public synchronized void waitFor() throws Exception {
    this.wait();
  }
}
