package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.IDriver;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.Message;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Simulated driver with no I/O; connection state is only a flag.
 */
public class SimuXwayNet implements IDriver, Serializable {

  private String m_DriverParameters = "XWAY_SIMULATOR";
  private boolean m_IsConnected = false;
  /**
   * Factory logger
   */
  private static final Category cat = Category.getInstance(SimuXwayNet.class);
  
  private static final int MAX_DATA_LENGTH = 230;
  String mAddress = "203.0.113.28";

  public Object Connect(String strAddress) throws DriverException {

    // The address is replaced even when already connected.
    mAddress = strAddress;

    if ( ! m_IsConnected )
    {
      try
      {
        m_IsConnected = true;

      } catch( Exception e ) {
        cat.error("Can't connect to " + mAddress, e);
      }
    }
    return mAddress;
  }

  public Object Connect(String strAddress, String driverParameters) throws DriverException
  {
	  return this.Connect(strAddress);
	 
  }
 /**
   * Returns the simulated connection state.
   *
   * @param    connectParameters  an Object
   * @return   boolean
   */
  public boolean IsConnected( Object connectParameters) {
    return m_IsConnected;
  }

  public void Disconnect(Object connectParameters) throws DriverException
  {
    if ( m_IsConnected )
    {
      try
      {
        m_IsConnected = false;
      } catch ( Exception e ) {
        cat.error("Can't disconnect",e);
      }
    }
  }

  public void UpdateHandle(Object connectParameters, String address) throws DriverException
  {
	  mAddress = address ;
  }

  public String getDriverParameters()
  {
	  return m_DriverParameters;
  }
  
  public void setDriverParameters(String driverParameters)
  {
	  m_DriverParameters = driverParameters ;
  }
  
  public int getDatagramLength(Object channelReference, String driverParameters)
  {
	  return 0;
  }

  public String[] getDefaultConnectParameters() throws DriverException
  {
	  return null;
  }


  public IMessage getMessage(Object channelReference, String driverParameters)
  {
	  // Every message is 230 bytes, whatever the channel or parameters.
	  return new Message(MAX_DATA_LENGTH);
  }

  public boolean isAsyncSupported(Object connectParameters) throws DriverException
  {
    return false;
  }

  public boolean Query(Object connectParameters, IMessage message)
  {
	  // No data is ever returned; Send and Receive leave the message unchanged.
	  return false;
  }
  
  public Object Send(Object connectParameters, IMessage message)
  {
	  return null;
  }
  
  public void Receive(Object connectParameters, IMessage message, int timeout)
  {
	  // Receive only reconnects with the stored address, which marks the driver connected again.
	  Connect(mAddress);
  }
  
  public void SendReceive(Object connectParameters, IMessage message, int timeout) throws DriverException
  {
	  Send(connectParameters, message);
	  Receive(connectParameters, message, timeout);
  }
  
 /**
   * Returns this driver.
   *
   * @return   IDriver
   */
  public IDriver getThis() {
    return this;
  }
 
  
   
  private void readObject( final ObjectInputStream in )
   throws IOException, ClassNotFoundException {
   in.defaultReadObject();
   // A deserialized driver always starts disconnected, whatever state was saved.
   this.m_IsConnected = false;
  }

  private void writeObject( final ObjectOutputStream out )
   throws IOException {
   out.defaultWriteObject();
  }

}
