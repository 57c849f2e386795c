/*
 * Implements the driver interface without any real I/O. Connecting only sets a flag and stamps the
 * current time into a static timestamp, and Send refreshes that timestamp. Query reports a
 * response as ready only once 50 ms have passed since the timestamp. Send, Query and SendReceive
 * each call Connect with the stored address first, so callers need not connect beforehand. Because
 * the timestamp is static, all instances share one timer. Deserializing clears the connected flag,
 * so the next call reconnects and restarts the timer.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.IDriver;
import com.prinofen.util.control.IMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Communication Driver
 */
public class SimuXwayNetAsync  implements IDriver, Serializable {
  /**
   * One logger shared by all instances; only Connect and Disconnect write to it.
   */
  private static Category cat = Category.getInstance(SimuXwayNetAsync.class); 
  /**
   * Returned by getDriverParameters and replaced by setDriverParameters; serialized with the
   * instance.
   */
  private String m_DriverParameters = "XWAY_SIMULATOR";
  private boolean m_IsConnected=false;
  /**
   * Static, so default serialization skips it and every instance reads and writes the same value.
   * Connect writes it only when not yet connected, Send writes it on every call, and Query
   * compares against it.
   */
  private static long lastTime; 
  /**
   * Replaced by Connect and UpdateHandle; Send, Query and SendReceive reconnect with whatever it
   * holds.
   */
  String address = "203.0.113.28";
  
  public SimuXwayNetAsync() {
  }

  /**
   * Restores the fields and then forces the disconnected state, so the first Connect after
   * deserialization runs its body and resets lastTime.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    in.defaultReadObject();
    m_IsConnected=false;
  }

  /**
   * Default field writing only; the static timestamp and logger are not part of the stream.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();  
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Connect(String)
   */
  public Object Connect(String strAddress) throws DriverException {
    // Nothing is assigned to this variable, so every call returns null whether or not a connection
    // was already open.
    Object connect = null;
    address=strAddress;
    // Skipped when already connected, so the repeated Connect calls made by Send and Query do not
    // move lastTime.
    if( ! m_IsConnected) {
      try{
   
         lastTime=System.currentTimeMillis();
         m_IsConnected=true;
         
      } catch(Exception e) {
        cat.error("Can't connect to "+this.address,e);
      }
    }

    return connect;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Connect(String,String)
   */
  public Object Connect(String strAddress,String slotReference) throws DriverException {
    // The slot reference is ignored; behaves exactly like the one-argument form.
    return Connect(strAddress);
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Disconnect(java.lang.Object)
   */
  public void Disconnect(Object connection) throws DriverException {
  	// Only clears the flag; the connection argument is ignored and lastTime keeps its value.
  	if( m_IsConnected) {
      try{
        m_IsConnected=false;
      } catch(Exception e) {
        cat.error("Can't disconnect",e);      
      }
    }
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#getDatagramLength(java.lang.Object, java.lang.String)
   */
  public int getDatagramLength(Object conx,String slotReference) {
    return 0;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#getDefaultConnectParameters()
   */
  public String[] getDefaultConnectParameters() throws DriverException {
    return null;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#getDriverParameters()
   */
  public String getDriverParameters() {
    return m_DriverParameters;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#getMessage(java.lang.Object, java.lang.String)
   */
  public IMessage getMessage(Object connection,String slotReference) {
    return null;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#getThis()
   */
  public IDriver getThis() {
    return this;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#isAsyncSupported(java.lang.Object)
   */
  public boolean isAsyncSupported(Object connection) throws DriverException {
    // Always true for any connection, so callers poll with Query rather than calling Receive.
    return true;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#IsConnected(java.lang.Object)
   */
  public boolean IsConnected(Object connection) {
    // Ignores the argument and reports this instance's flag only.
    return m_IsConnected;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Query(java.lang.Object, com.prinofen.util.control.IMessage)
   */
  public boolean Query(Object connection, IMessage request) {
    // When disconnected, this Connect resets lastTime to now, so the check below returns false for
    // the next 50 ms. Example: Send at t=1000 ms; Query at 1030 gives 30 < 50 and returns false;
    // Query at 1060 gives 60 and returns true.
    Connect(address);
    // a response is only available 50 ms after the last send
    if(( System.currentTimeMillis() - lastTime) <50) {
    	return false;
    }    
    return true;    
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Receive(java.lang.Object, com.prinofen.util.control.IMessage, int)
   */
  public void Receive(Object connection, IMessage request, int timeOut) {
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#Send(java.lang.Object, com.prinofen.util.control.IMessage)
   */
  public Object Send(Object connection, IMessage request) {
      Object connect = null;

      Connect(address);
      // Taken after Connect, so the 50 ms wait that Query enforces starts at this send.
      lastTime = System.currentTimeMillis();
      // The request is never read; every send yields an Integer holding 0.
      connect = new Integer(0);

      return connect;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#SendReceive(java.lang.Object, com.prinofen.util.control.IMessage, int)
   */
  public void SendReceive(Object connection, IMessage request, int timeOut) throws DriverException {
      // Only makes sure the flag is set; no data is exchanged and the request and timeout are
      // ignored.
      Connect(address); 
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#setDriverParameters(java.lang.String)
   */
  public void setDriverParameters(String conf) {
    m_DriverParameters=conf;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IDriver#UpdateHandle(java.lang.Object, java.lang.String)
   */
  public void UpdateHandle(Object connection, String handle) throws DriverException {
    // Changes only the address used by later reconnects; the connected flag is untouched.
    address=handle;

  }

}
