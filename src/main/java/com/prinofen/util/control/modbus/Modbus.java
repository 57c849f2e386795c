/*
 * Implements the Modbus side of the control protocol interface: it turns parsed Modbus addresses
 * into request frames that begin at the function code, appends written values to them, and decodes
 * responses back into each control's IData. A write goes through getMessage and then setValue on
 * the same message, because setValue appends at the length getMessage recorded and reads the
 * address getMessage attached. Grouped reads go through the synchronized getOptimizedMessages. It
 * fills the instance's parallel scratch arrays, calls the native JNIReqOpt optimizer once, then
 * asks it for each request in turn. updateValues later splits each response among the controls
 * using the index arrays the native code wrote into each OptimizedMessage. The application name,
 * date and time fields are set from a connection parameter; they are passed to the optimizer and
 * written into symbolic (refSym) write requests.
 */
package com.prinofen.util.control.modbus;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.Data;
import com.zentevo.data.IData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Modbus protocol.
 */

public class Modbus 
    implements IProtocol,Serializable
{
	/**
	 * Shared log4j category for all instances; the debug dumps below are only built when its debug
	 * level is enabled.
	 */
	static Category cat = Category.getInstance(Modbus.class.getName());

	//function codes
	static public byte 	READ_OUTPUT_STATUS 				= 0x01;
	static public byte 	READ_INPUT_STATUS 					= 0x02;
	static public byte 	READ_OUTPUT_REGISTER 			= 0x03;
	static public byte 	READ_INPUT_REGISTER 				= 0x04;
	/**
	 * Requests built with this code get their coil state from setValue as 0xFF 0x00 for true or
	 * 0x00 0x00 for false.
	 */
	static public byte 	FORCE_SINGLE_COIL 					= 0x05;
	static public byte 	PRESET_SINGLE_REGISTER 			= 0x06;
	static public byte 	FORCE_MULTIPLE_COILS 			= 0x0F;
	/**
	 * Used for every holding-register write except bit and byte writes, which use
	 * MASK_WRITE_REGISTER; the header holds the register count, and setValue adds the byte count
	 * and the data.
	 */
	static public byte 	PRESET_MULTIPLE_REGISTER 		= 0x10;
	/**
	 * Written as byte 0 of symbolic writes. It is followed by a length byte that setValue fills
	 * and a sub-function byte at index 2; responses to it carry a status byte at index 3.
	 */
	static public byte 	IEC_OPEN_FC 						= 0x2A;
	//IEC Sub Function codes
	static public byte 	WRITE_IEC_25_VAR_PROG 			= 0x06;
    // Mask write function code
	static public byte 	MASK_WRITE_REGISTER 				= 0x16;
	// Modbus specific error codes
	static public byte 	PROG_HAS_NOT_SAME_VERSION 	= 0x0A;

    /**
     * Returned as is by getParser; each protocol instance has its own analyser.
     */
    private IParser parser = new ModbusAnalyser();

    /**
     * Upper bound on controls per optimized read. The scratch arrays below are indexed by control,
     * so more controls overrun them; getOptimizedMessages then wraps the resulting exception into
     * a ProtocolException.
     */
    private static final int MAX_TAGS = 2000;
	/**
	 * Parallel per-control arrays handed to the native optimizer; afterwards pAddr and pQty are
	 * read back by request index as start and count. They are instance state, so the method using
	 * them is synchronized to keep calls from interleaving.
	 */
	private final int [] pType = new int[MAX_TAGS];
	private final int [] pAddr = new int[MAX_TAGS];
	private final int [] pRangeId = new int[MAX_TAGS];
	private final int [] pTypeSize = new int[MAX_TAGS];
	private final int [] pOffset = new int[MAX_TAGS];
	private final short[] pQty = new short[MAX_TAGS];
    /**
     * NUL-terminated application name; getMessage copies at most its first 8 bytes into symbolic
     * write requests.
     */
    private byte[] AppliName = new byte[33];
    /**
     * Set from the connection parameter; symbolic writes carry Date as 2 bytes and Time as 4, both
     * low byte first.
     */
    private int Date=0;
    private int Time=0;
    /**
     * Limits and flags passed as the leading arguments of GetReadModbusOptMsg; of the flag pairs,
     * only CONCEPT25 and NOS1000DEV are passed.
     */
    protected int MAXBUFFERSIZE = 100;
    protected int OFFSET_REQUEST = 0;
    protected int MAX_NUMBER_REGS = 100;
    protected int MAX_NUMBER_COILS = 100;
    protected int CONCEPT22=1;
    protected int CONCEPT25=2;
    protected int S1000DEV=1;
    protected int NOS1000DEV=0;
    /**
     * Static, so the native library is loaded once per class loader, on the first optimized read.
     */
    protected static boolean m_loaded = false;
    protected static byte[] StaticAppName;

	/**
	 * Takes the per-control arrays and returns how many requests the optimizer formed; it is
	 * called before any GetNextModbusRequest.
	 */
	native int  GetReadModbusOptMsg(int MaxBufferSize,int iOffRequest, int iMaxNumberRegs,int iMaxNumberCoils, 
			int IfIecAdress, int NotS1000DEV, int Concept25,int iTime, int iDate,
			byte[] bValApplName, int nbItem, int[]pType, int[]pAddr,int []pRangeId, int []pTypeSize, 
			int[]pOffset, short[] pQty);


	/**
	 * Fills byArMessage with the next optimized request and fills the index arrays of one
	 * OptimizedMessage. It returns a request length that counts one leading byte, which the caller
	 * strips.
	 */
	native int  GetNextModbusRequest(byte[] byArMessage , short[] CtrlId,  
			short[] OffsetData, short[] SizeData, short[] OffsetItem, short[] OffsetStatus);

	
	//ui tokens
	private static final int OFS_USTOKEN_FOR_MXi = 0x01D0;
	/**
	 * Tokens passed in pType to the native optimizer; getOptimizedMessages picks one from the
	 * reference range and, for registers, from the element size.
	 */
	private static final int OFS_USTOKEN_FOR_SXi = 0x023F;
	private static final int OFS_USTOKEN_FOR_SWi = 0x023E;
	private static final int OFS_USTOKEN_FOR_MWi = 0x0156;
	private static final int OFS_USTOKEN_FOR_MDi = 0x01CE;
	private static final int OFS_USTOKEN_FOR_SDi = 0x023C;
	//Default token selection
	private static final int OFS_USTOKEN_FOR_KDi_i_i = 0x01C4;
	/**
	 * Symbolic addresses use KDi for 2-byte types, KWi for 4-byte and byte types, and KFi for
	 * bits.
	 */
	private static final int OFS_USTOKEN_FOR_KWi_i_i = 0x01C5;
	private static final int OFS_USTOKEN_FOR_KFi_i_i = 0x01C6;


/**
 * Method getConnectMessage.
 * @param request
 * @return IMessage
 */
public IMessage[] getConnectMessage(IMessage request)
{
	// Modbus needs no connection handshake here: the result is always null.
	return null;
}

/**
 * Method setConnectParam.
 * @param messages
 * @param connectParam application name and date, separated by ':'
 */
public void setConnectParam(IMessage[] messages, String connectParam)
{
    // Null only empties the name, and Date and Time keep their last values; a parameter without
    // ':' leaves all three unchanged.
    if (connectParam != null) {
        int pos = connectParam.indexOf(":");
        if (pos != -1) {
            // Appending a digit makes room for one extra byte, which AppliName[s.length() - 1]
            // then overwrites with the NUL terminator.
            String s = new StringBuffer().append(connectParam.substring(0, pos)).append(0).toString();
            AppliName = s.getBytes();
            AppliName[s.length() - 1] = 0;
            // Non-numeric text after ':' throws NumberFormatException out of this method.
            long sub = Long.parseLong(connectParam.substring(pos + 1));
            // Splits milliseconds into whole days and the remainder within the day:
            // "PUMP:86400005" gives Date 1 and Time 5.
            Date = (int) (sub / ((long) (24 * 60 * 60 * 1000)));
            Time = (int) (sub % ((long) (24 * 60 * 60 * 1000)));
        }
    } else {
        AppliName[0] = 0;
    }
}

/**
 * Method getMessageToValidate.
 * @param item 
 * @param messages
 * @param request
 * @return IMessage
 */
public IMessage  getMessageToValidate(IControl item,HashMap messages,IMessage request) throws ProtocolException
{
	// No validation message is needed; ValidCtrl likewise accepts every control.
	return null;
}

/**
 * Method ValidCtrl.
 * @param item
 * @param messages
 * @param request
 */
public boolean ValidCtrl(IControl item, HashMap messages, IMessage request) throws ProtocolException
{
	// Nothing to do
	return true;
}

/**
 * Method getIData.
 * @param addr
 * @return IData
 */
public IData getIData(Address addr) throws ProtocolException
{
	// Builds a zero-valued IData whose shape matches the address: an array when the quantity is
	// above 1, a scalar otherwise. Decoding later compares against it and updates it in place.
	IData	iData = new Data();
	AddressModbus addrModbus = (AddressModbus)addr;		
	int vOffset = addrModbus.offset;
	int vQty = addrModbus.getQuantity();
	// Arrays exist only for coils, discrete inputs and registers; a multi-element symbolic address
	// falls to the BAD_ADDRESS case.
	if (vQty > 1) {
		switch (addrModbus.idRefType) {
			case AddressModbusConsts.ref0x:
			case AddressModbusConsts.ref1x:
				iData.setBooleanArray(new boolean[vQty]);
				break;
			case AddressModbusConsts.ref3x:
			case AddressModbusConsts.ref4x:
				// The element array type follows the data type code, with the same grouping of
				// codes that updateControl uses for decoding.
				switch (addrModbus.iDataType) {
					case 4 :
					case 5 :
					case 9 :
					case 22 :
						iData.setShortArray(new short[vQty]);
						break;
					case 6 :
					case 7 :
					case 23 :
						iData.setIntArray(new int[vQty]);
						break;
					case 8 :
						iData.setFloatArray(new float[vQty]);
						break;
					case 10 :
						iData.setIntArray(new int[vQty]);
						break;
					case 21 :
						iData.setByteArray(new byte[vQty]);
						break;
					default :
						throw new ProtocolException("BAD SYMBOLIC ADDRESS");
				}
				break;
			default :
				throw new ProtocolException(
					"Modbus Unsupported Address",
					ProtocolException.BAD_ADDRESS);
		}
	} else {
		switch (addrModbus.idRefType) {
			case AddressModbusConsts.ref0x:
			case AddressModbusConsts.ref1x:
				iData.setBoolean(false);
				break;
			// Symbolic scalars accept fewer type codes than register scalars: 9 and 23 are
			// rejected here.
			case AddressModbusConsts.refSym:
				switch (addrModbus.iDataType) {
					case 1 :
						iData.setBoolean(false);
						break;
					case 4 :
					case 5 :
					case 22 :
						iData.setShort((short)0);
						break;
					case 6 :
					case 7 :
						iData.setInt(0);
						break;
					case 8 :
						iData.setFloat((float)0);
						break;
					case 10 :
						// Type 10 is stored as a time value rather than a plain int.
						iData.setTime((long)0,IData.TYPE_TIME);
						break;
					case 21 :
						iData.setByte((byte)0);
						break;
					default :
						throw new ProtocolException("BAD SYMBOLIC ADDRESS");
				}
				break;
			case AddressModbusConsts.ref3x:
			case AddressModbusConsts.ref4x:
				switch (addrModbus.iDataType) {
					case 1 :
						iData.setBoolean(false);
						break;
					case 4 :
					case 5 :
					case 22 :
						iData.setShort((short)0);
						break;
					case 6 :
					case 7 :
					case 23 :
						iData.setInt(0);
						break;
					case 8 :
						iData.setFloat((float)0);
						break;
					case 10 :
						iData.setTime((long)0,IData.TYPE_TIME);
						break;
					case 21 :
						iData.setByte((byte)0);
						break;
					default :
						throw new ProtocolException("BAD SYMBOLIC ADDRESS");
				}
				break;
			default :
				throw new ProtocolException(
					"Modbus Unsupported Address:",
					ProtocolException.BAD_ADDRESS);
		}
	}
	return iData;
}


/**
 * Method getMessage.
 * @param addr
 * @param isForRead
 * @param request
 * @return Message
 */
public IMessage getMessage(Address addr,boolean isForRead,IMessage request) throws ProtocolException
{
	// Builds only the request header, starting at the function code; for writes, setValue appends
	// the value at the length recorded at the end.
	Message requestMsg = new Message(request);
	int iIdx=0;
	byte[] byArBuffer = requestMsg.getRequest();
	AddressModbus addrModbus = (AddressModbus)addr;
	// The parsed address travels with the message so setValue can derive the payload layout from
	// it.
	requestMsg.setParsedAddress(addr);
	int vOffset = addrModbus.offset;
	int vQty = addrModbus.getQuantity();
	if (isForRead){
		switch (addrModbus.idRefType) {
			case AddressModbusConsts.ref0x:	
				byArBuffer[iIdx++]= READ_OUTPUT_STATUS;
				// Addresses are 1-based and the frame is 0-based, so offset 1 is sent as element
				// 0.
				vOffset--;
				break;
			case AddressModbusConsts.ref1x:
				byArBuffer[iIdx++]= READ_INPUT_STATUS;
				vOffset--;
				break;
			case AddressModbusConsts.ref3x:
				byArBuffer[iIdx++]= READ_INPUT_REGISTER;
				vOffset--;
				break;
			case AddressModbusConsts.ref4x:
				byArBuffer[iIdx++]= READ_OUTPUT_REGISTER;
				vOffset--;
				break;
			default :
				throw new ProtocolException("MODBUS Unsupported Read",
					ProtocolException.BAD_ADDRESS);
		}
		// Turns the element count into a register count: when the reference type constant is above
		// 1 and the data type is 4 bytes, each element takes two registers, so 3 floats request 6.
		if (addrModbus.idRefType > 1 && DT.getSize(addrModbus.iDataType) == 4) vQty *= 2;
		// Start and count go out high byte first.
		byArBuffer[iIdx++] = (byte)(vOffset >> 8 );
		byArBuffer[iIdx++] = (byte)(vOffset);
		byArBuffer[iIdx++] = (byte)(vQty >> 8 );
		byArBuffer[iIdx++] = (byte)(vQty);
	}
	else{
		// Only holding-register arrays may be written; every other multi-element write is refused
		// before any byte is built.
		if (vQty > 1) {
			if (addrModbus.idRefType != AddressModbusConsts.ref4x){ // Exception for write MW arrays
			          throw new ProtocolException("MODBUS Unsupported Write Array",
				      ProtocolException.BAD_ADDRESS);
			}
		}			
		//Write requests
		switch (addrModbus.idRefType) {
			// Only the coil address is written here; setValue appends the coil state.
			case AddressModbusConsts.ref0x:	
				byArBuffer[iIdx++] = FORCE_SINGLE_COIL;
				vOffset--;
				byArBuffer[iIdx++] = (byte)(vOffset >> 8 );
				byArBuffer[iIdx++] = (byte)(vOffset );
				break;
			case AddressModbusConsts.refSym:	
				byArBuffer[iIdx++]= IEC_OPEN_FC;
				// Placeholder for the length byte, which setValue overwrites once the value has
				// been appended.
				byArBuffer[iIdx++]= 0;
				byArBuffer[iIdx++] = WRITE_IEC_25_VAR_PROG;
				// INSERT APPLICATION NAME
				int i = 0;
				// Exactly nine name bytes are emitted: up to eight from AppliName, then zeros up
				// to nine. For example, "PUMP" gives P, U, M, P and five zeros.
				for (i = 0; i < AppliName.length && i < 8; i++) {
					byArBuffer[iIdx++]= AppliName[ i ] ;
				  }
				for (; i<9; i++) {
					byArBuffer[iIdx++]= 0;
				}
				// INSERT TIME
				int Tmp= Time;
				// Time and Date go out low byte first, unlike the high-byte-first offsets of
				// ordinary requests.
				byArBuffer[iIdx++]= (byte)(Tmp & 0x00FF) ;
				byArBuffer[iIdx++]= (byte)((Tmp >> 8) & 0x00FF) ;
				byArBuffer[iIdx++]= (byte)((Tmp >> 16) & 0x00FF) ;
				byArBuffer[iIdx++]= (byte)((Tmp >> 24) & 0x00FF) ;
				// INSERT DATE
				Tmp= Date;
				byArBuffer[iIdx++]= (byte)(Tmp & 0x00FF) ;
				byArBuffer[iIdx++]= (byte)((Tmp >> 8) & 0x00FF) ;
				// INSERT TYPE AND SIZE
				byArBuffer[iIdx++]= (byte)vQty;
				byArBuffer[iIdx++] = (byte)(vQty >> 8);
				switch (addrModbus.iDataType) {
					case 1:
					  byArBuffer[iIdx++] = 1;
					  break;
					case 4:
					case 5:
					case 22:
						byArBuffer[iIdx++] = 2;
						break;
					case 6 :
					case 7:
					case 8:
					case 10 :
					case 23 :
						byArBuffer[iIdx++] = 4;
						break;
					case 21 :
					  byArBuffer[iIdx++] = 1;
						break;
					default :
						throw new ProtocolException("BAD SYMBOLIC ADDRESS");
			   	}
			   	// INDEX64 byte, always 0
			   	byArBuffer[iIdx++] = 0;
				// The variable is addressed by symbol id plus element offset, sent as 4 bytes low
				// first.
				byArBuffer[iIdx++] = (byte) (addrModbus.idSymbol + addrModbus.offset);
				byArBuffer[iIdx++] = (byte) ((addrModbus.idSymbol + addrModbus.offset) >> 8);
			    byArBuffer[iIdx++] = (byte) ((addrModbus.idSymbol + addrModbus.offset) >> 16);
			   	byArBuffer[iIdx++] = (byte) ((addrModbus.idSymbol + addrModbus.offset) >> 24);
			   	break;
		    case AddressModbusConsts.ref4x:	
		    	switch (addrModbus.iDataType) {
					case 1:
					  // A single bit is written with mask write; setValue appends the AND and OR
					  // masks.
					  byArBuffer[iIdx++] = MASK_WRITE_REGISTER;
					  vOffset--;
					  byArBuffer[iIdx++] = (byte)(vOffset >> 8);
					  byArBuffer[iIdx++] = (byte)vOffset;
					  break;
					case 21 : {
					  byArBuffer[iIdx++] = MASK_WRITE_REGISTER;
					  vOffset--;
					  byArBuffer[iIdx++] = (byte)(vOffset >> 8);
					  byArBuffer[iIdx++] = (byte)vOffset;
					  int andMask;
					  // The AND mask keeps the byte that is not written. A nonzero idSymbol keeps
					  // the low byte (0x00FF) and the value lands in the high byte; zero keeps the
					  // high byte. setValue appends the matching OR mask.
					  if(addrModbus.idSymbol != 0){
					  	andMask=0x00FF;
					  } else {
					  	andMask=0xFF00;
					  }
					  byArBuffer[iIdx++] = (byte)(andMask >> 8);
					  byArBuffer[iIdx++] = (byte)(andMask);
					  break;
					}
					default:
					  byArBuffer[iIdx++] = PRESET_MULTIPLE_REGISTER;
					  vOffset--;
					  byArBuffer[iIdx++] = (byte)(vOffset >> 8 );
					  byArBuffer[iIdx++] = (byte)(vOffset);
					  // 32-bit types take two registers each, so a single float requests 2; 16-bit
					  // types keep the element count.
					  switch (addrModbus.iDataType) {
				   		case 4 :
				   		case 5 :
				   		case 9 :
				   		case 22 :
					 	   break;
				   		case 6 :
				   		case 7 :
				   		case 8 :
				   		case 10 :
				   		case 23 :
					 	   vQty *= 2;
					       break;
					   	default : 
					  	    throw new ProtocolException("BAD SYMBOLIC ADDRESS");
					      }
					  byArBuffer[iIdx++] = (byte)(vQty >> 8 );
					  byArBuffer[iIdx++] = (byte)(vQty);
					  break;
				 }
				 break; 
			 default:
					throw new ProtocolException("MODBUS Unsupported Write",
						ProtocolException.BAD_ADDRESS);					
			} 
	}					
	// This length is where setValue starts appending.
	requestMsg.setRequestLen(iIdx);
	return requestMsg;
}

/**
 * Method getOptimizedMessages.
 * @param addr
 * @param request
 * @return OptimizedMessage[]
 */
public OptimizedMessage[] getOptimizedMessages(Address[] addr,IMessage request) throws ProtocolException
{
	// One plain read message per address, with no grouping; result slots match input order.
	OptimizedMessage[] optElts = new OptimizedMessage[addr.length];
	for (int i=addr.length-1;i>=0;i--){
		OptimizedMessage opt = new OptimizedMessage();
		opt.setMessage(getMessage(addr[i],true,request));
		optElts[i]=opt;
	}
	return optElts;
}

/**
 * Method getOptimizedMessages.
 * @param optimizedMessagePool
 * @param ctrls
 * @param requestTemplate
 * @param connectionParam
 * @return OptimizedMessage[]
 */
public synchronized OptimizedMessage[] getOptimizedMessages(List optimizedMessagePool, IControl[] ctrls, IMessage requestTemplate,String connectionParam) throws ProtocolException
{
	// Groups the controls' reads into the requests the native optimizer forms, and reuses
	// OptimizedMessage objects from the caller's pool.
	int iRequestLen = requestTemplate.getRequestLen();
	int vNbCtrls = ctrls.length;
	int i;
	OptimizedMessage[] msgs = null;
	boolean hasIecAddress=false;
	try {
		// An UnsatisfiedLinkError from loading is an Error, not an Exception, so the catch below
		// does not wrap it.
		if(!m_loaded) {
		    cat.info("Loading JNIReqOpt.o Library");
			System.loadLibrary("JNIReqOpt");
			m_loaded = true;
		}
		// Same parsing as setConnectParam, so the optimizer and later symbolic writes see the
		// latest name, date and time.
		if (connectionParam != null) {
            int pos = connectionParam.indexOf(":");
            if (pos != -1) {
                String s = new StringBuffer().append(connectionParam.substring(0, pos)).append(0).toString();
                AppliName = s.getBytes();
                AppliName[s.length() - 1] = 0;
                long sub = Long.parseLong(connectionParam.substring(pos + 1));
                Date = (int) (sub / ((long) (24 * 60 * 60 * 1000)));
                Time = (int) (sub % ((long) (24 * 60 * 60 * 1000)));
            }
        } else {
            AppliName[0] = 0;
        }
		// Every control must carry a parsed AddressModbus. pOffset stays 0 except for symbolic
		// addresses.
		for (i = 0; i < vNbCtrls; i++) {
      		AddressModbus addrModbus=(AddressModbus)ctrls[i].getParsedAddress();
			pQty[i] = (short)addrModbus.getQuantity();
			pAddr[i] = addrModbus.offset;
			pOffset[i] = 0;
			pRangeId[i] = addrModbus.idRefType;
			switch (addrModbus.idRefType) {		
				case AddressModbusConsts.ref0x:	
					pType[i] = OFS_USTOKEN_FOR_MXi;
					// Size 0 marks bit ranges; register ranges carry the element size in bytes.
					pTypeSize[i] = 0;
					break;
			    case AddressModbusConsts.ref1x:
					pType[i] = OFS_USTOKEN_FOR_SXi;
					pTypeSize[i] = 0;
					break;
				case AddressModbusConsts.ref3x:
					pType[i] = OFS_USTOKEN_FOR_SWi;
           			     switch (addrModbus.iDataType) {
			    			case 1:
						case 4:
						case 5 :
						case 9:
						case 22:
						    pTypeSize[i] = 2;
						    break;
			    		case 6:
						case 7:
						case 8:
						case 10:
						case 23:
						    // 4-byte types switch to the double-word token.
						    pType[i] = OFS_USTOKEN_FOR_SDi;
						    pTypeSize[i] = 4;
						    break;
			    		case 21:
						    pTypeSize[i] = 1;
						    break;
			    		default :
						    throw new ProtocolException("BAD SYMBOLIC ADDRESS");
           			}
					break;
				case AddressModbusConsts.ref4x:
					pType[i] = OFS_USTOKEN_FOR_MWi;
			 		switch (addrModbus.iDataType){
						case 1:
			    		case 4:
						case 5 :
						case 9:
						case 22:
						    pTypeSize[i] = 2;
						    break;
			    		case 6:
						case 7:
						case 8:
						case 10:
						case 23:
						    pType[i] = OFS_USTOKEN_FOR_MDi;
						    pTypeSize[i] = 4;
						    break;
			    		case 21:
						    pTypeSize[i] = 1;
						    break;
			    		default :
						    throw new ProtocolException("BAD SYMBOLIC ADDRESS");
           			}
					break;
				case AddressModbusConsts.refSym:	    
           			 // Any symbolic control switches the optimizer into IEC mode. The symbol id
           			 // replaces the address, and the element offset goes into pOffset.
           			 hasIecAddress = true;
           			 pAddr[i] = addrModbus.idSymbol;
           			 pOffset[i] = addrModbus.offset;
           			 switch (addrModbus.iDataType) {
					    case 1:
						    pType[i] = OFS_USTOKEN_FOR_KFi_i_i;
						    pTypeSize[i] = 1;
						    break;
						case 4:
						case 5 :
						case 9:
						case 22:
						    pType[i] = OFS_USTOKEN_FOR_KDi_i_i;
						    pTypeSize[i] = 2;
						    break;
    					case 6:
						case 7:
						case 8:
						case 10:
						case 23:
						    pType[i] = OFS_USTOKEN_FOR_KWi_i_i;
						    pTypeSize[i]= 4;
						    break;
						case 21:
						    pType[i]= OFS_USTOKEN_FOR_KWi_i_i;
						    pTypeSize[i] = 1;
						    break;
						default : 
						    throw new ProtocolException("BAD SYMBOLIC ADDRESS");
       			    } 
       			    break;
					// Other reference types leave pType and pTypeSize holding whatever an earlier
					// call stored at that index.
					default:
					break;
			}
		}
		// Returns the number of requests formed; each one's start and count are then taken from
		// pAddr[i] and pQty[i].
		int nbEltInReq = GetReadModbusOptMsg (MAXBUFFERSIZE,OFFSET_REQUEST,
		        MAX_NUMBER_REGS,MAX_NUMBER_COILS,
		        hasIecAddress?1:0,NOS1000DEV,CONCEPT25,Time,Date,
		        AppliName,vNbCtrls,
		        pType, pAddr, pRangeId, pTypeSize, pOffset,pQty);

		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer().append("Modbus Optimizer MessNb= ")
					.append(nbEltInReq).toString());
		}
		msgs = new OptimizedMessage[nbEltInReq];
		// Pool entries are reused from the end backwards, and new ones are appended when the pool
		// runs out. With a pool of 3 and 5 requests, entries 2, 1 and 0 are reused and two are
		// added.
		int idx= optimizedMessagePool.size() - 1;
		for (i = 0; i < nbEltInReq; i++) {
	  	    // Get offset for optimizing
			int startCtrl = pAddr[i];
			short nbOptElt = pQty[i];
			OptimizedMessage opt;
			Message msg;
			if (idx < 0) {
			  opt = new OptimizedMessage(startCtrl, nbOptElt);
			  optimizedMessagePool.add(opt);
			  msg = new Message(requestTemplate);
			  opt.setMessage(msg);
			} else {
			  opt = (OptimizedMessage)optimizedMessagePool.get(idx);
			  opt.setParams(startCtrl, nbOptElt);
			  idx--;
			  msg = (Message)opt.getMessage();
			}
			byte[] byArMessage = msg.getRequest();
			// Called once per formed request, in order, after GetReadModbusOptMsg; each call also
			// fills this message's CtrlId, OffsetData, SizeData, OffsetItem and OffsetStatus
			// arrays.
			iRequestLen = GetNextModbusRequest(byArMessage,
        				opt.CtrlId, opt.OffsetData, opt.SizeData, opt.OffsetItem, opt.OffsetStatus);
		 	if (cat.isDebugEnabled()) {
		 		cat.debug(new StringBuffer()
						.append("UpdateValues :  CtrlId, OffsetData, SizeData, OffsetItem, OffsetStatus ").append(
		 				opt.CtrlId).append(" ").append(opt.OffsetData).append(" ").append(
						opt.SizeData).append(" ").append(opt.OffsetItem).append(" ").append(
						opt.OffsetStatus).toString());
			}
		 	// Remove the first byte of the request
        	for (int k=0;k<iRequestLen;k++)
            {
				// Shifts the request one byte left to drop the leading byte, so the buffer must
				// hold at least iRequestLen + 1 bytes; the length is reduced to match.
				byArMessage[k]= byArMessage[k+1];
			}
			iRequestLen --;
			msg.setRequestLen(iRequestLen);
		 	if (cat.isDebugEnabled()) {
		 		cat.debug("Request length :" + iRequestLen);
		 	}
			// Attaches the control list, so updateValues can map CtrlId entries back to controls.
			opt.addElt(ctrls, startCtrl);
			msgs[i]=opt;
		}
		//Clean unused element
		for (i=idx;i >=0; i--){
		    // Pool entries not reused this time are cleared but stay in the pool.
		    OptimizedMessage opt = (OptimizedMessage)optimizedMessagePool.get(i);
		    opt.clearElt();
		}
	} catch (Exception e) {
	    // Failures are printed, logged and rethrown; any exception that is not already a
	    // ProtocolException is wrapped.
	    e.printStackTrace();
		cat.error("PLC COM classes", e);
		throw (e instanceof ProtocolException) ? (ProtocolException)e : new ProtocolException("PLC COM classes: " + e);
	}
	return msgs;
	
}

