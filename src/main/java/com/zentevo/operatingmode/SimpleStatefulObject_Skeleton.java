/*
 * Server-side dispatcher that turns numbered remote calls arriving on a HORB IOCI connection into
 * calls on one bound SimpleStatefulObject. dispatch switches on the method number and hands the
 * connection to a private invoke method. That method reads any argument, calls the object, and
 * writes back a status short, then a result or failure description, then kick. The bound object is
 * the one shared state: setObject stores it once, and every invoke method and hook reads it
 * through getObject or the field. The static methodInfo table pairs method names with the numbers
 * dispatch switches on.
 */
package com.zentevo.operatingmode;

import horb.orb.Goldberg;
import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.HasClientEndHook;
import horb.orb.HasObjectReleasedHook;
import horb.orb.IOCI;
import horb.orb.Loopy;
import horb.orb.Skeleton;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SimpleStatefulObject_Skeleton
  implements Skeleton
{
  /**
   * Protocol version reported to clients; getMajorVersion and getMinorVersion return 0 as
   * literals, so changing these fields alone does not change what those methods report.
   */
  public static final short major = 0;
  public static final short minor = 0;
  protected short classNo;
  /**
   * Target of every remote call, null until setObject binds it, so a call dispatched before
   * binding fails with a NullPointerException inside the invoke method's outer try and is answered
   * with status 3.
   */
  SimpleStatefulObject object;
  /**
   * Cleared at the start of each dispatch and returned as its result; nothing in this class sets
   * it to true.
   */
  private boolean constructorFail;
  /**
   * Each row is return type, method name, parameter type (or void) and the method number as text;
   * each number matches a case in dispatch, e.g. the replay row takes int and is number 1007.
   */
  private static String methodInfo[][] = {
    {
      "void", "init", "void", "1011"
    }, {
      "void", "reset", "void", "1010"
    }, {
      "void", "replay", "int", "1007"
    }, {
      "void", "removeDegradation", "void", "1006"
    }, {
      "void", "removeError", "void", "1005"
    }, {
      "void", "addDegradation", "java.lang.String", "1004"
    }, {
      "void", "addError", "java.lang.String", "1003"
    }, {
      "com.zentevo.operatingmode.State", "getState", "void", "1001"
    }, {
      "void", "remove", "void", "1015"
    }, {
      "void", "stop", "void", "1014"
    }, {
      "void", "start", "void", "1013"
    }, {
      "void", "dispose", "void", "1012"
    }
  };

  /**
   * Only fixes classNo; the target object arrives later through setObject.
   */
  public SimpleStatefulObject_Skeleton()
  {
    classNo = 1;
  }

  public short getMajorVersion()
  {
    return 0;
  }

  public short getMinorVersion()
  {
    return 0;
  }

  public Object getObject()
  {
    return object;
  }

  /**
   * Binds the target only once: while object is null the argument is cast and stored, and later
   * calls are ignored. An argument that is not a SimpleStatefulObject throws ClassCastException
   * from the cast.
   */
  public void setObject(Object obj)
    throws HORBException
  {
    if(object == null)
      object = (SimpleStatefulObject)obj;
  }

  /**
   * Calls getState and on success replies status 0 followed by the State sent under its class
   * name. All invoke methods share this reply shape: status first, then payload or failure detail,
   * then kick.
   */
  private void invokeGetState(IOCI io)
    throws IOException
  {
    // errorCode records how far the call got: 4 before the target call (while arguments are read),
    // 3 while the target method runs, 0 once it has returned. The outer catch sends whichever
    // value is current.
    int errorCode = 4;
    try
    {
      State result;
      errorCode = 3;
      result = ((SimpleStatefulObject)getObject()).getState();
      errorCode = 0;

      // Reply failures are caught here and only printed, so an IOException while answering a
      // successful call never reaches the outer catch and never sends a second status.
      try
      {
        io.sendStatus((short)errorCode);
        io.sendObject(result, "com.zentevo.operatingmode.State", new Loopy());
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      // Status 4 means the failure came before the target call, so the client gets only the
      // Throwable's text. Status 3 means the target itself threw; the Throwable is then sent whole
      // via sendException, with its stack printed only when HORBServer is debugging. Example: a
      // NullPointerException from getState yields status 3 plus that exception.
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Reads one String argument, then forwards it to addError. If recvString throws, errorCode is
   * still 4, so the reply is status 4 with the exception's toString; if addError throws, the reply
   * is status 3 with the exception.
   */
  private void invokeAddError(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       java.lang.String error;
       error = io.recvString();
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).addError(error);
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Same sequence as invokeAddError, with the String going to addDegradation.
   */
  private void invokeAddDegradation(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       java.lang.String degradation;
       degradation = io.recvString();
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).addDegradation(degradation);
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * No argument is read, so errorCode moves to 3 before anything can fail; the target call never
   * takes the status-4 branch, and a null target gives status 3.
   */
  private void invokeRemoveError(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).removeError();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Argument-less forwarder to removeDegradation, replying status 0, or status 3 with the thrown
   * exception.
   */
  private void invokeRemoveDegradation(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).removeDegradation();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Reads one int with recvInt before calling replay; a failed read is answered with status 4 and
   * the error text.
   */
  private void invokeReplay(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       int value;
       value = io.recvInt();
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).replay(value);
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Receives the ObjectOutput argument through recvObject and casts it. A failed receive or a
   * failed cast happens while errorCode is 4, so it is reported as status 4 with text only.
   */
  private void invokeWriteExternal(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       ObjectOutput output;
       output = (ObjectOutput)io.recvObject("java.io.ObjectOutput", new Goldberg());
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).writeExternal(output);
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Mirror of invokeWriteExternal for readExternal, receiving and casting an ObjectInput.
   */
  private void invokeReadExternal(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       ObjectInput input;
       input = (ObjectInput)io.recvObject("java.io.ObjectInput", new Goldberg());
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).readExternal(input);
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Argument-less forwarder to reset. Like the other no-argument invoke methods below (init,
   * dispose, start, stop, remove, preStart, doRemove), it replies status 0 on return, or status 3
   * with the thrown exception.
   */
  private void invokeReset(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).reset();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  private void invokeInit(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).init();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  private void invokeDispose(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).dispose();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  private void invokeStart(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).start();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  private void invokeStop(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).stop();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  private void invokeRemove(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).remove();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * preStart is reachable through method number 1018 in dispatch.
   */
  private void invokePreStart(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).preStart();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * doRemove is dispatched under method number 1021.
   */
  private void invokeDoRemove(IOCI io)
    throws IOException
  {
    int errorCode = 4;
    try
    {
       errorCode = 3;
       ((SimpleStatefulObject)getObject()).doRemove();
       errorCode = 0;

      try
      {
        io.sendStatus((short)errorCode);
        io.kick();
      }
      catch (Exception ex1)
      {
	   ex1.printStackTrace();
      }
    }
    catch (Throwable t)
    {
      io.sendStatus((short)errorCode);
      if(errorCode == 4)
      {
        t.printStackTrace();
        io.sendString(t.toString());
      }
      else
      {
        if(HORBServer.debugging())
          t.printStackTrace();
        io.sendException(t);
      }
      io.kick();
    }
  }

  /**
   * Routes one incoming call by met_no; oid is not consulted, so the same bound object serves
   * every call. Example: met_no 1007 reads an int and calls replay, while an unlisted number such
   * as 1002 gets status 2 without touching the object.
   */
  public boolean dispatch(IOCI io, short oid, short met_no)
    throws IOException
  {
    // Cleared on every call, so the returned flag reflects only this dispatch.
    constructorFail = false;
    switch(met_no)
    {
      default:
        io.sendStatus((short)2);
        io.kick();
        break;

      // Number 999 is answered with status 0 and no payload, without calling the object, so it
      // succeeds even before setObject.
      case 999:
        io.sendStatus((short)0);
        io.kick();
        break;

      case 1021: 
        invokeDoRemove(io);
        break;

      case 1018: 
        invokePreStart(io);
        break;

      case 1015:
        invokeRemove(io);
        break;

      case 1014:
        invokeStop(io);
        break;

      case 1013:
        invokeStart(io);
        break;

      case 1012: 
        invokeDispose(io);
        break;

      case 1011: 
        invokeInit(io);
        break;

      case 1010: 
        invokeReset(io);
        break;

      case 1009: 
        invokeReadExternal(io);
        break;

      case 1008: 
        invokeWriteExternal(io);
        break;

      case 1007: 
        invokeReplay(io);
        break;

      case 1006: 
        invokeRemoveDegradation(io);
        break;

      case 1005: 
        invokeRemoveError(io);
        break;

      case 1004: 
        invokeAddDegradation(io);
        break;

      case 1003: 
        invokeAddError(io);
        break;

      case 1001:
        invokeGetState(io);
        break;
    }
    return constructorFail;
  }

  /**
   * Returns null without reading io.
   */
  public Object createObject(short oid, IOCI io)
    throws IOException
  {
    return null;
  }

  /**
   * Forwards the client-end notice only when the bound object implements HasClientEndHook. It is
   * synchronized with objectReleasedHook, and any Throwable from the hook is discarded so it
   * cannot reach the caller.
   */
  public synchronized void clientEndHook(String clientHost)
  {
    try
    {
      if(object != null)
        if(object instanceof HasClientEndHook)
          ((HasClientEndHook)object)._clientEndHook(clientHost);
    }
    catch(Throwable t) { }
  }

  /**
   * Same pattern for HasObjectReleasedHook: skipped when nothing is bound, with Throwables
   * swallowed.
   */
  public synchronized void objectReleasedHook()
  {
    try
    {
      if(object != null)
        if(object instanceof HasObjectReleasedHook)
          ((HasObjectReleasedHook)object)._objectReleasedHook();
    }
    catch(Throwable t) { }
  }

  /**
   * Returns the shared static array itself, so a caller that modifies it changes the table for
   * every skeleton instance.
   */
  public static String[][] getMethodInfo()
  {
    return methodInfo;
  }
}
