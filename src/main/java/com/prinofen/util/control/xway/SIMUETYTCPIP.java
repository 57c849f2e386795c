package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;

/**
 * TCPIP Object of type XWAY for a Simualtor connection Production Environement
 */
public class SIMUETYTCPIP extends ETYTCPIP
{
	public synchronized Object Connect(String address) throws DriverException
	{
        // "localhost" maps to destination 0.0 and source 1.63.
        if (address.compareTo("localhost") == 0) 
        {
    	    return super.Connect(address +":0.0;1.63",true);
        }
        // Without ';' the address is taken as the destination on localhost, with source 1.63. The
        // same host may be connected many times.
        if (address.indexOf(";") == -1) // Check if the source address is already set
        {
            return super.Connect("localhost:" + address +";1.63",true); // same host may be connected many times
        }
        return super.Connect(address,true); //connect 
	}

}
