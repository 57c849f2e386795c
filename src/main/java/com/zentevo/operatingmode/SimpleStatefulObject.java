package com.zentevo.operatingmode;

import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.ServerProcess;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Category;

/**
 * Base lifecycle implementation. Errors recorded on the State can stop the service. Only the
 * state's numeric value survives externalization.
 */
public abstract class SimpleStatefulObject implements IStatefulObject, Externalizable {

    protected static final long serialVersionUID = 10000L;
    private static final Category cat = Category.getInstance(SimpleStatefulObject.class.getName());
    /**
     * Null until init() or readExternal() runs. Every method except init() and dispose()
     * dereferences it unchecked, so they need one of those first.
     */
    private transient volatile State state = null;
    private static final String REMOVE_RUNNING_ERROR = "OE004";
    public static final String DEPENDENCY_ERROR = "OE003";


    /**
     * Externalizable needs this public no-argument constructor to rebuild the object before
     * readExternal().
     */
    public SimpleStatefulObject() {
    }

    /**
     * Retrieve the running state of this <CODE>SimpleStatefulObject</CODE>.
     * The <CODE>State</CODE> object of the running service is
     * the object itself for the local method call or the reference value of
     * the state variable.
     */
    public State getState() {
	return this.state;
    }

    /**
     * Remove the local(SimpleStatefulObject) errors.
     */
    private void removeLocalProblems() throws TechnicalException {
	this.state.removeError();
	this.state.removeDegradation();
    }

    /**
     * Add an error : In opposition to addDegradation the add error will
     * stop the <CODE>IOperatingObject</CODE> if it was running before adding.
     * @param e The description of the error
     */
    public final void addError(String e) throws OperatingModeException,TechnicalException {
	// Captured before adding, so only the change from no errors to one error stops the service;
	// later errors just accumulate.
	boolean hasErrors = this.state.hasErrors();
	this.state.addError(e);
	// the first error stops the service if it is running
	if (!hasErrors) {
	    try  {
		if (this.state.isStarted()) {
		    // stop() returns the state to READY, and the service is then queued for a restart.
		    this.stop();
		    // add this object to the server process to make a restart
		    TFProcess p = TFProcess.getProcess();
		    // Any failure here, including a failed cast when the process is not a ServerProcess,
		    // is swallowed by the catch below.
		    ServerProcess sp = (ServerProcess)p;
		    sp.addServiceToRestart(this);
		}
	    } catch (Exception ex) {
		// failures while stopping or scheduling the restart are ignored
	    }
	}
    }

    /**
     * Add a degradation. the <CODE>IOperatingObject</CODE>
     * is not stopped by the degradation.
     * @param d The description of the degradation
     */
    public final void addDegradation(String d) throws TechnicalException {
	this.state.addDegradation(d);
    }

    /**
     * Remove an error.
     */
    public final void removeError() throws TechnicalException {
	// protect the state in a concurrency environment
	synchronized(this.state) {
	    // Removal is attempted only while an error is present.
	    if (this.state.hasErrors())
		this.state.removeError();
	}
    }

    /**
     * Remove a degradation
     */
    public final void removeDegradation() throws TechnicalException {
	// protect the state in a concurrency environment
	synchronized(this.state) {
	    if (this.state.hasDegradation())
		this.state.removeDegradation();
	}
    }


    /**
     * Replay init() and/or start().
     * @param s Represent desired state
     */
    public synchronized void replay(int s)
        throws OperatingModeException, TechnicalException  {
	//The state
	int state = this.getState().getValue();
	// Higher values count as further along; a state already at or past s ends the replay. From
	// CREATED with s = RUNNING, this runs init(), recurses, runs start(), recurses, then returns.
	if (state >= s)
	    return;
	switch (state) {
	case State.CREATED:
	    //Initialize the component
	    init();
	    break;
	case State.READY:
	    //Start the component
	    start();
	    break;
	// Any other state ends the replay without reaching s.
	default:
	    return;
	}
	// Each pass advances one step; a failing init() or start() throws out of the recursion.
	replay(s);
    }

    /**
     * Save the state data to the stream.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
	// Only the value is written, so errors and degradations are not carried across. A
	// never-initialized object throws here because state is null.
	out.writeInt(state.getValue());
    }

    /**
     * Restore the state data from the stream.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	int val = in.readInt();
	// The restored State is bound to this object.
	this.state = new State(val, this);
    }

    /**
     * Reset the service by removing all errors and degradation.
     */
    public synchronized void reset()
        throws TechnicalException, OperatingModeException {
	// remove the local (SimpleStatefulObject) errors and degradation
	removeLocalProblems();
	// reset the state
	state.reset();
    }

    /**
     * Init the service.
     * This method is synchronized in order to maintain correct behavior.
     */
    public synchronized void init()
        throws OperatingModeException, TechnicalException  {

	// The state is created lazily on the first init().
	if (this.state == null) {
	    this.state = new State(this);
	}

	// Once initialized, doInit() is not run again.
	if (this.state.isInitialized())
	    return;

	cat.debug("start init()");

	// for initialization, we must reset all states
	this.reset();

	// set the state to initializing
	this.state.setValue(State.INITIALIZING);

	// reset() above cleared earlier problems, so an error recorded below is treated as the first
	// one.
	try {
	    this.doInit();
	    // initialized
	    this.state.setValue(State.READY);
	}
	catch (TechnicalException ite) {
	    /*
	     * This information is related to the current service and the exception
	     */
            this.addError(ite.getMessage());

	    // The error is both recorded and rethrown; the state stays INITIALIZING.
	    throw ite;
	} catch (Throwable e) {
	    // Any other Throwable, including Errors, is logged and wrapped so callers only see
	    // TechnicalException.
	    cat.error("initialization service", e);
	    // convert the Exception in runtime exception
            TechnicalException ite = new TechnicalException(e);
	    // add the error to current service
            this.addError(ite.getMessage());

	    throw ite;
	}
	cat.debug("end init()");
    }


