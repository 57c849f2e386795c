/*
 * Holds constant codes, lengths and response values as static fields with no behaviour; the
 * response and transaction values are int rather than byte, so a received signed byte must be
 * masked with 0xFF before it can equal values such as 0xFE or 0xF9.
 */
package com.prinofen.util.control.umas;

/**
 * Codes for UMAS
 */

public class  UmasCode
{

  /**
   * Extension management
   */
  public final static byte EXTENSION_CODE        = (byte) 0x5A ;
  public final static byte EXTENSION_SIZE        = 2           ;

  public final static int XACT_CODE              =  0xF9;
  public final static int XACT_RESP              =  0xF0;
  public final static int XACT_POS               =   0x1;

  public final static byte GETAPPLIINFO          = (byte) 0x03;
  public final static byte GAI_OBJADR            = (byte) 0x04;

  public final static byte GETPLCSTATUS          = (byte) 0x04;

  public final static byte READ_BOL              = (byte) 0x22;
  public final static byte WRITE_BOL             = (byte) 0x23;

  public final static byte GETAPPLIINFO_LENGTH   =      6;
  public final static byte GETPLCSTATUS_LENGTH   =      5;

  public final static int NEGATIVE_RESPONSE        = 0xFD;
  public final static int POSITIVE_RESPONSE        = 0xFE;

  public final static int err_SIGNATURE_RESPONSE   = 0xA1;

}
