package com.prinofen.util.control.modbus;

import com.prinofen.util.control.ProtocolException;

import org.apache.log4j.Category;

public class MODBUSTCP extends Modbus {

    protected static final Category cat = Category.getInstance(MODBUSTCP.class);

    public MODBUSTCP() {
    }


    /*** Test if Transaction number is supported
     * @return true, the Transaction Number is supported
     */
    public boolean XactNumberSupported()throws ProtocolException{
		// Always true, because Modbus TCP frames carry a transaction identifier for matching
		// replies to requests.
		return true;
    }

}
