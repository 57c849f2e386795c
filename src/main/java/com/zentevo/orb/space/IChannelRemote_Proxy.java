/*
 * Client-side stub that sends IChannelRemote calls over a HORB IOCI stream. Each call selects a
 * method number from 1000 to 1004, which must match methodInfo and the skeleton's dispatch, then
 * sends the arguments in order and kicks the stream. Every call except publishing then reads back
 * a status. Publishing is asynchronous: remotePublish_OneWay places one byte array in a single
 * slot, and a background publisher thread sends it without waiting for a reply. The fields
 * publisher, argumentsToPublish and periodToPublish are shared between callers and that thread
 * under this object's monitor.
 */
package com.zentevo.orb.space;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.TechnicalException;
import com.zentevo.orb.BaseProxy;

import horb.orb.Goldberg;
import horb.orb.HORBException;
import horb.orb.HorbURL;
import horb.orb.IOCI;
import horb.orb.Loopy;
import horb.orb.NetException;
import horb.orb.RemoteException;

import java.io.IOException;

/**
 * Remote interface proxy class for the IChannelRemote class.
 */
public class IChannelRemote_Proxy extends BaseProxy implements IChannelRemote, Runnable
{
  /**
   * Class number passed to every selectMethod call, one above the base proxy's value.
   */
  protected short classNo = (short)(super.classNo + 1);

public IChannelRemote_Proxy() {
  super();
}
public IChannelRemote_Proxy(String name) {
  super(name);
}

public synchronized void _connect(HorbURL url, String name, java.lang.Object param) {
  _connect(url, "com.zentevo.orb.space.IChannelRemote", name, param);
}

/**
 * Two phases: a send failure ends the method at once and is wrapped in NetException. In the second
 * phase, RemoteException from the status read goes through handleException, and methodEnd runs in
 * finally.
 */
public synchronized void __connect(java.lang.String param0,int param1) throws TechnicalException {
  try {
    methodStart();
    ioci.selectMethod(classNo, (short)1000);
    ioci.sendString(param0);
    ioci.sendInt(param1);
    kick();
  } catch(IOException e) {
    ioci.methodEnd();
    throw new NetException(e);
  }
  try {
    ioci.recvStatus();
  } catch(RemoteException e) {
    throw handleException(e);
  } catch(IOException e) {
    throw new NetException(e);
  } finally {
    ioci.methodEnd();
  }
}

public synchronized void __disconnect(java.lang.String param0,int param1) {
  try {
    methodStart();
    ioci.selectMethod(classNo, (short)1001);
    ioci.sendString(param0);
    ioci.sendInt(param1);
    kick();
  } catch(IOException e) {
    ioci.methodEnd();
    throw new NetException(e);
  }
  try {
    ioci.recvStatus();
  } catch(RemoteException e) {
    throw handleException(e);
  } catch(IOException e) {
    throw new NetException(e);
  } finally {
    ioci.methodEnd();
  }
  // Clearing the thread reference makes run exit its loop, and the next publish starts a fresh
  // thread.
  publisher=null;
}

/**
 * Publish method.
 *
 * @param param0 events to publish.
 */
public synchronized void remotePublish_OneWay(byte[] param0)
{
  // the publisher sends the pending events first
  while (publisher != null && argumentsToPublish != null)
      waitPeriod();
  // The loop above waits until the thread has sent the previous payload, so at most one byte array
  // is ever pending.
  this.argumentsToPublish = param0;

  // The first publish, or the first after the thread stopped, creates the thread; otherwise the
  // waiting thread is woken at once instead of at the end of its period.
  if (publisher == null)
  {
    // Read each time a thread is created, with a default of 250 ms; a non-numeric setting throws
    // NumberFormatException here.
    this.periodToPublish = Integer.parseInt(FCHMIConfig.getProperty(
        "event.period.publication", "250"));

    this.publisher = new Thread(this);
    publisher.setPriority(new Integer(FCHMIConfig.getProperty(
        "thread.remotepropagate.priority"
        , "6")).intValue());
    this.publisher.start();
  } else
      notify();

}

/**
 * Publisher loop: sends pending arguments or waits for the publication period.
 */
public void run()
{

  // Exits once publisher is null, which is set by _release, __disconnect or a failed send; between
  // payloads it sleeps up to periodToPublish ms.
  while (publisher != null)
  {
    if (argumentsToPublish != null)
        this.__remotePublish_OneWay();
    else
        this.waitPeriod();
  }

}

/**
 * Wait for publication period.
 */
private synchronized void waitPeriod() {
  try {
    // wait releases the monitor so callers can store a payload. It wakes on notify, on notifyAll
    // or on timeout, and interruption is swallowed.
    wait(periodToPublish);
  } catch (Exception e) {}
}

/**
 * Stops the publisher thread and releases the object.
 */
synchronized public void _release()
{
  // Cleared before the base release so the publisher loop ends after its current wait.
  publisher = null;
  super._release();
}


