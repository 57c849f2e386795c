/*
 * Implements a Modbus TCP style driver that opens sockets to a remote host, frames each request
 * with a 7-byte MBAP header and reads back length-prefixed responses. Connect builds a TCPIPHANDLE
 * holding a read IOCB and a write IOCB, either one process-wide IOCB shared by both or two of its
 * own, and connects each. Send, Receive, Query and SendReceive pick the IOCB from the message's
 * mode, lock on it, reconnect it through reset when it is down, and then call FillMBapHeader,
 * writeRequest, readResponseHeader and readResponse in that order. An IOException closes the IOCB
 * so that the next send or query reconnects it.
 */
package com.prinofen.util.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Random;

import org.apache.log4j.Category;

public abstract class TCPIP implements IDriver, Serializable
{
  /**
   * Static, so it is not part of the serialized state.
   */
  protected static final Category cat = Category.getInstance(TCPIP.class);

  // static mutual iocb for all handles

  static IOCB defaultIocb = null;
  /**
   * Last local port handed out by getLocalPort; shared by every IOCB of every driver instance.
   */
  static int clientPort = 0;

  //min and max port number for bind
  static int MIN_LOCAL_PORT = 1024;
  /**
   * Local ports are chosen in [MIN_LOCAL_PORT, MAX_LOCAL_PORT - 1], that is 1024 to 3071.
   */
  static int MAX_LOCAL_PORT = 3072;

  /**
   * Closes the IOCB if it is open, then reopens it to the same host with the invokeID and
   * protocolID stored by its last connect.
   */
  protected synchronized void reset(TCPIP.IOCB iocb, String hostname)
    throws Exception
  {
    if (cat.isDebugEnabled()) cat.debug("reset IOCB : " + InetAddress.getByName(hostname).getHostAddress());

    if (iocb.connected) iocb.Disconnect();

    iocb.connect(hostname, getPort(), iocb.invokeID, iocb.protocolID);
  }

  /**
   * Read-mode messages get IocbRead and all others get IocbWrite. For a mutual handle both are the
   * same object, so both modes share one socket.
   */
  public IOCB getIocb(TCPIPHANDLE TRP, IMessage msg) {
    if (TRP == null)
    {
    	throw new com.prinofen.util.control.DriverException("Handle NULL");
    }
    
    if (!TRP.m_IsConnected)
    {
    	throw new com.prinofen.util.control.DriverException("Handle not connected");
    }
    
    if (msg.IsReadMode())
    {
    	return TRP.IocbRead;
    }
    else
    {
    	return TRP.IocbWrite;
    }
  }

  public int getPort()
  {
    return TCPIP.IOCB.MBAP_PORT;
  }

  public String getDriverParameters()
  {
    return this.m_DriverParameters;
  }

  /**
   * Fills in the unit id and the 16-bit big-endian length field, which counts the unit id byte
   * plus the request. For example, reqlen 5 gives bytes 0x00, 0x06. It must run before
   * writeRequest, which sends mbapHdr as it stands.
   */
  public void FillMBapHeader(byte DestID, IOCB iocb, byte request[], int reqlen)
  {
    if (iocb == null)
      throw new com.prinofen.util.control.DriverException("Handle not connected");


    iocb.mbapHdr[IOCB.MBAP_DEST_OFFSET]     =   DestID;
    iocb.mbapHdr[IOCB.MBAP_LEN_OFFSET]      =   (byte) ((reqlen + 1) >> 8);
    iocb.mbapHdr[IOCB.MBAP_LEN_OFFSET + 1]  =   (byte) (reqlen + 1);

  }

  // internals
  private String  m_DriverParameters = null;


  public class TCPIPHANDLE
  {
    // constructeur

    public TCPIPHANDLE(boolean MutualHandle, boolean isDefaultPort)
    {
      // A mutual handle shares one lazily created IOCB across all mutual handles. The class lock
      // stops two threads from each creating one.
      if (MutualHandle)
      {
        synchronized (TCPIP.class)
        {
          if (defaultIocb == null)
          {
            defaultIocb = new IOCB(isDefaultPort);
          }
        }
        IocbRead = IocbWrite = defaultIocb;
      }
      else
      {
        IocbRead = new IOCB(isDefaultPort);
        IocbWrite = new IOCB(isDefaultPort);
      }
    }

    public void Trace()
    {
      if (cat.isDebugEnabled())
      {
        cat.debug(" TCPIP HANDLE host   : " + hostname);
        IocbRead.Trace();
        IocbWrite.Trace();

      }
    }

