/*
 * Simulated connection: any host containing a dot becomes "localhost:1". Other strings go to
 * ETGTCPIP parsing unchanged, and the service argument is ignored.
 */
package com.prinofen.util.control.modbus;

import com.prinofen.util.control.DriverException;

import org.apache.log4j.Category;

public class SIMUETGTCPIP extends ETGTCPIP {

  protected static final Category cat = Category.getInstance(MODBUSTCP.class);
  
  public static final short MBProtocol=0;
  public static final short MBInvokeID=0;
  
  public Object Connect(String host,String service) throws DriverException
  {
    return Connect( host );
  }
    
  public Object Connect(String host) throws DriverException
  {
        
    return super.Connect((host.indexOf(".")!=-1)?"localhost:1":host);
  }

}
