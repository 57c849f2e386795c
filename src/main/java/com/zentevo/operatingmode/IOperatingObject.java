package com.zentevo.operatingmode;

import com.zentevo.framework.TechnicalException;

/**
 * Lifecycle contract of a service. Init prepares it, start runs it, stop halts it, dispose
 * releases it; each step may fail with either exception type.
 */
public interface IOperatingObject {

    /**
     * Initialize the service.
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void init() throws OperatingModeException,TechnicalException;

    /**
     * Start the service.
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void start() throws OperatingModeException,TechnicalException;

    /**
     * Stop the service.
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void stop() throws OperatingModeException,TechnicalException;

    /**
     * Destroy the service.
     * @throws OperatingModeException
     * @throws TechnicalException
     */
    public void dispose() throws OperatingModeException,TechnicalException;
}
