/*
 * Turns address text, optionally backed by a symbol record, into AddressUmas objects. The
 * two-argument parse prefers the record. A nonzero SYMBOLE_ID is split by getBlock and getOffset
 * into a block (high 32 bits) and an offset (low 32 bits), and the record's OFFSET is added to
 * that offset. The data type, size and element count also come from the record. A zero or absent
 * id falls back to the one-argument parse, which reads text of the form %, location prefix,
 * optional size letter, decimal offset and an optional :count, and maps the prefix pair to an
 * object code through getSTDObjectType.
 */
package com.prinofen.util.control.umas;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.IMultiData;

public class UmasAnalyser implements IParser, AddressUmasConsts {

    /**
     * Keys looked up in the symbol record by the two-argument parse.
     */
    static String SYMBOLE_ID = "SYMBOLE_ID",
                  SYMBOLE_TYPE = "SYMBOLE_TYPE",
                  TYPE = "TYPE",OFFSET = "OFFSET",
                  LENGTH = "LENGTH";

    public UmasAnalyser() {}

    public int getBlock (long value)
    {
      // Upper 32 bits of a symbol id, e.g. 0x0000000500000010L gives block 5.
      return  (int) ((value >> 32) & 0xFFFFFFFFL);
    }

    public int getOffset (long value)
    {
      // Lower 32 bits, e.g. 0x0000000500000010L gives 16; a low half with bit 31 set comes back
      // negative after the int cast.
      return  (int)  (value & 0xFFFFFFFFL);
    }

    public Address parse(String strAddress, IMultiData da)
      throws ProtocolException
    {
      AddressUmas address = null;
      int   nTab;

      long nId = 0;

      // nId stays 0 without a record, so the code past the fallback below only runs when da is
      // non-null.
      if (da!=null)
        nId = da.getLong(SYMBOLE_ID);

      // With no symbol id, the literal UNLOCATED has nothing to resolve to, and any other text is
      // parsed as a direct address.
      if (nId==0) {
         if (strAddress.equals("UNLOCATED"))
           throw new ProtocolException ("INVALID ADDRESS");
         else {
           return parse(strAddress);
         }
      }

      // Only a record whose TYPE names data type 9 uses LENGTH as the element count, e.g. LENGTH
      // 10 gives 10; any other type gives 1.
      if (da.getString(TYPE).equals(DT.toName((short)9)))
        nTab  = da.getInt(LENGTH);
      else
        nTab  = 1;

      // Validates the located address, the symbol data is used instead
      if (!strAddress.equals("UNLOCATED"))
      {
         // A malformed located address still throws here, even though the result is replaced
         // below.
         address = (AddressUmas) parse(strAddress);
      }

      address = new AddressUmas(nTab);

      int nBaseOffset  = da.getInt(OFFSET);

      // Example: id 0x0000000500000010L with OFFSET 4 gives block 5, offset 20, and 0 as the third
      // argument.
      address.setBOLAddress(getBlock(nId),getOffset(nId)+nBaseOffset,0);
      address.idDataType = DT.toDT(da.getString(TYPE));
      if (address.getDataType()==DT.EBOOL) {
        address.fEBoolVar = true;
      }
      // Must follow the assignment of idDataType, since the size is looked up from it.
      address.BOLSize = DT.getSize(address.idDataType);
      return address;
    }

