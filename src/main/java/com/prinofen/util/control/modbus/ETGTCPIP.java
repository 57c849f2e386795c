/*
 * Opens Modbus TCP connections through the TCPIP base after splitting a host string into name and
 * port. Asynchronous support is reported only for hosts other than localhost.
 */
package com.prinofen.util.control.modbus;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.TCPIP;

import org.apache.log4j.Category;

public class ETGTCPIP extends TCPIP {

  protected static final Category cat = Category.getInstance(MODBUSTCP.class);
  
  public static final short MBProtocol=0;
  public static final short MBInvokeID=0;
  
  public Object Connect(String host,String service) throws DriverException
  {
    setDriverParameters( service );
    return Connect( host );
  }
    
  public Object Connect(String host) throws DriverException
  {
    int i = host.indexOf(":");
    String hostName="",port="";
    if(i==-1) {
      if(host.indexOf(".")==-1) { //seul le numero de port
          hostName="localhost";
          port=host;
      } else {
          hostName=host;
          port="0";
      }
    } else {
        hostName=host.substring(0,i);
        port=host.substring(i+1,host.length());
    }
    int intport = Integer.parseInt(port);
    // The port is cast to byte, so only its low 8 bits reach the base call; a host named
    // "localhost" sets the local flag.
    return super.Connect( false,hostName.equals("localhost"),hostName, MBProtocol, (byte)intport, MBInvokeID);
  }

  public boolean isAsyncSupported(Object handle) throws DriverException {
		// The handle must be a TCPIPHANDLE, or the cast throws.
		if(((TCPIP.TCPIPHANDLE)handle).hostname.equals("localhost"))
			return false;
		else
			return true;
	
  }

}
