package com.prinofen.util.control.modbus;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.IMultiData;

public final class ModbusAnalyser implements AddressModbusConsts, IParser {

    // propriétés lues dans la propriété IMultiData permettant de saisir des addresses valid
  static String SYMBOLE_ID   = "SYMBOLE_ID";   // Valide on un id d'un address et que l'addresse est du type UNLOCATED
  static String SYMBOLE_TYPE = "SYMBOLE_TYPE"; // Type deVariable du symbole
  static String TYPE         = "TYPE";         // Type deVariable de l'addresse
  static String OFFSET       = "OFFSET";       // Offset du symbole si addresse UNLOCATED
  static String BIGENDIAN    = "Big_Endian";   // Format de codage d'un REAL 
  static String LENGTH       = "LENGTH";       // Taille de la variabe si addresse UNLOCATED
  static String MBADDRESS    = "MB_Address";   // address MODBUS si le driver associé à la réference n'utilise pas la notation MODBUS
  
  /**
   * A null conf falls back to plain text parsing with a size of one register.
   */
  public Address parse(String SymbolName, IMultiData conf) throws ProtocolException {

      if(conf==null)
          return parse(SymbolName);
      
      short symbolType = DT.toDT(conf.getString(TYPE));           
    
      conf.getLong(SYMBOLE_ID);
     
      int size;
      if(conf.isKeyExist(LENGTH)) {
        size = conf.getInt(LENGTH);
        // LENGTH is in bytes and is converted to 16-bit registers; 0 or 1 is raised to 2 so a
        // boolean still takes one register. E.g. 4 gives 2, and 5 also gives 2.
        size = (size>1)? size:2; //THE 0xFF (BOOL TRUE = 0xFFFF) 
        size = size / 2;         //REGISTER (WORD)
      } else size = 1;
      
      // SI SymbolName == UNLOCATED alors SYMBOLE_ID POINTE SUR L'ADDRESSE
      AddressModbus address;   
      // UNLOCATED addresses need OFFSET and become refSym addresses keyed by SYMBOLE_ID.
      if(SymbolName.equals("UNLOCATED")){
        if(!conf.isKeyExist(OFFSET))
            throw new ProtocolException("INVALID ADDRESS");
        address = new AddressModbus(refSym, conf.getInt(SYMBOLE_ID), conf.getInt(OFFSET), size, symbolType, 0);
      } else {       
        // MB_Address takes precedence over the symbol name; the cast holds because
        // parse(String,int) only returns AddressModbus or throws.
        if(conf.isKeyExist(MBADDRESS))
            address = (AddressModbus) parse(conf.getString(MBADDRESS), size);
        else address = (AddressModbus) parse(SymbolName, size);
        // A TYPE of 0 keeps the type derived from the text.
        if(symbolType!=0) address.iDataType = symbolType;
        address.idSymbol = conf.getInt(OFFSET);  
      }
      if(conf.isKeyExist(BIGENDIAN))  address.bigEndian = conf.getBoolean(BIGENDIAN);  
      return address;
    }

    public Address parse(String SymbolName) throws ProtocolException {
      return parse(SymbolName,1); //MODBUS TAILLE DE LA VARIABLE = 1 REGISTRE (2 OCTETS)
    }
    
    /**
     * The syntax is <ref digit><offset>[.bit][:size][;type], split in that order: ';' first, then
     * ':', then '.'. E.g. "40010.3:2;INT" gives type INT, size 2, bit 3, ref 4, offset 10. A size
     * in the text overrides the argument.
     */
    public Address parse(String SymbolName, int size) throws ProtocolException {
      String symbolName = SymbolName; //GARDE UNE COPIE
      String StrAddress = SymbolName; //GARDE UNE COPIE
      String dataType   = null;
      int index ; 
      int bitNumber=0;
      try {
      if(SymbolName.equals("UNLOCATED")) throw new ProtocolException("UNLOCATED NOT SUPPORTED WITH THIS INTERFACE");
      
      //SEPARE STRADDRESS DE DATATYPE (EX: 40001;INT=>DATATYPE=INT STRADDRESS=40001)
      index = symbolName.indexOf(";");
      if(index!=-1) {
        dataType = SymbolName.substring(index+1);
        StrAddress = SymbolName.substring(0,index);
      }
      //SEPARE L'ADDRESSE DE SIZE (EX: 40001:4 => ADDRESSE=40001 SIZE=4)
      String refAddress = StrAddress;
      index = refAddress.indexOf(":");
      if(index !=-1) {
        refAddress = StrAddress.substring(0,index);
        size = Integer.parseInt(StrAddress.substring(index+1));
      }
      
      // SEPARE LE BIT  (EX : 30000.1 => refAddress =30000 BitNumber=1)
      index = refAddress.indexOf(".");
      if(index!=-1) { //position du bit gérée par le driver
        bitNumber = Integer.parseInt(refAddress.substring(index+1));
        refAddress = refAddress.substring(0,index);
      }
      //OBTIENT LA PREMIER VALEUR= TYPE D'ADDRESSE
      byte refType = Byte.parseByte(refAddress.substring(0,1));
      int offSet = Integer.parseInt(refAddress.substring(1));

      // NORMALISE ADDRESSE MODBUS
      switch(refType) {
      case ref0x:
      case ref1x:
        // Coils and inputs are always type 1, and any ";type" is ignored.
        return new AddressModbus(refType, 0, offSet, size, (short)1, bitNumber);        
      case ref4x:
      case ref3x:
        if(dataType==null) {
            // Here index is the result of the '.' search, so an address with a bit number defaults
            // to type 1 and one without defaults to 4.
            return new AddressModbus(refType, 0, offSet, size, (short)(index!=-1 ? 1 : 4), bitNumber); // BOOL when a bit is given
        } else {
              return new AddressModbus(refType, 0, offSet, size, DT.toDT(dataType), bitNumber);
        }           
      // refMem, ref6x and refSym cannot be written textually.
      default:
        throw new ProtocolException(" TYPE :"+refType+" NOT SUPPORTED ");      
      }
      } catch(Exception e) {
        // Every failure, including a bad number and the exceptions thrown above, is rethrown as
        // BAD_ADDRESS.
        throw new ProtocolException("MODBUS ANALYSER:"+SymbolName+e.getMessage(), ProtocolException.BAD_ADDRESS);
      }
    }
}
