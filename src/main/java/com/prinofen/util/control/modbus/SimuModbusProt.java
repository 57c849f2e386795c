package com.prinofen.util.control.modbus;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.IData;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 
 * Modbus protocol simulation
 * 
 */
public class SimuModbusProt extends Modbus {
	static Category cat = Category.getInstance(SimuModbusProt.class.getName());

	/**
	 * Shared by every instance because it is static. updateValues decrements it on each call and
	 * changes values only when it reaches 0, then reloads it from MAX_WAIT_CHANGE_VALUE. Starting
	 * at 10, the first change happens on the tenth call.
	 */
	static int toSend = 10;

	public static byte READ_OUTPUT_STATUS = 1;
	public static byte READ_INPUT_STATUS = 2;
	public static byte READ_OUTPUT_REGISTER = 3;
	public static byte READ_INPUT_REGISTER = 4;
	public static byte FORCE_SINGLE_COIL = 5;
	public static byte PRESET_SINGLE_REGISTER = 6;
	public static byte FORCE_MULTIPLE_COILS = 15;
	public static byte PRESET_MULTIPLE_REGISTER = 16;

	private IParser parser = new ModbusAnalyser();

	protected static final int MAX_WAIT_CHANGE_VALUE = 10;


	/**
	 * Returns the message use to connect the PLC: here for control data we
	 * don't do anything but some protocols need stuff like use id or pwd
	 * 
	 * @param userMsg
	 *            User Message (the same used by getMessage)
	 * @return null, no connection message in this simulation
	 */
	public IMessage[] getConnectMessage(IMessage userMsg) {
		return null;
	}

	/**
	 * Initialise the connected connection parameter with the message passed in
	 * argument
	 * 
	 * @param msg
	 *            messages to use to initialise
	 */
	public void setConnectParam(IMessage[] msg, String lang) {
	}

	/**
	 * Returns the message used to control data before receiving the window The
	 * message created will be added to the IMessage object already generated
	 * for previous window
	 * 
	 * @return IMessage object ready to use for Advise
	 */
	public IMessage getSignMessage(Address addr, boolean isWrite, String lang,
			IMessage userMessage) throws ProtocolException {
		return new Message();
	}

	/**
	 * Set the transaction number in the correct places inside the message
	 * Warning: Test first if the transaction number is managed, cause in some
	 * protocols it is a setXactNumber isn't relevent
	 * 
	 * @param tabMsg
	 *            messages to work in
	 */
	public void setXactNumber(IMessage[] tabMsg) throws ProtocolException {
	}

	/**
	 * Set the transaction number in the correct places inside the message
	 * Warning: Test first if the transaction number is managed, cause in some
	 * protocols it is a setXactNumber isn't relevent
	 * 
	 * @param message
	 *            to work in
	 */
	public void setXactNumber(IMessage message) throws ProtocolException {
	}

	/**
	 * Build a new message necessary to control the write of data. A Read
	 * message is necessary to control that value is correctly taking into
	 * account. Message returned will be added to the IMessage object already
	 * generated for previous window
	 * 
	 * @param ctrlEltsList
	 *            List of controls corresponding to elements already connected
	 * @param ctrlToControl
	 *            the Control control to control
	 * @param msg
	 *            initial message generated for connection
	 * @return the message necessary to control
	 */
	public IMessage getMessageToValidate(IControl ctrlToControl,
			HashMap ctrlEltsList, IMessage msg) throws ProtocolException {
		// nothing to validate in this simu
		return null;
	}

	/**
	 * Compare the value of the element control sent to the field. if they are
	 * the same, the data are updated otherwise the tags are erased and can't be
	 * used
	 * 
	 * @param parentCtrl
	 *            control (tag) that is sent
	 * @param msg
	 *            to control
	 * @return true if control is OK, false otherwise
	 */
	public boolean ValidCtrl(IControl parentCtrl, HashMap ctrlEltsList,
			IMessage msg) throws ProtocolException {
		// in this simu the control is always true
		return true;
	}

	/**
	 * Get the specific message required by the protocol for reading the adress
	 * passed in argument. All other parameters are protocol specific and not
	 * used in the generic layers. Used to create the message to write in
	 * setValue(...)
	 * 
	 * @param addr
	 *            Address to read
	 * @return the Message object ready to send to communication service
	 * @exception ProtocolException
	 *                in case of error
	 */
	public IMessage getMessage(Address addr, boolean isWrite, IMessage userMsg)
			throws ProtocolException {
		return new Message();
	}

	/**
	 * Build the list of messages to do the optimization inside the protocol.
	 * In this simulation a single message holds all the controls.
	 * 
	 * @param tabreadWithoutDup
	 *            controls recovered from the model
	 * @param identMessage
	 *            Identification part of the message
	 * @return Array of messages sorted by included control
	 */
	public OptimizedMessage[] getOptimizedMessages(List listNoDup,
			IControl[] tabreadWithoutDup, IMessage identMessage, String unitId)
			throws ProtocolException {
		// All controls go into one OptimizedMessage over an empty Message. If addElt throws, or
		// the array is null, the error is logged and the returned array still has length 1 with a
		// null slot.
		OptimizedMessage ptr = null;
		OptimizedMessage tabOptimizedMessage[] = null;
		ptr = new OptimizedMessage();
		Message msg = new Message();
		ptr.setMessage(msg);
		tabOptimizedMessage = new OptimizedMessage[1];
		try {
			ptr.addElt(tabreadWithoutDup, tabreadWithoutDup.length);
			tabOptimizedMessage[0] = ptr;
		} catch (Exception ex) {
			cat.error("PLC COM classes", ex);
		}

		return tabOptimizedMessage;
	}

