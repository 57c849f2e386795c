/*
 * Holds one parsed UMAS address in one of three forms: standard (size prefix and offset), module
 * IO (bus/drop/rack/slot/channel/rank) or block/offset (BOL). The accessors derive values from
 * that stored state, such as the split offset, the object size in bytes, the adjusted rank and the
 * list of compatible data types. setAddressDataType picks idDataType from getCompatibleDataTypes,
 * and for BOL that list holds only the current idDataType, so it must be set before the call.
 * increment() steps the address to the next element of a multi-element read.
 */
package com.prinofen.util.control.umas;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.ProtocolException;

class AddressUmas extends Address implements AddressUmasConsts
{

  int idAddrType;// address type: STD, IO or BOL
  short idDataType;// set from the address
  
  // Standard address
  char locPrfx;
  char sizPrfx;
  // BOL address
  int block;
  int offset;
  int BOLSize;
  
  // Module properties
  int bus;
  int drop;
  int rack;
  int slot;
  int chan;
  // rank
  int rank;
  boolean fMultipleRanks;
  // extracted bit
  int index;
  int size;
  int bit;
  
  boolean fImpliedX;            // X-less short address, e.g. %M1
  boolean fIndexedAddr;         // Indexed Standard address, e.g. %MW1=2
  boolean fExtractedBit;        // Extracted bit, e.g. %M8\2
  boolean fEBoolVar;            // Extracted bit on %MD, e.g. %MD8\2?B[0]
  
  AddressUmas(int addressType) {
    super(addressType, 0);
  }
  /**
   * @param blockN block number
   * @param addr offset in the block
   * @param bitN extracted bit number, negative if none
   */
  public void setBOLAddress(final int blockN, final int addr, final int bitN)
  {
    // A negative bitN leaves fExtractedBit and bit as they were, so a bit set by earlier parsing
    // survives.
    idAddrType = BOL;
    block      = blockN;
    offset     = addr;
    if (bitN >= 0) {
      fExtractedBit = true;
      bit = bitN;
    }
  }
  
  final int getAddressType(){
    return idAddrType;
  }
  
  final short getDataType(){
    return idDataType;
  }
  
  final int getBlock()
  {
    return block;
  }
  final int getOffset()
  {
    return offset;
  }
  /**
   * Bits 8 to 23 of offset, paired with getRelOffset for the low byte: for offset 0x1234 the base
   * is 0x12 and the relative offset is 0x34.
   */
  final int getBaseOffset()
  {
    return (offset >> 8) & 0xFFFF;
  }
  final short getRelOffset()
  {
    return (short) (offset & 0xFF);
  }
  final byte getObjectType()
  {
    return (byte) block;
  }
  /**
   * Element address for indexed access: offset 100, index 2, size 4 gives 108.
   */
  final int getAddress()
  {
    return offset + index * size;
  }
  
  final boolean isBitAddress()
  {
    return fExtractedBit;
  }
  
  final int getBitNumber()
  {
    return bit;
  }
  final int getBus()
  {
    return bus;
  }
  final int getDrop()
  {
    return drop;
  }
  final int getRack()
  {
    return rack;
  }

  final int getSlot()
  {
    return slot;
  }

  final int getChannel()
  {
    return chan;
  }
  
  final int getRank(){
    // %SW status words start at rank 2, so an IO_MS rank of 5 maps to 3; other object types return
    // rank unchanged.
    return (getObjectType()==IO_MS) ? rank - MWSTATUS_START_RANK : rank;
  }
  
  final boolean isMultipleRanks(){
    return fMultipleRanks;
  }

  /**
   * Size in bytes; an unknown size prefix or address type falls back to one byte.
   */
  final int getObjectSize()
  {
    switch(idAddrType) {
    case STD:
      switch(sizPrfx) {
      case 'X': return ByteSize;
      case 'W': return IntSize;
      case 'D': return DIntSize;
      case 'F': return DIntSize; /*IEEE float*/
      case 'L': return LongSize;
      default : return ByteSize;
      }
    case BOL:
      return BOLSize;
    default: return ByteSize;
    }   
  }
  
  final boolean isBytes()
  {
    // Types 0 and 1 are excluded before checking DT.getSize, so only other one-byte types count as
    // bytes.
    return (idDataType!=0) && (idDataType!=1)
    && (DT.getSize(idDataType)== ByteSize);
  }
  
  final boolean isIOMemoryObject()
  {
    switch(getObjectType()) {  // IO emulation  
    case IO_MW: 
    case IO_MS:
    case IO_KW:
      return true;
    }
    return false;
  }
  
  final boolean isEBoolVar()
  {
    return fEBoolVar;
  }
  
  final void increment()
  {
    // Precedence is index, then bit, then the standard offset in words, (size+1)/2, so 'X' moves 1
    // word, 'D' 2 and 'L' 4; otherwise IO memory objects advance the rank and other IO objects the
    // channel.
    if (fIndexedAddr) index++;
    else if (fExtractedBit) bit++;
    else if (idAddrType==STD)
      offset += (getObjectSize()+1) / 2;  // in Words
    else if (isIOMemoryObject()) rank++;
    else
      chan++;
  }
  
  public void setDirectAddressDataType(final char addrSizPrfx)
  {
    switch (addrSizPrfx) {
    case 'X' : idDataType = 25; break;
    case 'W' : idDataType = 4; break;
    case 'D' : idDataType = 6; break;
    case 'F' : idDataType = 8; break;
    // Any other prefix leaves idDataType unchanged.
    default: ;
    }
  }
  
  public static void setAddressDataType(final AddressUmas addr, short dt)
    throws ProtocolException 
  { 
    // The wider 'W' list is offered only to standard addresses.
    final short[] dts = addr.getCompatibleDataTypes((addr.idAddrType==STD)); 
    // 0: no type given, the first compatible type is used
    if (dt!=0)
    {
      addr.idDataType = 0;
      for (int i =0; i<dts.length; i++)
      {
        if (dt!=dts[i]) continue;
        addr.idDataType = dt;
        break;
      }
      // A requested type absent from the compatible list leaves idDataType at 0 and fails.
      if (addr.idDataType==0) throw new ProtocolException("MismatchDT");
      return;
    } 
    // With no type requested, the first compatible type wins, e.g. 4 for a 'W' address.
    addr.idDataType = dts[0];
  }
  
  public short[] getCompatibleDataTypes(boolean acceptsVarType)
  {
      if (idAddrType==BOL) return new short[]{idDataType};  //return compatible data type        
      if (fExtractedBit) return new short[]{1};
      switch (sizPrfx) {
      case 'X': return new short[]{1};
      case 'W': return acceptsVarType ? new short[]{4, 5, 2, 3, 9} :
        new short[]{4, 5};
      case 'D': return new short[]{6, 7, 10, 14, 15};
      case 'F': return new short[]{8};   
      }
      // An unrecognised size prefix yields type 0 as the default.
      return new short[]{0};   
  }
 };
