/*
 * Serves remote calls on one IServer object over the horb ORB. createObject builds the
 * implementation by reflection, or setObject attaches an existing one, and dispatch then routes
 * each incoming method id to a private stubNNNN method. Each stub reads any argument from the IOCI
 * stream, calls the server object, writes a short status followed by the result or the error, and
 * calls kick() to finish the reply. The status tracks how far the stub got: 4 before the arguments
 * are read, 3 once the call starts, and 0 after it returns. The methodInfo table lists the same
 * ids with their signatures, and the two hooks pass connection and release events to the object
 * when it supports them.
 */
package com.zentevo.orb;

import horb.orb.Goldberg;
import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.HasClientEndHook;
import horb.orb.HasObjectReleasedHook;
import horb.orb.IOCI;
import horb.orb.Loopy;
import horb.orb.Skeleton;

import java.io.IOException;

/**
 * One instance holds at most one target object in the server field, and every dispatch and both
 * hooks share it.
 */
public class IServer_Skeleton implements Skeleton {
    public static final short major = 0;
    public static final short minor = 0;
    protected short classNo = 1;
    /**
     * Reset to false at the start of each dispatch and returned as that dispatch's result.
     */
    private boolean constructorFail;
    /**
     * The target of every stub, filled by createObject or setObject and read through getObject.
     */
    IServer server;

    /**
     * Each row gives the return type, the method name, the parameter type ("void" meaning none)
     * and the dispatch id as a string. For example, the getPort row pairs id 1002 with an int
     * result, which matches stub1002's sendInt. Rows are not in id order, so find an id by the
     * last column, not by position.
     */
    private static String methodInfo[][] =
      {{"void", "start", "void", "1011"},
       {"void", "init", "void", "1010"},
       {"void", "setProtocol", "java.lang.String", "1009"},
       {"void", "setPort", "int", "1008"},
       {"java.lang.String", "getHostIP", "void", "1007"},
       {"java.lang.String", "getHostName", "void", "1006"},
       {"java.lang.Boolean", "getDNSAddressing", "void", "1005"},
       {"void", "setDNSAddressing", "java.lang.Boolean", "1004"},
       {"java.lang.String", "getHostAddress", "void", "1003"},
       {"int", "getPort", "void", "1002"},
       {"java.lang.String", "getProtocol", "void", "1001"},
       {"java.lang.String", "getURL", "void", "1000"},
       {"java.lang.String[]", "getObjects", "void", "1015"},
       {"java.lang.String", "getClassName", "java.lang.String", "1014"},
       {"void", "dispose", "void", "1013"},
     {"void", "stop", "void", "1012"}};
    public short getMajorVersion() {
        return major;
    }

    public short getMinorVersion() {
        return minor;
    }

    /**
     * Stubs fetch the target through this method on each call and cast it after sno is 3. A target
     * that does not implement the cast type therefore fails with ClassCastException inside the
     * stub's try block and is reported with status 3.
     */
    public Object getObject() {
        return server;
    }

    /**
     * Only the first object is kept: once server is set, by this method or by createObject, later
     * calls are ignored. An object that is not an IServer makes the cast throw ClassCastException
     * to the caller.
     */
    public void setObject(Object object) throws HORBException {
        if(this.server == null)
            this.server = (IServer) object;
    }