  /**
   * Pending payload for the publisher thread; null means nothing is waiting to be sent.
   */
  byte[] argumentsToPublish;
	/**
	 * Effective we send this method to the remote
	 * object.
	 */
	private synchronized void __remotePublish_OneWay() {
	  try {
	    methodStart();
	    // One-way call: no status is read, so errors on the remote side are never reported back
	    // here.
	    ioci.selectMethod(classNo, (short)1002);
	    ioci.sendByteArray(this.argumentsToPublish);
	    kick();
	  } catch(IOException e) {
	    // this thread ends: the next publish starts another
	    publisher = null;
	    // Propagates out of run, ending the publisher thread.
	    throw new NetException(e);
	  } finally {
	    ioci.methodEnd();

	    // Runs even on failure, so a failed payload is dropped and callers blocked in
	    // remotePublish_OneWay are woken.
	    this.argumentsToPublish = null;
	    notifyAll();
	  }
	}

public synchronized void __unsubscribeToCtrlObj(com.zentevo.orb.space.ISubscriber param0,java.lang.String[] param1,boolean param2) {
  try {
    methodStart();
    ioci.selectMethod(classNo, (short)1003);
    ioci.sendObject(param0, "com.zentevo.orb.space.ISubscriber", new Loopy());
    ioci.sendStringArray(param1);
    ioci.sendBoolean(param2);
    kick();
  } catch(IOException e) {
    ioci.methodEnd();
    throw new NetException(e);
  }
  try {
    ioci.recvStatus();
  } catch(RemoteException e) {
    throw handleException(e);
  } catch(IOException e) {
    throw new NetException(e);
  } finally {
    ioci.methodEnd();
  }
}

public synchronized void __subscribeToDataObj(java.lang.String[] param0,int param1,com.zentevo.orb.space.ISubscriber param2,boolean param3) {
  try {
    methodStart();
    ioci.selectMethod(classNo, (short)1004);
    ioci.sendStringArray(param0);
    ioci.sendInt(param1);
    ioci.sendObject(param2, "com.zentevo.orb.space.ISubscriber", new Loopy());
    ioci.sendBoolean(param3);
    kick();
  } catch(IOException e) {
    ioci.methodEnd();
    throw new NetException(e);
  }
  try {
    ioci.recvStatus();
  } catch(RemoteException e) {
    throw handleException(e);
  } catch(IOException e) {
    throw new NetException(e);
  } finally {
    ioci.methodEnd();
  }
}

  public void _sendInstance(IOCI ioci, Object o, Loopy loopy, byte index) throws HORBException, IOException {
  }

  public Object _recvInstance(IOCI ioci, Object o, boolean data, Goldberg goldberg, byte index) throws HORBException, IOException {
    return null;
  }

  public static String[][] getMethodInfo() {
    return methodInfo;
  }

  Thread publisher=null;
  int periodToPublish;
/**
 * Name, signature and number for each remote method; the numbers must match the selectMethod
 * values above and the skeleton's table.
 */
private static String[][] methodInfo = {
{ "void", "__connect", "java.lang.String,int", "1000" },
{ "void", "__subscribeToDataObj", "java.lang.String[],int,com.zentevo.orb.space.ISubscriber,boolean", "1004" },
{ "void", "__unsubscribeToCtrlObj", "com.zentevo.orb.space.ISubscriber,java.lang.String[],boolean", "1003" },
{ "void", "remotePublish_OneWay", "byte[]", "1002" },
{ "void", "__disconnect", "java.lang.String,int", "1001" },
};
}
