package com.prinofen.util.control.umas;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.IData;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 
 * UMAS protocol simulation
 * 
 */
public class SimuUmasProt extends Umas implements IProtocol
{
    /**
     * The logger uses the Umas category, so this class logs under that name.
     */
    static Category cat = Category.getInstance(Umas.class.getName());
	/**
	 * Transient: if this object is serialized, the parser is not restored and reads as null.
	 */
	transient protected IParser parser = new UmasAnalyser();
	
	/**
	 * return a parser to use for response
	 * 
	 * @return an IParser
	 */
	public com.prinofen.util.control.IParser getParser() {
		return parser;
	}
	
	/**
	 * Build a new message necessary to control the write of data. A Read message 
	 * is necessary to control that value is correctly taking into account. Message
	 * returned will be added to the IMessage object already generated for previous
	 * window
	 * 
	 * @param ctrlEltsList	List of controls corresponding to elements already connected
	 * @param ctrlToControl the Control control to control
	 * @param msg	initial message generated for connection
	 * @return the message necessary to control
	 */
	public IMessage getMessageToValidate(IControl ctrlToControl, HashMap ctrlEltsList,
	        IMessage msg) throws ProtocolException
	{
	  
	  // Nothing to do here
	  return null;	
	}
	
	/* BEGIN OF GENERAL CLASS MESSAGE API */
	/**
	 * Returns the message use to connect the PLC: here for control data we don't do anything
	 * but some protocols need stuff like use id or pwd
	 * 
	 * @param userMsg User Message (the same used by getMessage)
	 * @return null, no connection message in this simulation
	 */
	public IMessage[] getConnectMessage(IMessage userMsg) { return null; }
	  
	/**
	 * Initialise the connected connection parameter with the message passed in argument 
	 * @param	msg messages to use to initialise
	 */
	public void setConnectParam(IMessage[] msg, String lang) {}
	
	/**
	 * Get the specific message required by the protocol for reading the adress passed in argument. All other parameters
	 * are protocol specific and not used in the generic layers.
	 * Used to create the message to write in setValue(...)
	 * 
	 * @param addresse	Address to read
	 * @return the Message object ready to send to communication service
	 * @param isWrite true creation of write message false otherwise
	 * 
	 * @param userMessage
	 * @exception ProtocolException in case of error
	 */
	public IMessage getMessage(Address addresse, boolean isWrite, IMessage userMessage) throws ProtocolException {
		return new Message();
	}
	
	/**
	 * Returns the message used to control data before receiving the window
	 * The message created will be added to the IMessage object already generated for 
	 * previous window
	 * 
	 * @return IMessage object ready to use for Advise
	 */
	public IMessage getSignMessage(Address addr, boolean isWrite, String lang, IMessage msg) throws ProtocolException
	{
	  return new Message();
	}
	
	/**
	 * Build the list of messages to do the optimization inside the protocol.<br>
	 * In this simulation a single message holds all the controls.
	 * 
	 * @param tabreadWithoutDup controls recovered from the model
	 * @param identMessage	Identification part of the message
	 * @return	Array of messages sorted by included control
	 */
	public OptimizedMessage[]  getOptimizedMessages(List listNoDup, IControl[] tabreadWithoutDup, IMessage identMessage, String unitID) throws ProtocolException
	{
		OptimizedMessage ptr=null;
		OptimizedMessage tabOptimizedMessage[]=null;
		
		ptr = new OptimizedMessage();
		Message msg=new Message();
		ptr.setMessage(msg);
		
		tabOptimizedMessage=new OptimizedMessage[1];
	    try{
			ptr.addElt(tabreadWithoutDup, tabreadWithoutDup.length);
			tabOptimizedMessage[0]=ptr;
		}catch (Exception ex){
			cat.error("PLC COM classes",ex);
		}
		
		return tabOptimizedMessage;
	}

	/**
	 * Set the transaction number in the correct places inside the message
	 * Warning: Test first if the transaction number is managed, cause in some protocols it is a 
	 * setXactNumber isn't relevent
	 * 
	 * @param	message	to work in
	 */
	public void setXactNumber(IMessage message) throws ProtocolException{}

	/**
	 * Set the transaction number in the correct places inside the message
	 * Warning: Test first if the transaction number is managed, cause in some protocols it is a 
	 * setXactNumber isn't relevent
	 * 
	 * @param	tabMsg	messages to work in
	 */
	public void setXactNumber(IMessage[] tabMsg) throws ProtocolException{}

	/* END OF GENERAL CLASS MESSAGE API */

