/*
 * Implements the protocol interface without building or decoding any frames. The message factories
 * return empty Message objects, the validation and response checks always succeed, and
 * getOptimizedMessages puts every given control into one optimized message. getIData allocates an
 * IData shaped by an AddressUnite's data type and quantity. updateValues uses a static countdown
 * shared by all instances, so only every tenth call changes the elements: numbers are incremented,
 * booleans inverted, quality is set and a change event may fire. The parser is a UniteAnalyser,
 * created again lazily after deserialization.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.Address;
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
 * Communication Protocol
 */
public final class SimuXwayProt implements IProtocol , Serializable {
  /**
   * Logger shared by all instances; used when grouping controls fails and for unknown element
   * types.
   */
  static Category cat =Category.getInstance(SimuXwayProt.class.getName());

  /**
   * Transient, so it is null after deserialization; getParser recreates it on first use.
   */
  private transient IParser parser = new UniteAnalyser();
  /**
   * Value reported by getMaxAsyncMessage.
   */
  protected static final int MAX_ASYNC_SEND = 4;
  /**
   * Number of updateValues calls per value change, and the value the countdown restarts from.
   */
  protected static final int MAX_WAIT_CHANGE_VALUE = 10;
  /**
   * Nombre de cycle restant avec la m?me valeur, modifi? ? chaque ?mission
   */
  static int toSend = MAX_WAIT_CHANGE_VALUE;

  /** (non-Javadoc)
   * * @see com.prinofen.util.control.IProtocol#getConnectMessage(com.prinofen.util.control.IMessage)
   */
  public IMessage[] getConnectMessage(IMessage request)
  {
     // No connect sequence is produced; the request is ignored.
     return null;
  }


  /** (non-Javadoc)
   * * @see com.prinofen.util.control.IProtocol#setConnectParam(com.prinofen.util.control.IMessage[], java.lang.String)
   */
  public void setConnectParam(IMessage[] messages,String handle)
  {
  }
  /** (non-Javadoc)
   * * @see com.prinofen.util.control.IProtocol#getMessageToValidate(com.prinofen.util.control.IControl, java.util.HashMap, com.prinofen.util.control.IMessage)
   */
  public IMessage getMessageToValidate(IControl control, HashMap m_HashMap_AddrMsg, IMessage message) throws ProtocolException

  {
    // Returns null for any control, map or message.
    return null;
  }

