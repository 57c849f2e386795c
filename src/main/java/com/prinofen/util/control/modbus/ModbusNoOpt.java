package com.prinofen.util.control.modbus;

import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;

import java.util.List;

import org.apache.log4j.Category;

/**
 * Sends one request per element and never merges neighbouring addresses.
 */
public class ModbusNoOpt extends Modbus {

  static Category cat = Category.getInstance(ModbusNoOpt.class.getName());
  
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
            // Changing listeners are notified only when nbByteRead is non-negative, but values are
            // still decoded either way.
            for (int j=0;j<eltList.length;j++) {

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
      // The exception is swallowed, so elements after the failing one keep their old values and
      // the caller sees no error.
      ex.printStackTrace();
    }
  }


  public OptimizedMessage[] getOptimizedMessages(List horaireLst,IControl[] eltList, IMessage oldIO, String group ) throws
      ProtocolException
  {
    // Each message sits at the same index as its element, so the result keeps the input order
    // although the loop runs backwards.
    OptimizedMessage[] vectorMessages = new OptimizedMessage[eltList.length];
    OptimizedMessage    pOptimizedMessage = null;   // The optimized message.

    // One message per element, without merging.
    for(int j=eltList.length-1;j>=0;j--) {
        // optimizedMessage of the message storage.
        pOptimizedMessage = new OptimizedMessage();
        // Always built as a read request.
        IMessage message = super.getMessage(eltList[j].getParsedAddress(),true,oldIO);
        pOptimizedMessage.setMessage(message);
        pOptimizedMessage.addElt(new IControl[] {eltList[j]},1);
        vectorMessages[j]=pOptimizedMessage;
        
        cat.debug("Request Lg="+message.getRequestLen());
        
        TraceReq(message.getRequest()," Request Sended with :");
    }
    return vectorMessages;
  }

}
