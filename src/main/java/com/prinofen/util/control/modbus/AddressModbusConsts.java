/*
 * Byte codes for the Modbus reference areas. The parser compares an address's leading digit
 * against them. Offset and page limits are also defined here.
 */
package com.prinofen.util.control.modbus;

public interface AddressModbusConsts {

   final static byte ref0x     = 0x00;
   final static byte ref1x     = 0x01;
   final static byte ref3x     = 0x03;
   final static byte ref4x     = 0x04;
   final static byte ref6x     = 0x06;
   final static byte refNet    = 0x07;
   final static byte refMem= 0x08;

   final static byte refSym=0x02;

 
   final static int MAX_OFFSET=100000;
   final static int MAX_PAGE=1000;

}