    public Address parse(String strAddress)
      throws ProtocolException
    {

        int nIndex = 0;
        AddressUmas  address;
        int nTab = 1;

        // Upper-casing makes the prefixes case-insensitive, so %mw10 is read as %MW10.
        String strAdd = strAddress.toUpperCase();

        int nTabIndex = strAdd.indexOf(':');

        // A trailing :n gives the element count, e.g. %MW100:5 yields count 5 and strAdd %MW100; a
        // non-numeric count throws NumberFormatException rather than ProtocolException.
        if (nTabIndex != -1) {
          nTab  = Integer.parseInt(strAdd.substring(nTabIndex+1));
          strAdd    = strAdd.substring(0,nTabIndex);
        }

        address  = new AddressUmas(nTab);

        // The address must start with '%'
        if( strAdd.charAt(nIndex++) != '%' )
            throw new ProtocolException(strAddress);
        // Location prefix
        address.locPrfx  = strAdd.charAt(nIndex++);

        // Size prefix
        address.sizPrfx  = strAdd.charAt(nIndex);
        // A digit after the location means no size letter was written: the size becomes X and
        // nIndex stays on that digit so it is read as part of the offset, e.g. %M12 gives MX with
        // offset 12, while %MW12 advances past W.
        if (( !Character.isDigit(address.sizPrfx) ) && ( address.sizPrfx != '\\' ))
        {
            ++nIndex;
        }
        else
        {
            address.fImpliedX = true;
            address.sizPrfx   = 'X';
        }
        if (address.sizPrfx == 'X')
          address.fEBoolVar = true;
        else
          address.fEBoolVar = false;

        // Two or more dots mark a topological form; the checks below also reject a single dot or a
        // bracket anywhere past the first character.
        if( isTopologicalAddress(strAdd) )
            throw new ProtocolException ("Not Supported");

        address.idAddrType = STD;

        if (strAdd.lastIndexOf('.') > 0)
          throw new ProtocolException ("Not Supported");
        if (strAdd.lastIndexOf("[") > 0)
          throw new ProtocolException ("Not Supported");

        // Retrieve the Object Codes
        address.block = getSTDObjectType(address.locPrfx, address.sizPrfx);

        // Retrieve the offset
        address.offset = Integer.parseInt(strAdd.substring(nIndex));

        // The offset must fit in 0..65535, so %MW70000 is rejected; index must also be in 0..65535
        // and bit in 0..15.
        if(    ( address.offset < 0) || ( address.offset > 65535)
            || ( address.index  < 0) || ( address.index  > 65535)
            || ( address.bit    < 0) || ( address.bit    > 15   ) )
            throw new ProtocolException(strAddress);

        address.setDirectAddressDataType(address.sizPrfx );
        return  address;
    }

    /**
     * Tests whether the address is a topological one (at least two dots).
     * @param address Address to test
     * @return true for a topological address
     */
    private static boolean isTopologicalAddress(String address)
    {
        boolean  valid     = false;
        int positionPoint = address.indexOf('.');

        if(positionPoint > 0)
        {
            try
            {
                if(address.indexOf('.', positionPoint + 1) >= 0)
                    valid = true;
            }
            catch(Exception e)
            {
                valid = false;
            }
        }
        return(valid);
    }
    private static byte getIOObjectType(char locPref, char sizPref)
      throws  ProtocolException
    {
      // Based on the location prefix
      switch (locPref)
      {
        case 'I':
          switch (sizPref)
          {
            case 'D':
            case 'W':
              return(IO_IW);
            case 'X':
              return(IO_IX);

            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'K':
          switch (sizPref)
          {
            case 'D':
            case 'W':
              return(IO_KW);

            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'M':
          switch (sizPref)
          {
            case 'D':
            case 'W':
              return(IO_MW);

            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'Q':
          switch (sizPref)
          {
            case 'D':
            case 'W':
              return(IO_QW);
            case 'X':
              return(IO_QX);

            default:
              throw new ProtocolException("InvalidSize");
          }

        default:
          throw new ProtocolException("UnknownType");
      }
    }
    /**
     * Any pair outside the listed ones throws, e.g. %IF or %KX give InvalidSize, while an unknown
     * location letter gives UnknownType.
     */
    private static byte getSTDObjectType(char locPref, char sizPref)
      throws  ProtocolException
    {
      // Based on the location prefix
      switch (locPref)
      {
        case 'I':
          switch (sizPref)
          {
            case 'W':
              return(IW);
            case 'X':
              return(IX);
            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'K':
          switch (sizPref)
          {
            case 'D':
              return(KD);
            case 'W':
              return(KW);
            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'M':
          switch (sizPref)
          {
            case 'D':
              return(MD);
            case 'F':
              return(MF);
            case 'W':
              return(MW);
            case 'X':
              return(MX);
            default:
              throw new ProtocolException("InvalidSize");
          }

        case 'S':
          switch (sizPref)
          {
            case 'D':
              return(SD);
            case 'W':
              return(SW);
            case 'X':
              return(SX);

            default:
              throw new ProtocolException("InvalidSize");
          }
        default:
          throw new ProtocolException("UnknownType");
      }

    }

}
