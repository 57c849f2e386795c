package com.prinofen.util.control.modbus;

import com.prinofen.util.control.ProtocolException;

import org.apache.log4j.Category;

public class MODBUSTCP extends Modbus {

  static Class modbusTcpClass;
    protected static final Category cat = Category.getInstance(modbusTcpClass==null?(modbusTcpClass=loadClass("com.prinofen.util.control.modbus.MODBUSTCP")):modbusTcpClass);

    public MODBUSTCP() {
    }


    /*** Test if Transaction number is supported
     * @return true, the Transaction Number is supported
     */
    public boolean XactNumberSupported()throws ProtocolException{
		return true;
    }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }    

}
