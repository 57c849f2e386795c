// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ORB server: accepts the connections on a TCP port and serves each one
 * in its own thread (RequestServer). The registry of named objects is static:
 * one per JVM, shared by every server of the JVM.
 */
public class HORBServer implements Runnable
{
	private static boolean debug = false;
	private static boolean isETG = false;
	static int serverTimeout = 0;
	static int clientTimeout = 0;
	private static int maxThread = 0;
	private static String httpServerHost = null;

	/** name -> Registration */
	private static Hashtable registry = new Hashtable();
	private static int lastObjectID = 0;

	/** the servers and the connections they serve, for cleanUp */
	private static Vector servers = new Vector();
	static Vector connections = new Vector();

	private static int processID = (int) System.currentTimeMillis() ^ new Object().hashCode();

	private ServerSocket serverSocket;
	private String name;
	private int threadPriority = Thread.NORM_PRIORITY;

	public HORBServer(int port, String name, String protocol)
	{
		this.name = name;
		try {
			serverSocket = new ServerSocket(port, 50, InetAddress.getLocalHost());
		} catch (IOException e) {
			throw new HORBException("cannot listen on port " + port + ": " + e);
		}
		servers.addElement(this);
		Thread thread = new Thread(this, "HORBServer-" + getLocalPort());
		thread.setDaemon(true);
		thread.start();
	}

	public HORBServer(int port, String name, String protocol, boolean unused, int threadPriority)
	{
		this(port, name, protocol);
		this.threadPriority = threadPriority;
	}

	public int getLocalPort()
	{
		return serverSocket.getLocalPort();
	}

	/**
	 * Accept loop.
	 */
	public void run()
	{
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (debug && !serverSocket.isClosed()) {
					e.printStackTrace();
				}
				return;
			}
			Thread thread = new Thread(new RequestServer(socket), "HORB-" + socket.getInetAddress().getHostAddress()
					+ ":" + socket.getPort());
			thread.setDaemon(true);
			thread.setPriority(threadPriority);
			thread.start();
		}
	}

	public static boolean debugging()
	{
		return debug;
	}

	public static void setDebug(boolean on)
	{
		debug = on;
	}

	public static void setIsETG(boolean etg)
	{
		isETG = etg;
	}

	/**
	 * Kept; an idle connection is not closed (the proxies ping theirs).
	 */
	public static void setServerTimeout(int ms)
	{
		serverTimeout = ms;
	}

	/**
	 * Connect timeout of the proxies (ms).
	 */
	public static void setClientTimeout(int ms)
	{
		clientTimeout = ms;
	}

	/**
	 * Kept but not enforced: a thread cap would deadlock nested callbacks.
	 */
	public static void setMaxThread(int max)
	{
		maxThread = max;
	}

	public static void setHTTPServerHost(String host)
	{
		httpServerHost = host;
	}

	public static String getLocalHostName() throws IOException
	{
		return InetAddress.getLocalHost().getHostName();
	}

	public static String getLocalHostAddress() throws IOException
	{
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * Closes the servers and every connection they serve.
	 */
	public static void cleanUp()
	{
		Object[] list = servers.toArray();
		servers.removeAllElements();
		for (int i = 0; i < list.length; i++) {
			try {
				((HORBServer) list[i]).serverSocket.close();
			} catch (IOException e) {
			}
		}
		list = connections.toArray();
		for (int i = 0; i < list.length; i++) {
			try {
				((Socket) list[i]).close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Registers an object under a name; its connections are served by the
	 * skeleton class className + "_Skeleton".
	 *
	 * @exception HORBException the skeleton class is not found
	 */
	public static void registerObject(String className, Object object, String name) throws HORBException
	{
		Class skeletonClass;
		try {
			skeletonClass = Class.forName(className + "_Skeleton", true, object.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new HORBException("no skeleton for " + className + ": " + e);
		}
		synchronized (registry) {
			int objectID = 0;
			for (Enumeration e = registry.elements(); e.hasMoreElements();) {
				Registration r = (Registration) e.nextElement();
				if (r.object == object) {
					objectID = r.objectID;
				}
			}
			if (objectID == 0) {
				objectID = ++lastObjectID;
			}
			registry.put(name, new Registration(skeletonClass, object, objectID));
		}
	}

	public static void unRegisterObject(String name)
	{
		registry.remove(name);
	}

	public static void unRegisterObjects()
	{
		registry.clear();
	}

	/**
	 * @exception NoObjectException nothing is registered under the name
	 */
	public static Object getObject(String name)
	{
		return getRegistration(name).object;
	}

	public static String[] getObjects()
	{
		synchronized (registry) {
			String[] names = new String[registry.size()];
			int i = 0;
			for (Enumeration e = registry.keys(); e.hasMoreElements();) {
				names[i++] = (String) e.nextElement();
			}
			return names;
		}
	}

	static Registration getRegistration(String name)
	{
		Registration r = (Registration) registry.get(name);
		if (r == null) {
			throw new NoObjectException(name);
		}
		return r;
	}

	static int getProcessID()
	{
		return processID;
	}

	/**
	 * One registered object.
	 */
	static class Registration
	{
		Class skeletonClass;
		Object object;
		int objectID;

		Registration(Class skeletonClass, Object object, int objectID)
		{
			this.skeletonClass = skeletonClass;
			this.object = object;
			this.objectID = objectID;
		}
	}
}