    // public members
    public String      hostname = null;
    public InetAddress host = null;
    public IOCB        IocbRead = null;
    public IOCB        IocbWrite = null;
    public int         DtgrLength = 256;
    public byte        destID = 0;

    // internals
    private boolean  m_IsConnected = false;
  }

  /**
   * ThreadSafe is passed to the handle as its isDefaultPort flag, so it decides whether the OS or
   * getLocalPort chooses the local port.
   */
  public Object Connect(boolean ThreadSafe, boolean MutualHandle, String remote_name,
    short invokeID, byte DestID, short protocolID)
    throws DriverException
  {
    TCPIPHANDLE tcpiphandle = new TCPIPHANDLE(MutualHandle, ThreadSafe);

    synchronized (this)
    {

      if (cat.isDebugEnabled()) cat.debug("Connecting to '" + remote_name + "'");

      try
      {
        // Each IOCB is connected only if it is down. A shared IOCB that is already open is reused,
        // and for a mutual handle the second check is skipped because IocbRead is IocbWrite.
        if(!tcpiphandle.IocbRead.connected){
          tcpiphandle.IocbRead.connect(remote_name,IOCB.MBAP_PORT,invokeID, protocolID);
        }
        if (!tcpiphandle.IocbWrite.connected){
          tcpiphandle.IocbWrite.connect(remote_name,IOCB.MBAP_PORT,invokeID, protocolID);
        }

        tcpiphandle.hostname       = new String(remote_name);
        tcpiphandle.host           = tcpiphandle.IocbRead.socket.getInetAddress();
        tcpiphandle.m_IsConnected  = true;
        tcpiphandle.destID         = DestID;
      }
      catch (Exception e)
      {
        // Each Disconnect call here also sleeps 200 ms before the failure is rethrown.
        if (tcpiphandle != null)
        {
        	// not yet marked connected: close what was opened
        	tcpiphandle.IocbRead.Disconnect();
        	tcpiphandle.IocbWrite.Disconnect();
        }
        cat.info("unable to connect to :" + remote_name);
        throw new DriverException(e.getMessage());
      }

      if (cat.isInfoEnabled()) cat.info("Successfully connected to '" + tcpiphandle.host.getHostName() + "'" + " <" + tcpiphandle.host.getHostAddress() + ">");

      return tcpiphandle;
    }
  }

  /**
   * Has no effect on a handle already marked disconnected, so calling it twice is harmless.
   */
  public void Disconnect(Object TRP)
  {
    TCPIPHANDLE tcpiphandle = (TCPIPHANDLE)TRP;

    if (tcpiphandle.m_IsConnected)
    {
      tcpiphandle.IocbRead.Disconnect();
      tcpiphandle.IocbWrite.Disconnect();

      tcpiphandle.m_IsConnected = false;

      if (cat.isDebugEnabled()) cat.debug("Disconnected from '" + tcpiphandle.host.getHostName() + "'");
    }
  }

  /**
   * Builds a Message from the read IOCB's Skeleton, whatever name is given.
   */
  public IMessage getMessage(Object TRP, String name)
  {
    return new Message(((TCPIPHANDLE)TRP).IocbRead.Skeleton);
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }

  public boolean IsConnected(Object TRP)
  {
    return ((TCPIPHANDLE)TRP).m_IsConnected;
  }

  /**
   * Reads len bytes into b, from the several TCP segments they may come in.
   *
   * @return number of bytes read, less than len if the stream ended; -1 if it ended at once
   * @throws IOException
   */
  protected static int readAll(InputStream in, byte[] b, int len) throws IOException
  {
    // A first read of 0 or -1 ends at once, so len 0 returns 0. Otherwise it keeps reading until
    // len bytes arrive or the stream ends; for example, with len 7, a read of 4 and then a read of
    // 3 returns 7.
    int got = in.read(b, 0, len);
    int n = 0;
    while (got > 0 && got < len && (n = in.read(b, got, len - got)) != -1)
      got += n;
    return got;
  }

