/*
 * Declares a PLC that publishes controls: configuration key names and some default values, plus
 * methods to subscribe listeners to controls at a millisecond interval, unsubscribe them, look up
 * a control by name, flush pending requests and publish a control's value.
 */
package com.zentevo.template;

import com.prinofen.util.control.ControlException;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IControlPublisher;
import com.zentevo.orb.space.ISubscriber;

/**
 * Interface for PLC
 */
public interface IPlc extends IControlPublisher {  
    // Global PLC info
    static String ADDRESS = "ADDRESS"; 
    /**
     * Together with ADDRESS, these name the PLC's global settings.
     */
    static String DRIVER  = "DRIVER";
    static String PROTOCOL  = "PROTOCOL";
    static String CONTROLS    = "CONTROLS";
    static String CONNECT_PARAM = "CONNECT_PARAM";
    static String BASE_RATE = "BASE_RATE";
    static String RATE_NUMBER = "RATE_NUMBER";
    static String DEVICE = "Device";
  
	// Default PLC info
	static String ADDRESS_DEFAULT = "localhost";
   static String DRIVER_SIMU = "XWAY_SIMULATION";
   static String PROTOCOL_SIMU = "UNITE_SIMULATION";
   static String PROTOCOL_UMAS = "UMAS";
   static String PROTOCOL_UMASMB = "UMASMB";
   static String PROTOCOL_MODBUS = "MODBUS";
   static String PROTOCOL_UNITE = "UNITE";
	/**
	 * Rate defaults are held as strings, not numbers.
	 */
	static String BASE_RATE_DEFAULT = "500";
	static String RATE_NUMBER_DEFAULT = "10";
	// IControl info   
   static String SIGNATURE  = "SIGNATURE";
   /**
    * Key names for per-control settings; CONTROL_TYPE maps to the key TYPE.
    */
   static String IS_UNITY = "IS_UNITY";
   static String SYMBOLE_ID = "SYMBOLE_ID";
   static String SYMBOLE_TYPE = "SYMBOLE_TYPE";
   static String CONTROL_TYPE = "TYPE";
   static String READONLY  = "READONLY";

    /**
     * Subscribe a listener to controls at the given interval
     */
    public void subscribe(String key, int msinterval, ISubscriber listener) throws ControlException;
    /**
     * The array form subscribes one listener to every listed control at the same interval.
     */
    public void subscribe(String[] list, int msinterval, ISubscriber listener) throws ControlException; 
    
   
   /**
    * Remove all listener to this controls
    */
    public void unSubscribe(ISubscriber listener, String[] list) throws ControlException;


    public IControl getControl(String name);

	/**
	 * flush pending requests
	 */
    public void flush();

    
    public void publishValue(IControl control);
    
}
