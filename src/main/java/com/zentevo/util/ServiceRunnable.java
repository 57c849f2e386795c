package com.zentevo.util;

/**
 * An interface that must be implemented by any <I>runiIt()</I> class 
 * desiring to access getInitData() and runIt() methods of the 
 * <I>Service</I> class. The runIt() method must be the method intended 
 * to run the intended External Data Source (EDS) service. The methods 
 * defined in this class are published to other subscribing classes willing 
 * to access the instance of <I>ServiceRunnable</I> class.
 * 
 * Classes implementing this interface must define getInitData() and runIt()
 * methods with the appropriate behaviour.
 *
 * The Order of initData array is to be followed by the runIt() only as it asserts
 * the values for its intened operation. The array indexes are defined in getInitData()
 * of the subscribing class implementing the ServiceRunnable interface.
 */
public interface ServiceRunnable {
     /**
      * The meaning of each index in initData is set by the implementing class's getInitData().
      */
     public void runIt(Object[] initData);
     public Object[] getInitData();
}
