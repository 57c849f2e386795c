/*
 * Models a PLC variable address through four constructors: standard (a reference number),
 * rack/module/channel, Fipio (adding device, module and channel within the device), and module
 * (rack and module only). Each constructor packs its identifying fields into one int key and
 * passes it with idXact to Address. The data constructors keep the raw type and segment in
 * lex_type and lex_segment for getDatatype, getSegment and toString, and derive the translated
 * type, segment and IO code through the private UNITE helpers. UNITEOfsCode runs last because it
 * reads access, type, segment and code, which must already be set. equals and hashCode compare
 * only the fields that matter for the access kind.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.ProtocolException;

/**
 *  Kernel used to define an Address for the XWAY PLCs.
 *  Allows to define Standard PLC Addresses.
 */
public class AddressUnite extends Address
                          implements AddressUniteConsts
{
    /**
     * Unite's reference
     */
    public int ref   = 0;

    /**
     * Unite's type
     */
    public short type  = 0;

    /**
     * Unite's segment
     */
    public short segment = 0;

    /**
     * Access code used by the dataexchange.
     */
    public byte IOClass  = IO_NOT_CHECKED;

    /**
     * access
     */
    short access   = 0;

    /**
     * rack
     */
    short rack     = 0;

    /**
     * module
     */
    short module   = 0;

    /**
     * channel
     */
    short channel  = 0;

    /**
     * device
     */
    short device = 0;

    /**
     * moduleInDevice
     */
    short moduleInDevice = 0;

    /**
     * channelInModule
     */
    short channelInModule = 0;

    /**
     * code
     */
    short code     = 0;

    /**
     * ofsType
     */
    short ofsType  = 0;

    /**
     * isFipioAddress
     */
    boolean isFipioAddress = false;

    /**
     * idXact
     */
    int idXact;

    /**
     * lex_segment
     */
    private short lex_segment;

    /**
     * lex_type
     */
    private short lex_type;

    /**
     * Offset tokens picked by UNITEOfsCode; the letters in each name give the segment and size the
     * token is chosen for.
     */
    private static final int OFS_USTOKEN_FOR_MBi  = 461;
    private static final int OFS_USTOKEN_FOR_KBi  = 441;
    private static final int OFS_USTOKEN_FOR_MXi  = 464;
    private static final int OFS_USTOKEN_FOR_SXi  = 575;
    private static final int OFS_USTOKEN_FOR_MWi  = 342;
    private static final int OFS_USTOKEN_FOR_SWi  = 574;
    private static final int OFS_USTOKEN_FOR_KWi  = 444;
    private static final int OFS_USTOKEN_FOR_MDi  = 462;
    private static final int OFS_USTOKEN_FOR_SDi  = 572;
    private static final int OFS_USTOKEN_FOR_KDi  = 442;
    private static final int OFS_USTOKEN_FOR_MFi  = 463;
    private static final int OFS_USTOKEN_FOR_KFi  = 443;
    private static final int OFS_USTOKEN_FOR_IFi  = 433;
    private static final int OFS_USTOKEN_FOR_IDi  = 432;
    private static final int OFS_USTOKEN_FOR_IWi  = 434;
    private static final int OFS_USTOKEN_FOR_IXi  = 435;
    private static final int OFS_USTOKEN_FOR_IXi_ERR = 436;
    private static final int OFS_USTOKEN_FOR_QXi  = 535;
    private static final int OFS_USTOKEN_FOR_QWi  = 534;
    private static final int OFS_USTOKEN_FOR_QDi  = 532;
    private static final int OFS_USTOKEN_FOR_QFi  = 533;
    private static final int OFS_USTOKEN_FOR_MWi_i_i = 474;
    private static final int OFS_USTOKEN_FOR_MDi_i_i = 472;
    private static final int OFS_USTOKEN_FOR_MFi_i_i = 473;

    /**
     * Constructor for a standard address.
     */
    AddressUnite(int ref,
                 short type,
                 short segment,
                 int idXact)
    {
        // STANDARD is 0, so the key is type and segment in the low bits plus ref shifted left 6.
        // ref % 0x4000000 keeps ref below 2^26, so the shift stays inside 32 bits. Example: ref 5,
        // WORD, INTERNAL gives 4 | 0 | 320 = 324.
        super(idXact, STANDARD | type | segment | ((ref % 0x4000000) << 6) );

        this.ref         = ref;
        // type and segment hold the translated codes used by UNITEOfsCode and
        // getCompatibleDataTypes, while the lex_ copies keep the values passed in.
        this.type        = UNITEDataType(type, segment);
        this.segment     = UNITEDataSegment(type, segment);
        this.lex_type    = type;
        this.lex_segment = segment;
        this.access      = STANDARD;
        // code stays 0 for a standard address, so a word resolves through the segment branch of
        // UNITEOfsCode; access is assigned just above because UNITEOfsCode reads it.
        this.ofsType     = UNITEOfsCode();
    }

    /**
     * Constructor for a rack/module/channel address.
     */
    AddressUnite(int ref,
                 short rack,
                 short module,
                 short channel,
                 short type,
                 short segment,
                 short access,
                 int idXact)
    {
        // ref is not part of this key. It holds access and type/segment bits, with rack from bit
        // 6, module from bit 14 and channel from bit 22. Example: IO (1), WORD (4), INPUT (0x30),
        // rack 1, module 2, channel 3 gives 53 + 64 + 32768 + 12582912 = 12615797.
        super(idXact, access | type | segment | (rack << 6) | (module << 14) | (channel << 22) );

        this.ref         = ref;
        this.rack        = rack;
        this.module      = module;
        this.channel     = channel;
        this.lex_type    = type;
        this.lex_segment = segment;
        // code must be set before UNITEOfsCode runs. ref is passed as the rdmi class, so for an
        // internal word a ref of 0 or 1 gives INTERNAL_SYSTEM_WORD_IO and any other ref gives
        // INTERNAL_STATUS_WORD_IO.
        this.code        = UNITEIOCode(ref, type, segment);
        this.type        = UNITEDataType(type, segment);
        this.segment     = UNITEDataSegment(type, segment);

        this.access      = access;
        this.ofsType     = UNITEOfsCode();

    }
    /**
     * Constructor for a Fipio address.
     */
    AddressUnite(int ref,
                 short rack,
                 short module,
                 short channel,
                 short device,
                 short moduleInDevice,
                 short channelInModule,
                 boolean isFipioAddress,
                 short type,
                 short segment,
                 short access,
                 int idXact)
    {
        // Like the rack/module/channel key, but with device in the channel position and bit 31 set
        // for a Fipio address, which makes the key negative; channel, moduleInDevice and
        // channelInModule are not in the key.
        super(idXact, access | type | segment | (rack << 6) | (module << 14) | (device << 22) | (isFipioAddress ? 0x80000000 : 0x0) );

        this.ref                = ref;
        this.rack               = rack;
        this.module             = module;
        this.channel            = channel;
        this.device             = device;
        this.moduleInDevice     = moduleInDevice;
        this.channelInModule    = channelInModule;
        this.isFipioAddress     = isFipioAddress;
        this.lex_type           = type;
        this.lex_segment        = segment;
        this.code               = UNITEIOCode(ref, type, segment);
        this.type               = UNITEDataType(type, segment);
        this.segment            = UNITEDataSegment(type, segment);

        this.access             = access;
        this.ofsType            = UNITEOfsCode();
    }

    AddressUnite(short rack,
                 short module,
                 int idXact)
    {
        // A module address keys on rack from bit 2 and module from bit 10; type, segment, ref,
        // code and the lex_ fields stay 0.
        super(idXact, MODULE | (rack << 2) | (module << 10) );

        this.rack     = rack;
        this.module   = module;
        this.access   = MODULE;
        // access must already be MODULE here, so that UNITEOfsCode returns 0 before reading the
        // type, which is never translated for this form.
        this.ofsType  = UNITEOfsCode();
    }

    public boolean IsIO()
    {
        return ( this.access == IO || this.access == PERIODICAL);
    }
    public int hashCode()
    {
        // Consistent with equals. IO and periodical addresses hash module, rack, moduleInDevice
        // and device, e.g. rack 1, module 2, device 3, moduleInDevice 0 gives 2 + 100 + 0 + 30000
        // = 30102. Standard addresses hash ref. Module addresses all hash to 0, and equals tells
        // them apart by rack and module.
        int result = 0;
         switch ( access )
         {
            case AddressUniteConsts.IO:
            case AddressUniteConsts.PERIODICAL:
              result = module + 100 * rack + 1000 * moduleInDevice + 10000 * device;
              break;
            case AddressUniteConsts.STANDARD:
              result = ref;
            break;
      }
      return result;
    }
    public boolean equals(Object obj)
    {
        // obj must be a non-null AddressUnite: the cast throws for other types and the field read
        // throws for null. Standard addresses with the same ref are equal whatever their type or
        // segment, and channel is ignored for IO and periodical ones.
        AddressUnite obj2 = (AddressUnite)obj;
        boolean result = false;
        if (access != obj2.access)
            return false;

        switch ( access )
        {
            case  AddressUniteConsts.IO:
            case  AddressUniteConsts.PERIODICAL:
              result = module == obj2.module && rack == obj2.rack && device == obj2.device && moduleInDevice == obj2.moduleInDevice;
              break;
            case AddressUniteConsts.STANDARD:
              result = ref == obj2.ref;
              break;
            default:  result = rack == obj2.rack && module == obj2.module;
      }
      return result;
    }
    /*
         * Method that returns the PL7 datatype associated to the datatype
         */
        public short getDatatype()
        {
            // Returns the type passed to the constructor, an AddressUniteConsts value, not the
            // translated type field.
            return(lex_type);
        }

        public short getSegment()
        {
            // Returns the raw segment passed in, not the translated segment field.
            return(lex_segment);
        }

        public String toString()
        {
            // Builds %, a segment letter and a type letter (none for BOOL), then a location part
            // chosen by access. An unknown segment or type throws inside the try, and the text
            // built so far is returned, e.g. just % for an unknown segment.
            StringBuffer address = new StringBuffer("");
            try{
            // %
            address.append("%");
            // Segment prefix
            switch(lex_segment)
            {
                case INTERNAL:
                                address.append("M");
                                break;
                case CONSTANT:
                                address.append("K");
                                break;
                case SYSTEM:
                                address.append("S");
                                break;
                case INPUT:
                                address.append("I");
                                break;
                case OUTPUT:
                                address.append("Q");
                                break;
                default:  throw new Exception();
            }

            // Data type.
            switch(this.lex_type)
            {
                case BOOL:
                                break;
                case WORD:
                                address.append("W");
                                break;
                case DWORD:
                                address.append("D");
                                break;
                case FLOAT:
                                address.append("F");
                                break;
                case BYTE:
                                address.append("B");
                                break;
                default:  throw new Exception();
            }
            // Fipio form: a backslash, then rack*100+module, channel and device joined by dots,
            // then another backslash. IO and periodical addresses add moduleInDevice and
            // channelInModule, and IO and standard addresses end with ref.
            if(isFipioAddress)
            {
              address.append("\\");
              address.append(new Integer(rack * 100 + module));
              address.append(".");
              address.append(new Integer(channel));
              address.append(".");
              address.append(new Integer(device));

              address.append("\\");
              if ( access == AddressUniteConsts.IO || access == AddressUniteConsts.PERIODICAL )
              {
                address.append(new Integer(moduleInDevice));
                address.append(".");
                // A channelInModule of 0xFF prints as MOD instead of a number.
                if ( channelInModule == (short) 0xFF )
                    address.append("MOD");
                else
                    address.append(new Integer(channelInModule));
              }

              if ( access == AddressUniteConsts.IO )
                 address.append(".");

              // add reference
              if ( access == AddressUniteConsts.IO || access == AddressUniteConsts.STANDARD )
                address.append(new Integer(ref));

            }
            else
            {
              // Non-Fipio examples: input word IO with rack 1, module 2, channel 3, ref 4 prints
              // %IW102.3.4, and the periodical form stops at %IW102.3. A standard word in the
              // internal segment with ref 5 prints %MW5. A module address, whose lex_ fields are
              // 0, prints only %M.
              if ( access == AddressUniteConsts.IO || access == AddressUniteConsts.PERIODICAL )
              {
                address.append(new Integer(rack * 100 + module));
                address.append(".");
                if ( channel == (short) 0xFF )
                    address.append("MOD");
                else
                    address.append(new Integer(channel));
              }

              if ( access == AddressUniteConsts.IO )
                 address.append(".");

              // add reference
              if ( access == AddressUniteConsts.IO || access == AddressUniteConsts.STANDARD )
                address.append(new Integer(ref));
            }
      }catch (Exception e){return address.toString();}
      catch (Throwable e){return address.toString();}
      return address.toString();

    }
    /**
     * BOOL always maps to BIT_SEG. STANDARD and INTERNAL are both 0, so the STANDARD label also
     * covers internal data. Output data of other types shares INTERN_SEG, and an unknown segment
     * gives 0.
     */
    private short  UNITEDataSegment(short philType, short philSeg)
    {
        if(philType == AddressUniteConsts.BOOL)
            return(UniteCode.BIT_SEG);

        /* segment */
        switch (philSeg)
        {
            case STANDARD:
            case OUTPUT :
                        return(UniteCode.INTERN_SEG);
            case CONSTANT:
                        return(UniteCode.CONST_SEG);
            case SYSTEM:
                        return(UniteCode.SYST_SEG);
            case INPUT:
                        return(UniteCode.INPUT_SEG);
            default:
                        return(0);
        }

    }
    /**
     * A BOOL type depends on its segment, with a constant BOOL giving 0; the other types ignore
     * the segment, and an unknown type gives 0.
     */
    private short UNITEDataType(short philType, short philSeg)
    {
        switch (philType)
        {
            case BOOL:
                    switch (philSeg)
                    {
                        case INTERNAL:
                                return(UniteCode.M_TYPE);
                        case SYSTEM:
                                return(UniteCode.S_TYPE);
                        case INPUT:
                                return(UniteCode.I_TYPE);
                        case OUTPUT:
                                return(UniteCode.Q_TYPE);
                        default:
                                return(0);
                    }

            case WORD:
                    return(UniteCode.W_TYPE);
            case DWORD:
                    return(UniteCode.D_TYPE);
            case FLOAT:
                    return(UniteCode.F_TYPE);
            case BYTE:
                    return(UniteCode.B_TYPE);
            default:
                    return(0);
        }

    }
    /**
         * Method which returns the offset token, according to the datatype,
         * the segment and the IO code of the address.
         * @throws ProtocolException
         * @return short
         */
         private short UNITEOfsCode()
         {
            // Picks the offset token from the translated type and segment, and for words also from
            // the IO code; an unmatched combination leaves result 0.
            int result = 0;
            if (access == MODULE)
                return 0; // a module address has no data type, hence no offset token
            switch(type)
            {
                 // byte
                 case UniteCode.B_TYPE:

                     switch(segment)
                     {
                           case    UniteCode.INTERN_SEG:result = OFS_USTOKEN_FOR_MBi;
                                    break;
                           case    UniteCode.CONST_SEG:result = OFS_USTOKEN_FOR_KBi;
                                    break;
                           default: break;
                     }
                     break;

                 case UniteCode.M_TYPE:
                        result = OFS_USTOKEN_FOR_MXi;
                        break;
                 case UniteCode.S_TYPE:
                        result = OFS_USTOKEN_FOR_SXi;
                        break;

                 // word
                 case UniteCode.W_TYPE:
                           // Only words use code. Code 0 means plain data keyed by segment, while
                           // each IO code picks its own token regardless of segment; the internal
                           // system and status IO words share one token.
                           switch(code)
                           {
                                case 0:
                                  switch(segment)
                                  {
                                      case    UniteCode.INTERN_SEG: result = OFS_USTOKEN_FOR_MWi;
                                               break;
                                      case    UniteCode.CONST_SEG: result = OFS_USTOKEN_FOR_KWi;
                                               break;
                                      case    UniteCode.SYST_SEG: result = OFS_USTOKEN_FOR_SWi;
                                               break;
                                      default: break;
                                  }
                                  break;
                                case UniteCode.INPUT_WORD_IO:
                                      result = OFS_USTOKEN_FOR_IWi;
                                      break;
                                case UniteCode.OUTPUT_WORD_IO:
                                      result = OFS_USTOKEN_FOR_QWi;
                                      break;
                                case UniteCode.INTERNAL_SYSTEM_WORD_IO:
                                case UniteCode.INTERNAL_STATUS_WORD_IO:
                                      result = OFS_USTOKEN_FOR_MWi_i_i;
                                      break;
                                case UniteCode.CONSTANT_WORD_IO:
                                      throw new ProtocolException("CONSTANT IO not supported");
                                default: break;
                            }
                            // A word still without a token falls into the double-word case, where
                            // code is checked again. A nonzero code throws there, and a zero code
                            // keeps searching by segment, e.g. an input-segment word with code 0
                            // ends with 0.
                            if (result != 0)
                                break;
                            // no token found: handled as a double word

                 // double word
                 case UniteCode.D_TYPE:

                        if ( code != 0 )
                          throw new ProtocolException("IO DWORD not supported");
                        switch(segment)
                        {
                              case  UniteCode.INTERN_SEG: result = OFS_USTOKEN_FOR_MDi;
                                       break;
                              case  UniteCode.CONST_SEG: result = OFS_USTOKEN_FOR_KDi;
                                       break;
                              case  UniteCode.SYST_SEG: result = OFS_USTOKEN_FOR_SDi;
                                       break;
                              default: break;
                        }
                        break;

                 // float
                 case UniteCode.F_TYPE:
                        if ( code != 0 )
                          throw new ProtocolException("IO FLOAT not supported");
                        switch(segment)
                        {
                               case  UniteCode.INTERN_SEG: result = OFS_USTOKEN_FOR_MFi;
                                      break;
                               // This case has no break but falls only into default, which breaks,
                               // so KFi is kept.
                               case  UniteCode.CONST_SEG: result = OFS_USTOKEN_FOR_KFi;
                               default: break;
                        }
                        break;

                 case UniteCode.I_TYPE:
                        result = OFS_USTOKEN_FOR_IXi;
                        break;
                 case UniteCode.Q_TYPE:
                        result = OFS_USTOKEN_FOR_QXi;
                        break;
                 // An unrecognised type throws. Because no throws clause is declared,
                 // ProtocolException must be unchecked, and it escapes from whichever constructor
                 // called this method.
                 default: throw new ProtocolException("Unknown Data Type : " +this.type);

            }
            // Every token is a small positive value that fits in a short, and 0 means none was
            // found.
            return(result > 0 ? (short)result : 0);
         }
         /**
          * Method which returns the IOcode of an object, according to the type and
          *  segment specified.
          * @param rdmi int
          * @param philType char
          * @param philSeg char
          * @return char
          */
         private char UNITEIOCode(int rdmi, char philType, char philSeg)
         {
             char result = 0;

             // word part
             if (philType == WORD)
             {
                 switch ((short) philSeg)
                 {
                     case INTERNAL:
                         result = (rdmi == IO_RDMI_CL0 || rdmi == IO_RDMI_CL1) ?
                                  (char)UniteCode.INTERNAL_SYSTEM_WORD_IO :
                                  (char)UniteCode.INTERNAL_STATUS_WORD_IO;
                         break;
                     case OUTPUT:
                         result = (char)UniteCode.OUTPUT_WORD_IO;
                         break;
                     case INPUT:
                         result = (char)UniteCode.INPUT_WORD_IO;
                         break;
                     case CONSTANT:
                         result = (char)UniteCode.CONSTANT_WORD_IO;
                         break;
                     case SYSTEM:
                         result = (char)0;
                         break;
                     default:
                         result = (char)0;
                         break;
                 }
             }
             else
             {
                 // Boolean part
                 if (philType == BOOL)
                 {
                     switch ((short) philSeg)
                     {
                         case INPUT:
                         case OUTPUT:
                             result = (char) 0;
                             break;
                         case INTERNAL:
                         default:
                             result = (char) 0;
                             break;
                     }
                 }
             }
             return result;

         }
         /**
          * Method which returns the IOcode of an object, according to the type and
          *  segment specified.
          * @param rdmi int
          * @param philType short
          * @param philSeg short
          * @return short
          */
         private short UNITEIOCode(int rdmi, short philType, short philSeg)
        {
        // Only WORD yields a nonzero code. For the internal segment, rdmi classes IO_RDMI_CL0 and
        // IO_RDMI_CL1 select the system IO word and every other value the status one. System and
        // unknown segments give 0, and BOOL and all other types give 0 in every branch.
        short result = 0;

        // word part
        if (philType == WORD)
        {
            switch (philSeg)
            {
                case INTERNAL:
                    result = (rdmi == IO_RDMI_CL0 || rdmi == IO_RDMI_CL1) ?
                             UniteCode.INTERNAL_SYSTEM_WORD_IO :
                             UniteCode.INTERNAL_STATUS_WORD_IO;
                    break;
                case OUTPUT:
                    result = UniteCode.OUTPUT_WORD_IO;
                    break;
                case INPUT:
                    result = UniteCode.INPUT_WORD_IO;
                    break;
                case CONSTANT:
                    result = UniteCode.CONSTANT_WORD_IO;
                    break;
                case SYSTEM:
                    result = (short)0;
                    break;
                default:
                    result = (short)0;
                    break;
            }
        }
        else
        {
            // Boolean part
            if (philType == BOOL)
            {
                switch (philSeg)
                {
                    case INPUT:
                    case OUTPUT:
                        result = (short)0;
                        break;
                    case INTERNAL:
                    default:
                        result = (short)0;
                        break;
                }
            }
        }
        return result;

     }
     /**
     * Returns the data types compatible with the type of the address.
     */
    public short[] getCompatibleDataTypes(boolean readWrite)
    {
      // Maps the translated type to a one-element array of compatible type codes; readWrite does
      // not change the result, and an unmatched type gets {0}.
      switch (type) {
        case UniteCode.B_TYPE:
          return (new short[]{21});
        case UniteCode.M_TYPE:
        case UniteCode.S_TYPE:
        case UniteCode.I_TYPE:
        case UniteCode.Q_TYPE:
          return (new short[]{1});
        case UniteCode.W_TYPE:
          return (new short[]{4});
        case UniteCode.D_TYPE:
          return (new short[]{6});
        case UniteCode.F_TYPE:
          return (new short[]{8});
      }
      return (new short[]{0});
    }

}
