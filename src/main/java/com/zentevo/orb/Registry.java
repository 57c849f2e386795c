/*
 * Publishes local service objects on the HORB server and keeps a cache of client proxies to remote
 * objects, keyed by URL. register puts a service under its topic, and also under
 * "<type>.localhost" when its Device data has ADDRESS "localhost"; unRegister removes the same
 * names. connect builds a proxy by reflection from the "<sk_name>_Proxy" class and caches it, and
 * disconnect releases it and drops it from the cache. Creating a Registry starts a thread running
 * run(), which pings the cached proxies and disconnects the ones that fail. dispose stops that
 * loop, disconnects every proxy and unregisters all server objects.
 */
package com.zentevo.orb;

import com.prinofen.namespace.NameSpace;
import com.zentevo.data.IMultiData;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.framework.TechnicalException;
import com.zentevo.orb.space.Topic;

import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.NoObjectException;
import horb.orb.RequestServer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Category;


public class Registry implements Runnable {
	private static final String REGISTRATION_EXCEPTION = "ORBE2";

	/**
	 * Proxies keyed by URL; every read and write is inside synchronized(proxyCache) because the
	 * keep-alive thread and callers use it at the same time.
	 */
	private final static Map proxyCache = new HashMap(7);

	/**
	 * Proxy constructors keyed by the sk_name given to connect, so each class is looked up by
	 * reflection once.
	 */
	private final static Map constructorCache = new HashMap(7);

	/**
	 * When set, connect loads proxy classes through it and register loads a "_Skeleton" class
	 * through it before retrying; when null, connect uses Class.forName and register gives up.
	 */
	private static ClassLoader loader = null;

	private static final Category cat = Category
			.getInstance(Registry.class.getName());

	/**
	 * Installed by activation; getObject uses it to create a missing object on demand.
	 */
	private static horb.orb.IActivator activator;

	/**
	 * Set by dispose and polled by run, so the loop ends within one sleep period.
	 */
	private boolean finished = false;

	/**
	 * In ms; run sleeps a third of it between rounds, so 20000 gives 6666 by integer division.
	 */
	private final int serverTimeout = Integer.parseInt(FCHMIConfig.getProperty(
			"timeout.horb.server", "20000"));

	static Object nameSpace = null;
	/**
	 * Newest instance; dispose uses it to stop its thread and then clears it.
	 */
	static Registry registry;

	/**
	 * Each construction starts another "RegistryAlive" thread running run().
	 */
	Registry() {
		registry = this;
		new Thread(registry, "RegistryAlive").start();
	}

	public synchronized static void setClassLoader(final ClassLoader loader) {
		Registry.loader = loader;
	}


	public static String getCoreProxyModelClassName(final Object obj) {
		return getCoreProxyModelClassName(obj.getClass().getName());
	}

	/**
	 * For example "a.b.Handler" becomes "a.b.Handler_Proxy", the class connect loads.
	 */
	public static String getCoreProxyModelClassName(final String className) {
		return className + "_Proxy";
	}

	public final static void register(final IService obj)
			throws ClassNotFoundException, ORBException {
		cat.debug("Register ");
		final IMultiData data = (IMultiData) obj.getData("Device");
		if (data != null) {
			final String address = (String) data.getObject("ADDRESS");
			cat.debug("address= " + address);
			// The extra name is the topic's type from Topic.typeOf followed by ".localhost", so
			// the object can also be found under a host-neutral name.
			if (address != null && address.equals("localhost")) {
				final String clazz = Topic.typeOf(obj.getContext().getTopic());
				final String localhost = clazz + '.' + "localhost";
				cat.debug("Register localhost " + localhost);
				register(obj.getContext().getClass().getName(), obj, localhost);
			}
		}
		// Done in every case, even after the localhost alias. Both registrations use the context's
		// class name.
		register(obj.getContext().getClass().getName(), obj, obj.getContext()
				.getTopic());
	}

