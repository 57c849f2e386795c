package com.prinofen.util.control;

/**
 * Contract for a communication driver. Connect returns an opaque handle that the other calls take
 * back. Send returns a second handle for Receive, while SendReceive does both in one call. Receive
 * time-outs are in seconds. Every method that uses the link may throw DriverException; getThis,
 * getDriverParameters and IsConnected report state without throwing.
 */
public interface IDriver {
    /**
     * Retourne le driver lui meme
     */
    IDriver getThis();

    /**
     * Met a jour les paramètres du driver
     * 
     * @param driverCNXParam :
     *            parameters passed by the user to the driver
     */
    void setDriverParameters(String driverCNXParam) throws DriverException;

    /**
     * Retourne les paramètres utilisé par le driver pour la connection
     */
    String getDriverParameters();

    /**
     * Creates or returns an handle according to the init parameters
     * 
     * @param driverCNXParam : parameters passed by the user to the driver
     * @return : handle
     */
    Object Connect(String driverCNXParam) throws DriverException;

    /**
     * Creates or returns an handle according to the init parameters
     * 
     * @param cnxParam : parameters passed by the user to the driver
     * @param handle : used handle. NULL if new handle has to be created
     * @return : handle
     */
    Object Connect(String cnxParam, String handle) throws DriverException;

    /**
     * Updates the cnx handle according to the init parameters
     * 
     * @param handleID : used handle
     * @param cnxParams : parameters passed by the user to the driver
     */
    void UpdateHandle(Object handleID, String cnxParams) throws DriverException;

    /**
     * Closes an handle
     * 
     * @param oCNX : handle
     */
    void Disconnect(Object oCNX) throws DriverException;

    /**
     * Detect if the handle is still valid
     * 
     * @param handleID : used handle
     */
    boolean IsConnected(Object handleID);

    /**
     * Returns the maximum datagram length supported by the driver
     * 
     * @param oCNX : handle
     */
    int getDatagramLength(Object oCNX, String connectionParam)
	    throws DriverException;

    /**
     * Creates a message according to the IDriver type
     * 
     * @param oCNX : handle
     * @return : the created message
     */
    IMessage getMessage(Object oCNX, String cnxParam) throws DriverException;

    /**
     * Sends a message in asynchronous mode
     * 
     * @param oCNX : handle
     * @param msg : sent message
     * @return : A handle object
     */
    Object Send(Object oCNX, IMessage msg) throws DriverException;

    /**
     * Receives asynchronously a message
     * 
     * @param oHandle : the handle linked to the sent message
     * @param msg : the associated message used in the send call
     * @param timeOut : timeout for the reception (seconds)
     */
    void Receive(Object oHandle, IMessage msg, int timeOut)
	    throws DriverException;

    /**
     * Sends a message in synchronous mode
     * 
     * @param oCNX : handle
     * @param msg : data to be sent
     */
    void SendReceive(Object oCNX, IMessage msg, int timeOut)
	    throws DriverException;

    /**
     * Sends a message to free the driver, or an incorrect PLC status Query can
     * be used to restart the driver and the sequence All drivers must support
     * this method
     * 
     * @param oCNX : handle
     * @param msg : data to be sent
     * @return boolean : driver freed
     */
    boolean Query(Object oCNX, IMessage msg) throws DriverException;

    /**
     * Checks that an handle is used for asynchronous mode
     * 
     * @param oHandle : handle
     * @return boolean : True if handles attached to asynchronous drivers are
     *         used
     */
    boolean isAsyncSupported(Object oHandle) throws DriverException;
}
