/*
 * Client-side stub that forwards each IServer call to a remote server object. Every method follows
 * one sequence under the proxy's lock: methodStart, selectMethod with class 1 and the method's
 * number, the argument sends and kick, then recvStatus, the result read and methodEnd. Send
 * failures end the method and throw NetException. Errors reported by the server are turned into
 * exceptions by handleException. methodInfo records the signature and number of each method and is
 * exposed through getMethodInfo.
 */
package com.zentevo.orb;

import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import horb.orb.Goldberg;
import horb.orb.HORBException;
import horb.orb.HorbURL;
import horb.orb.IOCI;
import horb.orb.Loopy;
import horb.orb.NetException;
import horb.orb.RemoteException;

import java.io.IOException;

/**
 * Client-side proxy for a remote {@link IServer}.
 *
 * @see com.zentevo.orb.Client
 */
public class IServer_Proxy
	  extends BaseProxy
	  implements IServer
{

	 /**
	  * Leaves the proxy unconnected. Any remote call then fails in methodStart with "Object
	  * released", wrapped in NetException.
	  */
	 public IServer_Proxy()
	 {
	 }

	 /**
	  * The base constructor parses the URL and calls the three-argument _connect below, which
	  * names the IServer interface to the server.
	  */
	 public IServer_Proxy(String url)
			 throws HORBException
	 {
			  super(url);
	 }

	 /**
	  * Supplies the interface name sent on connect. readObject in BaseProxy also reconnects
	  * through this method.
	  */
	 public synchronized void _connect(HorbURL url, String username, Object identification)
			 throws HORBException {
		  _connect(url, "com.zentevo.orb.IServer", username, identification);
	 }

	 /**
	  * Hides BaseProxy.classNo inside this class, so every selectMethod below sends class 1 (1 +
	  * 0).
	  */
	 protected short classNo = 1;

	 /**
	  * Each row holds the return type, the method name, the parameter type (void when there is
	  * none) and the method number passed to selectMethod. For example, setPort takes an int and
	  * uses 1008.
	  */
	 private static String methodInfo[][] = {
			  {
					   "void", "start", "void", "1011"
			  }, {
					   "void", "init", "void", "1010"
			  }, {
					   "void", "setProtocol", "java.lang.String", "1009"
			  }, {
					   "void", "setPort", "int", "1008"
			  }, {
					   "java.lang.String", "getHostIP", "void", "1007"
			  }, {
					   "java.lang.String", "getHostName", "void", "1006"
			  }, {
					   "java.lang.Boolean", "getDNSAddressing", "void", "1005"
			  }, {
					   "void", "setDNSAddressing", "java.lang.Boolean", "1004"
			  }, {
					   "java.lang.String", "getHostAddress", "void", "1003"
			  }, {
					   "int", "getPort", "void", "1002"
			  }, {
					   "java.lang.String", "getProtocol", "void", "1001"
			  }, {
					   "java.lang.String", "getURL", "void", "1000"
			  }, {
					   "java.lang.String[]", "getObjects", "void", "1015"
			  }, {
					   "java.lang.String", "getClassName", "java.lang.String", "1014"
			  }, {
					   "void", "dispose", "void", "1013"
			  }, {
					   "void", "stop", "void", "1012"
			  }
	 };

	 /**
	  * Method 1011 takes no arguments, so kick sends the bare request and only the status is read
	  * back. If sending fails, methodEnd runs here, because the finally of the second block is
	  * never reached.
	  */
	 public synchronized void start()
			 throws OperatingModeException, TechnicalException
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1011);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  // A RemoteException from recvStatus is replaced by the exception handleException
			  // builds from the server's reply. methodEnd in finally frees the channel on success
			  // and on every failure.
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Same sequence as start, with method number 1010.
	  */
	 public synchronized void init()
			 throws OperatingModeException, TechnicalException
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1010);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * The protocol string is sent after the method is selected and before kick, so it travels as
	  * the argument of method 1009.
	  */
	 public synchronized void setProtocol(String protocol)
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1009);
					   ioci.sendString(protocol);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Sends the port as an int for method 1008.
	  */
	 public synchronized void setPort(int port)
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1008);
					   ioci.sendInt(port);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1007; the reply string is read only after a successful status.
	  */
	 public synchronized String getHostIP()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1007);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvString();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1005 returns an object, which is read as java.lang.Boolean with a fresh Goldberg and
	  * then cast.
	  */
	 public synchronized Boolean getDNSAddressing()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1005);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return (Boolean) ioci.recvObject("java.lang.Boolean", new Goldberg());
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * The Boolean is sent as an object, with a fresh Loopy, for method 1004.
	  */
	 public synchronized void setDNSAddressing(Boolean dnsMode)
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1004);
					   ioci.sendObject(dnsMode, "java.lang.Boolean", new Loopy());
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1003, which returns a string.
	  */
	 public synchronized String getHostAddress()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1003);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvString();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1002 returns the port as an int.
	  */
	 public synchronized int getPort()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1002);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvInt();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1001, which returns a string.
	  */
	 public synchronized String getProtocol()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1001);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvString();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1000, which returns a string.
	  */
	 public synchronized String getURL()
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1000);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvString();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1015 answers with a string array, read by recvStringArray.
	  */
	 public synchronized String[] getObjects()
		   throws TechnicalException
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1015);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvStringArray();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Sends the name for method 1014 and reads the class name string back.
	  */
	 public synchronized String getClassName(String className)
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1014);
					   ioci.sendString(className);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
					   return ioci.recvString();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1013; only the status is read back.
	  */
	 public synchronized void dispose()
			 throws OperatingModeException, TechnicalException
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1013);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Method 1012; only the status is read back.
	  */
	 public synchronized void stop()
			 throws OperatingModeException, TechnicalException
	 {

			  try
			  {
					   methodStart();
					   ioci.selectMethod((short) (classNo + 0), 1012);
					   kick();
			  }
			  catch(IOException ioexception)
			  {
					   ioci.methodEnd();
					   throw new NetException(ioexception);
			  }
			  try
			  {
					   ioci.recvStatus();
			  }
			  catch(RemoteException remoteexception)
			  {
					   throw handleException(remoteexception);
			  }
			  catch(IOException ioexception)
			  {
					   throw new NetException(ioexception);
			  } finally {
					   ioci.methodEnd();
			  }
	 }

	 /**
	  * Writes nothing to the stream for this proxy type.
	  */
	 public void _sendInstance(IOCI ioci, Object instance, Loopy loopy, byte type)
			 throws HORBException, IOException
	 {

	 }

	 /**
	  * Reads nothing and returns null.
	  */
	 public Object _recvInstance(IOCI ioci, Object instance, boolean flag, Goldberg goldberg, byte type)
			 throws HORBException, IOException
	 {
			  return null;
	 }

	 /**
	  * Returns the static table itself rather than a copy.
	  */
	 public static String[][] getMethodInfo() {
			  return methodInfo;
	 }

}
