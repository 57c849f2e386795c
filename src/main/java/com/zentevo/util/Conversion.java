/*
 * Writes ints and shorts into byte arrays most significant byte first, starting at offset, and
 * reads them back; shortToByte keeps only the low 16 bits of value.
 */
package com.zentevo.util;

public class Conversion
{
     public static void intToByte(byte[] data, int offset, int value)
     {
	  data[offset + 3] = (byte) ((value >>  0)  &  0xFF);
	  data[offset + 2] = (byte) ((value >>  8)  &  0xFF);
	  data[offset + 1] = (byte) ((value >> 16)  &  0xFF);
	  data[offset    ] = (byte) ((value >> 24)  &  0xFF);
     }

     public static void shortToByte(byte[] data, int offset, int value)
     {
	  data[offset + 1] = (byte) ((value >> 0)  &  0xFF);
	  data[offset    ] = (byte) ((value >> 8)  &  0xFF);
     }

     public static int byteToInt(byte[] data, int offset)
     {
	  return(((data[offset] & 0xFF) << 24) + ((data[offset + 1] & 0xFF) << 16)
		 + ((data[offset + 2] & 0xFF) << 8) + (data[offset + 3] & 0xFF));
     }

     public static int byteToShort(byte[] data, int offset)
     {
	  // Both bytes are masked with 0xFF, so the result is unsigned, from 0 to 65535; e.g. bytes
	  // 0xFF 0xFE give 65534.
	  return(((data[offset] & 0xFF) << 8) + (data[offset + 1] & 0xFF));
     }
}