  /**
   * Reads the MBAP header of the response and stores the remaining length.
   *
   * @param iocb
   * @return number of header bytes read
   * @throws IOException
   */
  public int readResponseHeader(IOCB iocb) throws IOException
  {
    // Anything short of all 7 bytes is an error: -1 means the peer closed before sending, and any
    // other count means the header was cut off.
    int rHdr = readAll(iocb.input, iocb.mbapRespHdr, IOCB.MBAP_HDRSIZE);
    if (rHdr != iocb.mbapRespHdr.length)
    {
      if (rHdr == -1)
      {
      	throw new com.prinofen.util.control.DriverException("EOFMBAP");
      	
      }
      else
      {
      	throw new com.prinofen.util.control.DriverException("IncompleteMBAP bytesread=" + rHdr);
      	
      }
    }
    int apdusize = 0;
    // The second byte is masked and the result is kept to 16 bits, so a sign-extended high byte
    // cannot make the length negative. For example, 0x00 0x06 gives 6 and 0x80 0x06 gives 32774.
    apdusize = ((iocb.mbapRespHdr[iocb.MBAP_LEN_OFFSET] << 8) | (iocb.mbapRespHdr[iocb.MBAP_LEN_OFFSET + 1] & 0xFF)) & 0xFFFF;
    iocb.resplen = apdusize;
    // The length field counts the unit id byte, which was already read with the header, so 6
    // leaves 5 body bytes. A field of 0 gives -1, which readResponse rejects.
    iocb.resplen--;  // on retire le Db Adress
    TraceReq(iocb.mbapRespHdr, " MBAP RESP HDR:" + iocb.resplen);
    return rHdr;
  }

  /**
  * Reads the response body into the given buffer.
  *
  * @param iocb
  * @param b
  * @return number of bytes read
  * @throws IOException
  */
  public int readResponse(IOCB iocb, byte[] b) throws IOException
  {
    int rhdr = 0;
    // Requires readResponseHeader to have just set resplen for this IOCB. A length that does not
    // fit the caller's buffer is refused before anything is read, and resplen 0 reads nothing and
    // returns 0.
    if (iocb.resplen < 0 || iocb.resplen > b.length)
    {
      throw new com.prinofen.util.control.DriverException("BAD RESPONSE LENGTH :" + iocb.resplen);
    }
    rhdr = readAll(iocb.input, b, iocb.resplen);
    // A short body is an error, so setResponseLen only ever receives the full length announced by
    // the header.
    if (rhdr != iocb.resplen)
    {
      if (rhdr == -1)
      {
      	throw new com.prinofen.util.control.DriverException("EOF");

      }
      else
      {
      	throw new com.prinofen.util.control.DriverException("BAD RESPONSE LENGTH :" + rhdr);

      }
    }
    TraceReq(b, "TCPIP Request received:");

    return rhdr;
  }

  public void Receive(Object TRP, IMessage msg, int timeOut)
  {

	  TCPIPHANDLE handle = (TCPIPHANDLE)TRP;

    IOCB iocb = getIocb(handle, msg);

    try
    {

      if (handle == null)
      {
        throw new com.prinofen.util.control.DriverException("Handle not connected");
      } // end of if ()

      // Locking on the IOCB keeps the header and body reads of one thread from interleaving with
      // another thread's use of the same socket. Reads may block up to the 30-second socket
      // timeout.
      synchronized (iocb)
      {
        if (!iocb.connected)
        {
          throw new com.prinofen.util.control.DriverException("Iocb already disconnected");
        }

        readResponseHeader(iocb);
        int lg = readResponse(iocb, msg.getResponse());
        msg.setResponseLen(lg);

      }
    } // end try
    catch (IOException e)
    {

    	cat.error("Receive TCPIP Function");
    	// Closes the socket so that the next Send, Query or SendReceive reconnects through reset
    	// instead of reading a half-consumed stream.
    	iocb.Disconnect();
    	msg.setMsgError("IOException:" + e.getMessage());
    	throw new com.prinofen.util.control.DriverException("IOException:" + e.getMessage());


    }
    catch (Exception e)
    {
    	// Other failures leave the connection open and record the message on msg before
    	// rethrowing. A null message is recorded as "unknown error".
    	if (e.getMessage() != null)
    	{
    		msg.setMsgError(e.getMessage());
    	}
    	else
    	{
    		msg.setMsgError("unknown error");
    	}
    	throw new com.prinofen.util.control.DriverException(e.getMessage());
    }

  }