/**
 * Method getOptimizedMessages2.
 * @param optimizedMessagePool
 * @param ctrls
 * @param msg
 * @return OptimizedMessage[]
 */
public OptimizedMessage[]  getOptimizedMessages2(List optimizedMessagePool,IControl[] ctrls, IMessage msg) throws ProtocolException
{
	int i;
	int vNbCtrls = ctrls.length;
	OptimizedMessage[] optElts = new OptimizedMessage[vNbCtrls];
	// One unoptimized read per control; each OptimizedMessage is built with the control count for
	// both constructor arguments and gets the whole control list.
	for (i = 0; i < vNbCtrls; i++) {
	  OptimizedMessage opt = new OptimizedMessage(vNbCtrls, vNbCtrls);
      opt.setMessage(getMessage(ctrls[i].getParsedAddress(),true,msg));
      opt.addElt(ctrls, vNbCtrls);
      optElts[i]=opt;
  	}
    return optElts;
}

/**
 * Method getParser.
 * @return IParser
 */
public IParser getParser()
{
	return parser;
}

/**
 * Method getValue.
 * @param control
 * @param response
 */
protected void getValue(IControl control, IMessage response) throws ProtocolException
{
	// Decodes a single-read response into the control's IData while holding the IData's lock.
	// Quality is cleared first and set back to 1 only after a successful decode.
	boolean	diff = false;
	try{
		IData data = control.getDataValue();			
		synchronized(data){	
			boolean wasGood = data.getQuality() != 0;
			data.setQuality(0);
			// A missing or mismatching response flags a change only when the value had good
			// quality, so listeners see the drop once.
			if (!IsQualityGood(response)){ 
			    //message is not ok stop      
				if (wasGood) control.setChanged();
				return;
			}
			AddressModbus addrModbus = (AddressModbus)control.getParsedAddress();
			int vOffset = addrModbus.offset;
			int vQty = addrModbus.getQuantity();
			byte[] byArBuffer = ((Message)response).getResponse();
			// Remove function code byte from reponse
			int iOffset=0;
			// Skips the function code; the next byte is the byte count.
			iOffset ++;
			switch (addrModbus.idRefType) {		
				case AddressModbusConsts.ref0x:
				case AddressModbusConsts.ref1x:
				    if (vQty > 1){
						int i, j;
						// Bits are packed eight per byte, rounded up: 10 coils need 2 bytes.
						int vByteQty = vQty / 8;
						int vModulo  = vQty % 8;
						if (vModulo != 0) {
							vByteQty++;
						}
						// Byte count must be equal to vByteQty
						if ((byArBuffer[iOffset++] & 0xFF) != vByteQty) {
					    	if (cat.isDebugEnabled()) {
								   cat.debug(new StringBuffer()
								   .append("Modbus Response Qty =").append(byArBuffer[iOffset-1]).append(" waited :").append(
								   vByteQty).toString());	
								   TraceReq(byArBuffer,"Reponse Offset :");
						    }
						    throw new Exception("PLC COM Modbus BadResponse length ");
						}
						int k=0;
						boolean[] vals = data.getBooleanArray();
						if (vals.length != vQty) throw new ProtocolException("PLC COM Modbus Bad IData length ");
						for (i = 0; i < vByteQty; i++) {
							// Bits within a byte are taken lowest first, so element k is bit k % 8
							// of byte k / 8.
							for (j=1; j<=128 && k < vQty; j = j*2, k++) {
							  if (vals[k] != ((byArBuffer[iOffset+i] & j) != 0)) {
							        vals[k] = ((byArBuffer[iOffset+i] & j) != 0);
							        diff=true;
							  }
						    }
						  }
						  if (diff) data.setBooleanArray(vals);								
					    }
					else {
					    // Only one bit
					 	// Byte count must be 1
					 	if (byArBuffer[iOffset++] != 1) {
							 if (cat.isDebugEnabled()) {
								cat.debug(new StringBuffer()
								   .append("Modbus Response Qty =").append(byArBuffer[iOffset-1]).append(" waited :").append(
								   1).toString());
								   TraceReq(byArBuffer,"Reponse Offset :");
						    }
						    throw new Exception("PLC COM Modbus BadResponse length ");
						}
						// Only bit 0 of the data byte is used.
						byte tmp=(byte)(byArBuffer[iOffset] & (byte)1);
						if (data.getBoolean() != (tmp != 0))
						{
								byte NewData= (byte)(byArBuffer[iOffset] & (byte)1);
								diff = true;
							    data.setBoolean(NewData != 0);
					    }																
				    }	    
				    break;
				case AddressModbusConsts.refSym:
				case AddressModbusConsts.ref6x:
				case AddressModbusConsts.refNet:
				case AddressModbusConsts.refMem:
					// These types are not decoded here, but they still end with quality 1.
					break;
				case AddressModbusConsts.ref3x:
				case AddressModbusConsts.ref4x:
			 		// The expected byte count is two per register: 3 floats give 3 * 2 * 2 = 12.
			 		int vWords = (DT.getSize(addrModbus.iDataType) == 4) ? 2 : 1;
			 		if ((byArBuffer[iOffset] & 0xFF) != vQty*2*vWords) {
			 			if (cat.isDebugEnabled()) {
				 			cat.debug(new StringBuffer().append("Modbus Response Qty =").append(byArBuffer[iOffset]).append(" waited :").append(vQty*2).toString());	
							TraceReq(byArBuffer,"Reponse Offset :");
						}
						throw new Exception("PLC COM Modbus BadResponse length ");
			 		}
				    if (vQty > 1 && vWords == 2) { // array of 32-bit values, each read as the single one below
						Object vals = data.getObject();
						for (int i = 0; i < vQty; i++) {
							int w0 = getWord(byArBuffer, iOffset+1+i*4, true) & 0xFFFF;
							int w1 = getWord(byArBuffer, iOffset+3+i*4, true) & 0xFFFF;
							// Both words are read high byte first, and bigEndian puts the first
							// word on top. Words 0x1234, 0x5678 give 0x12345678 with bigEndian,
							// otherwise 0x56781234.
							int NewData = addrModbus.bigEndian ? (w0 << 16) | w1 : (w1 << 16) | w0;
							// The array from getIData is changed in place, without a setter call.
							if (vals instanceof float[]) {
								diff |= ((float[])vals)[i] != Float.intBitsToFloat(NewData);
								((float[])vals)[i] = Float.intBitsToFloat(NewData);
							} else {
								diff |= ((int[])vals)[i] != NewData;
								((int[])vals)[i] = NewData;
							}
						}
					} else if (vQty > 1){
						short[] vals = (short[])data.getObject();
		                if (vals.length != vQty) {
							if (cat.isDebugEnabled()) {
							 	cat.debug(new StringBuffer().append("Modbus Response Qty =").append(byArBuffer[iOffset]).append(" waited :").append(vQty*2).toString());	
								TraceReq(byArBuffer,"Reponse Offset :");
							}
							throw new Exception("PLC COM Modbus BadResponse length ");
		                }
						short OldData;						
						for (int i = 0; i < vQty; i++) {
						  byte MSB = byArBuffer[iOffset+2+i*2];
						  byte LSB = byArBuffer[iOffset+1+i*2];
						  OldData= vals[i];
						  // The byte named LSB is the first on the wire and becomes the high byte:
						  // 0x12, 0x34 decode to 0x1234.
						  vals[i] = (short)((LSB << 8) | (MSB & 0xFF));
						  if (OldData != vals[i]) diff=true;
				 		}
						if (diff) data.setShortArray(vals);								
						} else if (vWords == 2) { // low word first unless bigEndian, as setDword writes
							int w0 = getWord(byArBuffer, iOffset+1, true) & 0xFFFF;
							int w1 = getWord(byArBuffer, iOffset+3, true) & 0xFFFF;
							int NewData = addrModbus.bigEndian ? (w0 << 16) | w1 : (w1 << 16) | w0;
							if (addrModbus.iDataType == 8) {
								diff = data.getFloat() != Float.intBitsToFloat(NewData);
								data.setFloat(Float.intBitsToFloat(NewData));
							} else {
								diff = data.getInt() != NewData;
								if (addrModbus.iDataType == 10) data.setTime(NewData, IData.TYPE_TIME); else data.setInt(NewData);
							}
						} else if (addrModbus.iDataType == 1) { // bit of a register
							// The register is read high byte first, and bitNumber 0 is its lowest
							// bit.
							boolean NewData = (getWord(byArBuffer, iOffset+1, true) & (1 << addrModbus.bitNumber)) != 0;
							diff = data.getBoolean() != NewData;
							data.setBoolean(NewData);
						} else {								
							short OldData=data.getShort();
						  	byte MSB = byArBuffer[iOffset+2+0*2];
						  	byte LSB = byArBuffer[iOffset+1+0*2];
							if (OldData !=(short)((LSB << 8) | (MSB & 0xFF))) diff=true;
							data.setShort((short) ((LSB << 8) | (MSB & 0xFF)));
					}								
					break;
			 	default:
				    throw new ProtocolException(
					"MODBUS Unsupported address",
					ProtocolException.BAD_ADDRESS);					
				} 								
				//update control
				data.setQuality(1);
						
				if (diff || !wasGood) control.setChanged(); // Set the change flag
		}
	}
	catch(Exception e)
	{
		// Any failure, such as a short buffer or a wrong array type, is printed and swallowed;
		// quality stays 0 as set above, and no change is flagged.
		System.out.println("Error when reading data : "+e);
		e.printStackTrace();
	}
}