	/**
	 * return a parser to use for response
	 * 
	 * @return an IParser
	 */
	public com.prinofen.util.control.IParser getParser() {
		return parser;
	}

	/**
	 * Simulate new values: once every MAX_WAIT_CHANGE_VALUE calls, the value
	 * of each control of the message is changed.
	 * 
	 * @param optimizedMessage
	 *            Message holding the controls to update
	 * @param notify
	 *            notify to signal to server if data has change
	 */
	public void updateValues(OptimizedMessage optimizedMessage,
			byte[] response, int notify) throws ProtocolException {

		IControl tabControl[] = optimizedMessage.getEltList();

		// The decrement comes before the test, so a change happens on every tenth call after the
		// first one. All instances share one count, so calls from any instance move it.
		toSend--;
		if (toSend > 0)
			return;
		else
			toSend = MAX_WAIT_CHANGE_VALUE;
		for (int i = 0; i < tabControl.length; i++) {
			IControl myCtrl = tabControl[i];
			// This cast assumes every control in the message was parsed into an AddressModbus. Any
			// other address class throws ClassCastException.
			AddressModbus modbusAddr = (AddressModbus) myCtrl.getParsedAddress();
			int offset = modbusAddr.offset;
			int nbMes = modbusAddr.getQuantity();

			IData data = myCtrl.getDataValue();
			// Quality and the changed flag are set before the type switch. An unsupported type
			// resets quality to 0, but the control stays flagged as changed.
			data.setQuality(1);
			myCtrl.setChanged();

			switch (modbusAddr.iDataType) {
			case 1:
				// Booleans are toggled. For arrays, the first nbMes entries are flipped, so the
				// stored array must hold at least nbMes values.
				if (nbMes == 1) {
					boolean b = data.getBoolean();
					b = !b;
					data.setBoolean(b);
				} else {
					boolean[] bTab = data.getBooleanArray();

					for (int j = 0; j < nbMes; j++) {
						bTab[j] = !bTab[j];
					}
					data.setBooleanArray(bTab);
				}
				break;
			case 21:
				if (nbMes == 1) {
					byte b = data.getByte();
					// The pre-increment wraps in the primitive width, so a byte at 127 becomes
					// -128.
					data.setByte(++b);
				} else {
					byte[] bTab = data.getByteArray();

					for (int j = 0; j < nbMes; j++) {
						bTab[j]++;
					}
					data.setByteArray(bTab);
				}
				break;
			case 4:
			case 5:
			case 22:
				if (nbMes == 1) {
					short b = data.getShort();
					data.setShort(++b);
				} else {
					short[] bTab = data.getShortArray();

					for (int j = 0; j < nbMes; j++) {
						bTab[j]++;
					}
					data.setShortArray(bTab);
				}
				break;
			case 6:
			case 7:
			case 10:
				if (nbMes == 1) {
					// A single type 10 value is handled as a time: 1000 ms is added and break
					// leaves the switch, which skips the long increment below. Arrays of type 10
					// still add 1 to each long.
					if (modbusAddr.iDataType == 10) {
						// Add a second
						long l = data.getTime();
						l += 1000;
						data.setTime(l, IData.TYPE_TIME);
						break;
					}

					long l = data.getLong();
					data.setLong(++l);
				} else {
					long[] bTab = data.getLongArray();

					for (int j = 0; j < nbMes; j++) {
						bTab[j]++;
					}
					data.setLongArray(bTab);
				}
				break;
			case 8:
				if (nbMes == 1) {
					float f = data.getFloat();
					data.setFloat(++f);
				} else {
					// Arrays of type 8 throw, and this stops the loop, so controls after this one
					// are not updated on this call.
					throw new ProtocolException("TIME ARRAY NOT SUPPORTED IN SIMULATION");
				}
				break;
			default:
				data.setQuality(0);
				cat.error(" SIMU MODBUS Unsupported Unlocated type");
			}

			// A negative notify suppresses the event even though the value was changed.
			if ((notify >= 0) && (myCtrl.isChanged()))
				myCtrl.firePropertyChange();
		}
	}

	/**
	 * Write a value to the PLC: nothing is done in this simulation.
	 * 
	 * @param msg
	 *            message to send
	 * @param data
	 *            value to write
	 */
	public synchronized void setValue(IMessage msg, IData data) throws ProtocolException {
	}

	public int getXactNumber(byte[] defMessage) throws ProtocolException {
		return 0;
	}

	public int getXactNumber(IMessage message) throws ProtocolException {
		return 0;
	}

	public void ResponseTest(IMessage msg) throws ProtocolException {
	}

	public boolean TestReadOperationReturnCode(byte[] byData) {
		return true;
	}
	// end of general class API
}