	/**
	 * generic code to update a control with a fake value
	 * @param myCtrl control to update
	 */
	protected void updateControl(IControl myCtrl)
	{
	  // This cast assumes an AddressUmas. The update is chosen first by object size, then by data
	  // type.
	  AddressUmas addr = (AddressUmas) myCtrl.getParsedAddress();
	  int nbMes = addr.getQuantity();
	  IData data = myCtrl.getDataValue();
	  int idx, quantity =  nbMes;  
	  cat.debug("Control :" + myCtrl.getName() + "  SizeItem= " + addr.getObjectSize());    
	  data.setQuality(1);
	  // Quality and the changed flag are set before the switch, so they stay set even when an
	  // unsupported size throws below.
	  myCtrl.setChanged();
	  switch (addr.getObjectSize()) 
	  { 
	  // Size 1: BOOL and EBOOL toggle, and other one-byte types increment with wraparound (127
	  // becomes -128).
	  case 1 :
	    switch(addr.getDataType()) {
	    case DT.BOOL : 
	    case DT.EBOOL :
	      {
	        if (nbMes == 1) {
	          boolean b = data.getBoolean();
	          b = !b;
	          data.setBoolean(b);
	        } else {
	          boolean[] bTab = data.getBooleanArray();
	          // The stored array must hold at least quantity entries.
	          for (int i = 0; i < quantity; i++)
	            bTab[i] = !bTab[i];
	          data.setBooleanArray(bTab);
	        }
	      } 
	      break;
	    default:     
	      {
	        if (nbMes == 1) {
	          byte b = data.getByte();
	          data.setByte(++b);
	        } else {
	          byte[] bTab =  data.getByteArray();
	          for (int i = 0; i < quantity; i++)
	            bTab[i]++;
	          data.setByteArray(bTab);
	        }
	      }
	    }
	    break;
	  case 2: {
	    if (nbMes == 1) {
	      short b = data.getShort();
	      data.setShort(++b);
	    } else {
	      short[] bTab = data.getShortArray();
	      for (int i = 0; i < quantity; i++)
	        bTab[i]++;
	      data.setShortArray(bTab);
	    }
	  } break; 
	  
	  // Size 4: type 8 is handled as float. Single values of type 10 take the current clock time,
	  // 14 and 15 stay unchanged, and others increment as int. Arrays of every other type, 10, 14
	  // and 15 included, increment as int.
	  case 4 :  
	    switch(addr.getDataType()) {
	    case 8 :
	      if(nbMes == 1) {
	        float b = data.getFloat();
	        data.setFloat(++b);
	      } else { 
	        float[] bTab = data.getFloatArray();
	        for (int i = 0; i < quantity; i++)
	          bTab[i]++;
	        data.setFloatArray(bTab);
	      }
	      break; 
	    default:  
	      {
	        if (nbMes == 1) {
	          switch(addr.getDataType()) {
	          case 10 :
	            data.setTime(System.currentTimeMillis(), IData.TYPE_TIME);
	            break;
	          case 14 :
	          case 15 : 
	            break;
	          default: {
	            int b = data.getInt();
	            data.setInt(++b);
	          }
	          }
	        } else {
	          int[] bTab = data.getIntArray();
	          for (int i = 0; i < quantity; i++)
	            bTab[i]++;
	          data.setIntArray(bTab);
	        }
	      }
	    }
	    break;      
	  // Size 8: a single type 16 value is left unchanged, while arrays always increment.
	  case 8 :
	    if (nbMes == 1) {
	      if (addr.getDataType() != 16) {
	        long b = data.getLong();
	        data.setLong(++b);
	      }
	    } else {
	      long[] bTab = data.getLongArray();
	      for (int i = 0; i < quantity; i++)
	        bTab[i]++;
	      data.setLongArray(bTab);
	    }
	    break;
	  // Any other object size throws. updateValues does not catch it, so later controls are not
	  // updated on that call.
	  default:
	    throw new ProtocolException(ProtocolException.BAD_ADDRESS);
	  }
	  
	  // No notify check applies here, so every updated control flagged as changed fires an event.
	  if (myCtrl.isChanged())
	    myCtrl.firePropertyChange();  
	}
	
	/**
	 * Update each control of the message with a fake value.
	 * 
	 * @param optimizedMessage	Message holding the controls to update
	 * @param notify	notify to signal to server if data has change
	 */
	public void updateValues(OptimizedMessage optimizedMessage, byte[] b,
			int notify) throws ProtocolException {

		// The loop runs to nbElts rather than to the array length, so the element list must hold
		// at least nbElts controls.
		IControl tabControl[] = optimizedMessage.getEltList();

		int nb;

		if (cat.isDebugEnabled())
			cat.debug("Update vNbCtrl:" + optimizedMessage.nbElts);

		nb = optimizedMessage.nbElts;
		for (int i = 0; i < nb; i++) {

			updateControl(tabControl[i]);
		}
	}

	/**
	 * Write a value to the PLC: nothing is done in this simulation.
	 * 
	 * @param msg		message to send
	 * @param data		value to write
	 */
	public synchronized void setValue(IMessage msg, IData data) throws ProtocolException {
	}
	
	public void ResponseTest(IMessage msg) throws ProtocolException {}

	public boolean TestReadOperationReturnCode(byte[] byData) { 
	  return true;
	}
	
	/**
	 * Transaction numbers are reported as supported, while getXactNumber returns 0 and
	 * setXactNumber writes nothing.
	 */
	public boolean XactNumberSupported() throws ProtocolException
	{
	  return true;
	}

	/**
	 * @param defMessage
	 * @return always 0 in this simulation
	 */
	public int getXactNumber(byte[] defMessage) throws ProtocolException
	{
	  return 0;
	}
	
	public int getXactNumber(IMessage allMessages) throws ProtocolException
	{
	  return 0;
	}
	
}
