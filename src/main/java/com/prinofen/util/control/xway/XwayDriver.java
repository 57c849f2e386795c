package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.IDriver;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.Message;
import com.prinofen.util.sdkxway.JNIAccess.XwayAccess;
import com.prinofen.util.sdkxway.JNIAccess.XwayAccessException;
import com.prinofen.util.sdkxway.JNIAccess.XwayString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Each connection uses two XwayAccess channels to the same PLC. CurrentXway carries blocking
 * SendReceive and the mirror test; AsyncXway carries Send and Query. Per-connection state lives in
 * the XwayHandle that Connect returns, not in this object.
 */
public class XwayDriver implements IDriver, Serializable
{
    private static final Category cat = Category.getInstance(XwayDriver.class);

	// Attributes
	/**  Plc Driver Parameter */
	private String m_DriverParameters = "UNTLW01";

    private int RetryNumber = 0;
    private boolean Trace = false;
	private static final int RETRY_NUMBER = 5;
    /**
     * Attach receives this value as a short, so it must not exceed 32767.
     */
    private int m_Timeout = 5000; // timeout default value
    private static final int TIMEOUT_DEF = 5000; // timeout default value
	private static final int TIMEOUT_MIRROR = 5000;

    /**
     * Connect and UpdateHandle first probe with 239 bytes and fall back to 128 only if the PLC
     * refuses the larger size.
     */
    private static final int MINDTGRSIZE = 128;
    private static final int MAXDTGRSIZE = 239;
    private static final int CODECATSIZE = 2;
    private static final int TIMEOUT_CONN = 10000;
    private static final String MIRROR_BAD_CODE_RESPONSE = "MIRROR: Bad Response Code :";

    /**
     * RetryNumber is shared by Send and SendReceive. PendingMessage holds messages sent on
     * AsyncXway until Query receives their response. DtgrLength stays 0 until the mirror test
     * succeeds.
     */
    private class XwayHandle
    {
        public XwayAccess CurrentXway = null;
		public XwayAccess AsyncXway = null;
        public int RetryNumber = 0;
        public int DtgrLength = 0;
        public String DriverParameters = null;
        public IMessage CurrentMessage = null;
		public Vector PendingMessage = null;
        public int TransactionNumber = 0;
    }

	/** Default constructor */
	public XwayDriver()
	{
		m_DriverParameters = new String(m_DriverParameters);
	}

	/**
	 * Constructor with a given parameters
	 * @param	newParams	driver parameters
	 */

	public XwayDriver(String newParams)
	{
		m_DriverParameters = new String(newParams);
	}

	/**
	 * Connection function
	 * @param address the destination addres
	 * @return a driver-specific parameters
	 * @exception DriverException
	 */
	public Object Connect(String address) throws DriverException
	{
        Trace = false;
		XwayAccess CurrentXway = null;
		XwayAccess AsyncXway = null;

        XwayHandle Handle=null;
		try
		{
			CurrentXway = new XwayAccess();
			AsyncXway = new XwayAccess();

			CurrentXway.Open(getCodeDrive(m_DriverParameters));
			AsyncXway.Open(getCodeDrive(m_DriverParameters));

            cat.debug("XwayDriver connect OPEN OK sur " + m_DriverParameters + this);

            byte protocolId = XwayAccess.XWAY_PROTOCOL_S7;
            final int[] AddrDst = (new XwayString(address)).GetIntArray();
			int socket = XwayAccess.XWAY_DYNAMIC_SOCKET;

			// Both channels attach to the same destination on a dynamic socket.
			CurrentXway.Attach((short)socket,protocolId,AddrDst,(short)m_Timeout);
			AsyncXway.Attach((short)socket,protocolId,AddrDst,(short)m_Timeout);

            cat.debug("XwayDriver connect ATTACH OK at " + CurrentXway.GetDstAddr());

            // Polls for at most 10 seconds while local info still returns the access-error text.
            // After that, Connect goes on even if the error remains.
            long temps1 = System.currentTimeMillis();
			String GetLocalInfo = "";
            do
			{
                GetLocalInfo = CurrentXway.GetLocalInfo();
            } while ((((System.currentTimeMillis() - temps1) < 10000) &&
                IsEqual( GetLocalInfo.getBytes(),
                "GetLocalInfo : net_localinfo() access error".getBytes())));

            cat.debug("XwayDriver connect LocalInfo= " + CurrentXway.GetLocalInfo());

            Handle = new XwayHandle();
            Handle.CurrentXway = CurrentXway;
			Handle.AsyncXway = AsyncXway;
            Handle.DriverParameters = new String(m_DriverParameters);
			Handle.PendingMessage = new Vector();

            /*
			 * Mirror test in order to know if the lenght of datagram is <=239 or 128 ?
			 */
            mirrorTest(Handle,MAXDTGRSIZE);
		}
		catch(Exception e)
		{
            // On any failure, both channels are closed and no handle is returned. If closing
            // fails, that error is thrown instead of the original one.
            if (CurrentXway != null)
			{
                try
				{
                    CurrentXway.Close();
                    if (AsyncXway != null && AsyncXway.IsOpen())
                        AsyncXway.Close();
                }
                catch(Exception f)
				{
                    throw new DriverException(f.getMessage());
                }
            }
            throw new DriverException(e.getMessage());
        }

		// Callers pass this handle back, typed as Object, to every other method. Each of those
		// methods casts it to XwayHandle.
		return Handle;
	}