  public Object Send(Object TRP, IMessage msg)
  {
    IOCB      iocb     = null;

    try
    {
      TCPIPHANDLE  handle = (TCPIPHANDLE) TRP;
      iocb = getIocb(handle, msg);

      if (iocb == null)
      {
      	throw new com.prinofen.util.control.DriverException("Iocb NULL");
      } // end of if ()


      // Reconnecting, filling the header and writing happen under one lock, so no other thread can
      // change mbapHdr between FillMBapHeader and writeRequest.
      synchronized (iocb)
      {
        if (!iocb.connected)
        {
        	reset(iocb, ((TCPIPHANDLE)TRP).hostname);
        }
        FillMBapHeader(handle.destID, iocb, msg.getRequest(), msg.getRequestLen());
        writeRequest(iocb, msg.getRequest(), msg.getRequestLen());

      } // end of synchronized

    } // end try
    catch (IOException e)
    {
      cat.error("Send TCPIP Function");
      iocb.Disconnect();
      msg.setMsgError("IOException:" + e.getMessage());
      throw new com.prinofen.util.control.DriverException("IOException:" + e.getMessage());

    } // end of catch
    catch (Exception e)
    {
    	if (e.getMessage() != null)
    	{
    		msg.setMsgError(e.getMessage());
    	}
    	else
    	{
    		msg.setMsgError("unknown error");
    	}
    	throw new com.prinofen.util.control.DriverException(e.getMessage());
    }
    return TRP;
  }

  /**
   * Polls without blocking: false means no byte is waiting yet. Otherwise Receive reads a whole
   * response, taking the same IOCB lock again, which Java allows for the thread that already holds
   * it.
   */
  public boolean Query(Object TRP, IMessage msg)
  {
    TCPIP.IOCB iocb = null;

    try
    {
      if (TRP == null)
      {
      	throw new com.prinofen.util.control.DriverException("Handle not connected");
      } // end of if ()


      iocb = getIocb((TCPIPHANDLE) TRP, msg);

      synchronized (iocb)
      {
        if (!iocb.connected)
        {
        	reset(iocb, ((TCPIPHANDLE)TRP).hostname);
        }
        if (iocb.input == null)
        {
        	throw new com.prinofen.util.control.DriverException("null Input on query");
        }
        if (iocb.input.available() == 0){
          return false;
        }else
        {
        	this.Receive(TRP, msg, 0);
        }

        
      } // end of synchronized
      return true;
    }
    catch (IOException e)
    {
    	cat.error("Query TCPIP function :");
    	iocb.Disconnect();
    	throw new com.prinofen.util.control.DriverException("IOException:" + e.getMessage());
    }
    catch (Exception e)
    {
      if (e.getMessage() != null)
      {
      	msg.setMsgError(e.getMessage());
      }
      else
      {
      	msg.setMsgError("unknown error");
      }
      throw new com.prinofen.util.control.DriverException(e.getMessage());
    }
    

  }

  /**
   * Request and response run under one IOCB lock, so on a shared socket each reply is read by the
   * thread that sent the matching request.
   */
  public void SendReceive(Object TRP, IMessage msgOut, int timeOut)
    throws DriverException
  {
    IOCB iocb = null;

    try
    {
      if (TRP == null)
      {
      	throw new com.prinofen.util.control.DriverException("Handle not connected");
      	
      } // end of if ()
      
      iocb = getIocb((TCPIPHANDLE) TRP, msgOut);

      synchronized (iocb)
      {
        if (!iocb.connected)
        {
        	reset(iocb, ((TCPIPHANDLE)TRP).hostname);
        }
        FillMBapHeader(((TCPIPHANDLE) TRP).destID, iocb, msgOut.getRequest(), msgOut.getRequestLen());

        writeRequest(iocb, msgOut.getRequest(), msgOut.getRequestLen());
        readResponseHeader(iocb);
        int lg = readResponse(iocb, msgOut.getResponse());
        msgOut.setResponseLen(lg);
      }// end of synchronized

    }
    catch (IOException e)
    {
      cat.error("SendReceive TCPIP Function");
      e.printStackTrace();
      iocb.Disconnect();
      throw new com.prinofen.util.control.DriverException("IOException:" + e.getMessage());
    }
    catch (Exception e)
    {
    	if (e.getMessage() != null)
    	{
    		msgOut.setMsgError(e.getMessage());
    	}
    	else
    	{
    		msgOut.setMsgError("unknown error");
    	}
    	throw new com.prinofen.util.control.DriverException(e.getMessage());
    }
    		

  }

  public IDriver getThis()
  {
    return this;
  }

  /**
   * Returns true for any handle.
   */
  public boolean isAsyncSupported(Object TRP)
    throws DriverException
  {
    return true;
  }

  public void UpdateHandle(Object TRP, String name)
    throws DriverException
  {
  }