/**
 * Method updateControl.
 * @param ctrl
 * @param vStatus a property change is fired only if >= 0
 * @param byArMessages
 * @param vOffsetReq
 * @param vOffsetData
 * @param vSizeData
 * @param vOffsetItem
 */
protected void  updateControl(IControl ctrl, int vStatus, byte[] byArMessages, int vOffsetReq, int vOffsetData, int vSizeData, int vOffsetItem) 
{
	    // Decodes one control's slice of an optimized response. Data starts at vOffsetReq, and
	    // vOffsetData is added to that start. vSizeData counts bits for coil ranges and bytes
	    // otherwise, and vOffsetItem is the first array element the slice fills.
	    AddressModbus addrModbus = (AddressModbus)ctrl.getParsedAddress();
	    int vQty = addrModbus.getQuantity();
	    int vOffset = addrModbus.offset;
	    IData data = ctrl.getDataValue();
		int iiStartElt = vOffsetItem;
		int i;
		boolean 	diff = false;
		// The previous quality decides below whether to flag a change even when the value is
		// unchanged.
		int oldQuality = data.getQuality();
		data.setQuality(0);
		int iIndex = vOffsetReq;
		byte byOffset=0;
		int iNbEltToProcess=0;
		switch (addrModbus.iDataType) {
            case DT.EBOOL:
            case DT.BOOL:
	            switch (addrModbus.idRefType) {
	               case AddressModbusConsts.ref1x:
	               case AddressModbusConsts.ref0x:
	                    // For coil ranges vOffsetData counts bits: 11 means byte 1 of the data
	                    // with mask 0x08.
	                    byOffset = (byte)(1 << (vOffsetData % 8));
	                    iIndex = iIndex + (vOffsetData/8);
	                    iNbEltToProcess = vSizeData;
	                    break;
	               case AddressModbusConsts.ref4x:
	               case AddressModbusConsts.ref3x:
	                    iNbEltToProcess = (vSizeData / 2);
	                    iIndex = iIndex + vOffsetData;
	                  	// Bits 8 to 15 of a register are read from the following byte: bitNumber
	                  	// 10 gives the next byte and mask 0x04.
	                  	if (addrModbus.bitNumber > 7) {
	                  	           iIndex ++;
	                     		   byOffset = (byte)(1 << (((byte)(addrModbus.bitNumber - 8))));
                    	} else {
                    			   byOffset = (byte)(1 << ((byte)addrModbus.bitNumber));
                    	}
                    	break; 						
                  case AddressModbusConsts.refSym:
                    	// Mask -1 tests every bit, so any nonzero byte reads as true.
                    	byOffset =-1;
                    	iNbEltToProcess = vSizeData;
                    	iIndex = iIndex + vOffsetData;
                    	break;
                  default:
	                    throw new ProtocolException(
						    "Type : " +
						    addrModbus.idRefType +
						    "not supported");
	            }
                // A slice larger than the element count is rejected; updateValues catches the
                // exception.
                if (iNbEltToProcess > vQty) {
                    throw new ProtocolException("PLC COM Modbus Bad Bad IData length");
                }
	            if (iNbEltToProcess == 1) {
	            	    boolean NewData = ((byArMessages[iIndex] &  byOffset) != 0);
						if (NewData != data.getBoolean())
						{
								diff = true;
								data.setBoolean(NewData);
						}
	            } else {
	                    // Array bits are walked lowest first from the slice's start bit, moving to
	                    // the next byte after bit 7.
	                    int bitAccess = vOffsetData%8;
	                    // Store values into IDataArray
	                    boolean[] vals = data.getBooleanArray();
					    // A slice that ends before the array does suppresses the event, so only
					    // the slice completing the array may fire. With 100 elements, items 0..49
					    // stay silent and items 50..99 fire.
					    if ( (iiStartElt + iNbEltToProcess) < vQty) vStatus = -1; // Do not fire event if set within several messages
					    for (i=iiStartElt; i<iiStartElt + iNbEltToProcess; i++) {
					         int NewData = (byArMessages[iIndex] & (1 << bitAccess)) >> bitAccess;
							 if (NewData != (vals[i] ? 1 : 0))
							 {
							 	vals[i] = (NewData == 1);
							 	diff = true;
							 }
					         if (bitAccess == 7) {
							  bitAccess = 0;
							  iIndex++;
					         } else {
							  bitAccess++;
					         }
		                    }
		                    
						if (diff) 
		              	    data.setBooleanArray(vals);						                    
		                }
		                break;
            case 22:
            case 4:
            case 5:
            case 9:
	                // Two bytes per element.
	                iNbEltToProcess = (vSizeData / 2);
            	    if (iNbEltToProcess > vQty)
                       	throw new ProtocolException("PLC COM Modbus Bad  IData length, waited: "+vQty+
                       	" datas but received: "+iNbEltToProcess);
			        iIndex += vOffsetData;
                    if (iNbEltToProcess == 1) {
					 // A single 16-bit value always takes its second byte as high, whatever the
					 // address flag; arrays follow bigEndian.
					 short NewData = (short) getWord(byArMessages,iIndex,false);
					 if (data.getShort() != NewData) {
		                    data.setShort(NewData);
							diff= true;
                    }
                    } else {
                        int vEndEltToProcess = iiStartElt + iNbEltToProcess; 
               			if ( (vEndEltToProcess) < vQty) vStatus = -1; // Do not fire event if set within several messages
                        short[] vals = data.getShortArray();
                        for (i = iiStartElt; i < vEndEltToProcess; i++) {
						  short Old= vals[i];
						  vals[i] = (short)getWord(byArMessages,iIndex,addrModbus.bigEndian);						  
						  if (Old != vals[i]) diff = true;
						  iIndex += 2;	// 2 Bytes => one short
                        }
						if (diff) 
							data.setShortArray(vals);
                    }	
                    break;				
            case 23:
	        case 7:
		    case 6:
		        case 10:
			        // Four bytes per element, combined in getDword's order for the address's
			        // bigEndian flag.
			        iNbEltToProcess = (vSizeData / 4);
            	    if (iNbEltToProcess > vQty)
                       	throw new ProtocolException("PLC COM Modbus Bad  IData length, waited: "+vQty+
                       	" datas but received: "+iNbEltToProcess);
			        iIndex += vOffsetData;
                    if (iNbEltToProcess == 1) {
                		int NewData = getDword(byArMessages,iIndex,addrModbus.bigEndian);
						if (data.getInt() != NewData)
					    { 
		                    // Type 10 is kept as a time value.
		                    if (addrModbus.iDataType == 10) {
                                    data.setTime(NewData, IData.TYPE_TIME);   
							} else {
                                    data.setInt(NewData);
							}
							diff = true;
					    }
                    } else {
                        int vEndEltToProcess = iiStartElt + iNbEltToProcess; 
                        if (vEndEltToProcess < vQty) vStatus = -1; // Do not fire event if set within several messages
                        int[] vals = data.getIntArray();
                        for (i = iiStartElt; i < vEndEltToProcess; i++) {
						  int Old = vals[i];
						  vals[i] = getDword(byArMessages,iIndex,addrModbus.bigEndian);
						  if(Old != vals[i]) diff = true;
						  iIndex += 4;	// 4 Bytes => one integer
                        }
                        if (diff) 
						data.setIntArray(vals);
                    }
                    break;
                case 8:
			        iNbEltToProcess = (vSizeData / 4);
            	    if (iNbEltToProcess > vQty)
                       	throw new ProtocolException("PLC COM Modbus Bad  IData length, waited: "+vQty+
                       	" datas but received: "+iNbEltToProcess);
			        iIndex += vOffsetData;
                    if (iNbEltToProcess == 1) {
                		float NewData = Float.intBitsToFloat(getDword(byArMessages,iIndex,addrModbus.bigEndian));
						if (data.getFloat() != NewData)
					    { 
		                    data.setFloat(NewData);
							diff = true;
					    }
                    } else {
                        int vEndEltToProcess = iiStartElt + iNbEltToProcess; 
                        if (vEndEltToProcess < vQty) vStatus = -1; // Do not fire event if set within several messages
                        float[] vals = data.getFloatArray();
                        for (i = iiStartElt; i < vEndEltToProcess; i++) {
						  float Old = vals[i];
						  vals[i] = Float.intBitsToFloat(getDword(byArMessages,iIndex,addrModbus.bigEndian));
						  if(Old != vals[i]) diff = true;
						  iIndex += 4;	// 4 Bytes => one float
                        }
                        if (diff) 
						data.setFloatArray(vals);
                    }
                    break;
               
	        case 21:
			    // In register ranges each byte sits in its own register, so the element count is
			    // half the slice size. There, a nonzero idSymbol makes a single value come from
			    // the second byte. Symbolic bytes are packed one per byte.
			    int ByOffset=0;
			    int Inc=1;
			    if (addrModbus.idRefType != AddressModbusConsts.refSym) {
                              iNbEltToProcess = (vSizeData / 2);
			      if (addrModbus.idSymbol != 0) ByOffset=1;
			    } else {
                              iNbEltToProcess = vSizeData;
			    }
                	if (iNbEltToProcess > vQty)
                   	      	throw new ProtocolException("PLC COM Modbus Bad  IData length, waited: "+vQty+
                   	      	" datas but received: "+iNbEltToProcess);
	    		    iIndex += vOffsetData;
                	if (iNbEltToProcess == 1) {
						   byte NewData = byArMessages[iIndex+ByOffset];
							if (data.getByte() != NewData)
					        {
		                              data.setByte(NewData);
							      diff = true;
					        }
					}
                	else {
                        	int vEndEltToProcess = iiStartElt + iNbEltToProcess; 
           		     	if ( (vEndEltToProcess) < vQty) vStatus = -1; // Do not fire event if set within several messages
                        	byte[] vals = data.getByteArray();
                        	for (i = iiStartElt; i < vEndEltToProcess; i++) {
						  byte Old=vals[i];
						  vals[i] = byArMessages[iIndex];
						  if (Old !=vals[i])diff=true;
						  iIndex += Inc;
                        	}
						if (diff) 
							data.setByteArray(vals);
					}
                break;
			default:
			   throw new ProtocolException(
			   "MODBUS Unsupported address",
		     ProtocolException.BAD_ADDRESS);
						
		}

		// Quality is 1 from here on; a change is flagged when the value differed or the previous
		// quality was bad.
		data.setQuality(1);
		if (diff || (oldQuality==0)) // Set the change flag only if value is different or previous quality is bad
			ctrl.setChanged(); 
		data.setQuality(1);
		
		// Fires only when vStatus was not forced below 0, i.e. for a complete value or the final
		// slice of an array, and only if the control is flagged changed; the flag may also come
		// from an earlier slice.
		if (vStatus >= 0 && ctrl.isChanged()) ctrl.firePropertyChange();
}





