package com.prinofen.util.control.modbus;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;

import java.util.List;

import org.apache.log4j.Category;

/**
 * Encodes its own requests: the function code, then a 16-bit big-endian start address, then a
 * count where one applies.
 */
public class ModbusNoOptETG extends Modbus {

  static Category cat = Category.getInstance(ModbusNoOptETG.class.getName());
  
  /**
  * 	Satisfy the optimized messages by extracting the datas.
  *
  *	@param optimizedMessage The optimized message whose answer has been received.
  *	@param response The message response
  *	@exception <code>ProtocolException</code> Thrown by parsing methods.
  *
  */
  public void updateValues( OptimizedMessage optimizedMessage, byte[] response, int nbByteRead) throws ProtocolException {
    IControl[] eltList=optimizedMessage.getEltList();
    try {
          // Reading of the values of the Elts.

          synchronized (eltList){
            for (int j=0;j<eltList.length;j++) {
              // Listeners are notified only for a non-negative nbByteRead; any exception skips the
              // remaining elements and is not rethrown.
              super.getValue(eltList[j],optimizedMessage.getMessage());
              if (nbByteRead>=0 && eltList[j].isChanged())
                 eltList[j].firePropertyChange();
            }
          }
    }
    catch (Exception ex)
    {
          // Update of values is canceled
      System.out.println("Error when reading data : "+(ex));
      ex.printStackTrace();
    }
  }

  public IMessage getMessage(Address address,boolean bRead, IMessage oldIO)
                  throws ProtocolException {
    Message io = new Message(oldIO);
    int i=0;
    // The frame is written from index 0 of the message's request buffer, and its length is
    // recorded once at the end.
    byte[] bytes=io.getRequest();
    AddressModbus iAddrs = (AddressModbus)address;

    io.setParsedAddress(address);
    // The offset is sent as is, and only its low 16 bits fit the frame, so offsets above 65535
    // wrap. E.g. 300 gives bytes 0x01, 0x2C.
    int iBeginOffset = iAddrs.offset;
    int iCnt;
    if (bRead)  {    // READ

        iCnt = iAddrs.getQuantity();

        switch(iAddrs.idRefType) {
        case AddressModbusConsts.ref0x:
              bytes[i++] = Modbus.READ_OUTPUT_STATUS;
              bytes[i++] = (byte)(iBeginOffset>>8);  // Start Coil Address
              bytes[i++] = (byte)(iBeginOffset);
              bytes[i++] = (byte)(iCnt>>8);   // Number of Coils
              bytes[i++] = (byte)(iCnt);
              break;
        case AddressModbusConsts.ref1x:
              bytes[i++] = Modbus.READ_INPUT_STATUS;
              bytes[i++] = (byte)(iBeginOffset>>8);  // Start Input Address
              bytes[i++] = (byte)(iBeginOffset);
              bytes[i++] = (byte)(iCnt>>8);   // Number of Inputs
              bytes[i++] = (byte)(iCnt);
              break;
        case AddressModbusConsts.ref3x:
              bytes[i++] = Modbus.READ_INPUT_REGISTER;
              // The count must be doubled before its bytes are written, because a 4-byte type
              // spans two registers; 3 such values give a count of 6.
              if(DT.getSize(iAddrs.iDataType) == 4) iCnt= iCnt * 2;
              bytes[i++] = (byte)(iBeginOffset>>8);  // Start Register Address
              bytes[i++] = (byte)(iBeginOffset);
              bytes[i++] = (byte)(iCnt>>8);   //Count of Registers Read
              bytes[i++] = (byte)(iCnt);
              break;
        case AddressModbusConsts.ref4x:
              bytes[i++] = Modbus.READ_OUTPUT_REGISTER;
              if(DT.getSize(iAddrs.iDataType) == 4) iCnt= iCnt * 2;
              bytes[i++] = (byte)(iBeginOffset>>8);  // Start Register Address
              bytes[i++] = (byte)(iBeginOffset);
              bytes[i++] = (byte)(iCnt>>8);   //Count of Registers Read
              bytes[i++] = (byte)(iCnt);
              break;
        default:
              throw new ProtocolException("MODBUS Unsupported Read"  ,ProtocolException.BAD_ADDRESS);
        } // Of switch read
      } else { //  WRITE
        iCnt=iAddrs.getQuantity();
        //TEST SI LA VARIABLE TABLEAU
        if(iCnt>1) throw new ProtocolException("MODBUS Unsupported Write Array" ,ProtocolException.BAD_ADDRESS);
        switch(iAddrs.idRefType) {
        case AddressModbusConsts.ref0x:
            // Only the function code and coil address are encoded, and the request length is 3.
            bytes[i++] = Modbus.FORCE_SINGLE_COIL;
            bytes[i++]= (byte)(iBeginOffset>>8);    // Coil Output Address
            bytes[i++] = (byte)(iBeginOffset);
             break;
        case AddressModbusConsts.ref4x:
            // Type 1 (a bit inside a register) uses a masked write with no count, for a length of
            // 3; other types use preset multiple with a count, for a length of 5.
            bytes[i++] = (iAddrs.iDataType == 1) ? Modbus.MASK_WRITE_REGISTER : Modbus.PRESET_MULTIPLE_REGISTER;
            if(DT.getSize(iAddrs.iDataType) == 4) iCnt= iCnt * 2;
            bytes[i++] = (byte)(iBeginOffset>>8);    // Start Write Address
            bytes[i++] = (byte)(iBeginOffset);
            if(iAddrs.iDataType == 1) break;         // bit: the masks follow
            bytes[i++] = (byte)(iCnt>>8);
            bytes[i++] = (byte)(iCnt);              //Number of registers
            break;

        // Discrete inputs (1x) and input registers (3x) are read-only in Modbus, so writes to them
        // are rejected.
        default:
          throw new ProtocolException("MODBUS Unsupported Write"   ,ProtocolException.BAD_ADDRESS);
        } //switch

    } // Of Read/Write
    // The length is 5 for reads and 3 or 5 for writes.
    io.setRequestLen(i);

    return io;
  }



  public OptimizedMessage[] getOptimizedMessages(List horaireLst,IControl[] eltList, IMessage oldIO, String group) throws
      ProtocolException
  {
    OptimizedMessage[] vectorMessages = new OptimizedMessage[eltList.length];
    OptimizedMessage    pOptimizedMessage = null;   // The optimized message.

    // One message per element, each holding only its own element.
    for(int j=eltList.length-1;j>=0;j--) {
        // optimizedMessage of the message storage.
        pOptimizedMessage = new OptimizedMessage();
        // Calls this class's getMessage, so every request uses the encoding above.
        IMessage message = getMessage(eltList[j].getParsedAddress(),true,oldIO);
        pOptimizedMessage.setMessage(message);
        IControl[] TabElt=new IControl[1];
        TabElt[0]=eltList[j];
        pOptimizedMessage.addElt(TabElt,1);
        vectorMessages[j]=pOptimizedMessage;
        
        cat.debug("Request Lg="+message.getRequestLen());
        
        TraceReq(message.getRequest()," Request Sended with :");
    }
    return vectorMessages;
  }

}
