package com.zentevo.operatingmode;

import com.zentevo.framework.INameSpace;
import com.zentevo.framework.TechnicalException;

/**
 * An operating object that also exposes a State. An error stops a running object, a degradation
 * never does, and replay drives it forward to a requested state value.
 */
public interface IStatefulObject extends IOperatingObject, INameSpace {

    /**
     * Retrieve the running state of the <CODE>IOperatingObject</CODE>.
     * The <CODE>State</CODE> object of the running service is
     * the object itself for the local method call or the reference value of
     * the state variable.
     * @return the current state
     */
    public State getState();

    /**
     * Add an error and stop the <CODE>IOperatingObject</CODE> if it was running.
     * @param e Explain the error that occurs.
     */
    public void addError(String e) throws TechnicalException,OperatingModeException;

    /**
     * Add a degradation but do not stop the <CODE>IOperatingObject</CODE>.
     * @param d Explain the degradation that occurs.
     */
    public void addDegradation(String d) throws TechnicalException;

    /**
     * Remove an error.
     */
    public void removeError() throws TechnicalException;

    /**
     * Remove the degradation.
     */
    public void removeDegradation() throws TechnicalException;

    /**
     * Replay init() and/or start().
     * @param state Represent the desired state
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void replay(int state) throws OperatingModeException,TechnicalException;
}