/**
 * Method updateValues.
 * @param optMsg
 * @param respmsg
 * @param vStatus a property change is fired only if >= 0
 */
public void updateValues(OptimizedMessage optMsg,byte[] respmsg,int vStatus) throws ProtocolException
{
	// Checks the response against the optimized request, finds where its data starts, then hands
	// each element's slice to updateControl.
	int i;
	int iOffsetResponse = 0; 
	int iStartRespIndex = 0;
	IControl[] ctrls = optMsg.getEltList();
	// Success echoes the request's function code. A mismatch, such as a Modbus exception response
	// with the high bit set, marks every element bad.
	byte[] request = optMsg.getMessage().getRequest();
	// Check function code of the response
	if (respmsg[iStartRespIndex] == request[0]){
        if (respmsg[iStartRespIndex] == IEC_OPEN_FC) {
			// For IEC requests the status byte at index 3 must be 0 or PROG_HAS_NOT_SAME_VERSION;
			// data then starts at index 5.
			if ((respmsg[iStartRespIndex+3] == 0) || 
			     (respmsg[iStartRespIndex+3] == PROG_HAS_NOT_SAME_VERSION)){
				iOffsetResponse = iStartRespIndex+5;	
			}else{
				//Bad message
			    PublishBadQuality("Bad Sub Response .... Waited: 0"+
				     Integer.toHexString(respmsg[iStartRespIndex+3]),optMsg);
					return;	
			}
		} else if ((respmsg[iStartRespIndex] == READ_INPUT_REGISTER) || (respmsg[iStartRespIndex] == READ_OUTPUT_REGISTER)){
		    //Remove byte count
		    int nbByte = (respmsg[iStartRespIndex+1] & 0x00FF) ;
            // For register reads the response is rewritten in place, copying bytes two places to
            // the left in steps of two; data is then read from index 1.
            for (int k=0;k<nbByte; k+=2)
            {
			    respmsg[iStartRespIndex+1+k]= respmsg[iStartRespIndex+3+k];
		     }
		    iOffsetResponse = iStartRespIndex+1;
		} else {
			// For bit reads the offset skips the function code and the byte count.
			iOffsetResponse = iStartRespIndex+2; // Skip function code and byte count
		}
	} else {
		//Bad message
	    PublishBadQuality("Bad Response Code.... Waited:"+
				     Integer.toHexString(request[iStartRespIndex])+
				     " Received:"+
				     Integer.toHexString(respmsg[iStartRespIndex]),optMsg);
		return;
	}
	ctrls=optMsg.getEltList();
	int nbElts = 0;
	int vOffsetData=0;	
	int vSizeData=0;
	nbElts = optMsg.nbElts; 
	// Process Resfresh read values
	int offsetStatus = 0;
	for (i = 0; i < nbElts; i++) {
		short ctrlId = optMsg.CtrlId[i];
		vOffsetData = optMsg.OffsetData[i];
		int VOffsetItem = optMsg.OffsetItem[i];
		int vOffsetReq = iOffsetResponse;
		// A negative SizeData is used by its magnitude.
		if (optMsg.SizeData[i] < 0) {
			vSizeData=-optMsg.SizeData[i];
		} else {
			vSizeData=optMsg.SizeData[i];
		}
		if (cat.isDebugEnabled()) {
			cat.debug(new StringBuffer()
					.append("UpdateValues :  CtrlId, OffsetData, SizeData, OffsetItem, OffsetStatus ").append(
					optMsg.CtrlId[i]).append(" ").append(optMsg.OffsetData[i]).append(" ").append(
					optMsg.SizeData[i]).append(" ").append(optMsg.OffsetItem[i]).append(" ").append(
					optMsg.OffsetStatus[i]).toString());
		}
		try {
			// CtrlId indexes the control list attached by addElt.
			updateControl(ctrls[ctrlId],vStatus,respmsg,vOffsetReq,vOffsetData,vSizeData,VOffsetItem);						
		} catch( Exception e){
			// A failing element drops to bad quality and fires once; the remaining elements are
			// still processed.
			if (ctrls[ctrlId].getDataValue().getQuality() != 0) {
				ctrls[ctrlId].getDataValue().setQuality(0);
				ctrls[ctrlId].firePropertyChange();
				}
			cat.error(new StringBuffer().append("Modbus UpdateControl Exception :").append(e.getMessage()).toString());						
			cat.error(new StringBuffer().append("OffsetData: ").append(vOffsetData).append(
				" , vSizeData: ").append(vSizeData).append(
				" , vOffsetItem: ").append(VOffsetItem).toString(),e);
			TraceReq(respmsg,"Response buffer :");
			String prefix;
			String data;
			int index;
			//Offset status
			prefix = new StringBuffer().append("OffsetStatus (").append(offsetStatus-1).append("): ").toString();
			for (index = 0; index < offsetStatus+1; index++) {
				data = new StringBuffer().append(prefix).append(optMsg.OffsetStatus[index]).toString();
				prefix = new StringBuffer().append(data).append(",").toString();
			}
			//Offset Data
			prefix = new StringBuffer().append(prefix).append(" \\n OffsetData (").append(i).append("): ").toString();
			for (index = 0; index < optMsg.nbElts; index++) {
				data = new StringBuffer().append(prefix).append(optMsg.OffsetData[index]).toString();
				prefix = new StringBuffer().append(data).append(",").toString();
			}
			//SizeData
			prefix = new StringBuffer().append(prefix).append(" \\n SizeData (").append(i).append("): ").toString();
			for (index = 0; index < optMsg.nbElts; index++) {
				data = new StringBuffer().append(prefix).append(optMsg.SizeData[index]).toString();
				prefix = new StringBuffer().append(data).append(",").toString();
			}
			cat.error(prefix);				
		} 
	}			
}
/**
 * Method getXactNumber.
 * @param byArMessage
 * @return int
 */
