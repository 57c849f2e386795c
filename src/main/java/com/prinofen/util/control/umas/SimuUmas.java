/*
 * Simulates UMAS connection setup from two connect responses. Each response must start with the
 * extension code and, after one skipped byte, a positive response code. The method then fills
 * pObjAdrDescr for object codes 0 to MF with fixed sizes, bases, blocks and offsets. It reads up
 * to eight little-endian signature values from the second response and stores the sum of entries 3
 * and 4 in mAppliChecksum.
 */
package com.prinofen.util.control.umas;

import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.ProtocolException;

import org.apache.log4j.Category;

public class SimuUmas extends Umas implements IProtocol {
	static Category cat = Category.getInstance(Umas.class.getName());
	
	/**
	 * Initialise the connected connection parameter with the message passed in argument 
	 * @param	tabMsg messages to use to initialise
	 */
	public void setConnectParam(IMessage[] tabMsg, String lang)
	{
	  if (tabMsg.length != 2)
	      throw new ProtocolException("Bad Connect Message Length:"+tabMsg.length);

	  // First Message 
	  byte[] response = tabMsg[0].getResponse();
	  int offset = 0;
	  
	  // A two-byte transaction number precedes the code when transaction numbers are supported.
	  if(XactNumberSupported())
	      offset += 2;
	  
	  if (response[offset++] != UmasCode.EXTENSION_CODE)
	      throw new ProtocolException("Bad Response Code.... Waited:90" +
	      ", Received:" + Integer.toHexString(0xFF & response[offset-1]), ProtocolException.BAD_RESPONSE_CODE);
	  offset++; // skip one byte
	  if (response[offset++] != (byte)UmasCode.POSITIVE_RESPONSE)
	      throw new ProtocolException("Bad Response Code.... Waited:0xFE" +
	      ", Received:" + Integer.toHexString(0xFF & response[offset-1]), ProtocolException.BAD_RESPONSE_CODE);
	  // Covers every object code up to MF (0x28) inclusive; codes with no listed case get block
	  // equal to their own code.
	  for (byte i = 0; i <= MF; i++) {
	    pObjAdrDescr[i] = new ObjAdrDescr();
	    pObjAdrDescr[i].mNb = 5000;
	    pObjAdrDescr[i].mOffset = 0;
	    pObjAdrDescr[i].mBlock = 0;
	    switch (i) {
	    case MX:
	    case MW:
	    case IX:
	    case IW:
	    case SD:
	    case MD:
	      // Only these object kinds count from base 1; the rest count from 0.
	      pObjAdrDescr[i].mBase = 1;
	      break;
	    default: pObjAdrDescr[i].mBase = 0;
	    }
	    switch (i) {
	    case SX: 
	    case SW: 
	    case SD:
	      // System objects share block 0x26: SX starts at offset 0, while SW and SD start at
	      // offset 128.
	      pObjAdrDescr[i].mBlock = 0x26; // 38
	      if(i != SX)
	        pObjAdrDescr[i].mOffset = 128;
	      break;
	      
	    case MX: pObjAdrDescr[i].mBlock = 0x19; break; // 25
	    case MW:
	    case MD:
	    case MF: pObjAdrDescr[i].mBlock = 0x1C; break; // 28
	    
	    case KW:
	    case KD: pObjAdrDescr[i].mBlock = 0x2C; break; // 44
	    case IX: pObjAdrDescr[i].mBlock = 0x1A; break; // 26
	    case IW: pObjAdrDescr[i].mBlock = 0x1B; break; // 27
	    default: pObjAdrDescr[i].mBlock = (short)i;
	    }
	  }
	  
	  // Second Message
	  response =tabMsg[1].getResponse();
	  if(XactNumberSupported())
	      offset = 2;
	  else
	    offset = 0;
	  if (response[offset++] != UmasCode.EXTENSION_CODE)
	      throw new ProtocolException("Bad Response Code.... Waited:90" +
	      ", Received:" + Integer.toHexString(0xFF & response[offset-1]), ProtocolException.BAD_RESPONSE_CODE);
	  offset++; // skip one byte
	  if (response[offset++] != (byte)UmasCode.POSITIVE_RESPONSE)
	      throw new ProtocolException("Bad Response Code.... Waited:0xFE" +
	      ", Received:" + Integer.toHexString(0xFF & response[offset-1]), ProtocolException.BAD_RESPONSE_CODE);
	  // Three bytes are skipped before the count byte; because the byte is signed, counts above
	  // 127 read as negative and are rejected.
	  offset += 3;
	  int Nb = response[offset++]; // number of signature values
	  long[] res = new long[8];
	  // Rejects counts above eight or longer than the bytes that remain, e.g. Nb 3 needs 12 more
	  // bytes.
	  if (Nb < 0 || Nb > res.length || offset + 4 * Nb > response.length)
	      throw new ProtocolException("Bad Signature Count:" + Nb +
	      ", Response Length:" + response.length, ProtocolException.BAD_RESPONSE_CODE);
	  for (byte i = 0; i < Nb; i++) {
		  // little-endian 32 bit value
	      res[i] = ((response[offset + 3]<<24) & 0xFF000000) |
			       ((response[offset + 2]<<16) & 0x00FF0000) |
    			   ((response[offset + 1]<<8)  & 0x0000FF00) |
    			    (response[offset + 0] & 0x000000FF);
	      offset += 4;
	      cat.debug("Application Signature["+i+"]="+res[i]);
	  }
	  // If fewer than five values are sent, the missing entries stay 0 in the sum.
	  mAppliChecksum = res[3]+res[4];
	}
	
 }
