/*
 * Client-side stub that forwards each handler operation to a remote Handler over the inherited
 * HORB IOCI connection. Every remote call follows one sequence. It calls methodStart(), then
 * selectMethod with this class's number and a fixed method number, writes the arguments in
 * declared order, and calls kick(). It then reads recvStatus() and the result, and calls
 * methodEnd() in a finally block. I/O failures become horb.orb.NetException, and remote failures
 * are passed through handleException. The call methods are synchronized on the proxy, so calls
 * from several threads cannot interleave on its shared ioci. _sendInstance and _recvInstance move
 * Handler instances, and methodInfo lists the method numbers the calls send.
 */
package com.zentevo.framework.server;

import com.zentevo.framework.IHandler;
import com.zentevo.operatingmode.SimpleStatefulObject_Proxy;

import horb.orb.IOCI;

/**
 * The classNo field declared below hides the inherited one and holds a value one greater, so
 * selectMethod in this class sends this class's number, not the superclass's. The field is set
 * during instance initialisation, which runs after the superclass constructor has returned.
 */
public class
Handler_Proxy
    extends SimpleStatefulObject_Proxy
    implements IHandler
{
    // Class number within the class hierarchy
    protected short classNo = (short)(super.classNo+1);

    public Handler_Proxy()
    {
    }

    /**
     * Passes the id to the superclass constructor and sets nothing else here.
     */
    public Handler_Proxy(String id)
    {
        super(id);
    }

    /**
     * Fixes the remote class name so callers supply only the URL, id and identifier to the
     * four-argument _connect inherited from the superclass. It is synchronized like the calls, so
     * connecting cannot interleave with a call running on this proxy.
     */
    synchronized public void
    _connect(horb.orb.HorbURL url,
             String id,
             Object identifier)
    {
        _connect(url,
                 "com.zentevo.framework.server.Handler",
                 id,
                 identifier);
    }

    /**
     * Method 1002, with no arguments and no result; the caller learns of success only by the
     * status read returning normally.
     */
    public synchronized void
    start()
        throws com.zentevo.framework.TechnicalException, com.zentevo.operatingmode.OperatingModeException
    {
        try
        {
            methodStart();
            // 1002 is the number methodInfo lists for start; selectMethod names the target by
            // class number and method number.
            ioci.selectMethod(classNo, (short)1002);
            // kick() ends the request phase; everything written before it belongs to this call,
            // and only after it does the method wait for the reply.
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            // The finally of the second try is never reached on this path, so methodEnd() is
            // called here to close the call opened by methodStart() before the NetException is
            // raised.
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            // recvStatus() can raise RemoteException or IOException; each of the two catches below
            // turns one of them into the exception this method throws.
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            // Runs on success and on both failure paths of the reply phase, so each call that
            // reached this try is closed by exactly one methodEnd().
            ioci.methodEnd();
        }
    }

    /**
     * Same exchange as start() but with method number 1003; the proxy only sends the selector and
     * waits for the status.
     */
    public synchronized void
    stop()
        throws com.zentevo.framework.TechnicalException, com.zentevo.operatingmode.OperatingModeException
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1003);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Returns this proxy itself without any network traffic, so the 1004 entry in methodInfo is
     * never sent by this class. Being final, it cannot be overridden to go remote.
     */
    public final synchronized IHandler
    getContext()
    {
        return this;
    }

    /**
     * Method 1005; after the status, the reply carries one string. No checked exceptions are
     * declared, so for this method to compile, NetException and the type handleException returns
     * must both be unchecked.
     */
    public final synchronized String
    getName()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1005);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            // The string is read inside the try, so methodEnd() in the finally runs only after the
            // value has been taken off the stream.
            return ioci.recvString();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            // handleException returns the exception instead of throwing it; the throw statement
            // tells the compiler this path ends here, so no return value is needed after the
            // catch.
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1006; the same shape as getName(), but not final, so a subclass may override it.
     */
    public synchronized String
    getTopic()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1006);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvString();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1007; the reply object is read with a fresh Goldberg table and cast to IService. A
     * reply of another type fails with ClassCastException after the status has already been
     * accepted, and methodEnd() still runs in the finally.
     */
    public synchronized com.zentevo.framework.IService
    getService()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1007);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            // recvObject is given the expected type name as text; the cast relies on that name
            // matching IService.
            return (com.zentevo.framework.IService)ioci.recvObject("com.zentevo.framework.IService", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1008; sends service and then config, each with its own new Loopy table, and the
     * server receives them in that order.
     */
    public synchronized void
    setService(com.zentevo.framework.IService service, com.zentevo.framework.Configurator config)
        throws com.zentevo.framework.TechnicalException, com.zentevo.operatingmode.OperatingModeException
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1008);
            // A separate Loopy per argument means the two objects of this call do not share a
            // table.
            ioci.sendObject(service, "com.zentevo.framework.IService", new horb.orb.Loopy());
            ioci.sendObject(config, "com.zentevo.framework.Configurator", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1009; sends the given context as an IHandler object and expects only a status back.
     */
    public synchronized void
    resolve(IHandler context)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1009);
            ioci.sendObject(context, "com.zentevo.framework.IHandler", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1010, with no arguments and no result; any failure arrives as an exception from the
     * status read.
     */
    public synchronized void
    save()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1010);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1011; reads one boolean after the status. Its setter, setDesignTime(), uses 1014, not
     * the next number, so the numbers cannot be derived from the order of the methods.
     */
    public final synchronized boolean
    isDesignTime()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1011);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvBoolean();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1014; the flag is written with sendBoolean before kick(), so it travels in the same
     * request as the selector.
     */
    public synchronized void
    setDesignTime(boolean designTime)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1014);
            ioci.sendBoolean(designTime);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1019; it declares the same checked exceptions as start() and stop(), though its
     * exchange is the same as save()'s.
     */
    public synchronized void
    reset()
        throws com.zentevo.framework.TechnicalException, com.zentevo.operatingmode.OperatingModeException
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1019);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1023; returns the received object cast to Configurator, read with a fresh Goldberg
     * table.
     */
    public synchronized com.zentevo.framework.Configurator
    getConfig()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1023);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return (com.zentevo.framework.Configurator)ioci.recvObject("com.zentevo.framework.Configurator", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1024; sends one Configurator argument and waits only for the status.
     */
    public synchronized void
    setConfig(com.zentevo.framework.Configurator options)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1024);
            ioci.sendObject(options, "com.zentevo.framework.Configurator", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1025; writes level as an int and then the two strings in declared order. Example:
     * addStatistic(2, "m", "x") sends selector (classNo, 1025), then 2, then "m", then "x", then
     * kick().
     */
    public synchronized void
    addStatistic(int level, String message, String addInformation)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1025);
            ioci.sendInt(level);
            ioci.sendString(message);
            ioci.sendString(addInformation);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1026; key and element are both sent as java.lang.Object, each with its own Loopy
     * table, key first.
     */
    public synchronized void
    add(Object key, Object element)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1026);
            ioci.sendObject(key, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(element, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1027; the same payload as add(), with key before element.
     */
    public synchronized void
    remove(Object key, Object element)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1027);
            ioci.sendObject(key, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(element, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1028; the same payload as add(), and the reply has one boolean after the status.
     */
    public synchronized boolean
    contains(Object key, Object element)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1028);
            ioci.sendObject(key, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(element, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvBoolean();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1029; sends the designator and returns the received object without a cast, so
     * whatever type the server sends reaches the caller.
     */
    public synchronized Object
    getObject(Object designator)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1029);
            ioci.sendObject(designator, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvObject("java.lang.Object", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1030. This overload and the three-argument one are told apart only by their method
     * numbers, 1030 and 1031.
     */
    public synchronized void
    setObject(Object designator, Object object)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1030);
            ioci.sendObject(designator, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(object, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1031; sends designator, value and object in that order, each as java.lang.Object.
     */
    public synchronized void
    setObject(Object designator, Object value, Object object)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1031);
            ioci.sendObject(designator, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(value, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(object, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1032; like getObject(), but the reply is requested as IData and cast to it.
     */
    public synchronized com.zentevo.data.IData
    getData(Object designator)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1032);
            ioci.sendObject(designator, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return (com.zentevo.data.IData)ioci.recvObject("com.zentevo.data.IData", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1033; sends the designator as Object and the data as IData, in that order.
     */
    public synchronized void
    setData(Object designator, com.zentevo.data.IData data)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1033);
            ioci.sendObject(designator, "java.lang.Object", new horb.orb.Loopy());
            ioci.sendObject(data, "com.zentevo.data.IData", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1034; the name goes out with sendString, not sendObject, and one string comes back
     * after the status.
     */
    public synchronized String
    getStringValue(String name)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1034);
            ioci.sendString(name);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvString();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1035; looks up by name like getStringValue(), but the reply is received and cast as
     * IData.
     */
    public synchronized com.zentevo.data.IData
    getDataValue(String name)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1035);
            ioci.sendString(name);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return (com.zentevo.data.IData)ioci.recvObject("com.zentevo.data.IData", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1036. Example: setStringValue("a", "b") writes selector (classNo, 1036), then "a",
     * then "b", so the order of the two sendString calls is the order in which the server receives
     * name and value.
     */
    public synchronized void
    setStringValue(String name, String value)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1036);
            ioci.sendString(name);
            ioci.sendString(value);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1037; a single request carries a string name followed by an IData object.
     */
    public synchronized void
    setDataValue(String name, com.zentevo.data.IData value)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1037);
            ioci.sendString(name);
            ioci.sendObject(value, "com.zentevo.data.IData", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1038; the reply after the status is read with recvStringArray().
     */
    public synchronized String[]
    getNamedValues()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1038);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return ioci.recvStringArray();
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1039, the no-argument overload; the reply is received and cast as java.util.Map.
     */
    public synchronized java.util.Map
    getMap()
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1039);
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return (java.util.Map)ioci.recvObject("java.util.Map", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Method 1040; sends the key as Object first, and is otherwise the same exchange as getMap().
     */
    public synchronized java.util.Map
    getMap(Object key)
    {
        try
        {
            methodStart();
            ioci.selectMethod(classNo, (short)1040);
            ioci.sendObject(key, "java.lang.Object", new horb.orb.Loopy());
            kick();
        }
        catch(java.io.IOException unixExc)
        {
            ioci.methodEnd();
            throw new horb.orb.NetException(unixExc);
        }

        try
        {
            ioci.recvStatus();
            return (java.util.Map)ioci.recvObject("java.util.Map", new horb.orb.Goldberg());
        }
        catch (horb.orb.RemoteException remoteExc)
        {
            throw handleException(remoteExc);
        }
        catch(java.io.IOException unixExc)
        {
            throw new horb.orb.NetException(unixExc);
        }
        finally
        {
            ioci.methodEnd();
        }
    }

    /**
     * Writes a Handler's state by delegating wholly to the superclass. The cast that follows runs
     * after the superclass has written its part, and it fails with ClassCastException when t is
     * not a Handler.
     */
    public void
    _sendInstance(IOCI ioci, Object t, horb.orb.Loopy loopTable, byte mType)
        throws horb.orb.HORBException, java.io.IOException
    {
        super._sendInstance(ioci, t, loopTable, mType);
        Handler obj = (Handler)t;
    }

    /**
     * Returns a Handler whose state has been read from the stream. When isDelegate is true, t is
     * the object to fill and is returned after the superclass reads into it. Otherwise a new
     * Handler is created, put in goldTable and then filled.
     */
    public Object
    _recvInstance(IOCI ioci, Object t, boolean isDelegate, horb.orb.Goldberg goldTable, byte mType)
        throws horb.orb.HORBException, java.io.IOException
    {
        Handler obj = null;
        if(isDelegate)
        {
            // The superclass's return value is not used; t, cast to Handler, is what this branch
            // returns.
            super._recvInstance(ioci, t, true, goldTable, mType);
            obj = (Handler)t;
        }
        else
        {
            // Any Throwable from the Handler constructor, Errors included, is turned into a
            // HORBException carrying its text, so the caller sees one exception type.
            try
            {
                obj = new Handler();
            }
            catch (Throwable exc)
            {
                throw new horb.orb.HORBException("Exception occured during receiving an object: "+exc);
            }
            // The new object goes into the table before its state is read, so the table already
            // holds it while super._recvInstance runs.
            goldTable.put(obj);
            super._recvInstance(ioci, obj, true, goldTable, mType);
        }
        return obj;
    }

    /**
     * Returns the static table itself, not a copy, so a caller that changes it changes it for
     * every later caller.
     */
    public static String[][]
    getMethodInfo()
    {
        return methodInfo;
    }

    /**
     * Each row holds the return type, the method name, the comma-separated parameter types ("void"
     * when there are none) and the method number as text. Rows are not in number order. The two
     * setObject rows and the two getMap rows differ only in their parameters and numbers. The row
     * with an empty return type and the name Handler carries number 1000.
     */
    private static String[][] methodInfo = {
        { "void", "setData", "java.lang.Object,com.zentevo.data.IData", "1033" },
        { "com.zentevo.data.IData", "getData", "java.lang.Object", "1032" },
        { "void", "setObject", "java.lang.Object,java.lang.Object,java.lang.Object", "1031" },
        { "void", "setObject", "java.lang.Object,java.lang.Object", "1030" },
        { "java.lang.Object", "getObject", "java.lang.Object", "1029" },
        { "boolean", "contains", "java.lang.Object,java.lang.Object", "1028" },
        { "void", "remove", "java.lang.Object,java.lang.Object", "1027" },
        { "void", "add", "java.lang.Object,java.lang.Object", "1026" },
        { "void", "addStatistic", "int,java.lang.String,java.lang.String", "1025" },
        { "void", "setConfig", "com.zentevo.framework.Configurator", "1024" },
        { "com.zentevo.framework.Configurator", "getConfig", "void", "1023" },
        { "void", "reset", "void", "1019" },
        { "void", "setDesignTime", "boolean", "1014" },
        { "boolean", "isDesignTime", "void", "1011" },
        { "void", "save", "void", "1010" },
        { "void", "resolve", "com.zentevo.framework.IHandler", "1009" },
        { "void", "setService", "com.zentevo.framework.IService,com.zentevo.framework.Configurator", "1008" },
        { "com.zentevo.framework.IService", "getService", "void", "1007" },
        { "java.lang.String", "getTopic", "void", "1006" },
        { "java.lang.String", "getName", "void", "1005" },
        { "com.zentevo.framework.IHandler", "getContext", "void", "1004" },
        { "void", "stop", "void", "1003" },
        { "void", "start", "void", "1002" },
        { "", "Handler", "void", "1000" },
        { "java.util.Map", "getMap", "java.lang.Object", "1040" },
        { "java.util.Map", "getMap", "void", "1039" },
        { "java.lang.String[]", "getNamedValues", "void", "1038" },
        { "void", "setDataValue", "java.lang.String,com.zentevo.data.IData", "1037" },
        { "void", "setStringValue", "java.lang.String,java.lang.String", "1036" },
        { "com.zentevo.data.IData", "getDataValue", "java.lang.String", "1035" },
        { "java.lang.String", "getStringValue", "java.lang.String", "1034" },
    };
}