public  int getXactNumber(byte[] byArMessage) throws ProtocolException
{
	// Transactions are not numbered: both overloads return 0, and XactNumberSupported reports
	// false.
	return 0;
}
/**
 * Method getXactNumber.
 * @param msg
 * @return int
 */
public  int getXactNumber(IMessage msg) throws ProtocolException
{
	return 0;
}

protected boolean IsQualityGood(IMessage response)
{
	// Good when no error was recorded and the response echoes the request's function code.
	return (response.getMsgError()==null) && response.getResponse()[0] == response.getRequest()[0];
}

/**
 * Method ResponseTest.
 * @param msg
 */
public void ResponseTest(IMessage msg) throws ProtocolException
{
	int iIdx=0;
	byte[] byArRequest = msg.getRequest();
	byte[] byArResp = msg.getResponse();
		// On a function code mismatch, the message includes the exception code from byte 1.
		if (byArResp[iIdx]!= byArRequest[iIdx]){
			throw new ProtocolException("Function :" + byArResp[iIdx] +
						"Bad Response Code :"+Integer.toHexString(byArResp[iIdx])+
						 "Exception code:"+Integer.toHexString(byArResp[iIdx+1]),
				ProtocolException.BAD_RESPONSE_CODE);
		} else if (byArResp[iIdx]!= IEC_OPEN_FC){
			// Non-IEC responses need no further check; IEC responses carry a status at index 3.
			return ;
		} else if (byArResp[iIdx+3] == PROG_HAS_NOT_SAME_VERSION) {
			// Unlike updateValues, which accepts PROG_HAS_NOT_SAME_VERSION, this test throws for
			// it.
			throw new ProtocolException("Bad Program Version");
		 } else if (byArResp[iIdx+3] != 0) {
		        throw new ProtocolException("Function :" + byArResp[iIdx] +
		                 " SUB Func: " + byArRequest[iIdx+2] +  
						"Bad Response Code :"+Integer.toHexString(byArResp[iIdx+3]),
						ProtocolException.BAD_RESPONSE_CODE);	
		 }
}

