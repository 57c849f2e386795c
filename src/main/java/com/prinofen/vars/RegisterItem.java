package com.prinofen.vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A writable register range of the name space file:
 * one line |region|first|count|type
 */
public class RegisterItem implements java.io.Serializable {

     private String region;
     private int first;
     private int count;
     private int type;

    public RegisterItem()
    {
    }

     /**
      * Returns true if register number of region, accessed as type, is in the range.
      */
     public boolean contains(String region, int number, int type)
     {
         return this.region.equals(region) && this.type == type
             && number >= first && number < first + count;
     }

        /**
         * Returns false only at end of input; a short or non-numeric line throws.
         */
        public boolean readData(BufferedReader br) throws IOException
        {
           String inputLine = br.readLine();
           if (inputLine == null)
              return false;
           // Empty tokens are skipped, so |MW|40|10|4 gives region MW, first 40, count 10, type 4,
           // which covers numbers 40 to 49.
           StringTokenizer t = new StringTokenizer(inputLine, "|");
           region = t.nextToken();
           first = Integer.parseInt(t.nextToken());
           count = Integer.parseInt(t.nextToken());
           type = Integer.parseInt(t.nextToken());
           return true;
        }
}