  public class IOCB
  {
    /**
     * Counters and timings. connect clears them, and writeRequest updates NbSend and LgSend.
     */
    public long           TimeSend       = 0;
    public long           TimeReceive    = 0;
    public long           NbSend         = 0;
    public long           NbReceive      = 0;
    public int            LgSend         = 0;
    public int            LgReceive      = 0;
    public int            Semaphore      = 0;
    public String         m_Stringaddress = null;
    public Socket  socket    = null;
    public boolean            connected  = false;
    public InputStream   input    = null;
    public OutputStream  output   = null;
    public IMessage           Skeleton   = null;
    /**
     * Optional bytes placed between the MBAP header and the request. Empty here, so packets hold
     * only header plus request.
     */
    public byte[]         NetHdr     = new byte[0];

    /**
     * Reused for every request on this IOCB. Within this class only the protocol byte (offset 3),
     * the length bytes (4 and 5) and the unit id (6) are written after construction.
     */
    public byte[]         mbapHdr        = new byte[IOCB.MBAP_HDRSIZE];
    public byte[]         mbapRespHdr  = new byte[IOCB.MBAP_HDRSIZE];

    public int            msglen         ;
    public int            resplen        ;
    public short          invokeID = 0;
    public short          protocolID = 0;
    public short          length = 0;
    public String         hostname = null;
    public boolean        DefaultPort = false;
    public static final int  MBAP_HDRSIZE       = 7;
    public static final int  MAX_MBP_MSGSIZE    = 256;
    public static final int  MBAP_PORT          = 502;
    public static final int  MBAP_PROTOCOL_OFFSET = 3;
    public static final int  MBAP_DEST_OFFSET   = 6;
    public static final int  MBAP_LEN_OFFSET    = 4;

    public IOCB(boolean isDefaultPort)
    {
      mbapHdr[0] = 0;
      mbapHdr[1] = 0;
      mbapHdr[2] = 0;
      mbapHdr[3] = 0;
      mbapHdr[4] = 0;
      mbapHdr[5] = 0;
      mbapHdr[6] = 0;
      DefaultPort = isDefaultPort;
      Skeleton = new Message(MAX_MBP_MSGSIZE);
    }

    /**
     * Sleeps 200 ms after closing, and even when there was no socket to close, so every failure
     * path that disconnects is slowed by that much.
     */
    synchronized public void Disconnect()
    {
      try{
        if (socket!=null){
          socket.close();
          connected = false;
          socket = null;
          input  = null;
          output = null;
          if (cat.isDebugEnabled())  cat.debug("Iocb disconnected:");
         
        }
      }catch (IOException e){

        cat.error("Disconnect IOCB IO EXCEPTION: " + e.getMessage());
      }
      try{
        Thread.sleep(200);
      }catch(InterruptedException ex){

      }
    }

    /**
     * The first call picks a random port in [1024, 3071]; later calls step up by one and wrap back
     * to 1024 at 3072. For example, p = 5000 gives 1024 + 5000 % 2048 = 1928, then 1929.
     */
    private int getLocalPort() {
        Random r = new Random();
        int p = r.nextInt();
        if (p < 0) p = -p;

        if (clientPort == 0) {
            clientPort = MIN_LOCAL_PORT + p % (MAX_LOCAL_PORT - MIN_LOCAL_PORT);
        } else {
            clientPort++;
        }

        if (clientPort >= MAX_LOCAL_PORT) clientPort = MIN_LOCAL_PORT;

        cat.debug("LOCAL PORT=" + clientPort);
        return clientPort;
    }
    synchronized public void connect(String host, int port, short _invokeID, short _protocolID)
    {
      try
      {

        cat.debug("IOCB connect");

        // When driver parameters are set they are parsed as the ping timeout and the host must
        // answer before a socket is opened. A non-numeric value fails parseInt and ends up as a
        // DriverException. The native library is loaded once per process, guarded by the static
        // flag.
        if(m_DriverParameters != null)
        {
          if(!TCPIP.JNI_Loaded)
          {
            System.loadLibrary("JNI");
            if (cat.isDebugEnabled()) cat.debug("JNI for ping loaded :" + m_DriverParameters + "s");
            TCPIP.JNI_Loaded = true;
          }
          if(!TCPIP.this.ping(host, Integer.parseInt(m_DriverParameters)))
          {
            throw new DriverException("No ping reply from:" + host);
          }
        }
        // With DefaultPort the OS chooses the local port. Otherwise a port comes from
        // getLocalPort.
        if (DefaultPort){
            this.socket = new Socket(InetAddress.getByName(host), port);
        }else{
          int p = getLocalPort();
          try{
            this.socket = new Socket(host, port, null, p);
          }catch(BindException e){
            cat.error("socket Bind Exceptional" + e);
            // Retries the whole connect. Because getLocalPort advances clientPort, the retry tries
            // the next port in the range.
            this.connect(host, port, _invokeID, _protocolID);
          }
        }
        // timeout after 30 seconds
        this.socket.setSoTimeout(30000);
        // Keep-alive notices dead peers on idle links, and disabling Nagle's delay sends each
        // small framed request at once.
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        this.input  = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();

        protocolID = _protocolID;
        invokeID = _invokeID;

        // Only the low byte of the protocol id goes into the header.
        mbapHdr[IOCB.MBAP_PROTOCOL_OFFSET] = (byte) protocolID;

        // Marked connected only after streams and header are set, so the catch below leaves a
        // failed IOCB fully cleared and down.
        connected = true;
        if (cat.isDebugEnabled()) cat.debug("NEW IOCB : " + InetAddress.getByName(host).getHostAddress());


        TimeSend = 0;
        TimeReceive = 0;
        NbSend = 0;
        NbReceive = 0;
        LgSend = 0;
        LgReceive = 0;
      }
      catch (Exception e)
      {
        connected     = false;
        this.socket   = null;
        this.input    = null;
        this.output   = null;
        throw new DriverException(e.getMessage());
      }
    }