	public static void register( final String className,
			final Object obj, final String memento)
			throws ClassNotFoundException, ORBException {
		try {
			if (cat.isDebugEnabled())
				cat.debug("Register object " + memento);
			HORBServer.registerObject(className
, obj, memento);
		} catch (final HORBException e) {
			// With no loader the HORB failure becomes an ORBException. With a loader, the skeleton
			// class is loaded and registration is tried once more.
			if (loader == null) {
				cat.error("Registration exception", e);
				throw new ORBException("Registration exception for " + obj);
			}
			loader.loadClass(className
+ "_Skeleton");
			HORBServer.registerObject(className
, obj, memento);
		}
	}

	public static void unRegister(final IService obj) {
		final IMultiData data = (IMultiData) obj.getData("Device");
		// Null Device data counts as no address, so only the topic is unregistered.
		final String address = data == null ? null : (String) data.getObject("ADDRESS");
		if (address != null && address.equals("localhost")) {
			final String clazz = Topic.typeOf(obj.getContext().getTopic());
			final String localhost = clazz + '.' + "localhost";
			unRegister(localhost);
		}
		unRegister(obj.getContext().getTopic() );
	}

	public static void unRegister(final String memento) {
		HORBServer.unRegisterObject(memento);
	}

	/**
	 * Tries a direct lookup first. If nothing is registered and an activator exists, it activates
	 * the key and looks again. Any failure on that path returns null, not an exception.
	 */
	public static Object getObject(final String key) {
		try {
			return HORBServer.getObject(key);
		} catch (NoObjectException e) {
		}
		try {
			if (activator != null) {
				activator.activate(key);
				return HORBServer.getObject(key);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String[] getObjects() {
		return HORBServer.getObjects();
	}

	public static void activation(final IActivator aActivator) {
		// Wraps the caller's activator so that its exceptions are printed and swallowed. The same
		// wrapper serves both getObject and RequestServer.
		activator = new horb.orb.IActivator() {
			public void activate(final String key) {
				try {
					aActivator.activate(key);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		};
		RequestServer.activation(activator);
	}

	public static void disconnect(final String host, final int port,
			final String name) {

		final String url = "horb://" + host + ":" + port + "/" + name;

		disconnect(url);
	}

	public static void disconnect(final BaseProxy proxy) {
		disconnect(proxy.getURL());
	}

	/**
	 * An unknown URL is a no-op. _release runs outside the lock and its errors are ignored, so the
	 * entry is always removed.
	 */
	public static void disconnect(final String url) {
		BaseProxy proxy;
		synchronized (proxyCache) {
			proxy = (BaseProxy) proxyCache.get(url);
		}
		if (proxy == null)
			return;
		try {
			proxy._release();
		} catch (Throwable e) {
		}
		synchronized (proxyCache) {
			proxyCache.remove(url);
		}
		if (cat.isDebugEnabled())
			cat.debug("disconnect for " + url);
	}

	public static IHandler connect(final String host, final int port,
			final String name) throws TechnicalException {
		// Uses the framework Handler as the skeleton name, so the proxy class is
		// "com.zentevo.framework.server.Handler_Proxy".
		return (IHandler) connect(host, port, name,
				"com.zentevo.framework.server.Handler");
	}

	public static Object connect(final String host, final int port,
			final String name, final String sk_name) throws TechnicalException {

		final String url = "horb://" + host + ":" + port + "/" + name;
		return connect(url, sk_name);
	}

	public static Object connect(final String url, final String sk_name)
			throws TechnicalException {
		BaseProxy proxy;
		synchronized (proxyCache) {
			proxy = (BaseProxy) proxyCache.get(url);
		}
		// A cached proxy is reused only while _getIOCI is non-null; otherwise a new one is built
		// and replaces it in the cache.
		if (proxy != null && proxy._getIOCI() != null) {
			return proxy;
		}
		Constructor constructor = (Constructor) constructorCache.get(sk_name);
		if (constructor == null) {
			final String coreProxyModelClassName = getCoreProxyModelClassName(sk_name);
			Class proxyClass = null;
			try {
				if (loader != null)
					proxyClass = loader.loadClass(coreProxyModelClassName);
				else
					proxyClass = Class.forName(coreProxyModelClassName);
				// Generated proxy classes must have a public constructor that takes the URL
				// string.
				constructor = proxyClass
						.getConstructor(new Class[] { String.class });
				constructorCache.put(sk_name, constructor);
			} catch (final ClassNotFoundException e2) {
				cat.error("Class not found " + coreProxyModelClassName);
				throw new TechnicalException("Class not found "
						+ coreProxyModelClassName);
			} catch (final NoSuchMethodException e3) {
				cat.error("CreateOrbProxy : noSuchMethod " + e3);
				throw new TechnicalException(coreProxyModelClassName
						+ " is incorrectly generated");
			}
		}
		try {
			proxy = (BaseProxy) constructor
					.newInstance(new Object[] { url });
			synchronized (proxyCache) {
				// Keyed by the proxy's own getURL(), which disconnect and run later look up.
				proxyCache.put(proxy.getURL(), proxy);
			}
		} catch (final java.lang.InstantiationException e4) {
			cat.error("InstantiationException on Connect " + url + " : " + e4,
					e4);
			throw new TechnicalException(constructor + " not public");
		} catch (final java.lang.IllegalAccessException e5) {
			cat.error("IllegalAccessException on Connect " + url + " : " + e5,
					e5);
			throw new TechnicalException("illegal access to object " + url);
		} catch (final java.lang.reflect.InvocationTargetException e6) {
			final Throwable t = e6.getTargetException();
			if (t != null)
				cat.error("Connect : InvocationTargetException " + url,
						t);
			else
				cat.error("Connect : InvocationTargetException " + url, e6);

			throw new TechnicalException("Exception calling object " + url);
		} catch (final NoObjectException e) {
			return null;
		} catch (final HORBException e) {
			cat.error("Connect : HORBException " + url, e);
			throw new TechnicalException("Connect : HORBException " + url);
		}
		return proxy;
	}

	public static Hashtable getVars() throws IOException {
		// The NameSpace is created and initialised on the first call and reused afterwards.
		if (nameSpace == null) {
			nameSpace = new NameSpace();
			((NameSpace) nameSpace).init();
		}
		if (nameSpace == null)
			return null;
		return ((NameSpace) nameSpace).getVars();
	}

	/**
	 * The finally block unregisters all server objects and empties the cache even if a disconnect
	 * throws.
	 */
	public static void dispose() {
		if (cat.isDebugEnabled()) cat.debug("Registry.dispose() called");
		try {
			if (registry != null)
				registry.finished = true;
			String[] list;
			synchronized (proxyCache) {
				// Takes a snapshot of the keys, because disconnect locks proxyCache itself to
				// remove entries.
				list = (String[]) proxyCache.keySet().toArray(new String[0]);
			}
			for (int i = 0; i < list.length; i++)
				disconnect(list[i]);
		} finally {
			HORBServer.unRegisterObjects();
			synchronized (proxyCache) {
				proxyCache.clear();
			}
			registry = null;
		}
	}

	// Keep-alive loop: pings every cached proxy and drops the ones that fail.
	public void run() {
		// An interrupted sleep is ignored. finished is checked again after the sleep so that no
		// pings are sent after dispose.
		while (!finished) {
			try {
				Thread.sleep(serverTimeout / 3);
			} catch (Exception e) {
			}
			if (finished)
				break;
			if (proxyCache == null)
				continue;
			String[] list;
			synchronized (proxyCache) {
				// Takes a snapshot of the keys, then fetches each proxy again, since another
				// thread may have disconnected it meanwhile.
				list = (String[]) proxyCache.keySet().toArray(new String[0]);
			}
			for (int i = 0; i < list.length; i++) {
				BaseProxy proxy;
				synchronized (proxyCache) {
					proxy = (BaseProxy) proxyCache.get(list[i]);
				}
				if (proxy == null)
					continue;
				// A proxy with no IOCI is dropped without a ping. Any Throwable from alive() also
				// drops it.
				if (proxy._getIOCI() == null)
					disconnect(list[i]);
				else {
					try {
						if (cat.isDebugEnabled())
							cat
									.debug("calling proxy.alive() for "
											+ proxy);
						proxy.alive();
						if (cat.isDebugEnabled())
							cat.debug("proxy.alive() called for " + proxy);
					} catch (Throwable t) {
						if (cat.isDebugEnabled())
							cat.debug("releasing " + proxy);
						disconnect(list[i]);
					}
				}
			}
		}
	}
}
