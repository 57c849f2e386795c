package com.belsaria.modbus.notification;

import com.zentevo.util.Conversion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Reads and writes notification frames. Every frame starts with a 3-byte code and a 2-byte length.
 * All reads use readFully, so a stream that ends early throws EOFException instead of returning
 * part of a frame.
 */
public class NotificationProtocol {
  private static final Category cat = Category.getInstance(NotificationProtocol.class.getName());
  private static int CODE_LTH = 3;
  private static int LENGTH_LTH = 2;
  
  private static String receiveCode(BufferedInputStream pis) throws IOException {
    if (cat.isDebugEnabled()) {
      cat.debug("receiveCode");
    };
    // The code is always exactly CODE_LTH bytes, decoded with the platform default charset.
    byte [] theByte = new byte[CODE_LTH];
    new DataInputStream(pis).readFully(theByte); // Code

    return new String(theByte);
  }
  
private static byte [] receiveNbRes(BufferedInputStream pis) throws IOException {
    int size = receiveLength(pis);
    if (cat.isDebugEnabled()) {
      cat.debug("receiveNbRes = " + size);
    };
    // A negative size is rejected here, because new byte[size] would otherwise throw
    // NegativeArraySizeException.
    if (size < 0) {
      throw new IOException("Invalid result length : " + size);
    }
    byte [] theByte = new byte[size]; // Size
    new DataInputStream(pis).readFully(theByte);

    return theByte;
  }
  
private static int receiveLength(BufferedInputStream pis) throws IOException {
    byte [] buffer = new byte[LENGTH_LTH];
    new DataInputStream(pis).readFully(buffer);
    if (cat.isDebugEnabled()) {
      cat.debug("receiveLength buffer[0]= " + buffer[0] + " buffer[1]= " + buffer[1]);
    };
    // The byte order must match the Conversion.shortToByte calls that flushData uses to write
    // lengths.
    return Conversion.byteToShort(buffer, 0);
  }
  
private static int receiveNbSymbols(BufferedInputStream pis) throws IOException {
    if (cat.isDebugEnabled()) {
      cat.debug("receiveNbSymbols");
    };
    // This method is uses mainly to receive the number of symbols
    // This value has the size of a short.
    byte [] theByte = new byte[2];
    new DataInputStream(pis).readFully(theByte);
    return Conversion.byteToShort(theByte, 0);
  }

private static Symbol [] receiveSST(BufferedInputStream pis, int pLength, int pNbSymbols) throws IOException {
    if (cat.isDebugEnabled()) {
      cat.debug("receiveSST length = " + pLength + " nbSymbols = " + pNbSymbols);
    };
    if (pLength < 0 || pNbSymbols < 0) {
      throw new IOException("Invalid length or number of symbols : " + pLength + " / " + pNbSymbols);
    }
    
    int startIndex = 0;
    int endIndex = 0;
    Symbol [] theReturn = new Symbol[pNbSymbols];
    Symbol theSymbol = null;
    
    // The whole block is read before parsing. Even when parsing stops early, the stream is then
    // positioned at the next frame.
    byte [] theByte = new byte[pLength];
    new DataInputStream(pis).readFully(theByte);
    
    // Each entry is the name bytes, a 0 terminator, then one state byte. For example, "AB",0,1
    // gives the name "AB" with state 1. A missing terminator or state byte stops the loop, and the
    // later slots stay null.
    for(int i = 0; i < pNbSymbols; i++) {
      // Look for the null char
      while((endIndex < pLength) && (theByte[endIndex] != 0)) {
        endIndex++;
      }
      // Uhh, not here !
      if(endIndex == pLength) {
        // error incorrect format
        break;
      }
      theSymbol = new Symbol();
      theSymbol.setName(new String(theByte, startIndex, endIndex-startIndex));
      endIndex++;
      if(endIndex == pLength) {
        // error incorrect format
        break;
      }
      theSymbol.setState(theByte[endIndex]);
      endIndex++;
      theReturn[i] = theSymbol;
      startIndex = endIndex;
    }
    
    // If there is no symbol; we return an table of Symbol with 0 index
    if(pNbSymbols == 0) {
      theReturn = new Symbol[0];
    }
    return theReturn;
  }

/**
 * Each entry is the name, a 0, a type byte, then a value of 1, 2 or 4 bytes depending on the type.
 * A missing terminator leaves the trailing slots null. A missing type byte, a short value or an
 * unknown type returns null for the whole list.
 */
private static Symbol [] receiveUPD(BufferedInputStream pis, int pLength, int pNbSymbols) throws IOException {
    if (cat.isDebugEnabled()) {
      cat.debug("receiveUPD");
    };
    if (pLength < 0 || pNbSymbols < 0) {
      throw new IOException("Invalid length or number of symbols : " + pLength + " / " + pNbSymbols);
    }
    
    int endIndex = 0;
    int startIndex = 0;
    int nbTreatedSymbol = 0;
    int type = 0;
    
    Symbol [] theReturn = new Symbol[pNbSymbols];
    Symbol theSymbol = null;
    
    byte [] theByte = new byte[pLength];
    new DataInputStream(pis).readFully(theByte);
    
    while(nbTreatedSymbol < pNbSymbols) {
      // Start with the name
      // Look for the null char.
      while((endIndex < pLength) && (theByte[endIndex] != 0)) {
        endIndex++;
      }
      if(endIndex == pLength) {
        // Bad format.
        break;
      }
      theSymbol = new Symbol();
      theSymbol.setName(new String(theByte, startIndex, endIndex-startIndex));
      // Type; next byte.
      endIndex++;
      if(endIndex == pLength) {
        // Bad format.
        return null;
      }
      theSymbol.setType(theByte[endIndex]);
      endIndex++;
      
      // Regarding the type, get the value.
      type = theSymbol.getType();
      switch(type) {
        // 0; coded on 1 byte.
        case Symbol.SYMBOL_1_BIT: 
          if((pLength - endIndex) < 1) {
            // Error.
            return null;
          }
          // The byte is widened with sign extension, so 0xFF is stored as -1.
          theSymbol.setValue(theByte[endIndex]);
          endIndex++;
          break;
        // 1; coded on 2 bytes.
        case Symbol.SYMBOL_16_BITS:
          if((pLength - endIndex) < 2) {
            // Error.
            return null;
          }
          theSymbol.setValue(Conversion.byteToShort(theByte, endIndex));
          endIndex+=2;
          break;
        // 2; coded on 4 bytes.
        case Symbol.SYMBOL_32_BITS:
          if((pLength - endIndex) < 4) {
            // Error.
            return null;
          }
          theSymbol.setValue(Conversion.byteToInt(theByte, endIndex));
          endIndex+=4;
          break;
        default:
          // Error.
          return null;
      }
      // Don't forget to store the Symbol; about time !
      theReturn[nbTreatedSymbol] = theSymbol;
      nbTreatedSymbol++;
      startIndex = endIndex;
    }
    
    // If there is no symbol; we return an table of Symbol with 0 index
    if(pNbSymbols == 0) {
      theReturn = new Symbol[0];
    }
    return theReturn;
  }
  
public static ModbusMessage receiveModbusClientNotification(BufferedInputStream pis) throws IOException {
    if (cat.isDebugEnabled()) {
      cat.debug("receiveModbusClientNotification");
    };
    int length;
    int nbSymbols;
    String theCode;
    Symbol [] theSymbol;
    // We receive the message:
    // codeUpdate + lengthData (2 byte) + nbSymbols (2 byte) + Update
    // Update = for each symbol:
    //          nameSymbol + 0 + TypeSymbol (0, 1, 2) + value
    // codeSetState ("SST") pour callback_update
    // update = for each symbol:
    //          nameSymbol + 0c + flags(0..1)
    // symbol name = nameSymbol
    
    // The first 3 bytes are the code of the message:
    theCode = receiveCode(pis);
    length = receiveLength(pis);
    
    if (cat.isDebugEnabled()) {
      cat.debug("theCode = " + theCode + " Length = " + length);
    };

    if (theCode.equals("UPD")) {
      // The length of the symbol list:
      theSymbol = receiveUPD(pis, length -2, receiveNbSymbols(pis));
      return new ModbusMessage(theCode, theSymbol);
    } else if (theCode.equals("SST")) {
      theSymbol = receiveSST(pis, length -2, receiveNbSymbols(pis));
      return new ModbusMessage(theCode, theSymbol);
    } else {
      cat.error("Unknow code received : " + theCode);
      // Throwing here ends the connection in NotificationServer.run, since the unread body would
      // leave the stream out of step.
      throw new IOException("Unknow code received : " + theCode);
    }
  }

/**
 * Send back the status to the ModbusLite.
 */
public static void resNotificationHandler(BufferedOutputStream pos, byte [] theData) throws IOException {
	// The length prefix is a single byte: write(int) keeps only the low 8 bits of theData.length.
	pos.write(theData.length);
	pos.write(theData);
	pos.flush();
	return;
}

