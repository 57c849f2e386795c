/*
 * Holds the client end of a connection to one remote object, and the call steps that generated
 * proxies share. A subclass's _connect names the remote interface and calls the four-argument
 * _connect, which creates the IOCI on first use and keeps the URL that the server returns. A
 * remote call runs methodStart, selectMethod, the argument sends and kick, then recvStatus, the
 * result read and methodEnd. Send failures become NetException, and server errors are read back by
 * handleException. ioci and the cached string are transient, so readObject reconnects after
 * deserialization.
 */
package com.zentevo.orb;

import horb.orb.AsyncMethodHandler;
import horb.orb.Goldberg;
import horb.orb.HORB;
import horb.orb.HORBException;
import horb.orb.HorbURL;
import horb.orb.IOCI;
import horb.orb.Loopy;
import horb.orb.NetException;
import horb.orb.Proxy;
import horb.orb.RemoteException;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Contains all underlying methods to communicate with the remote objects.
 */
public abstract class BaseProxy
    implements Proxy
{
    /**
     * The constructor sets this to 0, so alive selects class 0 + 1 = 1. A subclass field with the
     * same name hides this one inside subclass methods.
     */
    protected short  classNo;
    /**
     * Sent to the server on connect; setting it to 0 through setConnectionType also opens a method
     * at once.
     */
    protected short  connectionType = 1;
    protected Loopy  loopy = new Loopy();

    public static final short major = 0;
    public static final short minor = 0;

    private transient String stringValue = null;

    /**
     * Null before connect and after _release.
     */
    protected transient IOCI	ioci;

    private boolean connectionFailed = false;
    protected HorbURL horbUrl;

    /** Marks whether the connection between Proxy and remote Service failed.
     *
     * @see #isConnectionFailed
     */
    public void setConnectionFailed(boolean b) {
        connectionFailed = b;
    }

    /** Indicates whether the connection between Proxy and remote Service failed.
     *
     * @see #setConnectionFailed
     */
    public boolean isConnectionFailed() {
        return connectionFailed;
    }


    public BaseProxy()
    {
        classNo = 0;
    }

    public BaseProxy (String ior)
        throws HORBException
    {
        this();
        init (ior);
    }


    /**
     * Connects with no user name or identification. A RemoteException is replaced by the one
     * handleException builds from the server's reply.
     */
    private void init(String ior)
                        throws HORBException
    {
        try {
            _connect (new HorbURL(ior), null, null);
        } catch (RemoteException e) {
            throw handleException(e);
        }
    }

    public short _getMajorVersion() { return major; }
    public short _getMinorVersion() { return minor; }

    public synchronized horb.orb.IOCI _getIOCI()
    {
        return ioci;
    }

    public synchronized void _setIOCI (IOCI newioci)
    {
        ioci = newioci;
    }

    public HorbURL _getObjectURL()
    {
        return horbUrl;
    }

    public String getURL() {
        if (horbUrl!=null)
            return horbUrl.getURL();
        else
            return null;
    }

    abstract public void _connect (horb.orb.HorbURL url,
                        String username,
                        Object identification)
                        throws HORBException;

    /**
     * For type 0 an IOCI must already exist, because a method is opened on it immediately; an
     * IOException from that is wrapped in NetException.
     */
    public void setConnectionType (short connectiontype)
    {
        this.connectionType = connectiontype;
        if (connectiontype == 0) {
            try {
                ioci.methodStart();
            } catch (IOException e) {
                throw new NetException(e);
            }
        }
    }

    public short getConnectionType()
    {
        return connectionType;
    }


    /**
     * Finishes a call that has already begun: it kicks the request, waits for the status and reads
     * one object of the named class, with methodEnd in finally on every path.
     */
    public Object receiveObject(String className)
    {
        Object obj =null;
        try {
            ioci.kick();
            ioci.recvStatus();
            obj =ioci.recvObject(className,new Goldberg());
        } catch (RemoteException e) {
            throw handleException(e);
        } catch (IOException e) {
            throw new NetException(e);
        } finally {
            ioci.methodEnd();
        }
        return obj;

    }

    /**
     * Reads the exception object the server sent. No object gives a generic RemoteException, and a
     * SecurityException is rethrown as is. Anything else comes back as a RemoteException carrying
     * its text, for the caller to throw.
     */
    public RemoteException handleException (RemoteException e)
        throws NetException, RemoteException
    {
        Object obj = null;
        try {
            obj = ioci.recvException();
        } catch (IOException e2) {
            throw new NetException(e2);
        }
        if (obj==null) {
            throw new RemoteException("remote exception occured.");
        }

        if (obj instanceof SecurityException) {
            throw (SecurityException)obj;
        }

        return new RemoteException(obj.toString());
    }

    public void kick()
        throws IOException
    {
        ioci.kick();
    }


    /**
     * Fails with "Object released" once _release has cleared ioci; every proxy call starts here.
     */
    public void methodStart()
                    throws IOException,
                    UnknownHostException
    {
        if (ioci == null) {
            throw new IOException ("Object released");
        }
        ioci.methodStart();
    }

    /**
     * An existing IOCI is reused. Creation errors become HORBException, and horbUrl keeps the URL
     * returned by connect.
     */
    public synchronized void _connect (horb.orb.HorbURL url,
                        String classname,
                        String username,
                        Object identification)
                        throws HORBException
    {

        try {
            if (ioci==null) {
                ioci = HORB.getFactory(url.getProtocol()).createIOCI();
            }
        } catch (Exception e) {
            throw new HORBException("can't create IOCI: "+e);
        }

        horbUrl = ioci.connect (url,
                                classname,
                                major,
                                minor,
                                username,
                                identification,
                                connectionType,
                                null);
    }

    protected void finalize()
        throws Throwable
    {
        _release();
    }

    /**
     * Releases the remote object before the channel and then nulls ioci, so a second call does
     * nothing.
     */
    public synchronized void _release()
    {
        if (ioci != null) {
            ioci.releaseObject();
            ioci.release();
            ioci = null;
        }
    }

    /**
     * Credentials come from a HORB stream when that is the source, and empty strings are used
     * otherwise.
     */
    private void readObject (java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        if (in instanceof horb.orb.transport.HORBObjectInputStream) {
            _connect (horbUrl,
                ((horb.orb.transport.HORBObjectInputStream)in).username,
                ((horb.orb.transport.HORBObjectInputStream)in).identification);
        } else {
            _connect (horbUrl, "", "");
        }
    }

    /**
     * Two proxies are equal when their class names and toString values match. For connected
     * proxies that means the same host, process ID and object ID.
     */
    public boolean equals (Object obj)
    {
        if (this==obj) return true;
        if (obj==null) return false;
        if (obj.getClass().getName().equals(getClass().getName())) {
            return toString().equals(obj.toString());
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        if (horbUrl!=null) {
            return horbUrl.getObjectHashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * The first string built from horbUrl is cached. An unconnected proxy uses the default Object
     * form, which is not cached.
     */
    public String toString()
    {
        if (stringValue!=null)
            return stringValue;
        if (horbUrl!=null) {
            stringValue = horbUrl.getObjectHostAddress()+":"+
                        horbUrl.getObjectProcessID()+":"+
                        horbUrl.getObjectID();
            return stringValue;
        } else {
            return super.toString();
        }
    }

    /**
     * Needs a connected proxy, because horbUrl is read directly.
     */
    public String getHost()
    {
        return horbUrl.getObjectHostAddress();
    }

    public int getPort()
    {
        return horbUrl.getPort();
    }

    /* ***
     * Asynchronous methods
     * *** */

    public boolean _available()
    {
        // No asynchronous support: nothing is ever available, _wait returns false at once whatever
        // the timeout, and _setHandler ignores its handler.
        return false;
    }

    public synchronized boolean _wait(long timeout)
        throws InterruptedException
    {
        return false;
    }

    public void _setHandler (AsyncMethodHandler handler,
                      int managerID)
    {
        // do nothing
    }

    /**
     * Calls the remote object to check that it is reachable.
     */
    public synchronized void alive()
    {
        // Calls method 999 with no arguments and reads only the status. If sending fails the
        // method is ended here, since the finally below is never reached.
        try {
            methodStart();
            ioci.selectMethod (classNo+1, 999);
            kick();
        } catch (IOException e) {
            ioci.methodEnd();
            throw new NetException(e);
        }
        try {
            ioci.recvStatus();
        } catch (RemoteException e) {
            throw handleException(e);
        } catch (IOException e) {
            throw new NetException(e);
        } finally {
            ioci.methodEnd();
        }
    }

}