    /**
     * Dispose the service. The object should stop itself
     * and set its state to destroying.
     * This step can be used to release some resources (DB connection pool,...).
     * This method is synchronized in order to maintain correct behavior.
     */
    public synchronized void dispose()
        throws OperatingModeException, TechnicalException  {
	// state is null (init() wasn't called) or is already in destruction
	if (this.state == null || this.state.isDestroying())
	    return;

	cat.debug("start dispose() method");

	// The service is stopped first, so doDispose() never runs on a started service.
	this.stop();

	// set the state to destroying
	this.state.setValue(State.DESTROYING);

	try {
	    this.doDispose();
	    this.state.setValue(State.DESTROYING);
	}
	catch (TechnicalException ite) {
	    /*
	     * This information is related to the current service and the exception
	     */
            this.addError(ite.getMessage());

	    throw ite;
	} catch (Throwable e) {
	    cat.error("destroying service", e);
	    // convert the Exception in runtime exception
            TechnicalException ite = new TechnicalException(e);
	    // add the error to current service
            this.addError(ite.getMessage());

	    throw ite;
	}

	cat.debug("end dispose() method");
    }


    /**
     * start the service.
     * the start() method calls init() before starting the service.
     */
    public synchronized void start()
        throws OperatingModeException, TechnicalException {
	//Init the object
	this.init();

	// Because init() returns early when already initialized, a READY service comes straight here.
	if (state.isStarted())
	    return;

	// set the state to starting
	this.state.setValue(State.STARTING);

	cat.debug("start start() method");

	// The default preStart() clears local errors and degradations before doStart(). A failure here
	// leaves the state STARTING.
	try {
	    // call the preStart
	    this.preStart();
	}
	catch (TechnicalException ite) {
	    /*
	     * This information is related to the current service and the exception
	     */
            this.addError(ite.getMessage());

	    throw ite;
	}
	catch (Throwable e) {
	    // convert the Exception in RuntimeException
            TechnicalException ite = new TechnicalException(e);
	    // add the error to current service
            this.addError(ite.getMessage());

	    throw ite;
	}

	// Only Exceptions are caught here; an Error thrown by doStart() propagates unrecorded and
	// leaves the state STARTING.
	try {
	    // start the service
	    this.doStart();
	    // change the state of the service to started
	    this.state.setValue(State.RUNNING);
	}
	catch (TechnicalException ite) {
	    //information liée au service
            this.addError(ite.getMessage());

	    throw ite;
	}
	catch (Exception ex) {
	    cat.info("Error starting service", ex);
	    // convert the Exception in RuntimeException
            TechnicalException ite = new TechnicalException(ex);
	    // information liée au service
            this.addError(ite.getMessage());

	    throw ite;
	}
	cat.debug("end start() method");
    }

    /**
     * stop the service.
     */
    public synchronized void stop()
        throws OperatingModeException, TechnicalException  {

	// only a started or starting service is stopped
	if (!state.isStarted() &&
            state.getValue() != State.STARTING)
	    return;

	// set the state to stopping
	this.state.setValue(State.STOPPING);

	cat.debug("start stop() method");

	// If doStop() throws, the flag stays false, the state remains STOPPING, and the exception
	// propagates.
	boolean serviceStopped = false;
	try {
	    if (this.state.getValue() == State.STOPPING) {
		this.doStop();
		serviceStopped = true;
	    }
	}
	finally {
	   if (serviceStopped) {
		// set the state back to initialized
		this.state.setValue(State.READY);
	    }
	}
	cat.debug("end stop() method");
    }


    /**
     * Remove the service only if it is not running.
     */
    public synchronized void remove() throws OperatingModeException, TechnicalException  {
	// Only a service that is not started may be reset and removed.
	if (this.getState().isStarted())
	    throw new OperatingModeException("Can't remove the running service "+this.getTopic());

	// reset the service objects
	this.reset();
	// do the free memory
	this.doRemove();
    }



    /**
     * Do the initialization.
     */
    protected abstract void doInit() throws OperatingModeException, TechnicalException;

    /**
     * Destroy the service.
     */
    protected abstract void doDispose() throws OperatingModeException, TechnicalException;


    /**
     * Call before the start() method. This method can be override to do some pre-action
     * before to start the service. <br>
     * By default, when this method is called, the SimpleStatefulObject class removes
     * all problems (the local errors and degradation).
     */
    protected void preStart() throws OperatingModeException, TechnicalException {
	// reset all problems on local SimpleStatefulObject
	removeLocalProblems();
    }


    /**
     * Start doing the real work. This method sould be overriden by the concrete
     * <CODE>SimpleStatefulObject</CODE> subclass.
     */
    protected abstract void doStart() throws OperatingModeException, TechnicalException;

    /**
     * stop doing the real work. This method sould be implemented by the concrete
     * <CODE>SimpleStatefulObject</CODE> subclass to stop the service and free all
     * used resources.
     */
    protected abstract void doStop() throws OperatingModeException, TechnicalException;


    /**
     * Methode ajoute pour liberer les ressources qui ne seront plus utilisees
     * apres le retrait du service. Seul un service qui ne tourne pas peut etre
     * retire.
     * Tous les <CODE>doRemove()</CODE> doivent appeler le <CODE>doRemove()</CODE>
     * du parent pour s'assurer de la bonne liberation des ressources.
     */
    protected void doRemove() throws OperatingModeException, TechnicalException {
	// does nothing
    }
}