  /**
   * Sends the symbols in frames of at most 8192 bytes, and each frame is acknowledged before the
   * next one goes out. Every frame is sent even after a failed acknowledgement. The result is
   * false if any acknowledgement failed.
   */
  public static boolean notifyModbusClient(BufferedOutputStream pos, BufferedInputStream pis, ModbusMessage theMsg) throws IOException {
    String theCode = theMsg.getCode();
    Symbol [] theSymbol = theMsg.getSymbols();
    byte [] theBuffer = new byte[8192];
    byte [] theValue = null;
    byte [] theByteName = null;
    byte [] theByte = null;
    int i = 0;
    // Header layout: code at 0..2, data length at 3..4, symbol count at 5..6, entries from offset
    // 7. flushData fills in the length and count.
    short startIndex = 2 + 1 + 2 + 2;
    short nbSymbol = 0;
    boolean theResult = true;
    // Put the code first.
    theByte = theCode.getBytes();
    // theCode must be at least CODE_LTH bytes long, or arraycopy throws.
    System.arraycopy(theByte, 0, theBuffer, 0, CODE_LTH);

    for(i=0; i<theSymbol.length; i++) {
      // Null slots are skipped and not counted.
      if(theMsg.getSymbols()[i] != null) {
        nbSymbol++;
        // Pick the Name.
        theByteName = theMsg.getSymbols()[i].getName().getBytes();
        theValue = null;
        if(theCode.equals("UPD")) {
          if(cat.isDebugEnabled()) {
            cat.debug("Notify UPD ModbusLite, symbol = " + theMsg.getSymbols()[i].toString());
          }
          theValue = theMsg.getSymbols()[i].getByteValue();
        } else if(theCode.equals("ADD")) {
          // Address.
          if(cat.isDebugEnabled()) {
            cat.debug("Notify ADD ModbusLite, symbol = " + theMsg.getSymbols()[i].toString());
          }
          theValue = theMsg.getSymbols()[i].getAddress();
        }
      
        // Add the name and the 0 on end.
        System.arraycopy(theByteName, 0, theBuffer, startIndex, theByteName.length);
        startIndex += theByteName.length;
        theBuffer[startIndex] = 0;
        startIndex++;
        // REM entries carry only the name and its terminator. UPD adds the type and the encoded
        // value, ADD the type and the 2-byte address.
        if(!theCode.equals("REM")) {
        	// Add the type of the symbol ...
        	theBuffer[startIndex] = theMsg.getSymbols()[i].getType();
        	startIndex++;
      	
        	// and the value.
        	System.arraycopy(theValue, 0, theBuffer, startIndex, theValue.length);
        	startIndex += theValue.length;
        }
      	
      	// Test the buffer; if too short, send it and create a new one
      	if(startIndex > 8000) {
        	theResult &= flushData(pos, pis, theBuffer, startIndex, nbSymbol);
        	theBuffer = new byte[8192];
        	// Put the code first.
        	System.arraycopy(theByte, 0, theBuffer, 0, CODE_LTH);
        	startIndex = 2 + 1 + 2 + 2;
        	nbSymbol = 0;
      	}
    	}
    }
    
    // Nothing left to send.
    if(nbSymbol == 0) {
      return theResult;
    }
    return flushData(pos, pis, theBuffer, startIndex, nbSymbol) && theResult;
}


/**
 * Send the data to the server, and receive the ACK.
 */
private static boolean flushData(BufferedOutputStream pos, BufferedInputStream pis, byte[] pBuffer, int pIndex, int pNbSymbols) throws IOException {
	// The length covers everything after the length field. Example: one UPD entry "X" with a
	// 16-bit value ends at 7+1+1+1+2 = 12, so the length is 7 (2 count bytes + 5 entry bytes). The
	// reader turns this back into 5 with length - 2.
	short lengthData = (short)(pIndex - 5);
	if(cat.isDebugEnabled()) {
		cat.debug("lengthData = " + lengthData + " NbSymbols = " + pNbSymbols);
	}
	Conversion.shortToByte(pBuffer, 3, lengthData);
	Conversion.shortToByte(pBuffer, 5, pNbSymbols);
	pos.write(pBuffer, 0, pIndex);
	pos.flush();
	
	// Ack.
	return resNotifyModbusClient(pis);
}

  /**
   * An empty acknowledgement counts as success; any zero byte counts as failure.
   */
  public static boolean resNotifyModbusClient(BufferedInputStream pis) throws IOException {
    byte [] theBuffer = receiveNbRes(pis);
    for(int i = 0; i<theBuffer.length; i++) {
      if(theBuffer[i] == 0) {
        return false;
      }
    }
    return true;
  }
}
