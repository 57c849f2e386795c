package com.prinofen.util.control.umas;

/**
 * Codes are grouped by address family, and equal values mean different objects in each group. For
 * example, 0x01 is SW among standard types and IO_IX among IO types.
 */
interface AddressUmasConsts
{
  static final int STD = 0; // address type
  static final int IO  = 1; // address type
  static final int BOL = 2; // address type

static final byte SX = 0x00;       // Objects Types for Structured Types (Standard) %Code 
static final byte SW = 0x01; 
static final byte MX = 0x02;
static final byte MW = 0x03; 
static final byte KW = 0x04; 
static final byte IX = 0x05;
static final byte IW = 0x06;
static final byte SD = 0x25;  // 37
static final byte MD = 0x26;
static final byte KD = 0x27;  // 39
static final byte MF = 0x28;  // 40

                           // Objects Types for Unstructured Array Types (IO) %Code
static final byte IO_ER = 0x00;    // Error             %?
static final byte IO_IX = 0x01;    // Input Bits        %I
static final byte IO_QX = 0x02;    // Output Bits       %Q
static final byte IO_IW = 0x03;    // Input Registers   %IW
static final byte IO_QW = 0x04;    // Output Registers  %QW
static final byte IO_MW = 0x05;    // %MW
static final byte IO_MS = 0x06;    // Std Status        %SW
static final byte IO_KW = 0x0A;    // Kind of %MW or Constants

/**
 * getRank subtracts this from IO_MS ranks, so the first status rank reads as 0.
 */
static final int MWSTATUS_START_RANK = 2;   // no status in rank0 and rank1
static final byte ByteSize = 1;
static final byte IntSize  = 2;
static final byte DIntSize = 4;
static final byte LongSize = 8;

}; // interface AddressUmasConsts