    /**
     * Template for every stub that takes no argument. Because sno becomes 3 before anything can
     * fail, the sno == 4 branch is only reachable in stubs that receive arguments (1004, 1008,
     * 1009, 1014).
     */
    private void stub1000(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            String retval = ((IServer)getObject()).getURL();

            sno = 0;
            // A failure while writing the success reply is caught and printed here. It never
            // reaches the outer handler, so the client gets no error status for it.
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // The status goes first, then either the exception text (status 4) or the exception
            // itself (other statuses), and kick() ends the reply. An IOException thrown while
            // writing this error reply propagates out to dispatch's caller.
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                // Stack traces for failures after sno reaches 3 are printed only when the ORB
                // reports debugging, while argument-read failures (status 4) always print.
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1001(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            String retval = ((IServer)getObject()).getProtocol();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1002(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            int retval = ((IServer)getObject()).getPort();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendInt(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1003(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            String retval = ((IServer)getObject()).getHostAddress();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    /**
     * Setter stub: the Boolean argument is read before sno becomes 3. A failed read is therefore
     * answered with status 4 and the exception's toString() text instead of a serialized
     * exception.
     */
    private void stub1004(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            java.lang.Boolean arg0 = (java.lang.Boolean) ioci.recvObject("java.lang.Boolean", new Goldberg());
            sno = 3;
            ((IServer)getObject()).setDNSAddressing(arg0);
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1005(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            java.lang.Boolean retval = ((IServer)getObject()).getDNSAddressing();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                // The Boolean result is sent as an object tagged with its class name, unlike the
                // String and int results, which use typed send calls.
                ioci.sendObject(retval, "java.lang.Boolean", new Loopy());
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    /**
     * Unlike the other stubs, this one casts the target to Client. An object that is an IServer
     * but not a Client fails here with status 3.
     */
    private void stub1006(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            // getHostName is a method of the Client that the server object extends
            String retval = ((Client)getObject()).getHostName();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1007(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            String retval = ((IServer)getObject()).getHostIP();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1008(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            // The port arrives as a raw int with no range check here, so any value, including a
            // negative one, reaches setPort.
            int arg0 = ioci.recvInt();
            sno = 3;
            ((IServer)getObject()).setPort(arg0);
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1009(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            // The protocol name is read with recvString and passed unchanged to setProtocol. A
            // read failure yields status 4.
            java.lang.String arg0 = ioci.recvString();
            sno = 3;
            ((IServer)getObject()).setProtocol(arg0);
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    /**
     * The lifecycle stubs 1010 to 1013 (init, start, stop, dispose) only report success or
     * failure. The skeleton enforces no order among them, so any sequencing rules belong to the
     * server object.
     */
    private void stub1010(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            ((IServer)getObject()).init();
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1011(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            ((IServer)getObject()).start();
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1012(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            ((IServer)getObject()).stop();
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1013(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            ((IServer)getObject()).dispose();
            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1014(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            java.lang.String arg0 = ioci.recvString();
            sno = 3;
            // The string read from the client goes straight to getClassName. A read failure gives
            // status 4, and an exception thrown by getClassName gives status 3.
            String retval = ((IServer)getObject()).getClassName(arg0);

            sno = 0;
            try {
                ioci.sendStatus(sno);
                ioci.sendString(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    private void stub1015(IOCI ioci)
      throws IOException {
        short sno = 4;

        try {
            sno = 3;
            String retval[] = ((IServer)getObject()).getObjects();

            sno = 0;
            try {
                ioci.sendStatus(sno);
                // The array returned by getObjects is sent whole with sendStringArray after status
                // 0.
                ioci.sendStringArray(retval);
                ioci.kick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ioci.sendStatus(sno);
            if (sno == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging())
                    e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }

    /**
     * Routes one call by id alone, without consulting dummyClassNo. Id 999 answers status 0 with
     * no payload and never touches the server object, ids 1000 to 1015 run the matching stub, and
     * any other id gets status 2. IOExceptions from a stub's error path propagate to the caller.
     */
    public boolean dispatch(IOCI ioci, short dummyClassNo, short id) throws IOException {
        constructorFail = false;
        switch(id) {
            case 999:
                ioci.sendStatus((short) 0);
                ioci.kick();
                break;
            case 1000:
                stub1000(ioci);
                break;
            case 1001:
                stub1001(ioci);
                break;
            case 1002:
                stub1002(ioci);
                break;
            case 1003:
                stub1003(ioci);
                break;
            case 1004:
                stub1004(ioci);
                break;
            case 1005:
                stub1005(ioci);
                break;
            case 1006:
                stub1006(ioci);
                break;
            case 1007:
                stub1007(ioci);
                break;
            case 1008:
                stub1008(ioci);
                break;
            case 1009:
                stub1009(ioci);
                break;
            case 1010:
                stub1010(ioci);
                break;
            case 1011:
                stub1011(ioci);
                break;
            case 1012:
                stub1012(ioci);
                break;
            case 1013:
                stub1013(ioci);
                break;
            case 1014:
                stub1014(ioci);
                break;
            case 1015:
                stub1015(ioci);
                break;
            default:
                // unknown method id
                ioci.sendStatus((short) 2);
                ioci.kick();
                break;
        }
        return constructorFail;
    }

    /**
     * Builds the implementation by reflection through its no-argument constructor and replaces any
     * server already held when construction succeeds. dummyClassNo is ignored here as well.
     */
    public Object createObject(short dummyClassNo, IOCI ioci)
      throws IOException {
        try {
              server = (IServer)(Class.forName("com.zentevo.orb.IServer_Impl").newInstance());
        } catch (Throwable e) {
            // object could not be constructed
            ioci.sendStatus((short) 11);
            if (HORBServer.debugging())
                e.printStackTrace();
            ioci.sendException(e);
            ioci.kick();
        }
        // On failure the field keeps its earlier value, which is null unless setObject or an
        // earlier createObject set it. That value is returned after the status 11 error reply has
        // been sent.
        return server;
    }

    /**
     * Passes a client's end-of-connection address to the server only when the server implements
     * HasClientEndHook. The method is synchronized on the skeleton, so it cannot overlap
     * objectReleasedHook.
     */
    public synchronized void clientEndHook(String addr) {
        try {
            if (server != null && server instanceof HasClientEndHook) {
                ((HasClientEndHook)(server))._clientEndHook(addr);
            }
        } catch (Throwable e) {
            // Anything the hook throws is swallowed here, so it never reaches the caller of this
            // method.
            ;
        }
    }

    /**
     * Follows the same pattern as clientEndHook, for the release of the object. It runs nothing
     * when server is null or does not implement HasObjectReleasedHook.
     */
    public synchronized void objectReleasedHook() {
        try {
            if (server != null && server instanceof HasObjectReleasedHook) {
                ((HasObjectReleasedHook)(server))._objectReleasedHook();
            }
        } catch (Throwable e) {
            ;
        }
    }
    /**
     * Returns the shared static table itself, not a copy, so a caller that edits it changes what
     * every skeleton reports.
     */
    public static String[][] getMethodInfo() {
        return methodInfo;
    }
}
