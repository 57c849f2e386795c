/*
 * Bridges the driver interface to the native JNIBusx library through four native calls. The
 * two-argument Connect loads the library once, then parses the address and wraps the native result
 * in an Integer. Disconnect, Send and Rcv cast that Integer back to a long handle. SendReceive
 * pairs one Send with one Receive. The connected flag is per instance and is reset when the object
 * is deserialized.
 */
package com.prinofen.util.control;

import java.io.Serializable;

import org.apache.log4j.Category;

public class BusX implements IDriver, Serializable
{
static org.apache.log4j.Category cat = org.apache.log4j.Category.getInstance(BusX.class.getName());

private static final int LOCAL_MAX_DATA_LENGTH  = 256;
private static final int REMOTE_MAX_DATA_LENGTH = 128;

private static boolean m_loaded = false;
private String  m_DriverParameters = null;
protected boolean m_IsConnected  = false ;


native int BusxConnect(short devno, short host);
native int BusxDisconnect(long handle);
native int BusxQuery(long handle, boolean repClientServer, byte[] data, int datalen, int timeout);
native int BusxSend(long handle, boolean repClientServer, byte[] data, int datalen);

public Object Connect(String devAddress) throws  DriverException {
    // "localhost", or an address with no dot, uses devno 0 and host 254. "3.12" gives devno 3 and
    // host 12; a non-numeric part throws NumberFormatException.
    short devno=0,host=254;
    if (! devAddress.equals("localhost"))
    {
       int  index;
       if ((index=devAddress.indexOf('.')) != -1){
          devno = (short)Integer.parseInt(devAddress.substring(0,index));
          host  = (short)Integer.parseInt(devAddress.substring(index+1));
       }

   }
    int res = BusxConnect(devno, host);
    // Only a native result of 0 marks the driver connected; the info line is logged either way.
    if ( res == 0) m_IsConnected=true;
    cat.info("BUSX Driver Connected");
    return new Integer(res);
}
public synchronized Object Connect(String devAddress, String options) throws  DriverException
{
	// The loaded flag is static, so the library loads once per class. The one-argument Connect
	// does not load it, so this overload must run first.
	if (!m_loaded)
	{
		cat.info("Loading JNIBusx.o Library");
		System.loadLibrary("JNIBusx");
		m_loaded = true;
	}
	return Connect(devAddress);
}
public void Disconnect(Object handle) {
	// The handle must be the Integer returned by Connect; any other type throws
	// ClassCastException.
	BusxDisconnect(((Integer)handle).longValue());
	m_IsConnected=false;
	cat.info("BUSX Driver DisConnected");
}
public int     getDatagramLength (Object devAddress, String readOrWrite){return 0;}
public String  getDriverParameters(){return m_DriverParameters; }
public IMessage getMessage(Object handle, String devAddress)
{
	// The buffer size depends on the address: 256 bytes for "localhost", 128 for any other
	// address.
	if (devAddress.equals("localhost")) 
     		return new Message(LOCAL_MAX_DATA_LENGTH);   		     		
   	else
   		return new Message(REMOTE_MAX_DATA_LENGTH);
         
}
public IDriver getThis(){  return this; }
/**
 * BusXSync overrides this to report false.
 */
public boolean isAsyncSupported(Object handle) throws DriverException {return true;}
public boolean IsConnected(Object devAddress) {return m_IsConnected;}
public synchronized boolean Query(Object devAddress, IMessage packet) { return Rcv(devAddress, packet, 0);}
public boolean Rcv(Object aLink_, IMessage aPacket_, int aTimeOut_)
{
	// A native result of 1 means a reply was received; -1 throws DriverException; any other value
	// returns false, meaning no reply. Query passes a timeout of 0.
	int res= BusxQuery(((Integer)aLink_).longValue(), aPacket_.IsReadMode(), aPacket_.getResponse(),aPacket_.getResponseLen(), aTimeOut_);
		if ( res == 1 ) TraceReq(aPacket_.getResponse(),"Message received");
		if ( res == -1) 
                    throw new DriverException("Query Error ");
		return ( res == 1 );            
}
private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
{
	in.defaultReadObject();
	// A native connection does not survive serialization, so a restored driver starts
	// disconnected; m_DriverParameters is restored as written.
	m_IsConnected = false;
}
public void Receive(Object aLink_, IMessage aPacket_, int aTimeOut_) throws DriverException
{
	// Turns a false from Rcv (no reply) into a timeout exception.
	if (! Rcv(aLink_, aPacket_, aTimeOut_)) 
            throw new DriverException("Time_Out no response");
}
public Object Send(Object devAddress, IMessage packet) throws DriverException {
            if ( devAddress == null )
            	throw new IllegalArgumentException("BusX.send() method first argument null");
        	if ( packet == null )
              throw new IllegalArgumentException("BusX.send() method second argument null");
               
            int res = BusxSend(((Integer)devAddress).longValue(), packet.IsReadMode(), packet.getRequest(), packet.getRequestLen());
            TraceReq(packet.getRequest(), "Message Sended");
            // Any native result other than -1 counts as success, and the method returns null.
            if ( res != -1 ) return null; 
    throw new DriverException("Send Error ");
}
/**
 * Synchronized, so the send and its receive are not interleaved with Query or another SendReceive
 * on this instance.
 */
public synchronized void SendReceive(Object devAddress, IMessage packet, int aTimeOut_) throws DriverException {
	Send(devAddress, packet);
	Receive(devAddress, packet, aTimeOut_);
}
public void setDriverParameters(String args){ m_DriverParameters = args; }
protected void TraceReq(byte[] arg, String msg){
	// When debug is enabled, logs the bytes as signed values, each followed by a comma: {1, -2}
	// gives "1,-2,".
	if ( cat.isDebugEnabled() && arg != null){
		cat.debug(msg);
		String top=new String("");
		for(int i=0;i<arg.length;i++){
			top=top + arg[i];
			top=top + ",";
		}
		Category.getInstance(BusX.class.getName()).debug(top);
	}
}
public void UpdateHandle(Object aHandleOld_, String aAddress_) throws DriverException {}

private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
{
	out.defaultWriteObject();
}
}
