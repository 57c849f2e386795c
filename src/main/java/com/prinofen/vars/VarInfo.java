package com.prinofen.vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Describes one symbol variable root. It is persisted two ways: by Java serialization and as one
 * pipe-separated text line (writeData, readData).
 */
public class VarInfo implements java.io.Serializable {


    /**
     * Kept fixed so that streams written with the old field layout still deserialize; readObject
     * then moves the old fields over.
     */
    static final long serialVersionUID = 5514404605200016864L;
     private String name;
     private String address;
     private long idSymbol;

     private int offset;
     private int idDataType;
     private short variableType;
     private short symbolType;

     private boolean readOnly;
     
     // Fields of the old serialization model, moved into idSymbol and idDataType on read
     private int symbolID;
     private short dataType;
     private short persistent = 1;

    public VarInfo()
    {
    }
     public VarInfo(String name,
                     String address, long idSymbol,
                     int offset, int idDataType, short variableType,
                     short symbolType, boolean readOnly)
     {
         this.name = name;
         this.address = address;
         this.idSymbol = idSymbol;
         this.offset = offset;
         this.idDataType = idDataType;
         this.variableType = variableType;
         this.symbolType = symbolType;
         this.readOnly = readOnly;
     }


     /**
      * Returns the name of the symbol variable root.
      */
     public String getName() {
         return name;
     }
     /**
      * Returns the address of the symbol variable root.
      */
     public String getAddress() {
         return address;
     }
     /**
      * Returns the id of the symbol variable root.
      */
     public long getSymbolID() {
         return idSymbol;
     }

     /**
      * Returns the offset of the symbol variable root.
      */
     public int getOffset() {
         return offset;
     }
     /**
      * Returns the dataType of the symbol
      */
     public short getDataType()
     {
         // The low 16 bits of idDataType, truncated by the cast. For example, 0x00200007 gives
         // data type 7 and max string length 0x20 = 32.
         return (short) idDataType;
     }

    /**
      * Returns the maximum string length, kept in the high 16 bits of the data type.
      */
     public short getMaxStrLen()
     {
         // Arithmetic shift, so an idDataType with bit 31 set gives a negative length.
         return (short) ((idDataType >> 16));
     }
     /**
      * Returns the variable type of the symbol variable root.
      */
     public short getVariableType() {
         return variableType;
     }

     /**
      * Returns the symbol type of the symbol variable root.
      */
     public short getSymbolType() {
         return symbolType;
     }

     /**
      * Returns the readOnly attribute of the symbol variable root.
      */
     public boolean isReadOnly() {
         return readOnly;
     }

     public boolean isPersistent()
     {
         return persistent == 1;
     }
     /**
      * Sets the readOnly attribute of the symbol variable root.
      */
     public void setReadOnly(boolean readOnly) {
         this.readOnly = readOnly;
     }

        public void writeData(PrintWriter out) throws IOException
        {
           // The field order must match the parse order in readData. name and address must be
           // non-empty and free of '|', because StringTokenizer drops empty tokens and splits on
           // every '|'.
           out.print("|" + name);
           out.print("|" + address);
           out.print("|" + idSymbol);
           out.print("|" + offset);
           out.print("|" + idDataType);
           out.print("|" + variableType);
           out.print("|" + symbolType);
           // persistent is not written, so a line from this method reads back as persistent.
           out.println("|" + readOnly);
        }

        public boolean readData(BufferedReader br) throws IOException
        {
           String inputLine = br.readLine();
           // End of stream returns false. A missing token throws NoSuchElementException, and a
           // malformed number throws NumberFormatException.
           if (inputLine == null)
              return false;
           StringTokenizer t = new StringTokenizer(inputLine, "|");
           name = t.nextToken();
           address = t.nextToken();
           idSymbol = Long.parseLong(t.nextToken());
           offset = Integer.parseInt(t.nextToken());
           idDataType = Integer.parseInt(t.nextToken());
           variableType = Short.parseShort(t.nextToken());
           symbolType = Short.parseShort(t.nextToken());
           readOnly = Boolean.valueOf(t.nextToken()).booleanValue();
           // Lines without the extra fields are treated as persistent
           try
           {
               // After the 8 fields, this skips six more tokens, so persistent is the fifteenth
               // token. A line with 14 tokens or fewer is treated as persistent.
               int nbTokens = 9;
               for (int i = nbTokens; i < nbTokens + 6; i++)
               {
                   t.nextToken();
               }
           }
           catch(Exception e)
           {
               persistent = 1;
               return true;
           }
           // A malformed persistent token is not caught here and propagates to the caller.
           persistent  = Short.parseShort(t.nextToken());
           return true;
        }

        private void readObject(java.io.ObjectInputStream in)
             throws IOException
        {
          try
          {
            // Old fields missing from a newer stream read as 0. A nonzero old value overrides the
            // new field and is then cleared.
            in.defaultReadObject();
            // Check old serialization model
            if (symbolID != 0)
            {
               idSymbol = symbolID;
               symbolID = 0;
            }
            if (dataType != 0)
            {
               idDataType = dataType;
               dataType = 0;
            }
          }
          catch (ClassNotFoundException e)
          {
            // The error is only logged, so the object may come back partly filled.
            System.err.println("ClassNotFoundException reading VarInfo object: " + e.getMessage());
          }
        }
}