/**
 * With bigEndian, the high word comes first and each word is stored low byte first: 0x34 0x12 0x78
 * 0x56 give 0x12345678. Otherwise the bytes are plain little-endian: 0x78 0x56 0x34 0x12 give
 * 0x12345678.
 */
public int getDword(byte[] buffer, int firstOffset, boolean bigEndian) {
	// Return DWORD from buffer
	if (bigEndian) {
		return (buffer[firstOffset  ] & 0x00FF) << 16 |
		  buffer[firstOffset + 1] << 24 |
		  buffer[firstOffset + 2] & 0x00FF |
		  (buffer[firstOffset + 3] & 0x00FF) << 8;				
	} else {
		return buffer[firstOffset + 3] << 24 |	
		  (buffer[firstOffset + 2] & 0x00FF) << 16 |
		  (buffer[firstOffset + 1] & 0x00FF) << 8 |
		  buffer[firstOffset] & 0x00FF;
	}  
  }

/**
 * With bigEndian the first byte is high, so 0x12 0x34 give 0x1234; otherwise the second byte is
 * high.
 */
public short getWord(byte[] buffer, int firstOffset, boolean bigEndian) {
	// Return WORD from buffer
	if (bigEndian) {
		return (short)(buffer[firstOffset  ] << 8 |
		       buffer[firstOffset + 1] & 0x00FF);				
	} else {
		return (short)(buffer[firstOffset + 1] << 8 |	
		       buffer[firstOffset] & 0x00FF);
	}  
}