    /**
     * Connection function with comments field
     * @param address the destination addres
     * @param comment comment datas
	 * @return a driver-specific parameters
	 * @exception DriverException
	 */
    public Object Connect(String address, String comment) throws DriverException
    {
        // The comment is ignored.
        return Connect(address);
    }

	/**
	* Disconnection function
	* @param handle driver-specific parameters
	* @exception DriverException
	*/
    public void Disconnect(Object handle) throws DriverException
    {
        try
        {
            // The handle must be one returned by Connect. Any other object fails the cast, and the
            // failure is rethrown as DriverException.
            XwayAccess CurrentXway = ((XwayHandle) (handle)).CurrentXway;
            XwayAccess AsyncXway = ((XwayHandle) (handle)).AsyncXway;
            if(CurrentXway.IsOpen())
            {
                CurrentXway.Close();
            }
            if(AsyncXway.IsOpen())
            {
                AsyncXway.Close();
            }
        }
        catch (Exception e)
        {
            cat.error("PLC COM classes", e);
            throw new DriverException(e.getMessage());
        }
    }

    /**
	 * Return the code for a known XWAY driver
	 * @param Drive the driver name
     * @throws DriverException
	 * @return byte the driver code
	 */
	private byte getCodeDrive(String Drive) throws DriverException
	{
        byte Code;
        // Names match exactly and are case-sensitive. Any other name throws.
        if (Drive.equals("TSXPC01"))			Code = XwayAccess.XWAY_DRIVER_TSXPC01;
		else if (Drive.equals("UNTLW01"))		Code = XwayAccess.XWAY_DRIVER_UNTLW01;
		else if (Drive.equals("MAPWAY01"))		Code = XwayAccess.XWAY_DRIVER_MAPWAY01;
		else if (Drive.equals("MAPWAY02"))		Code = XwayAccess.XWAY_DRIVER_MAPWAY02;
		else if (Drive.equals("FIP01"))			Code = XwayAccess.XWAY_DRIVER_FIP01;
		else if (Drive.equals("FIP02"))			Code = XwayAccess.XWAY_DRIVER_FIP02;
		else if (Drive.equals("ETHWAY01"))		Code = XwayAccess.XWAY_DRIVER_ETHWAY01;
		else if (Drive.equals("ETHWAY02"))		Code = XwayAccess.XWAY_DRIVER_ETHWAY02;
		else if (Drive.equals("ISAWAY01"))		Code = XwayAccess.XWAY_DRIVER_ISAWAY01;
		else if (Drive.equals("ISAWAY02"))		Code = XwayAccess.XWAY_DRIVER_ISAWAY02;
		else if (Drive.equals("XIP01"))			Code = XwayAccess.XWAY_DRIVER_XIP01;
		else throw new DriverException("Error: XWAY_DRIVER Bad Driver Name");

		return Code;
	}

	/**
	 * Get a maximum size for the length of the Xway frames sent to the PLC
	 * @param Handle driver-specific parameters
	 * @param address the destination address
	 * @return	frame lenght
	 */
	public int getDatagramLength (Object Handle, String address)
	{
        // Returns 0 before the mirror test succeeds. Afterwards it returns 2 plus the echoed
        // payload length, normally 239 or 128.
        return
            ((XwayHandle)Handle).DtgrLength;
    }

