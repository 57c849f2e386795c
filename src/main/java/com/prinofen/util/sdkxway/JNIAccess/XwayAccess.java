package com.prinofen.util.sdkxway.JNIAccess;

/**
 * XwayAccess class
 * Implement a communication to Uni-Tel level Connected devices
 */

public class XwayAccess{

	// this section should be updated with any new driver definition 
	/** XWAY Constant : PC JBUS Protocol as TSX PC 01 card */
	public static final byte XWAY_PROTOCOL_S7 = 0;
	/** XWAY Constant : MPS Protocol as TSX-MPS3 or Modbus TSX 27 SAE*/
	public static final byte XWAY_PROTOCOL_MPS = 0x06;
    /** driver id : the first one */
   	public static final byte XWAY_DRIVER_FIRST_ONE = 0x00 ;
	/** driver id : TSXPC01 serial, Uni Telway Driver */
   	public static final byte XWAY_DRIVER_TSXPC01 = 0x00 ;
	/** driver id : UNTLW01  MSWNT, UniTelway FIP */
   	public static final byte XWAY_DRIVER_UNTLW01 = 0x01 ;
	/** driver id : MAPWAY01   serial, MAP27 Driver */
   	public static final byte XWAY_DRIVER_MAPWAY01 = 0x02 ;
	/** driver id : MAPWAY02 Mapway II, alternative for MAPWAY01 */
   	public static final byte XWAY_DRIVER_MAPWAY02 = 0x03 ;
	/** driver id : FIP01 Fip */
   	public static final byte XWAY_DRIVER_FIP01 = 0x04 ;
	/** driver id : FIP02 Fip */
   	public static final byte XWAY_DRIVER_FIP02 = 0x05 ;
	/** driver id : ETHWAY01 Win95, Siemens Card, SK ETHWAY Driver */
   	public static final byte XWAY_DRIVER_ETHWAY01 = 0x06 ;
	/** driver id : ETHWAY02 MSWNT Comm MMS, Siemens SK ETHWAY */
   	public static final byte XWAY_DRIVER_ETHWAY02 = 0x07 ;
	/** driver id : ISAWAY01  Win 95, JBUS Driver */
   	public static final byte XWAY_DRIVER_ISAWAY01 = 0x08 ;
	/** driver id : ISAWAY02  Win NT , SDX 927 or 624 */
   	public static final byte XWAY_DRIVER_ISAWAY02 = 0x09 ;
	/** driver id : XIP01 proprietary driver release 01, Ethernet TCP/IP MSA. */
   	public static final byte XWAY_DRIVER_XIP01 = 0x0A ;
	/** driver id : XIP02 proprietary driver release 02, Ethernet TCP/IP MSA. */
   	public static final byte XWAY_DRIVER_XIP02 = 0x0B ;
	/** driver id : the last one */
   	public static final byte XWAY_DRIVER_LAST_ONE = 0x0C ;

	// end of driver definition section

	public static final short XWAY_DYNAMIC_SOCKET = -1;

	/** code returned for success */
	public static final int OK = 1;
	/** code returned for failure */
	public static final int NOK = -1;

	/** short code returned for success */
	public static final short S_OK = 1;
	/** short code returned for failure */
	public static final short S_NOK = -1;

// construction, destruction stuff

	static {
		// Runs once, when the class is first initialized, so every native method below is bound
		// before any instance can call it.
		System.out.println("Static initializer called");
		System.out.println("Loading XwayJava DLL");
		// If the XwayJava library is not on the library path, this throws UnsatisfiedLinkError and
		// the class fails to initialize, so no instance can be created.
		System.loadLibrary("XwayJava");
		System.out.println("Native library loaded");
	}

	/** test method 
	 * ask the native Library to make some CPU cycle
	 * @param NbMillionCycle	number of million cycle to produce
	 */


	native int Nothing( short NbMillionCycle);


	/** call the XWAY Driver with NNetOpen Service
	 * @param Pilote	identifier of the driver (defined at static level)
	 * @param WaitTime	time to wait for operation completion
	 */
	native int NNetOpen( byte Pilote, short WaitTime );

	/** call the XWAY Driver with NNetClose Service
	 * @param Handle	token of the connection to close
	 */
	native int NNetClose( int Handle );

	/** call the XWAY Driver with NNetAttach Service
	 * allocate a socket to establish a communication with a given destination
	 * @param Handle	token of the connection
	 * @param Socket		id of the socket to allocate
	 * @param Timer1		time to wait for reception to complete
	 * @param Timer2		time to wait
	 * @param SourceAddr		local address to use for reception
	 * @param DestinationAddr		destination address to use for transmission
	 * @param ProtocolId		protocol to use XWAY_PROTOCOL_S7 or XWAY_PROTOCOL_MPS
	 */

	native short NNetAttach( int Handle, short Socket, short Timer1, short Timer2, short SourceAddr, int[] DestinationAddr, int ProtocolId );

	/** call the XWAY Driver with NNetDetach Service
	 * free a socket to end a communication 
	 * @param Handle	token of the connection
	 * @param Socket		id of the socket to free
	 */