    public void Trace()
    {
      if (cat.isDebugEnabled())
      {
        cat.debug("Handle TRACE : ");
        cat.debug("             socket : " + this.socket);
        cat.debug("             input  : " + this.input);
        cat.debug("             output : " + this.output);
      }
    }

  } // end of class IOCB



  // Native method part
  public static boolean JNI_Loaded = false;
  public native boolean ping(String destHost, int localTimeout);


  /**
   * Returns the handle's DtgrLength, 256 unless changed, whatever name is given.
   */
  public int getDatagramLength(Object TRP, String name)
  {
	  TCPIPHANDLE handle = (TCPIPHANDLE) TRP;
    return handle.DtgrLength;
  }

  /**
   * Builds a line of signed decimal byte values separated by commas, only when debug logging is
   * on.
   */
  protected void TraceReq(byte b[], String Comment)
  {
    if (cat.isDebugEnabled() && b != null)
    {
      String Line = new String(Comment + ":");
      for (int i = 0; i < b.length; i++)
      {
        Line = new String(Line + b[i]);
        Line = new String(Line + ",");
      }
      cat.debug(Line);
    }
  }

  public void setDriverParameters(String string)
  {
    m_DriverParameters = string;
  }
  /**
   * Sends the MBAP header, the network header and the request.
   *
   * @param iocb
   * @param request
   * @param rlen
   */
  public void writeRequest(IOCB iocb, byte[] request, int rlen) throws IOException
  {

    int i=0,j=0,k=0;
    // Header, network header and request are copied into one array so a single write sends the
    // whole frame. For example, rlen 5 with an empty NetHdr gives 7 + 0 + 5 = 12 bytes.
    byte[] reqPacket = new byte[IOCB.MBAP_HDRSIZE + iocb.NetHdr.length + rlen];

    if (!iocb.connected)
    {
      throw new DriverException("Iocb not connected");
    }

    OutputStream out = iocb.output;

    if (out == null)
    {
      throw new DriverException("NULL output");
    }

    // pour faire un envoi en un bloc
    for (i=0; i < IOCB.MBAP_HDRSIZE; i++){
      reqPacket[i] = iocb.mbapHdr[i];
    }

    for(j=0; j < iocb.NetHdr.length; j++,i++){
      reqPacket[i] = iocb.NetHdr[j];
    }
    for (k=0; k < rlen ; i++,k++){
      reqPacket[i]=request[k];

    }

    if (cat.isDebugEnabled())
    {
      TraceReq(iocb.mbapHdr, "TCPIP  MBAP HDR sended:");
      TraceReq(iocb.NetHdr, "TCPIP  NET HDR sended:");
      TraceReq(request, "TCPIP Request sended:");
    }
    out.write(reqPacket, 0, IOCB.MBAP_HDRSIZE + rlen + iocb.NetHdr.length);
    // Counts the bytes and frames handed to the stream, not what the peer has received.
    iocb.LgSend += IOCB.MBAP_HDRSIZE + iocb.NetHdr.length + rlen;
    iocb.NbSend += 1;
  }
}