  /** (non-Javadoc)
   * * @see com.prinofen.util.control.IProtocol#ValidCtrl(com.prinofen.util.control.IControl, java.util.HashMap, com.prinofen.util.control.IMessage)
   */
  public boolean ValidCtrl(IControl control, HashMap m_HashMap_AddrMsg, IMessage request)throws ProtocolException
  {
      // Every control is accepted without looking at the map or the request.
      return true;
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getIData(com.prinofen.util.control.Address)
   */
  public IData getIData(Address addr) throws ProtocolException {
      IData iData=new Data();

      // An address of any other class throws ClassCastException here, not ProtocolException.
      AddressUnite address = (AddressUnite)addr;

      //unit?, ?l?ment, constante
      if( address.getQuantity() > 1) { //multiple
          // A quantity above one gives zero-filled arrays of that length; for example a WORD
          // address with quantity 3 gets short[3] = {0,0,0}. A data type outside these five throws
          // BAD_ADDRESS.
          switch (address.getDatatype()) {
          case AddressUniteConsts.WORD: iData.setShortArray(new short[address.getQuantity()]);      break;
          case AddressUniteConsts.DWORD: iData.setIntArray(new int[address.getQuantity()]);          break;
          case AddressUniteConsts.FLOAT: iData.setFloatArray(new float[address.getQuantity()]);  break;
          case AddressUniteConsts.BOOL: iData.setBooleanArray(new boolean[address.getQuantity()]);  break;
          case AddressUniteConsts.BYTE: iData.setByteArray(new byte[address.getQuantity()]);        break;
          default  : throw new ProtocolException(ProtocolException.BAD_ADDRESS);
          }
      }
      else {
          // Quantity 1, and also zero or a negative quantity, gives a single starting value: 1 for
          // the numeric types and false for BOOL.
          switch (address.getDatatype()) {
          case AddressUniteConsts.WORD: iData.setShort((short)1);       break;
          case AddressUniteConsts.DWORD: iData.setInt(1);                break;
          case AddressUniteConsts.FLOAT: iData.setFloat((float)1.0);     break;
          case AddressUniteConsts.BOOL: iData.setBoolean(false);        break;
          case AddressUniteConsts.BYTE: iData.setByte((byte)1);         break;
          default  : throw new ProtocolException(ProtocolException.BAD_ADDRESS);
          }
      }
      return iData;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#setValue(com.prinofen.util.control.IMessage, com.zentevo.data.IData)
   */
  public synchronized void setValue(IMessage msg,IData iData)throws ProtocolException {
  }



  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getMessage(com.prinofen.util.control.Address, boolean, com.prinofen.util.control.IMessage)
   */
  public IMessage getMessage(Address address, boolean read, IMessage message) throws ProtocolException{
      // A fresh empty Message each call; address, read flag and previous message are ignored.
      return new Message();
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getSignMessage(com.prinofen.util.control.Address, boolean, java.lang.String, com.prinofen.util.control.IMessage)
   */
  public IMessage getSignMessage(Address address, boolean read, String slotReference, IMessage ack) throws ProtocolException {
      // Same as getMessage: a new empty Message, with every argument ignored.
      return new Message();
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getOptimizedMessages(java.util.List, com.prinofen.util.control.IControl[], com.prinofen.util.control.IMessage, java.lang.String)
   */
  public OptimizedMessage[] getOptimizedMessages(List addressList, IControl[] control, IMessage ack, String slotReference) throws ProtocolException {
      // addressList, ack and slotReference are not used; all controls go into this single message.
      OptimizedMessage optimizedMessage =new OptimizedMessage();
      optimizedMessage.setMessage(new Message());
      
      // The result always has length one.
      OptimizedMessage[] messages = new OptimizedMessage[1];
      
      
      // If addElt throws, or control is null, the error is logged and slot 0 stays null, so the
      // caller gets a one-element array holding null.
      try {
          optimizedMessage.addElt(control,control.length);
          messages[0]=optimizedMessage;
      }
      catch(Exception e) {cat.error("PLC COM classes",e);}
      return messages;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getParser()
   */
  public IParser getParser() {
      if (parser == null) // transient: not restored by deserialization
          parser = new UniteAnalyser();
      return parser;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#updateValues(com.prinofen.util.control.OptimizedMessage, byte[], int)
   */
  public void updateValues(OptimizedMessage optimizedMessage, byte[] b, int event) throws ProtocolException {
      // The byte buffer is never read; event only decides whether change events are fired.
      IControl[] tabElt = optimizedMessage.getEltList();

      AddressUnite address;
      IData iData;
      
      // The static countdown is shared by every instance and every optimized message. Starting at
      // 10, calls one to nine leave it at 9 down to 1 and change nothing; the tenth call brings it
      // to 0, resets it to 10 and updates every element.
      toSend--;
      if (toSend<=0) {
        toSend = MAX_WAIT_CHANGE_VALUE;
        for( int i =0; i < tabElt.length;i++) {
          IControl elt = tabElt[i];
          // The switch below selects on address.type with UniteCode codes, whereas getIData
          // selects on getDatatype with AddressUniteConsts codes.
          address = (AddressUnite)elt.getParsedAddress();
          iData = elt.getDataValue();
          // Quality is set to 1 before the type is checked; the default branch lowers it back to
          // 0.
          iData.setQuality(1);
          // Marked changed before the switch, so the final isChanged test can pass for every
          // element, including one of unknown type.
          elt.setChanged();
          switch (address.type) {
          case UniteCode.B_TYPE: // bytes
            if(address.getQuantity()==1) {
              // Byte arithmetic wraps: 127 + 1 is stored as -128.
              byte h=(byte)(iData.getByte()+1);
              iData.setByte(h);
            }
            else {
              // The array is changed in place and set back. It must hold at least quantity
              // entries, otherwise ArrayIndexOutOfBoundsException leaves this method.
              byte[] bytearray = iData.getByteArray();
              for( int k=0; k< address.getQuantity(); k++) {
                bytearray[k]=(byte)(bytearray[k]+1);
              }
              iData.setByteArray(bytearray);
              
            }
            break;
  
          // M and S share the bit handling: each tenth call inverts every flag, so a bit
          // alternates between false and true.
          case UniteCode.M_TYPE: // bits
          case UniteCode.S_TYPE:
            if(address.getQuantity()==1) {
              iData.setBoolean(!iData.getBoolean());
            }
            else {
              boolean[] booleanArray = iData.getBooleanArray();
              for( int k=0; k< address.getQuantity(); k++) {
                booleanArray[k]=!(booleanArray[k]);
              }
              iData.setBooleanArray(booleanArray);
            }
            break;
  
          case UniteCode.W_TYPE: // words
            if(address.getQuantity()==1) {
              // Short arithmetic wraps: 32767 + 1 becomes -32768.
              short h=(short)(iData.getShort()+1);
              iData.setShort(h);
            }
            else {
              short[] shortArray = iData.getShortArray();
              for( int k=0; k< address.getQuantity(); k++) {
                shortArray[k]=(short)(shortArray[k]+1);
              }
              iData.setShortArray(shortArray);
            }
            break;
  
          case UniteCode.D_TYPE: // double words
            if(address.getQuantity()==1) {
              // Int addition wraps at Integer.MAX_VALUE to Integer.MIN_VALUE.
              int h=iData.getInt()+1;
              iData.setInt(h);
            }
            else {
              int[] intArray = iData.getIntArray();
              for( int k=0; k< address.getQuantity(); k++) {
                intArray[k]=intArray[k]+1;
              }
              iData.setIntArray(intArray);
              
            }
            break;
  
          case UniteCode.F_TYPE: // floats
            if(address.getQuantity()==1) {
              // From 16777216f upward, adding 1 no longer changes a float, so large values stop
              // moving.
              float h=iData.getFloat()+1;
              iData.setFloat(h);
            }
            else {
              float[] floatArray = iData.getFloatArray();
              for( int k=0; k< address.getQuantity(); k++) {
                floatArray[k]=floatArray[k]+1;
              }
              iData.setFloatArray(floatArray);
              
            }
            break;
  
          default:
            // An unknown type keeps its value, and its quality drops to 0.
            iData.setQuality(0);
            cat.error( " SIMUL: ProtocolException.BAD_ADDRESS");
            break;
          }
          // A negative event updates the values silently, without notifying listeners.
          if (event >= 0 && elt.isChanged()) 
            elt.firePropertyChange();
        }
      }
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getXactNumber(byte[])
   */
  public int getXactNumber( byte[] b) throws ProtocolException {
      // Every buffer maps to transaction number 0.
      return 0;  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getXactNumber(com.prinofen.util.control.IMessage)
   */
  public int getXactNumber(IMessage  msg) throws ProtocolException {
      // Every message maps to transaction number 0.
      return 0;  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#XactNumberSupported()
   */
  public boolean XactNumberSupported() throws ProtocolException {
      // Reports support even though both getXactNumber overloads return 0.
      return true; }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#TestReadOperationReturnCode(byte[])
   */
  public boolean TestReadOperationReturnCode( byte[] buffer) {
      // Any buffer passes, null included, because it is never read.
      return true;
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#ResponseTest(com.prinofen.util.control.IMessage)
   */
  public void ResponseTest(IMessage request) throws ProtocolException{
      // Any response passes the test; nothing is checked.
      return;
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#getMaxAsyncMessage()
   */
  public int getMaxAsyncMessage() throws ProtocolException {
    // Constant 4 for every instance.
    return MAX_ASYNC_SEND;
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#setXactNumber(com.prinofen.util.control.IMessage[])
   */
  public void setXactNumber(IMessage[] vectorMsg) throws ProtocolException {
  }


  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#setXactNumber(com.prinofen.util.control.IMessage)
   */
  public void setXactNumber(IMessage vectorMsg) throws ProtocolException {
  }

  /* (non-Javadoc)
   * @see com.prinofen.util.control.IProtocol#PublishBadQuality(java.lang.String, com.prinofen.util.control.OptimizedMessage)
   */
	public void PublishBadQuality(String reason , OptimizedMessage optimizedMessage) {
	}

}