/**
 * The byte order is the reverse of getWord's flag: bigEndian true writes the low byte first, so
 * 0x1234 becomes 0x34 0x12, while false writes 0x12 0x34.
 */
void setWord(byte[] buffer, int firstOffset, int value, boolean bigEndian) {
	if (bigEndian) {
		buffer[firstOffset  ] = (byte)(value & 0x00FF) ;
		buffer[firstOffset + 1] = (byte)((value >> 8) & 0x00FF);
	} else {
		buffer[firstOffset  ]     = (byte)((value >> 8) & 0x00FF);
		buffer[firstOffset + 1] = (byte)(value  & 0x00FF) ;				
	}  
}

/**
 * bigEndian writes high to low, so 0x12345678 becomes 12 34 56 78. Otherwise the low word goes
 * first, each word high byte first, as 56 78 12 34, the layout getValue decodes when bigEndian is
 * off.
 */
void setDword(byte[] buffer, int firstOffset, int value, boolean bigEndian) {
	if (bigEndian) {
		buffer[firstOffset + 2] = (byte)((value >> 8)  & 0x00FF);
	    buffer[firstOffset + 3] = (byte)((value & 0x00FF)) ;
		buffer[firstOffset  ]     = (byte)((value >> 24)  & 0x00FF);
		buffer[firstOffset + 1] = (byte)((value >> 16) & 0x00FF) ;				
	} else {
		buffer[firstOffset  ]     = (byte)(((value >> 8)  & 0x00FF));
		buffer[firstOffset + 1] = (byte)((value & 0x00FF)) ;				
		buffer[firstOffset + 2] = (byte)((value >> 24)  & 0x00FF);
		buffer[firstOffset + 3] = (byte)((value >> 16) & 0x00FF) ;				
	}  
}