	native int NNetDetach( int Handle, short Socket );

	/** call the XWAY Driver with NNetNewDstAddr Service
	 * update the S7 socket to establish a communication with a new destination
	 * @param Handle	token of the connection
	 * @param DestinationAddr		destination address to use for transmission
	 */

	native int NNetNewDstAddr( int Handle, int[] DestinationAddr );

	/** call the XWAY Driver with NNetGetLocalInfo Service
	 * local infor (driver revision, node address)  
	 * @param Handle	token of the connection
	 */

	native String NNetGetLocalInfo( int Handle);

	/** call the XWAY Driver with NNetSnd Service
	 * send the output message
	 * @param Handle	token of the connection
	 * @param MsgLen		lenght of the message
	 * @param OutputMsg		bytes of the output message
	 */

	native int NNetSnd( int Handle, short MsgLen, byte[] OutputMsg );

	/** call the XWAY Driver with NNetSndRcv Service
	 * send the output message and wait for an input message
	 * @param Handle	token of the connection
	 * @param OutputLen		lenght of the output message
	 * @param OutputMsg		bytes of the output message
	 * @param InputMsg		bytes of the input message
	 */

	native int NNetSndRcv( int Handle, short OutputLen, byte[] OutputMsg, byte[] InputMsg );

	/** call the XWAY Driver with NNetQuery Service
	 * ask the driver to check if a data is available for a socket
	 * @param Handle	token of the connection
	 * @param Socket	id of the socket 
	 * @param InputMsg	bytes of the input message, if available
	 */

	native int NNetQuery( int Handle, short Socket, byte[] InputMsg );

	/** call the XWAY Driver with NNetMpsReadLoc Service
	 * receive an input message to interrogate the PLC
	 * @param Handle	token of the connection
	 * @param Socket	id of the socket 
	 * @param InputMsg		bytes of the input message
	 */

	native int NNetMpsReadLoc( int Handle, short Socket, byte[] InputMsg );

	/** call the XWAY Driver with NNetMpsReadFar Service
	 * receive an input message to interrogate a remote PLC
	 * @param Handle	token of the connection
	 * @param Socket	id of the socket 
	 * @param InputMsg		bytes of the input message
	 */

	native int NNetMpsReadFar( int Handle, short Socket, byte[] InputMsg );

	/** call the XWAY Driver with NNetMpsWriteLoc Service
	 * send an output message to transmit some data
	 * @param Handle	token of the connection
	 * @param Socket	id of the socket 
	 * @param OutputLen		length of the output message
	 * @param OutputMsg		bytes of the output message
	 */

	native int NNetMpsWriteLoc( int Handle, short Socket, short OutputLen, byte[] OutputMsg );

	/** call the XWAY Driver with NNetMpsWriteFar Service
	 * send data to a remote client or server
	 * @param Handle	token of the connection
	 * @param Socket	id of the socket 
	 * @param OutputLen		length of the output message
	 * @param OutputMsg		bytes of the output message
	 */

	native int NNetMpsWriteFar( int Handle, short Socket, short OutputLen, byte[] OutputMsg );


	// Attributes
	/** XWAY parameter : driver to use */
	private byte XwayDriver = XwayAccess.XWAY_DRIVER_UNUSED;
	/** constant to indicate Driver Id has not been instanciated */
	private static final byte XWAY_DRIVER_UNUSED = -1;

	/** Returned token when Opening a connection with NNetOpen Service */
	private int XwayToken = XwayAccess.UNUSED_TOKEN;	
	/**
	 * A token of -1 means no connection is open. Every public method except Open and IsOpen
	 * refuses to run in that state, and Open treats a -1 from NNetOpen as failure.
	 */
	private static final int UNUSED_TOKEN = -1;

	/** Returned socket when Attaching a S7 socket with NNetAttach Service */

	private static final short UNUSED_SOCKET = -1;
	/**
	 * A requested socket id must be 0 to 0xFF. Attach also lets -1 through, which is the same
	 * value as UNUSED_SOCKET and XWAY_DYNAMIC_SOCKET.
	 */
	private static final short MAX_SOCKET = 0xFF;
	private static final short MIN_SOCKET = 0x00;
	/**
	 * One socket per protocol. These hold what NNetAttach returned, or -1 while nothing is
	 * attached. Detach, Close and finalize release them.
	 */
	private short XwayS7Socket = XwayAccess.UNUSED_SOCKET;
	private short XwayMpsSocket = XwayAccess.UNUSED_SOCKET;

	// Socket for S7 attached connection 
	private static final short MIN_INPUT_MSG_LEN = 256;
	/**
	 * Snd and SndRcv reject more than 256 bytes to send. SndRcv also demands a receive buffer of
	 * at least MIN_INPUT_MSG_LEN bytes.
	 */
	private static final short MAX_OUTPUT_MSG_LEN = 256;

