/*
 * Serves remote calls on a single server-side Handler: an incoming call names a class number and a
 * method number, and dispatch either passes it to the parent skeleton or runs the stub for that
 * method. Each stub follows the same reply steps. It reads the arguments from the IOCI, calls the
 * bound Handler, then sends a status code and any result, and ends by calling kick(). Where it
 * fails, the status tells the caller what had been reached. The handler field is the state every
 * stub shares. It is filled by createObject or setObject, and it must be set before any method
 * stub runs. The two hook methods pass server lifecycle events on to the handler when it
 * implements the matching interface.
 */
package com.zentevo.framework.server;

import com.zentevo.data.IData;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.operatingmode.SimpleStatefulObject_Skeleton;

import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.HasClientEndHook;
import horb.orb.HasObjectReleasedHook;
import horb.orb.IOCI;
import horb.orb.Skeleton;

/*
 * Filename   : Handler_Skeleton.java
 * Class Name : Handler_Skeleton
 * Constructors
 *            :
 *               ()
 *               (IService anIService)
 * 
 * Methods    :
 *               void setData(Object anObject, IData anIData)
 *               IData getData(Object anObject)
 *               void setObject(Object anObject, Object anObject2, Object anObject3)
 *               void setObject(Object anObject, Object anObject2)
 *               Object getObject(Object anObject)
 *               boolean contains(Object anObject, Object anObject2)
 *               void remove(Object anObject, Object anObject2)
 *               void add(Object anObject, Object anObject2)
 *               void addStatistic(int anint, String aString, String aString2)
 *               void setConfig(Configurator aConfigurator)
 *               Configurator getConfig()
 *               void reset()
 *               void setDesignTime(boolean aboolean)
 *               boolean isDesignTime()
 *               void save()
 *               void resolve(IHandler anIHandler)
 *               void setService(IService anIService, Configurator aConfigurator)
 *               IService getService()
 *               String getTopic()
 *               String getName()
 *               IHandler getContext()
 *               void stop()
 *               void start()
 *               Handler()
 *               Map getMap(Object anObject)
 *               Map getMap()
 *               String[] getNamedValues()
 *               void setDataValue(String aString, IData anIData)
 *               void setStringValue(String aString, String aString2)
 *               IData getDataValue(String aString)
 *               String getStringValue(String aString)
 * 
 */