	/**
	 * Return a string containing the parameters
	 */
    public String getDriverParameters()
	{
		return (m_DriverParameters);
	}

	/**
	 * Factory for a message
	 * @param Handle driver-specific parameters
	 * @param address the destination address
	 * @return the message
	 */
    public IMessage getMessage (Object Handle, String address)
    {
        try
		{
	    	// 256 bytes hold the largest datagram of 239.
	    	Message message =
                new Message (256);

            message.setRequestLen(((XwayHandle)Handle).DtgrLength);

		    return message;

        }
        catch ( Exception e )
        {
            cat.error("PLC COM classes", e);
	        // Returns null on failure, so callers must check the result.
	        return null;
        }
    }

    /**
	 * Return the this instance of XwayDriver
     * @return XwayDriver
     */
    public IDriver getThis()
	{
     return this;
    }

    /**
	 * Check if asynchronous calls are supported.
     * @param handle driver-specific parameters
	 * @return true if asynchronous calls are supported
     * @exception DriverException
	 */
    public boolean isAsyncSupported(Object handle) throws DriverException
	{
        return false;
    }

	/**
	 * Check if the current XWAY is connected
     * @param Handle driver-specific parameters
	 * @return true if the current XWAY is open
	 */
    public boolean IsConnected(Object Handle)
    {
        return  ((XwayHandle)Handle).CurrentXway.IsOpen();
    }

	/**
	 * Compare the byte array of two frames
	 * @param	a	is the first byte array
	 * @param	b	is the second byte array
	 * @return	true if a equals b
	 */
	private boolean IsEqual(byte[] a, byte[] b)
    {
        // Bytes are compared one by one; arrays of different length are never equal.
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
            if (a[i] != b[i])
                return false;
        return true;
    }
    /**
	 * Map the string for the Mirror Test
     * @param pattern the pattern sent to the PLC
     * @param Message the message sent to th PLC
	 * @return the length
	 */
	private int mirrorMap(String pattern, IMessage Message)
	{
		byte[] codeCat = new byte[CODECATSIZE];

		int i=0, j=0;

		codeCat[i++] = (byte) UniteCode.MIRROR_REQ;
		codeCat[i++] = (byte) UniteCode.DEFAULT_SENDER;

		System.arraycopy(codeCat, 0, Message.getRequest(), 0, j=CODECATSIZE);
		// Copying pattern.length() bytes is correct only because the pattern is ASCII, where one
		// char is one byte. For a 239-byte probe, 2 + 237 bytes fit the 256-byte request buffer.
		System.arraycopy( pattern.getBytes(), 0, Message.getRequest(), j, pattern.length() );

		Message.setRequestLen(j + pattern.length());

        // i equals CODECATSIZE here, so the result matches the request length set above.
        return i + pattern.length();

    }

	/**
	 * Mirror test to estimate the length of the Xway frames to send
	 * @param Handle driver-specific parameters
	 * @param size length of the Xway frame
	 * @exception DriverException
	 */
	public void mirrorTest( Object Handle, int size ) throws DriverException
	{
        // The payload is size minus 2 bytes cycling through 0..127. For size 239, that gives 237
        // bytes ending at 108.
        byte[] patternBytes = new byte[size-CODECATSIZE];
        for(int i=0; i<size-CODECATSIZE; i++)
            patternBytes[i] = (byte)(i & 0x7F); // ASCII: same bytes back in any default charset

        String pattern = new String(patternBytes);

        Message message = new Message (256);

        ((XwayHandle)Handle).RetryNumber = RETRY_NUMBER;
		// RetryNumber starts at RETRY_NUMBER, so SendReceive's increment lifts it to 6, past the
		// limit. An EREMOTENACK is then not retried inside SendReceive and reaches the fallback
		// below.
		try
		{
	        mirrorMap (pattern, message);

        	message.setTimeOut(TIMEOUT_MIRROR);

	        SendReceive (Handle,message, TIMEOUT_MIRROR);

    	    String strResp = mirrorUnmap (message);

        	((XwayHandle)Handle).DtgrLength = CODECATSIZE + strResp.length();

            cat.debug("XWAY Datagramm Length=" + ((XwayHandle)Handle).DtgrLength);

	        if (!IsEqual (strResp.getBytes(), pattern.getBytes ()))
        		throw new DriverException("Mirror BadResponse=" + strResp);
		}
		catch (DriverException e)
		{
	        // Falls back only on a wrong response code or EREMOTENACK. A payload mismatch ("Mirror
	        // BadResponse=") contains neither text and is rethrown as is.
	        if (e.getExplanation().indexOf(MIRROR_BAD_CODE_RESPONSE) == -1
	        	&& e.getExplanation().indexOf("EREMOTENACK") == -1 )
                throw e;

            // At 128 there is no smaller size, so the recursion is at most one level deep.
            if (size == MINDTGRSIZE)
                throw e;

            // Retry with the smallest datagram size
        	mirrorTest (Handle, MINDTGRSIZE);
		}
    }