	// Socket for MPS attached connection 
	private static final short MIN_INPUT_MPS_LEN = 128;
	/**
	 * The MPS calls use the same pattern with 128: at most 128 bytes written and receive buffers
	 * of at least 128 bytes.
	 */
	private static final short MAX_OUTPUT_MPS_LEN = 128;

	// Dealing with error

	/** do we have faced a DTGR Error ? */
	private boolean IsDtgrError = false;
	/** the DTGR Error we faced */
	private String DtgrErrorMsg = new String( "No error" );
	/** do we have faced a NET Error ? */
	private boolean IsNetError = false;
	/** the NET Error we faced */
	private String NetErrorMsg = new String( "No error" );

	/** destination address table used when SndRcv is issued */
	private int[] XwayS7DestAddr;

	/**
	 * A new instance has no driver, no token and no socket. The error flags start cleared and are
	 * read only after a failed native call.
	 */
	public XwayAccess(){
		XwayDriver = XwayAccess.XWAY_DRIVER_UNUSED;
		IsDtgrError = false;
		DtgrErrorMsg = new String( "No error" );
		IsNetError = false;
		NetErrorMsg = new String( "No error" );
		// Six entries, the longest address Attach and NewDstAddr accept. Shorter addresses fill
		// only the leading entries, and the rest keep 0 or an earlier address.
		XwayS7DestAddr = new int[6];
	}

	/**
	 * Releases whatever is still held when the object is collected. Sockets are detached before
	 * the token is closed, because NNetDetach is given that token. Native return codes are not
	 * checked here and nothing is thrown.
	 */
	protected void finalize() throws Throwable {
		/** Be sure to clean everything before leaving */
		super.finalize();
		if (XwayToken != XwayAccess.UNUSED_TOKEN ){
			if ( XwayS7Socket != XwayAccess.UNUSED_SOCKET ){
				NNetDetach( XwayToken, XwayS7Socket );
			}
			if ( XwayMpsSocket != XwayAccess.UNUSED_SOCKET ){
				NNetDetach( XwayToken, XwayMpsSocket );
			}
			NNetClose( XwayToken );
		}
	}