public class Handler_Skeleton extends SimpleStatefulObject_Skeleton
implements Skeleton
{
    /**
     * Version pair reported through getMajorVersion and getMinorVersion; both are zero here.
     */
    static final public short major = 0;
    static final public short minor = 0;
    /**
     * Hides the parent's classNo with a value one higher, so each level of the skeleton chain owns
     * a distinct class number; dispatch compares the incoming class number against it to decide
     * whether the call belongs to this level or an ancestor.
     */
    protected short classNo = (short) (super.classNo + 1);
    /**
     * Value handed back from dispatch; it is cleared to false at the start of every call that this
     * level handles itself.
     */
    private boolean constructorFail;
    /**
     * The Handler instance all stubs act on; it stays null until createObject or setObject binds
     * one, and stub1000 resets it to null when construction throws.
     */
    Handler handler;
    /**
     * Each row holds return type, method name, comma-separated parameter types and the method
     * number as text; "void" in the parameter column means no arguments and the constructor row
     * has an empty return type, e.g. the row for getMap with one Object argument carries number
     * 1040, matching stub1040 and case 1040 in dispatch.
     */
    private static String methodInfo[][] = {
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
    /**
     * Leaves handler null; the object to serve arrives later through createObject or setObject.
     */
    public Handler_Skeleton() {
    }
    public short getMajorVersion() {
        return major;
    }
    public short getMinorVersion() {
        return minor;
    }
    /**
     * Returns the bound Handler or null; every method stub casts this result, so calling a stub
     * before binding fails inside the call step with a NullPointerException that is reported back
     * as an exception.
     */
    public Object getObject() {
        return handler;
    }
    /**
     * Binds only once: when handler is already set the argument is ignored, and a non-Handler
     * argument throws ClassCastException from the cast.
     */
    public void setObject(Object object) throws HORBException {
        if (handler == null)
            handler = (Handler) object;
    }
    /**
     * Constructs a Handler with no arguments for createObject; on success nothing is written to
     * the IOCI here, so the reply is left to the caller of createObject.
     */
    private void stub1000(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            // Phase 11 marks that construction was under way, and that value is the status sent if
            // the constructor throws.
            phase = 11;
            handler = new Handler();
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (HORBServer.debugging()) e.printStackTrace();
            ioci.sendException(e);
            ioci.kick();
            // Clearing handler after a failed construction makes createObject return null for this
            // request instead of a half-built object.
            handler = null;
        }
    }
    /**
     * Reads the IService argument first while phase is 4, then constructs with it under phase 11;
     * a failure here leaves handler unchanged rather than clearing it.
     */
    private void stub1001(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            IService anIService = (IService)ioci.recvObject("com.zentevo.framework.IService",new horb.orb.Goldberg());
            phase = 11;
            handler = new Handler(anIService);
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Remote start: runs a HandlerSkeletonClosure named "startMethod" over the bound handler, then
     * replies with status 0 and no result value.
     */
    private void stub1002(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            Handler myObj = (Handler) getObject();
            // The closure receives this skeleton, the method name and the handler, so the start
            // logic it contains can reach both.
            Thread t = new HandlerSkeletonClosure(this, "startMethod", myObj);
            t.setPriority(Thread.NORM_PRIORITY);
            // run() is invoked directly rather than start(), so the closure body finishes in the
            // dispatching thread before the status below is sent, and an exception from it is
            // caught by the outer handler under phase 3; the priority set just above has no thread
            // of its own to act on.
            t.run();
            // Phase 0 is the success status; it is assigned only after the call returned so the
            // outer catch never reports success.
            phase = 0;
            // Send failures are caught and printed here so they cannot reach the outer catch,
            // which would otherwise write a second status onto a reply that is already partly
            // sent.
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            // The status sent is the phase reached: 4 means argument reading failed and 3 means
            // the Handler call failed; e.g. a null handler here sends status 3 followed by the
            // exception.
            ioci.sendStatus((short) phase);
            // Argument-reading failures are always printed and sent as the exception's toString
            // text, while call failures are sent as the exception object and printed only when
            // HORBServer debugging is on.
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Remote stop: stops the handler, then clears the auto-load flag for its topic so the handler
     * is not loaded again automatically; replies status 0 with no value.
     */
    private void stub1003(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).stop();
	    // The topic is read again after stop(), and the flag is only written when it is currently
	    // set; an exception from FCHMIConfig is still in phase 3 and is reported like a failure of
	    // stop() itself.
	    if(com.zentevo.framework.FCHMIConfig.isAutoLoad(((Handler) getObject()).getTopic()))
	    {
		com.zentevo.framework.FCHMIConfig.setAutoLoad(((Handler) getObject()).getTopic(),false);
	    }
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the handler's context as an IHandler object; no arguments are read, so a failure can
     * only be reported with phase 3.
     */
    private void stub1004(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            IHandler anIHandler = ((Handler) getObject()).getContext();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		// The result object is written after the status so the caller can read the status first
		// and know whether a value follows.
		ioci.sendObject(anIHandler,"com.zentevo.framework.IHandler",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the handler's name as a string after status 0; a null name is passed as-is to
     * sendString.
     */
    private void stub1005(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            String aString = ((Handler) getObject()).getName();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		// The string is only sent after the status has been written without error; if the status
		// write fails, the inner catch skips the string entirely.
		ioci.sendString(aString);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the handler's topic string, the same value stub1003 uses as the auto-load key.
     */
    private void stub1006(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            String aString = ((Handler) getObject()).getTopic();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendString(aString);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the handler's IService as an object after status 0.
     */
    private void stub1007(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            IService anIService = ((Handler) getObject()).getService();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(anIService,"com.zentevo.framework.IService",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives an IService and then a Configurator, in that order, and passes both to setService;
     * the caller must send them in the same order.
     */
    private void stub1008(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            // Both arguments are read while phase is still 4, so a failed or mistyped read of
            // either one is reported as text, not as an exception object.
            IService anIService = (IService)ioci.recvObject("com.zentevo.framework.IService",new horb.orb.Goldberg());
            com.zentevo.framework.Configurator aConfigurator = (com.zentevo.framework.Configurator)ioci.recvObject("com.zentevo.framework.Configurator",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setService(anIService,aConfigurator);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives one IHandler and passes it to resolve; replies status 0 with no value.
     */
    private void stub1009(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            IHandler anIHandler = (IHandler)ioci.recvObject("com.zentevo.framework.IHandler",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).resolve(anIHandler);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls save on the handler with no arguments and replies status 0.
     */
    private void stub1010(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).save();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns isDesignTime as a boolean written after status 0.
     */
    private void stub1011(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            boolean aboolean = ((Handler) getObject()).isDesignTime();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendBoolean(aboolean);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls doInit on the handler; reachable through case 1012 in dispatch even though methodInfo
     * has no row with that number.
     */
    private void stub1012(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).doInit();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls doDispose on the handler; like 1012, dispatched by number 1013 without a methodInfo
     * row.
     */
    private void stub1013(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).doDispose();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads the design-time flag as a boolean, then passes it to setDesignTime; counterpart of
     * stub1011.
     */
    private void stub1014(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            boolean aboolean = ioci.recvBoolean();
            phase = 3;
            ((Handler) getObject()).setDesignTime(aboolean);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls doStart on the handler; dispatched by number 1015.
     */
    private void stub1015(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).doStart();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls doRemove on the handler; dispatched by number 1016.
     */
    private void stub1016(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).doRemove();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls doStop on the handler; dispatched by number 1017.
     */
    private void stub1017(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).doStop();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls modificationNotify on the handler; dispatched by number 1018.
     */
    private void stub1018(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).modificationNotify();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls reset on the handler and replies status 0; listed in methodInfo as 1019.
     */
    private void stub1019(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).reset();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Calls preStart on the handler; dispatched by number 1020. Numbers 1021 and 1022 have no case
     * in dispatch and fall to its default.
     */
    private void stub1020(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            ((Handler) getObject()).preStart();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the handler's Configurator as an object after status 0; pairs with stub1024.
     */
    private void stub1023(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            com.zentevo.framework.Configurator aConfigurator = ((Handler) getObject()).getConfig();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(aConfigurator,"com.zentevo.framework.Configurator",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives one Configurator and passes it to setConfig.
     */
    private void stub1024(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            com.zentevo.framework.Configurator aConfigurator = (com.zentevo.framework.Configurator)ioci.recvObject("com.zentevo.framework.Configurator",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setConfig(aConfigurator);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads an int and then two strings, in that order, and passes them unchanged to addStatistic.
     */
    private void stub1025(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            int anint = ioci.recvInt();
            String aString = ioci.recvString();
            String aString2 = ioci.recvString();
            phase = 3;
            ((Handler) getObject()).addStatistic(anint,aString,aString2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives two Objects and passes them, in received order, to add.
     */
    private void stub1026(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject2 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).add(anObject,anObject2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives two Objects and passes them to remove, mirroring stub1026.
     */
    private void stub1027(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject2 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).remove(anObject,anObject2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives two Objects, calls contains with them and writes the boolean answer after status 0.
     */
    private void stub1028(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject2 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            boolean aboolean = ((Handler) getObject()).contains(anObject,anObject2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendBoolean(aboolean);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives one Object as a key, calls getObject(Object) on the handler and sends its result;
     * this is the Handler's own lookup, not this skeleton's getObject().
     */
    private void stub1029(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            Object anObject2 = ((Handler) getObject()).getObject(anObject);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(anObject2,"java.lang.Object",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives two Objects and passes them to the two-argument setObject on the handler.
     */
    private void stub1030(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject2 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setObject(anObject,anObject2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives three Objects and passes them to the three-argument setObject; number 1031
     * distinguishes it from the two-argument form 1030.
     */
    private void stub1031(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject2 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            Object anObject3 = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setObject(anObject,anObject2,anObject3);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives one Object, calls getData with it and sends the IData result.
     */
    private void stub1032(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            IData anIData = ((Handler) getObject()).getData(anObject);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(anIData,"com.zentevo.data.IData",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives an Object and then an IData and passes them to setData; counterpart of stub1032.
     */
    private void stub1033(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            IData anIData = (IData)ioci.recvObject("com.zentevo.data.IData",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setData(anObject,anIData);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads a name string, looks up getStringValue for it and sends the string result.
     */
    private void stub1034(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            String aString = ioci.recvString();
            phase = 3;
            String aString2 = ((Handler) getObject()).getStringValue(aString);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendString(aString2);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads a name string, looks up getDataValue for it and sends the IData result.
     */
    private void stub1035(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            String aString = ioci.recvString();
            phase = 3;
            IData anIData = ((Handler) getObject()).getDataValue(aString);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(anIData,"com.zentevo.data.IData",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads a name and then a value string and passes them to setStringValue.
     */
    private void stub1036(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            String aString = ioci.recvString();
            String aString2 = ioci.recvString();
            phase = 3;
            ((Handler) getObject()).setStringValue(aString,aString2);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Reads a name string and then an IData and passes them to setDataValue.
     */
    private void stub1037(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            String aString = ioci.recvString();
            IData anIData = (IData)ioci.recvObject("com.zentevo.data.IData",new horb.orb.Goldberg());
            phase = 3;
            ((Handler) getObject()).setDataValue(aString,anIData);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns getNamedValues as a string array after status 0.
     */
    private void stub1038(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            String[] namedValues = ((Handler) getObject()).getNamedValues();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendStringArray(namedValues);
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Returns the no-argument getMap result as a Map object.
     */
    private void stub1039(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            phase = 3;
            java.util.Map aMap = ((Handler) getObject()).getMap();
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(aMap,"java.util.Map",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Receives one Object and returns getMap(Object) as a Map; numbers 1039 and 1040 separate the
     * two getMap forms.
     */
    private void stub1040(IOCI ioci) throws java.io.IOException {
        int phase = 4;
        try {
            Object anObject = ioci.recvObject("java.lang.Object",new horb.orb.Goldberg());
            phase = 3;
            java.util.Map aMap = ((Handler) getObject()).getMap(anObject);
            phase = 0;
            try
	    {
		ioci.sendStatus((short)phase);
		ioci.sendObject(aMap,"java.util.Map",new horb.orb.Loopy());
		ioci.kick();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
        } catch (Throwable e) {
            ioci.sendStatus((short) phase);
            if (phase == 4) {
                e.printStackTrace();
                ioci.sendString(e.toString());
            } else {
                if (HORBServer.debugging()) e.printStackTrace();
                ioci.sendException(e);
            }
            ioci.kick();
        }
    }
    /**
     * Routes one remote call: a class number below this level's classNo goes up the skeleton
     * chain, otherwise method_no picks the stub, which writes the whole reply itself.
     */
    public boolean dispatch(IOCI ioci, short class_no, short method_no) throws java.io.IOException {
        // Inherited methods arrive with a lower class number; e.g. with a parent classNo of 5 this
        // level holds 6, so a call with class number 5 goes to super.dispatch and its result is
        // returned unchanged.
        if (class_no < this.classNo) {
            boolean returnValue = false;
            returnValue = super.dispatch(
                ioci,class_no,method_no);
            return returnValue;
        }
        // Cleared before every call handled at this level, so the returned value never carries
        // over from an earlier call.
        constructorFail = false;
        switch (method_no) {
            // Number 999 answers status 0 with no handler call and no value.
            case 999:
                ioci.sendStatus((short) 0);
                ioci.kick();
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
            case 1016: 
                stub1016(ioci);
                break;
            case 1017: 
                stub1017(ioci);
                break;
            case 1018: 
                stub1018(ioci);
                break;
            case 1019: 
                stub1019(ioci);
                break;
            case 1020: 
                stub1020(ioci);
                break;
            case 1023: 
                stub1023(ioci);
                break;
            case 1024: 
                stub1024(ioci);
                break;
            case 1025: 
                stub1025(ioci);
                break;
            case 1026: 
                stub1026(ioci);
                break;
            case 1027: 
                stub1027(ioci);
                break;
            case 1028: 
                stub1028(ioci);
                break;
            case 1029: 
                stub1029(ioci);
                break;
            case 1030: 
                stub1030(ioci);
                break;
            case 1031: 
                stub1031(ioci);
                break;
            case 1032: 
                stub1032(ioci);
                break;
            case 1033: 
                stub1033(ioci);
                break;
            case 1034: 
                stub1034(ioci);
                break;
            case 1035: 
                stub1035(ioci);
                break;
            case 1036: 
                stub1036(ioci);
                break;
            case 1037: 
                stub1037(ioci);
                break;
            case 1038: 
                stub1038(ioci);
                break;
            case 1039: 
                stub1039(ioci);
                break;
            case 1040: 
                stub1040(ioci);
                break;
            // Any number without a case, such as 1021, gets status 2 and no value.
            default: 
                ioci.sendStatus((short) 2);
                ioci.kick();
        }
	// Returns the flag cleared at the top of this method; no stub reached from the switch writes
	// it.
	return constructorFail;
    }
    /**
     * Builds the served object for a constructor number and returns it to the server.
     */
    public Object createObject(short constructor_no, IOCI ioci) throws java.io.IOException {
        Object myRetVal = null;
        switch(constructor_no) {
            // Numbers 0 and 1000 both select the no-argument constructor.
            case 0:
            case 1000:
                stub1000(ioci);
                // Returns handler after stub1000, which is null when construction threw, because
                // that stub clears it on failure.
                myRetVal = handler;
                break;
            // Any other constructor number throws NoMethodException instead of writing a status.
            default:
                throw new horb.orb.NoMethodException("no such constructor");
        }
        return myRetVal;
    }
    /**
     * Passes the ending client's name to the handler when it implements HasClientEndHook; any
     * Throwable is swallowed so a hook failure cannot reach the server's caller, and
     * synchronization keeps this and objectReleasedHook from running at the same time.
     */
    public synchronized void clientEndHook(String clientName) {
        try {
            if (handler != null) {
                if (handler instanceof HasClientEndHook)
                    ((HasClientEndHook)
                    handler)._clientEndHook(clientName);
            }
        } catch (Throwable e) {}
    }
    /**
     * Forwards object release to the handler when it implements HasObjectReleasedHook, swallowing
     * any Throwable the same way as clientEndHook.
     */
    public synchronized void objectReleasedHook() {
        try {
            if (handler != null) {
                if (handler instanceof
                HasObjectReleasedHook)
                    ((HasObjectReleasedHook)
                    handler)._objectReleasedHook();
            }
        } catch (Throwable e) {}
    }
    /**
     * Returns the methodInfo table itself, row layout as described on the field.
     */
    public static String[][] getMethodInfo() {
        return methodInfo;
    }
}