    /**
	 * Unmap the payload
     * @param message the response
	 * @exception DriverException
	 */
    private String mirrorUnmap (IMessage message) throws DriverException
	{
        byte[] p = message.getResponse();

	    // MIRROR_RSP is cast to byte so it matches the signed response byte. The code in the
	    // message is also signed; 253 shows as -3.
	    if (p[0] != (byte) UniteCode.MIRROR_RSP)
            throw new DriverException(MIRROR_BAD_CODE_RESPONSE + p[0]);

        // The first byte is the response code, and the echo follows it. A response length below 1
        // makes the String constructor throw.
        return new String(p, 1, message.getResponseLen() - 1);
    }

	/**
	 * Poll the asynchronous XWAY for a received response
     * @param Handle driver-specific parameters
     * @param Message the message whose response buffer receives the data
     * @return true if a message was received
	 * @exception DriverException
     * @throws DriverException
	 */
    public boolean Query(Object Handle, IMessage Message) throws DriverException
	{
        boolean msgReceived = false;
        try
        {
            // The DriverException thrown here is caught below and rethrown with the same message.
            if (Handle==null)
                throw new DriverException("XWAY Driver : Handle null");

            // If the driver is well recognized
            XwayAccess AsyncXway = ((XwayHandle)(Handle)).AsyncXway;
			if (AsyncXway.IsOpen() == false)
			{
                    throw new DriverException("Handle not connected");
			}
			else
			{
					msgReceived = AsyncXway.Query((short)0, Message.getResponse());
			}

            // A received message leaves the pending list so it is not matched twice.
            if (msgReceived == true)
            {
                ((XwayHandle)Handle).PendingMessage.removeElement(Message);
                TraceRcv(Message.getResponse(), Message.getResponseLen());
            }
        }
        catch (Exception e)
        {
            cat.error("PLC COM classes", e);
            throw new DriverException(e.getMessage());
        }
        return msgReceived;
	}