	/** try to connect using a given driver.
	 * driver id to use
	 *  @param Pilote
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void Open( byte Pilote ) throws XwayAccessException {
		// Only one connection per instance, so Close must run before another Open.
		if (XwayToken != XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "Open", 
				"connection type (" + Pilote + ") already opened" );
		}else{
			// Accepts ids 0 to XWAY_DRIVER_LAST_ONE inclusive. Because byte is signed, the Pilote
			// < 0 test rejects values written as 0x80 to 0xFF.
			if ((Pilote < 0) ||( Pilote > XWAY_DRIVER_LAST_ONE )){
				throw new XwayAccessException( "Open", 
					"bad driver type"  + " (" + Pilote + ")"  );
			}else{
				// The wait time is fixed at 10 for every open.
				int PilToken = NNetOpen( Pilote, (short)10 );
				// The driver id is recorded only on success. Attach later reads it to allow MPS
				// only on FIP01 and FIP02.
				if (PilToken != XwayAccess.UNUSED_TOKEN){
					XwayToken = PilToken;
					XwayDriver = Pilote;
				}else{
					// Pilote not opened -> Dealing with Exception 
					// case Dtgr Error
					if (IsDtgrError){	
						// DTGR is tested before NET, so when both flags are set the DTGR message
						// is reported. Every method below keeps the same order.
						String ExceptionMsg =
							"cannot open connection due to DTGR error \n"
							+ DtgrErrorMsg;
						throw new XwayAccessException( "Open", ExceptionMsg );
					}else{
						// case Net Error
						if (IsNetError){	
							String ExceptionMsg =
								"cannot open connection due to NET error \n"
								+ NetErrorMsg;
							throw new XwayAccessException( "Open", ExceptionMsg );
						}else{
							// case Unlisted Error
							throw new XwayAccessException( "Open", 
								"cannot open connection due to unlisted error" );
						}
					} // end of if DTGR error detected
				} // end of if ok
			} // end of if bad driver
		} // end of if already opened
	} // end of XwayAccess::Open method.


	/** closing the hopefully opened XWAY Driver, detaching any attached socket first
	 * THROW : if the driver is not open or cannot be closed
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void Close() throws XwayAccessException {
		String ExceptionMsg;
		// A second Close throws rather than doing nothing.
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "Close", "connection already closed" );
		}else{
			// Sockets are detached first because Detach needs the token still open. If a Detach
			// throws, Close stops there and the token stays held, so Close can be called again.
			if ( XwayS7Socket != XwayAccess.UNUSED_SOCKET ){
				Detach( XwayS7Socket );
			}
			if ( XwayMpsSocket != XwayAccess.UNUSED_SOCKET ){
				Detach( XwayMpsSocket );
			}
			// Only -1 counts as failure. The token and driver are cleared only on success, so the
			// instance stays open after a failed close.
			if ( (NNetClose( XwayToken )) != XwayAccess.NOK ){
				XwayToken = UNUSED_TOKEN;
				XwayDriver = XWAY_DRIVER_UNUSED;
			}else{
				// Dealing with Exception 
				// case Dtgr Error
				if (IsDtgrError){	
					ExceptionMsg =
						"cannot close connection due to DTGR error \n"
						+ DtgrErrorMsg;
					throw new XwayAccessException( "Close", ExceptionMsg );
				}else{
					// case Net Error
					if (IsNetError){	
						ExceptionMsg =
							"cannot close connection due to NET error \n"
							+ NetErrorMsg;
						throw new XwayAccessException( "Close", ExceptionMsg );
					}else{
						// case Unlisted Error
						throw new XwayAccessException( "Close", 
							"cannot close connection due to unlisted error" );
					}
				} // end of if DTGR error detected

			}// end of if ok or not
		} // end of if already closed or not
	} // end of XwayAccess::Close method.


	/** isOpen indicates if the Class has currently any connection opened.
	 * return  true or false
	*/
	public boolean IsOpen(){
		// Only the token decides. An open connection with no socket attached still counts as open.
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			return false;
		}else{
			return true;
		}
	} // end of XwayAccess::IsOpen method.


	/** allocate a socket to establish a communication with a given destination
	 * socket to allocate
	 *  @param Socket
	 * protocol to use XWAY_PROTOCOL_S7 or XWAY_PROTOCOL_MPS
	 *  @param ProtocolId
	 * destination address, 3 to 6 levels
	 *  @param DestinationAddr
	 * local address to use for reception
	 *  @param SourceAddr
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	 return allocated socket
	*/
	public short Attach ( short Socket, byte ProtocolId, int[] DestinationAddr, short SourceAddr )
			throws XwayAccessException {
		String ExceptionMsg;
		short ReturnedSocket;
		int i;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "Attach", "connection not opened" );
		}else{
			// A Socket of -1 skips the range check and is handed to the driver as is.
			if ( ( (Socket > XwayAccess.MAX_SOCKET) || (Socket < XwayAccess.MIN_SOCKET)) && (Socket != XwayAccess.UNUSED_SOCKET) ){
				throw new XwayAccessException( "Attach", 
					"bad socket value" + " (" + Socket + ")"  );
			}else{
				// The protocol must be exactly XWAY_PROTOCOL_S7 (0) or XWAY_PROTOCOL_MPS (6).
				if (( ProtocolId != XwayAccess.XWAY_PROTOCOL_S7)&&( ProtocolId != XwayAccess.XWAY_PROTOCOL_MPS) ){
					throw new XwayAccessException( "Attach", 
						"bad protocol" + ProtocolId + ")"  );
				}else{
					// At most one S7 and one MPS socket per instance; Detach must run before
					// attaching the same protocol again.
					if (( ProtocolId == XwayAccess.XWAY_PROTOCOL_S7)&&( XwayS7Socket != XwayAccess.UNUSED_SOCKET)){
						throw new XwayAccessException( "Attach", 
							"S7 socket already attached" );
					}else{
						if (( ProtocolId == XwayAccess.XWAY_PROTOCOL_MPS)&&( XwayMpsSocket != XwayAccess.UNUSED_SOCKET)){
							throw new XwayAccessException( "Attach", 
								"MPS socket already attached" );
						}else{
							// MPS is refused unless the open driver is FIP01 or FIP02.
							if (( ProtocolId == XwayAccess.XWAY_PROTOCOL_MPS)&&
									(XwayDriver != XwayAccess.XWAY_DRIVER_FIP01)&&( XwayDriver != XwayAccess.XWAY_DRIVER_FIP02) ){
								throw new XwayAccessException( "Attach", 
									"MPS not supported by the driver" );
							}else{
								// Limiting the address to 3 to 6 levels keeps the copy into the
								// 6-entry XwayS7DestAddr within bounds.
								if ( (DestinationAddr.length < 3) || (DestinationAddr.length > 6)){
									throw new XwayAccessException( "Attach", 
										"destination address between 3 and 6 levels, not"  + " (" + DestinationAddr.length + ")"  );
								}else{
									// Both timers are fixed at 3000 for every attach.
									ReturnedSocket = NNetAttach( XwayToken, Socket, (short)3000, (short)3000, SourceAddr, DestinationAddr, ProtocolId);
									// A -1 from the driver means no socket was allocated, and the
									// instance fields stay unchanged.
									if ( ReturnedSocket == XwayAccess.UNUSED_SOCKET){
										// case Dtgr Error
										if (IsDtgrError){	
											ExceptionMsg =
												"cannot allocate socket due to DTGR error \n"
												+ DtgrErrorMsg;
											throw new XwayAccessException( "Attach", ExceptionMsg );
										}else{
											// case Net Error
											if (IsNetError){	
												ExceptionMsg =
													"cannot allocate socket due to NET error \n"
													+ NetErrorMsg;
												throw new XwayAccessException( "Attach", ExceptionMsg );
											}else{
												// case Unlisted Error
												throw new XwayAccessException( "Attach", 
													"cannot allocate socket due to unlisted error" );
											}
										} // end of if DTGR error detected
									} else{
										// The address is cached only for S7, for GetDstAddr. With
										// a 4-level address, entries 4 and 5 are left as they
										// were, so on a fresh instance GetDstAddr prints
										// "a.b.c.d.0.0".
										if (ProtocolId == XwayAccess.XWAY_PROTOCOL_S7){
											for (i = 0 ; i < DestinationAddr.length; i++){
												XwayS7DestAddr[i] = DestinationAddr[i];
											}
											XwayS7Socket = ReturnedSocket;
										}
										if (ProtocolId == XwayAccess.XWAY_PROTOCOL_MPS){
											XwayMpsSocket = ReturnedSocket;
										}
										// The stored and returned id is the one the driver gave.
										// Detach accepts only this value, so callers should keep
										// it rather than the requested Socket.
										return ReturnedSocket;
									}
								}// end of if bad length
							}// end of if not supported
						}// end of if
					}// end of if
				}// end of if
			}// end of if bad socket
		} // end of if opened or not
	} // end of XwayAccess::Attach.


	/**
	 * detach a socket and deallocate the communication port
	 *  @param Socket
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void Detach ( short Socket )
			throws XwayAccessException {
		String ExceptionMsg;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "Detach", "connection not opened" );
		}else{
			// Only the currently attached S7 or MPS id is accepted. -1 is refused even though an
			// unattached field holds -1.
			if ( ((Socket != XwayS7Socket)&&(Socket != XwayMpsSocket)) || (Socket == XwayAccess.UNUSED_SOCKET) ){
				throw new XwayAccessException( "Detach", 
					"unknown socket (" + Socket + ")"  );
			}else{
				if ( (NNetDetach(XwayToken,Socket )) != XwayAccess.NOK){
					// If both fields held the same id, only the S7 one is cleared.
					if (Socket == XwayS7Socket){
						XwayS7Socket = XwayAccess.UNUSED_SOCKET;
					}else{
						XwayMpsSocket = XwayAccess.UNUSED_SOCKET;
					}
				}else{
					// case Dtgr Error
					if (IsDtgrError){	
						ExceptionMsg =
							"cannot detach socket (" + Socket + ") due to DTGR error \n"
							+ DtgrErrorMsg;
						throw new XwayAccessException( "Detach", ExceptionMsg );
					}else{
						// case Net Error
						if (IsNetError){	
							ExceptionMsg =
								"cannot detach socket (" + Socket + ") due to NET error \n"
								+ NetErrorMsg;
							throw new XwayAccessException( "Detach", ExceptionMsg );
						}else{
							// case Unlisted Error
							throw new XwayAccessException( "Detach", 
								"cannot detach socket ("+ Socket + ") due to unlisted error" );
						}
					} // end of if DTGR error detected
				}// end of if ok or not
			}// end of if unknown socket
		} // end of if opened or not
	} // end of XwayAccess::Detach.

	/**
	 * information on XWAY Driver
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public String GetLocalInfo()
			throws XwayAccessException {

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "GetLocalInfo", "connection not opened" );
		}else{
			// The native result is returned as is, and no error flag is checked here.
			return NNetGetLocalInfo( XwayToken );
		}
	} // end of XwayAccess::GetLocalInfo


	/** update the S7 socket to establish a communication with a new destination
	 * DestinationAddr
	 *  @param DestinationAddr
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void NewDstAddr( int[] DestinationAddr )
			throws XwayAccessException {
		int i;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "NewDstAddr", "connection not opened" );
		}else{
			// Only the S7 socket can be given a new destination.
			if ( XwayS7Socket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "NewDstAddr", "S7 socket not attached" );
			}else{
				if ( (DestinationAddr.length < 3) || (DestinationAddr.length > 6)){
					throw new XwayAccessException( "NewDstAddr", 
						"destination address between 3 and 6 levels, not"  + " (" + DestinationAddr.length + ")"  );
				}else{
					// The cache is updated only after the driver accepts the address; on failure
					// the old address stays. Only the NET flag is consulted here.
					if (NNetNewDstAddr(XwayToken, DestinationAddr) != XwayAccess.NOK){
						for (i = 0 ; i < DestinationAddr.length; i++){
							XwayS7DestAddr[i] = DestinationAddr[i];
						}
					}else{
						if (IsNetError){	
							throw new XwayAccessException( "NewDstAddr", 
								"destination address with a bad content due to \n"
								+ NetErrorMsg );
						}else{
							throw new XwayAccessException( "NewDstAddr", 
								"an unlisted error occured!" );
						}
					} // end of if NET error detected
				}// end of if bad length
			}// end of if
		} // end of if
	} // end of XwayAccess::NewDstAddress


	/** returns the S7 destination address
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public String GetDstAddr()
			throws XwayAccessException {
		StringBuffer DstAddr = new StringBuffer();
		int i;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "GetDstAddr", "connection not opened" );
		}else{
			if ( XwayS7Socket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "GetDstAddr", "S7 socket not attached" );
			}else{
				// Prints all six cached entries in lowercase hex without padding, separated by
				// '.'. For example, {1, 0x10, 0xFE, 0, 0, 0} gives "1.10.fe.0.0.0".
				for (i = 0 ; i < XwayS7DestAddr.length-1; i++){
					DstAddr.append( Integer.toHexString( XwayS7DestAddr[i] ));
					DstAddr.append( "." );
				}
				// careful, only '.' between two elements, not at the end.
				DstAddr.append( Integer.toHexString(XwayS7DestAddr[XwayS7DestAddr.length-1]));
				return DstAddr.toString();
			}// end of if
		} // end of if
	} // end of  XwayAccess::GetDstAdd

	
	/** sends an output message and waits for the input message
	 * @param SndLen
	 * @param SndBuff
	 * @param RcvBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public int SndRcv( short SndLen, byte[] SndBuff, byte[] RcvBuff )
			throws XwayAccessException {
		int NbBytes;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "SndRcv", "connection not opened" );
		}else{
			if ( XwayS7Socket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "SndRcv", "S7 socket not attached" );
			}else{
				// Accepted SndLen runs from 1 to the smaller of SndBuff.length and 256. For
				// example, a 100-byte buffer allows 1 to 100.
				if ( SndLen <= 0){
					throw new XwayAccessException( "SndRcv", 
						"SndLen (" + SndLen + ") should be > 0"  );
				}else{
					if (SndLen > SndBuff.length){
 						throw new XwayAccessException( "SndRcv",
 							"SndLen (" + SndLen + ") greater than output buffer size (" + SndBuff.length + ")"  );
 					}else{
 						if (SndLen > XwayAccess.MAX_OUTPUT_MSG_LEN){
 							throw new XwayAccessException( "SndRcv",
 								"SndLen (" + SndLen + ") should be <= " + XwayAccess.MAX_OUTPUT_MSG_LEN  );
 						}else{
							// The receive buffer must hold at least 256 bytes, whatever reply is
							// expected.
							if (RcvBuff.length < XwayAccess.MIN_INPUT_MSG_LEN){
 								throw new XwayAccessException( "SndRcv",
 									"input buffer size (" + RcvBuff.length + ") should be at least " + 
									XwayAccess.MIN_INPUT_MSG_LEN  );
							}else {
								// Returns the driver's byte count; only -1 is turned into an
								// exception.
								NbBytes = NNetSndRcv( XwayToken, SndLen, SndBuff, RcvBuff );
								if ( NbBytes == XwayAccess.NOK){
 									if (IsDtgrError){
										throw new XwayAccessException( "SndRcv", 
											"DTGR error :" + DtgrErrorMsg );
 									}else{
 										if (IsNetError){
 											throw new XwayAccessException( "SndRcv", 
												"NET error :" + NetErrorMsg );
 										}else{
											throw new XwayAccessException( "SndRcv", 
												"unlisted error"  );
 										}// end of Net error
 									}// end of Dtgr error
								}else{
 									return NbBytes;
 								} //end of no result returned so Exception
 							} //end of Rcv buffer too short
 						} //end of to much bytes to send
 					} // end of sendLen greater than SndBuff size 
				}// end of negative sndLen value
			}// end of no Socket Allocated
		} // end of no open XWAY Driver
	} // end of XwayAccess::SndRcv


	/** sends an output message
	 * @param SndLen
	 * @param SndBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public int Snd( short SndLen, byte[] SndBuff )
			throws XwayAccessException {
		int NbBytes;
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "Snd", "connection not opened" );
		}else{
			if ( XwayS7Socket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "Snd", "S7 socket not attached" );
			}else{
				if ( SndLen <= 0){
					throw new XwayAccessException( "Snd", 
						"SndLen (" + SndLen + ") should be > 0"  );
				}else{
					if (SndLen > SndBuff.length){
 						throw new XwayAccessException( "Snd",
							"SndLen (" + SndLen + ") greater than output buffer size (" + SndBuff.length + ")"  );
					}else{
						if (SndLen > XwayAccess.MAX_OUTPUT_MSG_LEN){
							throw new XwayAccessException( "Snd",
							"SndLen (" + SndLen + ") should be <= " + XwayAccess.MAX_OUTPUT_MSG_LEN  );
						}else{
							// The native test method is called with zero before every send, and
							// its result is ignored.
							Nothing((short) 0 );

							// On success the native result goes back unchanged; only -1 throws.
							NbBytes = NNetSnd( XwayToken, SndLen, SndBuff );
							if (NbBytes == XwayAccess.NOK){
 								// case Dtgr Error
								if (IsDtgrError){
									throw new XwayAccessException( "Snd", 
										"DTGR error :" + DtgrErrorMsg );
 								}else{
 									// case Net Error
 									if (IsNetError){
 										throw new XwayAccessException( "SndRcv", 
											"NET error :" + NetErrorMsg );
 									}else{
 										throw new XwayAccessException( "Snd", 
											"unlisted error"  );
 									}// end of Net error
 								}// end of Dtgr error
						    }else{
								return NbBytes;
							} //end of no result returned so Exception
						} //end of to much bytes to send
					} // end of sendLen greater than SndBuff size 
				}// end of negative sndLen value
			}// end of not allocated
		} // end of no open XWAY Driver
	} // end of XwayAccess::Snd


	/** query if a RS7 is available on socket
	 * socket
	 * @param Socket
	 * an indication will be returned if a input msg is available
	 * @param RcvBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public boolean Query( short Socket, byte[] RcvBuff )
			throws XwayAccessException {
		int NbBytes;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "SndRcv", "connection not opened" );
		}else{
			// Only checks that an S7 socket is attached. Socket itself goes to the driver
			// unchecked, and RcvBuff has no minimum size here.
			if ( XwayS7Socket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "SndRcv", "S7 socket not attached" );
			}else{
				NbBytes = NNetQuery( XwayToken, Socket, RcvBuff );
				if ( NbBytes == XwayAccess.NOK){
 					if (IsNetError){
						throw new XwayAccessException( "Rcv", 
							"NET error :" + NetErrorMsg );
					}else{
						throw new XwayAccessException( "Rcv", 
							"unlisted error"  );
					}// end of Net error

				}else{
 					// Only a result of 1 means a message is waiting. Any other value except -1
 					// returns false.
 					if ( NbBytes == XwayAccess.S_OK ){
 						return true;
					}else{
						return false;
					} 
				} 
			}// end of not allocated
		} // end of no open XWAY Driver
	} // end of XwayAccess::Query


	/** asks the PLC to order next data to be sent over the network
	 * socket
	 * @param Socket
	 * buffer receiving the input message
	 * @param RcvBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public int MpsReadLoc( short Socket, byte[] RcvBuff )
			throws XwayAccessException {
		int NbBytes;
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "MpsReadLoc", "connection not opened" );
		}else{
			if ( XwayMpsSocket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "MpsReadLoc", "MPS socket not attached" );
			}else{
				// MPS receive buffers need at least 128 bytes.
				if ( RcvBuff.length < XwayAccess.MIN_INPUT_MPS_LEN ){
 					throw new XwayAccessException( "MpsReadLoc",
						"input buffer size (" + RcvBuff.length + ") should be at least " + 
						XwayAccess.MIN_INPUT_MPS_LEN  );
 				}else{
					// Socket goes to the driver as given and is not compared with the attached MPS
					// socket.
					NbBytes = NNetMpsReadLoc( XwayToken, Socket, RcvBuff );
					if ( NbBytes == XwayAccess.NOK){
   						// case Dtgr Error
						if (IsDtgrError){	
							throw new XwayAccessException( "MpsReadLoc", 
								"cannot send / receive due to DTGR error \n"
								+ DtgrErrorMsg );
						}else{
							// case Net Error
 							if (IsNetError){	
								throw new XwayAccessException( "MpsReadLoc", 
									"cannot send / receive due to NET error \n"
									+ NetErrorMsg );
							}else{
								// case Unlisted Error
								throw new XwayAccessException( "MpsReadLoc", 
									"cannot perform ReadLoc due to unlisted error" );
							}
						} // end of if DTGR error detected
					}// end of a result has been returned
				}// end of bad receive buffer size
			}// end of not allocated
		} // end of no open XWAY Driver
		// Reached only when the driver did not return -1, because every earlier check throws.
		return NbBytes;
	} // end of XwayAccess::ReadLoc


	/** asks the PLC to order next data to be sent over the network
	 * socket
	 * @param Socket
	 * buffer receiving the input message
	 * @param RcvBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public int MpsReadFar( short Socket, byte[] RcvBuff )
			throws XwayAccessException {
		int NbBytes;
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "MpsReadFar", "connection not opened" );
		}else{
			if ( XwayMpsSocket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "MpsReadFar", "MPS socket not attached" );
			}else{
				if ( RcvBuff.length < XwayAccess.MIN_INPUT_MPS_LEN ){
 					throw new XwayAccessException( "MpsReadFar",
						"input buffer size (" + RcvBuff.length + ") should be at least " + 
						XwayAccess.MIN_INPUT_MPS_LEN  );
 				}else{
					// Same checks and error order as MpsReadLoc; only the native service differs.
					NbBytes = NNetMpsReadFar( XwayToken, Socket, RcvBuff );
					if ( NbBytes == XwayAccess.NOK){
  						// case Dtgr Error
						if (IsDtgrError){	
							throw new XwayAccessException( "MpsReadFar", 
								"cannot send / receive due to DTGR error \n"
								+ DtgrErrorMsg );
						}else{
							// case Net Error
 							if (IsNetError){	
								throw new XwayAccessException( "MpsReadFar", 
									"cannot send / receive due to NET error \n"
									+ NetErrorMsg );
							}else{
								// case Unlisted Error
								throw new XwayAccessException( "MpsReadFar", 
									"cannot perform ReadFar due to unlisted error" );
							}
						} // end of if DTGR error detected
					}// end of a result has been returned
				}// end of bad receive buffer size
			}// end of not allocated
		} // end of no open XWAY Driver
		return NbBytes;
	} // end of XwayAccess::ReadFar


	/**
	 * sends a well fomated msg asking the PLC to read some data
	 * @param Socket
	 * @param SndLen
	 * @param SndBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void MpsWriteLoc( short Socket, short SndLen, byte[] SndBuff )
			throws XwayAccessException {
		int LenRet;
		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "MpsWriteLoc", "connection not opened" );
		}else{
			if ( XwayMpsSocket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "MpsWriteLoc", "MPS socket not attached" );
			}else{
				if ( SndLen <= 0){
					throw new XwayAccessException( "MpsWriteLoc", 
						"SndLen (" + SndLen + ") should be > 0"  );
				}else{
					if (SndLen > SndBuff.length){
 						throw new XwayAccessException( "MpsWriteLoc",
							"SndLen (" + SndLen + ") greater than output buffer size (" + SndBuff.length + ")"  );
					}else{
						if (SndLen > XwayAccess.MAX_OUTPUT_MPS_LEN){
							throw new XwayAccessException( "MpsWriteLoc",
							"SndLen (" + SndLen + ") should be <= " + XwayAccess.MAX_OUTPUT_MPS_LEN  );
						}else{
							// SndLen runs from 1 to the smaller of SndBuff.length and 128. Any
							// native result other than -1 is discarded, and nothing is returned to
							// the caller.
							LenRet = NNetMpsWriteLoc(XwayToken, Socket,SndLen,SndBuff);
							if (LenRet == XwayAccess.NOK){
								// case Dtgr Error
								if (IsDtgrError){	
									throw new XwayAccessException( "MpsWriteLoc", 
										"cannot send / receive due to DTGR error \n"
										+ DtgrErrorMsg );
								}else{
									// case Net Error
 									if (IsNetError){	
										throw new XwayAccessException( "MpsWriteLoc", 
											"cannot send / receive due to NET error \n"
											+ NetErrorMsg );
									}else{
										// case Unlisted Error
										throw new XwayAccessException( "MpsWriteLoc", 
											"cannot perform WriteLoc due to unlisted error" );
									}
								} // end of if DTGR error detected

							}// end of if Mps Write Loc
						} //end of to much bytes to send
					} // end of sendLen greater than SndBuff size 
				}// end of negative sndLen value
			}// end of not allocated
		} // end of no open XWAY Driver
	} // end of XwayAccess::WriteLoc


	/**
	 * sends a well fomated msg asking the other part to read some data
	 * @param Socket
	 * @param SndLen
	 * @param SndBuff
		@throws com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
	*/
	public void MpsWriteFar( short Socket, short SndLen, byte[] SndBuff )
			throws XwayAccessException {
		int LenRet;

		if (XwayToken == XwayAccess.UNUSED_TOKEN){
			throw new XwayAccessException( "MpsWriteFar", "connection not opened" );
		}else{
			if ( XwayMpsSocket == XwayAccess.UNUSED_SOCKET){
				throw new XwayAccessException( "MpsWriteFar", "MPS socket not attached" );
			}else{
				if ( SndLen <= 0){
					throw new XwayAccessException( "MpsWriteFar", 
						"SndLen (" + SndLen + ") should be > 0"  );
				}else{
					if (SndLen > SndBuff.length){
 						throw new XwayAccessException( "MpsWriteFar",
							"SndLen (" + SndLen + ") greater than output buffer size (" + SndBuff.length + ")"  );
					}else{
						if (SndLen > XwayAccess.MAX_OUTPUT_MPS_LEN){
							throw new XwayAccessException( "MpsWriteFar",
							"SndLen (" + SndLen + ") should be <= " + XwayAccess.MAX_OUTPUT_MPS_LEN  );
						}else{
							// Same rules as MpsWriteLoc: any native result other than -1 is
							// discarded.
							LenRet = NNetMpsWriteFar(XwayToken, Socket,SndLen,SndBuff);
							if (LenRet == XwayAccess.NOK){
								// case Dtgr Error
								if (IsDtgrError){	
									throw new XwayAccessException( "MpsWriteFar", 
										"cannot send / receive due to DTGR error \n"
										+ DtgrErrorMsg );
								}else{
									// case Net Error
 									if (IsNetError){	
										throw new XwayAccessException( "MpsWriteFar", 
											"cannot send / receive due to NET error \n"
											+ NetErrorMsg );
									}else{
										// case Unlisted Error
										throw new XwayAccessException( "MpsWriteFar", 
											"cannot perform WriteFar due to unlisted error" );
									}
								} // end of if DTGR error detected

							}// end of if Mps Write Far
						} //end of to much bytes to send
					} // end of sendLen greater than SndBuff size 
				}// end of negative sndLen value
			}// end of not allocated
		} // end of no open XWAY Driver
	} // end of XwayAccess::WriteFar

} // end of com.prinofen.util.sdkxway.JNIAccess.XwayAccess class