/**
 * Method setValue.
 * @param msg
 * @param data
 */
public  void setValue(IMessage msg,IData data) throws ProtocolException
{
	// Appends the value to a write request built by getMessage, starting at the recorded length,
	// and updates that length; the layout follows the address attached to the message.
	Message requestMsg=(Message)msg;
	byte[] byArBuffer = requestMsg.getRequest();
	AddressModbus addrModbus = (AddressModbus)requestMsg.getParsedAddress();
	int vOffset = addrModbus.offset;
	int iWriteQty = addrModbus.getQuantity();
	int iIdx = requestMsg.getRequestLen();
	int i;
	try {
		switch (addrModbus.iDataType) {
			case DT.EBOOL:
			case DT.BOOL: {					
				if (iWriteQty > 1){
					throw new ProtocolException(
							"MODBUS Unsupported Write Array",
							ProtocolException.BAD_ADDRESS);
				} else if (addrModbus.idRefType== AddressModbusConsts.ref4x) { // Bit in register
				  // Mask write format
				   int iandMask;
				   int iorMask;
				   if (data.getBoolean()) {
				    // Both branches clear the bit with the AND mask, and only the OR mask differs.
				    // Setting bit 3 sends AND 0xFFF7 and OR 0x0008, two bytes each, high first.
				    iandMask= ~(1 << addrModbus.bitNumber);
					iorMask= 1 << addrModbus.bitNumber;
								  
				   } else {
					iorMask= 0;
                    iandMask=~(1 << addrModbus.bitNumber);
				   }
      			   byArBuffer[iIdx++] = (byte)(iandMask >> 8);
      			   byArBuffer[iIdx++] = (byte)(iandMask);
      			   byArBuffer[iIdx++] = (byte)(iorMask >> 8);
      			   byArBuffer[iIdx++] = (byte)(iorMask);
      			   requestMsg.setRequestLen(iIdx);
      			   break;
				 } else {
          			// Coils and other single bits go out as 0xFF 0x00 for true and 0x00 0x00 for
          			// false.
          			if (data.getBoolean()) byArBuffer[iIdx++] = -1;
          			else byArBuffer[iIdx++] = 0;
          			byArBuffer[iIdx++] = 0;
          		    requestMsg.setRequestLen(iIdx);
          			break;
				 }							
			}
			case 6:
			case 23:
			case 7:
			case 10:
			case 8:{
			  if (iWriteQty > 1) {
			  	throw new ProtocolException("WRITE ARRAY NOT ALLOWED");
			  }
			  int Value;
			  if (addrModbus.iDataType==8) {
                  float v = data.getFloat();
                  Value = Float.floatToIntBits(v);
			  } else {
                  Value = data.getInt();
			  }
			  // Symbolic 32-bit values go out low byte first, with no byte count.
			  if (addrModbus.idRefType== AddressModbusConsts.refSym) {
				     byArBuffer[iIdx++]= (byte)(Value & 0x00FF) ;
      				   byArBuffer[iIdx++]= (byte)((Value >> 8) & 0x00FF) ;
      				   byArBuffer[iIdx++]= (byte)((Value >> 16) & 0x00FF) ;
      				   byArBuffer[iIdx++]= (byte)((Value >> 24) & 0x00FF) ;
      				   requestMsg.setRequestLen(iIdx);
      				   break;
			   }
			   // Register writes get a byte count of 4, then the value in setDword's order for the
			   // address.
			   byArBuffer[iIdx++] = (byte)(4);
			   setDword(byArBuffer, iIdx, Value, addrModbus.bigEndian);
				 // setDword does not advance iIdx, so the four value bytes are added to the length
				 // here.
				 requestMsg.setRequestLen(iIdx+4);
			   break;
			}
			case 4:
			case 5:
			case 9:
			case 22: {
				if (addrModbus.idRefType== AddressModbusConsts.refSym) {
					short Value = data.getShort();
		 		    byArBuffer[iIdx++]= (byte)(Value & 0x00FF) ;
  				 	byArBuffer[iIdx++]= (byte)((Value >> 8) & 0x00FF) ;
  					requestMsg.setRequestLen(iIdx);
  					break;
	   			}
				if (iWriteQty > 1){
					short[] vals = data.getShortArray();
					// Arrays longer than the address quantity are rejected; the byte count sent is
					// always quantity * 2.
					if (vals.length > iWriteQty) {
                        throw new Exception("Bad IData Length");
                  }
					byArBuffer[iIdx++] = (byte)(iWriteQty * 2);
					for (i = 0; i < vals.length; i++) {
						setWord(byArBuffer, iIdx+i*2, vals[i], addrModbus.bigEndian);
				    }
				    requestMsg.setRequestLen(iIdx + vals.length*2);
				    break;
				} else {
					short Value = data.getShort();
				  		byArBuffer[iIdx++] = 2;
                        // A single register is always sent high byte first, whatever the address
                        // flag.
                        setWord(byArBuffer, iIdx, Value, false);
                        requestMsg.setRequestLen(iIdx+2);
					    break;
				}
			}
				
			case 21: {
			  	if (addrModbus.idRefType != AddressModbusConsts.refSym) {
			    	int Value;
          		    // For a nonzero idSymbol the byte moves to the high half, matching the 0x00FF
          		    // AND mask getMessage chose; the two bytes form the OR mask.
          		    Value = data.getByte() & 0x00FF;
          			if (addrModbus.idSymbol != 0)
          				Value <<= 8;
          			byArBuffer[iIdx++]= (byte)((Value>>8) & 0x00FF);
          			byArBuffer[iIdx++]= (byte)(Value & 0x00FF);
          			requestMsg.setRequestLen(iIdx);
          			break;
			  	} 
          		byArBuffer[iIdx++]= data.getByte();
          		requestMsg.setRequestLen(iIdx);
          		break;
			}
			default :
				throw new Exception(
					"MODBUS Unsupported address :"+addrModbus.iDataType);
		}						
		if (addrModbus.idRefType == AddressModbusConsts.refSym) {
			// For symbolic writes, byte 1 receives the length of everything after the first two
			// bytes.
			msg.getRequest()[1]= (byte)(iIdx-2);
		}
	} catch (Exception e) {
		cat.error("Error when writing data", e);
		// Logged, then rethrown; other exceptions are wrapped in a ProtocolException.
		throw (e instanceof ProtocolException) ? (ProtocolException)e : new ProtocolException("Error when writing data: " + e);
	}
}

/**
 * Method getMaxAsyncMessage.
 * @return int
 */
public int getMaxAsyncMessage() throws ProtocolException
{
	// At most one message may be outstanding at a time.
	return 1;
}

/**
 * Method setXactNumber.
 * @param msgs
 */
public  void setXactNumber(IMessage[] msgs) throws ProtocolException
{
}
/**
 * Method setXactNumber.
 * @param msg
 */
public  void setXactNumber(IMessage msg) throws ProtocolException
{
}

public boolean XactNumberSupported() throws ProtocolException 
{
    return false;
}


public boolean TestReadOperationReturnCode(byte[] byData) 
{
    // No per-read return code is checked; every buffer passes.
    return true;
}


public void PublishBadQuality(String msg, OptimizedMessage optMsg) 
{
    // Each element of the message drops to quality 0 and fires, unless it was already bad and not
    // flagged as changed.
    int nbElt = optMsg.nbElts;
    for (int i = 0; i <nbElt; i++){
      short ctrlId = optMsg.CtrlId[i];
      if ((optMsg.getEltList()[ctrlId].getDataValue().getQuality() != 0) || 
           optMsg.getEltList()[ctrlId].isChanged()) {
      	optMsg.getEltList()[ctrlId].getDataValue().setQuality(0);
        optMsg.getEltList()[ctrlId].firePropertyChange();
        }
    }
    
}

protected void TraceReq(byte[] byData, String msg) 
{
    // Dumps the bytes as signed decimals separated by commas, only at debug level and only for a
    // non-null buffer.
    if (cat.isDebugEnabled() && (byData != null)) {
        cat.debug(msg);
    	String value = new String();
    	for (int i = 0; i < byData.length; i++) {
    	  value = new StringBuffer().append(value).append(byData[i]).toString();
    	  value = new StringBuffer().append(value).append(",").toString();
    	}
    	cat.debug(value);
    }

}

 


}