	/**
	 * Like ObjectInputStream, this functions reads the persistent state of the XwayDriver
     * from a stream
     * @param in the object input stream
     */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Read the default serializable fiels
        in.defaultReadObject();
    }

	/**
	 * Receive a buffer of bytes; does nothing for this driver
     * @param Handle driver-specific parameters
     * @param Message the message
     * @param wait timeout of the receive
	 */
    public void Receive(Object Handle, IMessage Message, int wait) throws DriverException
	{
    }

	/**
	 * Send a buffer of bytes (non-blocking)
     * @param Handle driver-specific parameters
     * @param Message the buffer to receive, must contains the command to send
     * this buffer may be used to store the response
	 * @exception DriverException
	 */
    public Object Send(Object Handle, IMessage Message) throws DriverException
	{
        int msgSent = 0;
        try
        {
            if (Handle==null)
                throw new DriverException("XWAY Driver : Handle null");

            // If the driver is well recognized
            XwayAccess AsyncXway = ((XwayHandle)(Handle)).AsyncXway;

			if (AsyncXway.IsOpen() == false)
			{
                throw new DriverException("Handle not connected");
			}
			else
			{
      	        // Clears any error from a previous attempt before this one starts.
      	        Message.setMsgError(null);

				byte[] Buffer = Message.getRequest();

        		((XwayHandle)Handle).RetryNumber++;
				((XwayHandle)Handle).CurrentMessage = Message;
				((XwayHandle)Handle).PendingMessage.addElement(Message);

		        // Send never resets RetryNumber on success. Only giving up here, or a successful
		        // SendReceive, sets it back to 0.
		        msgSent = AsyncXway.Snd((short)Message.getRequestLen(), Buffer);
	    	    TraceSnd(Buffer, Message.getRequestLen());
			}
        }
		catch (XwayAccessException exception)
        {
			// Only EREMOTENACK is retried. The message leaves the pending list first, because the
			// retry adds it again.
			if (exception.getExplanation().indexOf("EREMOTENACK") != -1)
			{
				cat.debug("XwayDriver SendReceive EREMOTENACK");
				((XwayHandle)Handle).PendingMessage.removeElement(Message);
				// With the counter starting at 0, one message gets at most 6 attempts, and the 6th
				// NACK gives up.
				if (((XwayHandle)Handle).RetryNumber <= RETRY_NUMBER)
				{
					return Send(Handle,Message);
				}
				else
				{
            		((XwayHandle)Handle).RetryNumber = 0;
      	        	Message.setMsgError(exception.getMessage());
					throw new DriverException(exception.getMessage());
				}
            }
			else
			{
                Message.setMsgError(exception.getMessage());
                throw new DriverException(exception.getMessage());
			}
        }
        catch (Exception e)
        {
            /*
			* Here because either the receive timed out or another error occured (from driver)
			*/

            if (e.getMessage() != null)
                Message.setMsgError(e.getMessage());
            else
      	        Message.setMsgError("unknown error");

            // If the cause has no message, the message keeps "unknown error", but the exception is
            // built with a null message.
            throw new DriverException(e.getMessage());
        }
		return msgSent;
	}

	/**
	 * Send a buffer a bytes (blocking)
     * @param Handle driver-specific parameters
     * @param Message the buffer to receive, must contains the command to send
     * this buffer may be used to store the response
     * @param wait timeout of the receive
	 * @throws DriverException Driver exception
     */
    public void SendReceive(Object Handle, IMessage Message, int wait) throws DriverException
	{

        int msgSent = 0;
        byte[] sendBuffer;
        byte[] recvBuffer;

        try
        {
            if (Handle==null)
                throw new DriverException("XWAY Driver : Handle null");

            // If the driver is well recognized
            XwayAccess CurrentXway = ((XwayHandle)(Handle)).CurrentXway;
			if ( CurrentXway.IsOpen() == false)
			{
                throw new DriverException("Handle not connected");
			}
			else
			{
				((XwayHandle)Handle).RetryNumber++;

        		Message.setMsgError(null);

				recvBuffer = Message.getResponse();
				sendBuffer = Message.getRequest();

                // The request length is passed as a short. The return value is the number of bytes
                // received into the response buffer.
                int iResult = CurrentXway.SndRcv( (short)( Message.getRequestLen() ),
                                   						  sendBuffer, recvBuffer);

		    	Message.setResponseLen(iResult);

                Trace(sendBuffer, recvBuffer, Message.getRequestLen(), iResult);
			}
        }
        catch (XwayAccessException exception)
        {
			if (exception.getExplanation().indexOf("EREMOTENACK") != -1)
			{
				cat.debug("XwayDriver SendReceive EREMOTENACK");

				// Same 6-attempt limit as Send. The nested call resets the counter itself when it
				// succeeds.
				if (((XwayHandle)Handle).RetryNumber <= RETRY_NUMBER)
				{
					SendReceive(Handle, Message, wait);
				}
				else
				{
            		((XwayHandle)Handle).RetryNumber = 0;
      	        	Message.setMsgError(exception.getMessage());
					throw new DriverException(exception.getMessage());
				}
            }
			else
			{
                Message.setMsgError(exception.getMessage());
                throw new DriverException(exception.getMessage());
			}
        }
        catch (Exception e)
        {
            /*
			* Here because either the receive timed out or another error occured (from driver)
			*/

            if (e.getMessage() != null)
                Message.setMsgError(e.getMessage());
            else
      	        Message.setMsgError("unknown error");

            throw new DriverException(e.getMessage());
        }

        ((XwayHandle)Handle).RetryNumber = 0;
    }

    /**
	 * Assign a new value to the drive parameters
     * @param newParams the value of the new driver parameters
	 */
    public void setDriverParameters (String newParams)
	{
        m_DriverParameters = newParams;
    }

	/**
	 * A très fine XWAY driver's trace
     * @param bSend buffer to send
     * @param bRecv buffer to receive
     * @param nSend number of bytes to send
     * @param nRecv number of bytes received
	 */
	public void Trace( byte[] bSend, byte[] bRecv, int nSend, int nRecv)
	{
        // Hex bytes have no zero padding, so 0x0a prints as "a".
        if (cat.isDebugEnabled())
	    {
            StringBuffer sbTxt = new StringBuffer ("XwayDriver Sending Request of ");
            StringBuffer sbTmp = new StringBuffer ("Received response of ");

    		sbTxt.append(nSend);
    		sbTxt.append(" byte(s) whose content is : ");
	        for (int i=0; i<nSend; i++)
    		{
	    	    int j=bSend[i]&0xff;
		        sbTxt.append(Integer.toHexString(j));
		        sbTxt.append(" ");
		    }
            cat.debug (sbTxt);

      		sbTmp.append(nRecv);
    		sbTmp.append(" byte(s) whose content is : ");
	        for (int k=0; k<nRecv; k++)
    		{
	    	    int l=bRecv[k]&0xff;
		        sbTmp.append(Integer.toHexString(l));
		        sbTmp.append(" ");
		    }

            cat.debug(sbTmp);
        }
    }

	/**
	 * Builds a hex dump of a received buffer when debug is enabled
     * @param b the buffer to trace
     * @param nLen the number of bytes to trace
     */
    public void TraceRcv(byte[] b, int nLen)
    {
        if (cat.isDebugEnabled())
        {
          StringBuffer sbTxt = new StringBuffer();

          for (int j=0; j<nLen; j++)
          {
            int i=b[j]&0xff;
            sbTxt.append(Integer.toHexString(i));
          }
        }
    }

    /**
     * Builds a hex dump of a sent buffer when debug is enabled
     * @param b the buffer to trace
     * @param nLen the number of bytes to trace
     */
	public void TraceSnd(byte[] b, int nLen)
	{
        if (cat.isDebugEnabled())
        {
          StringBuffer sbTxt = new StringBuffer();

          for (int j=0; j<nLen; j++)
          {
            int i=b[j]&0xff;
            sbTxt.append(Integer.toHexString(i));
          }
        }
	}

	/**
	 * Update de handle after a connected attached to another PLC
     * @param handle driver specific parameters
     * @param address TChe address of the PLC to attach to
	 * @throws DriverException Driver exception
     */
    public void UpdateHandle(Object handle, String address) throws DriverException
	{
		XwayAccess CurrentXway = null;

		/*
         * Get the current XwayAccess instance of the handle
         */
		try
		{
			// Only CurrentXway is re-attached to the new address. AsyncXway stays attached to the
			// previous PLC.
			CurrentXway = ((XwayHandle)(handle)).CurrentXway;

            /*
             * Attach
             */
			byte protocolId = XwayAccess.XWAY_PROTOCOL_S7;
            int[] AddrDst = (new XwayString(address)).GetIntArray();
			int socket = XwayAccess.XWAY_DYNAMIC_SOCKET;

			CurrentXway.Attach((short)socket,protocolId,AddrDst,(short)m_Timeout);

            cat.debug("XwayDriver UpdateHandle ATTACH OK");

           /*
            * Wait for connected !
            */
            long temps1 = System.currentTimeMillis();
			String GetLocalInfo = "";
            do
			{
                GetLocalInfo = CurrentXway.GetLocalInfo();
            } while ((((System.currentTimeMillis() - temps1) < 10000) &&
                IsEqual( GetLocalInfo.getBytes(),
                "GetLocalInfo : net_localinfo() access error".getBytes())));

            if (cat.isInfoEnabled()) cat.info("XwayDriver connect LocalInfo= " + CurrentXway.GetLocalInfo());

            XwayHandle Handle = (XwayHandle) handle;
            Handle.CurrentXway = CurrentXway;
            Handle.DriverParameters = new String(m_DriverParameters);

            /*
			 * Mirror test in order to know if the lenght of datagram is <=239 or 128 ?
			 */
            mirrorTest(Handle,MAXDTGRSIZE);
        }
		catch(Exception e)
		{
            // Only the current channel is closed on failure, and the handle still refers to it.
            if (CurrentXway != null)
			{
                try
				{
                    CurrentXway.Close();
                }
                catch(Exception f)
				{
                    throw new DriverException(f.getMessage());
                }
            }
            throw new DriverException(e.getMessage());
        }
	}

	/**
	 * Like ObjectOutputstream, this functionswrites the persistent state of the XwayDriver to a stream
     * @param out the object output stream
	 */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes the parameters, timeout and flags. Connection state is held in XwayHandle
        // objects, not in fields, so it is never serialized.
        out.defaultWriteObject();
    }
}
