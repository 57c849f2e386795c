/*
 * Client-side stub that forwards each lifecycle and state call of a stateful service to a remote
 * SimpleStatefulObject over the ioci channel inherited from BaseProxy. Every method runs the same
 * two phases: methodStart, select the remote method by this class's classNo and a fixed method
 * number, send any argument and kick; then recvStatus, read a return value if there is one, and
 * end the method. A RemoteException is turned into a thrown exception by handleException, and I/O
 * failures are wrapped in NetException.
 */
package com.zentevo.operatingmode;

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
import java.io.Serializable;

public abstract class SimpleStatefulObject_Proxy extends BaseProxy implements
	IStatefulObject,
	Serializable {

    public SimpleStatefulObject_Proxy() {}

    public SimpleStatefulObject_Proxy(String refName) {
	super(refName);
    }

    /**
     * Delegates to the four-argument _connect with the server-side class name of
     * SimpleStatefulObject rather than the proxy's own name.
     */
    public synchronized void _connect(HorbURL url, String instance, Object obj) {
	_connect(url,
		"com.zentevo.operatingmode.SimpleStatefulObject",
		instance,
		obj);
    }



    /**
     * Fetches the remote state as method 1001. Like every remote call here, it is synchronized so
     * that the select, send and receive steps of two threads never interleave on the shared ioci.
     */
    public synchronized com.zentevo.operatingmode.State getState() {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1001);
	    kick();
	} catch (java.io.IOException e) {
	    ioci.methodEnd();
	    throw new NetException(e);
	}

	// A RemoteException raised by recvStatus is converted by handleException and thrown. The
	// finally block ends the method whether the receive succeeds or fails.
	try {
	    ioci.recvStatus();
	    return (com.zentevo.operatingmode.State) ioci.recvObject("com.zentevo.operatingmode.State",
		    new Goldberg());
	} catch (RemoteException e) {
	    throw handleException(e);
	} catch (java.io.IOException e) {
	    throw new NetException(e);
	} finally {
	    ioci.methodEnd();
	}
    }

    public final synchronized void addError(String e)
    throws com.zentevo.operatingmode.OperatingModeException,
    com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1003);
	    // The error text is the only argument of method 1003. Nothing but the status is read back,
	    // so any stop this triggers on the remote side is seen only through a later getState.
	    ioci.sendString(e);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException io) {
	    throw new NetException(io);
	} finally {
	    ioci.methodEnd();
	}
    }

    public final synchronized void addDegradation(String d)
    throws com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1004);
	    // Method 1004 carries the degradation text in the same way.
	    ioci.sendString(d);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    public final synchronized void removeError()
    throws com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    // Methods 1005 and 1006 take no argument, so only the method selection is sent before
	    // kick.
	    ioci.selectMethod(classNo, 1005);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    public final synchronized void removeDegradation()
    throws com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1006);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void replay(int state)
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1007);
	    // The desired state value goes out as an int for method 1007, and the remote replay climbs
	    // through init and start toward it.
	    ioci.sendInt(state);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    /**
     * reset, init, dispose, start, stop and remove are argument-less calls numbered 1010 to 1015.
     * They differ only in the number passed to selectMethod.
     */
    public synchronized void reset()
	throws com.zentevo.framework.TechnicalException,
	com.zentevo.operatingmode.OperatingModeException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1010);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void init()
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1011);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException iop) {
	    throw new NetException(iop);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void dispose()
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1012);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException io) {
	    throw new NetException(io);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void start()
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1013);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException i) {
	    throw new NetException(i);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void stop()
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    ioci.selectMethod(classNo, 1014);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException io) {
	    throw new NetException(io);
	} finally {
	    ioci.methodEnd();
	}
    }

    public synchronized void remove()
	throws com.zentevo.operatingmode.OperatingModeException,
	com.zentevo.framework.TechnicalException {

	try {
	    methodStart();
	    // The remote side refuses remove while the service runs, and that failure comes back
	    // through recvStatus and handleException.
	    ioci.selectMethod(classNo, 1015);
	    kick();
	} catch (java.io.IOException j) {
	    ioci.methodEnd();
	    throw new NetException(j);
	}

	try {
	    ioci.recvStatus();
	} catch (RemoteException r) {
	    throw handleException(r);
	} catch (java.io.IOException io) {
	    throw new NetException(io);
	} finally {
	    ioci.methodEnd();
	}
    }

    /**
     * Shadows the inherited classNo with the next number, so selectMethod calls in this class use
     * this number rather than BaseProxy's. The initializer runs only after the BaseProxy
     * constructor returns.
     */
    protected short classNo = (short) (super.classNo + 1);

    public void _sendInstance(IOCI ioci,
	    Object obj,
	    Loopy dm,
	    byte flags)
    throws HORBException, IOException {

	SimpleStatefulObject o = (SimpleStatefulObject) obj;

    }

    public Object _recvInstance(IOCI ioci,
	    Object obj,
	    boolean isComplete,
	    Goldberg goldberg,
	    byte stubType) throws HORBException, IOException {

	SimpleStatefulObject o = null;


	// Only a complete transfer yields the given object cast to SimpleStatefulObject; otherwise
	// null is returned.
	if (isComplete) {
	    o = (SimpleStatefulObject) obj;

	}
	return o;
    }

    /**
     * Holds one row per remote method: return type, method name, parameter type (void when there
     * is none) and method number as a string. The numbers match those passed to selectMethod
     * above.
     */
    private static String[][] methodInfo = { { "void", "init", "void", "1011" },
	{ "void", "reset", "void", "1010" },
	{ "void", "replay", "int", "1007" },
	{ "void", "removeDegradation", "void", "1006" },
	{ "void", "removeError", "void", "1005" },
	{ "void", "addDegradation", "java.lang.String", "1004" },
	{ "void", "addError", "java.lang.String", "1003" },
	{ "com.zentevo.operatingmode.State", "getState", "void", "1001" },
	{ "void", "remove", "void", "1015" },
	{ "void", "stop", "void", "1014" },
	{ "void", "start", "void", "1013" },
	{ "void", "dispose", "void", "1012" } };

    /**
     * Returns the shared static array itself, so a caller that changes it changes the table for
     * every proxy.
     */
    public static String[][] getMethodInfo() {
	return methodInfo;
    }
}
