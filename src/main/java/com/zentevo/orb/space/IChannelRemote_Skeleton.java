/*
 * Server-side dispatcher for IChannelRemote. HORB calls dispatch with a method number, and the
 * matching stub reads the arguments in the same order the proxy sends them. The stub then invokes
 * the target and replies with a status. Status is 4 while arguments are being read, 3 while the
 * target runs, and 0 on success, so the client can tell a decoding failure from an exception
 * thrown by the target. Method 1002 is one-way and never replies, and 999 is a liveness ping.
 * createObject builds the target reflectively from the implementation class name.
 */
package com.zentevo.orb.space;

import com.zentevo.orb.ALive;

import horb.orb.Goldberg;
import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.HasClientEndHook;
import horb.orb.HasObjectReleasedHook;
import horb.orb.IOCI;
import horb.orb.Skeleton;

import java.io.IOException;

/**
 * Remote interface skeleton class for the IChannelRemote class.
 */
public class IChannelRemote_Skeleton implements Skeleton
{
  /**
   * Object that receives every call; setObject keeps only the first one given.
   */
  IChannelRemote target;
  public static final short major = 0;
  public static final short minor = 0;
  protected short classNo = 1;

  private boolean constructorFail;

public short getMajorVersion() {
  return major;
}
public short getMinorVersion() {
  return minor;
}

public Object getObject() {
  return this.target;
}

public void setObject(Object obj) throws HORBException {
  if (target == null) {
    target = (IChannelRemote)obj;
  } 
}

private void stub1000(IOCI ioci) throws IOException {
  // Phase marker: 4 while reading arguments, 3 once the target is invoked, 0 after it returns. The
  // catch sends whichever value is current.
  short status = 4;
  try {
    java.lang.String param0 = null;
    int param1 = 0;
    // Must read in the proxy's send order, string then int; any mismatch corrupts the rest of the
    // stream.
    param0 = ioci.recvString();
    param1 = ioci.recvInt();
    status = 3;
    ((IChannelRemote)getObject()).__connect(param0,param1);
    status = 0;
    // A failure while sending the success reply is only printed and not passed to the server.
    try {
      ioci.sendStatus(status);
      ioci.kick();
    } catch (Exception x) {
      x.printStackTrace();
    }
  } catch (Throwable t) {
    ioci.sendStatus(status);
    // An argument-read failure is answered with the exception's text. A failure inside the target
    // sends the exception itself, and its stack trace is printed only when the server is
    // debugging.
    if (status == 4) {
      t.printStackTrace();
      ioci.sendString(t.toString());
    } else {
      if (HORBServer.debugging()) {
        t.printStackTrace();
      } 
      ioci.sendException(t);
    }
    ioci.kick();
  }
}

private void stub1001(IOCI ioci) throws IOException {
  short status = 4;
  try {
    java.lang.String param0 = null;
    int param1 = 0;
    param0 = ioci.recvString();
    param1 = ioci.recvInt();
    status = 3;
    ((IChannelRemote)getObject()).__disconnect(param0,param1);
    status = 0;
    try {
      ioci.sendStatus(status);
      ioci.kick();
    } catch (Exception x) {
      x.printStackTrace();
    }
  } catch (Throwable t) {
    ioci.sendStatus(status);
    if (status == 4) {
      t.printStackTrace();
      ioci.sendString(t.toString());
    } else {
      if (HORBServer.debugging()) {
        t.printStackTrace();
      } 
      ioci.sendException(t);
    }
    ioci.kick();
  }
}

/**
 * One-way: no status is sent on success or failure, matching the proxy, which reads none; errors
 * are only printed.
 */
private void stub1002(IOCI ioci) throws IOException {
  short status = 4;
  try {
    byte[] param0 = null;
    param0 = ioci.recvByteArray();
    status = 3;
    ((IChannelRemote)getObject()).remotePublish_OneWay(param0);
  } catch (Throwable t) {
    if (status == 4) {
      t.printStackTrace();
    } else if (HORBServer.debugging()) {
        t.printStackTrace();
      } 
  }
}

private void stub1003(IOCI ioci) throws IOException {
  short status = 4;
  try {
    com.zentevo.orb.space.ISubscriber param0 = null;
    java.lang.String[] param1 = null;
    boolean param2 = false;
    // The subscriber arrives as an object typed by the interface name, followed by the topics and
    // the flag.
    param0 = (com.zentevo.orb.space.ISubscriber)ioci.recvObject("com.zentevo.orb.space.ISubscriber", new Goldberg());
    param1 = ioci.recvStringArray();
    param2 = ioci.recvBoolean();
    status = 3;
    ((IChannelRemote)getObject()).__unsubscribeToCtrlObj(param0,param1,param2);
    status = 0;
    try {
      ioci.sendStatus(status);
      ioci.kick();
    } catch (Exception x) {
      x.printStackTrace();
    }
  } catch (Throwable t) {
    ioci.sendStatus(status);
    if (status == 4) {
      t.printStackTrace();
      ioci.sendString(t.toString());
    } else {
      if (HORBServer.debugging()) {
        t.printStackTrace();
      } 
      ioci.sendException(t);
    }
    ioci.kick();
  }
}

private void stub1004(IOCI ioci) throws IOException {
  short status = 4;
  try {
    java.lang.String[] param0 = null;
    int param1 = 0;
    com.zentevo.orb.space.ISubscriber param2 = null;
    boolean param3 = false;
    param0 = ioci.recvStringArray();
    param1 = ioci.recvInt();
    // The order is topics, change type, subscriber, then flag, as the proxy sends them for method
    // 1004.
    param2 = (com.zentevo.orb.space.ISubscriber)ioci.recvObject("com.zentevo.orb.space.ISubscriber", new Goldberg());
    param3 = ioci.recvBoolean();
    status = 3;
    ((IChannelRemote)getObject()).__subscribeToDataObj(param0,param1,param2,param3);
    status = 0;
    try {
      ioci.sendStatus(status);
      ioci.kick();
    } catch (Exception x) {
      x.printStackTrace();
    }
  } catch (Throwable t) {
    ioci.sendStatus(status);
    if (status == 4) {
      t.printStackTrace();
      ioci.sendString(t.toString());
    } else {
      if (HORBServer.debugging()) {
        t.printStackTrace();
      } 
      ioci.sendException(t);
    }
    ioci.kick();
  }
}

public boolean dispatch(IOCI ioci, short domain, short method) throws IOException {
  // Reset on every call and returned at the end; this class never assigns it anything but false.
  constructorFail = false;
  switch (method) {
    // Liveness ping: calls alive() when the target supports it, and replies status 0 either way.
    case 999 :
    if (target!=null && target instanceof ALive){
      ((ALive)target).alive();
    }
    ioci.sendStatus((short)0);
    ioci.kick();
    break;
    case 1000 :
    stub1000(ioci);
    break;
    case 1001 :
    stub1001(ioci);
    break;
    case 1002 :
    stub1002(ioci);
    break;
    case 1003 :
    stub1003(ioci);
    break;
    case 1004 :
    stub1004(ioci);
    break;
    default :
    // unknown method
    ioci.sendStatus((short)2);
    ioci.kick();
    break;

  }
  return constructorFail;
}

public Object createObject(short domain, IOCI ioci) throws IOException {
  short status = 0;
  try {
    // Needs a public no-argument constructor on the implementation class; any failure is reported
    // to the client with status 11.
    target = (IChannelRemote)Class.forName("com.zentevo.orb.space.IChannelRemote_Impl").newInstance();
  } catch (Throwable t) {
    status = 11;
    ioci.sendStatus(status);
    if (HORBServer.debugging()) {
      t.printStackTrace();
    }
    ioci.sendException(t);
    ioci.kick();
  } 
  // After a failure this returns whatever target already held, which is null if no object was ever
  // created.
  return target;
}

/**
 * Forwards to the target only if it implements the hook interface; any throwable is swallowed so
 * the server's cleanup continues.
 */
public synchronized void clientEndHook(String clientname) {
  try {
    if (target!=null && target instanceof HasClientEndHook) {
      ((HasClientEndHook)target)._clientEndHook(clientname);
    }
  } catch (Throwable t) {
  }
}

/**
 * Same pattern for object release: forwards only if the target implements the interface, and
 * swallows any throwable.
 */
public synchronized void objectReleasedHook() {
  try {
    if (target!=null && target instanceof HasObjectReleasedHook) {
      ((HasObjectReleasedHook)target)._objectReleasedHook();
    }
  } catch (Throwable t) {
  }
}


  public static String[][] getMethodInfo() {
    return methodInfo;
  }
/**
 * Must list the same numbers as the proxy's table and the cases in dispatch.
 */
private static String[][] methodInfo = {
{ "void", "__connect", "java.lang.String,int", "1000" },
{ "void", "__subscribeToDataObj", "java.lang.String[],int,com.zentevo.orb.space.ISubscriber,boolean", "1004" },
{ "void", "__unsubscribeToCtrlObj", "com.zentevo.orb.space.ISubscriber,java.lang.String[],boolean", "1003" },
{ "void", "remotePublish_OneWay", "byte[]", "1002" },
{ "void", "__disconnect", "java.lang.String,int", "1001" },
};
}
