/*
 * Turns an address string into an AddressUnite. The text is trimmed and upper-cased, and an
 * optional ":n" suffix sets the occurrence count. The character at index 1 selects the segment (I,
 * K, M, Q, S) and an optional W, D or F letter selects the data type; parse2 also accepts X and B.
 * The rest is either a plain word number or a dotted form, optionally extended by a backslash
 * path. Failures inside are reported as ProtocolException "Invalid address". The IParser entry
 * that takes data delegates to parse; parse2 follows the same layout with fewer checks.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.IMultiData;

/**
 *
 * Analyser Xway addresses
 *
 */
public class UniteAnalyser implements IParser,AddressUniteConsts {

  /**
   * The data argument is ignored; parsing depends on the string alone.
   */
  public Address parse(String addressToParse,IMultiData data) throws ProtocolException {
    return parse(addressToParse);
  }

/**
* Extracting the different fields of this address string
* 
* @param addressToParse
* @return parsed Address
*/
  public Address parse(String addressToParse) throws ProtocolException {
      // The catch at the end reports this variable, so after a late failure the message shows the
      // trimmed, upper-cased text without its ":n" suffix.
      String adrss = addressToParse;
      try
      {
          adrss = adrss.trim().toUpperCase();
          int occurence;
          // Example: "%MW10:4" gives occurrence 4 and leaves "%MW10"; without a colon the
          // occurrence is 1.
          int p = adrss.indexOf(':');
          if(p!= -1)
          {
              // A non-numeric suffix throws NumberFormatException, which the outer catch turns
              // into "Invalid address".
              occurence = Integer.parseInt(adrss.substring(p+1));
              adrss = adrss.substring(0,p);
          } else occurence = 1;
          boolean a_s_i = false;
          boolean routed = false;
          // the segment letter follows the leading character
          int base_adresse = 1;
          short segment;
          // The character at index 0 is never checked. A string shorter than two characters throws
          // StringIndexOutOfBoundsException, which is also reported as "Invalid address".
          switch(adrss.charAt(base_adresse))
          {
              case 'I':
                  segment = INPUT;
                  break;
              case 'K':
                  segment = CONSTANT;
                  break;
              case 'M':
                  segment = INTERNAL;
                  break;
              case 'Q':
                  segment = OUTPUT;
                  break;
              case 'S':
                  segment = SYSTEM;
                  break;
              default:
                  throw new ProtocolException("Invalid address : " + adrss);
          }
          short type_donnees;
          base_adresse++;
          // A type letter is consumed; any other character means BOOL and stays in place. For
          // example "%MW10" leaves base_adresse at 3, while "%M5" is BOOL with base_adresse still
          // 2.
          switch( adrss.charAt(base_adresse) )
          {
              case 'W':
                  type_donnees = WORD;
                  base_adresse++;
                  break;
              case 'D':
                  type_donnees = DWORD;
                  base_adresse++;
                  break;
              case 'F':
                  type_donnees = FLOAT;
                  base_adresse++;
                  break;
              default:
                  if(Character.isDigit(adrss.charAt(base_adresse) ) && (segment == CONSTANT) )
                      throw new ProtocolException("Invalid address : " + adrss);
                  type_donnees = BOOL;
          }
          // With no dot after the type, only K, M and S are accepted. The remainder must be one
          // integer: "%MW10" becomes AddressUnite(10, WORD, INTERNAL, 1).
          if( (p = adrss.indexOf(".", base_adresse)) == -1)
          {
              if( (segment == CONSTANT) || (segment == INTERNAL) || (segment == SYSTEM) )
              {
                  int adresse_mot = Integer.parseInt(adrss.substring(base_adresse));
                  return new AddressUnite(adresse_mot,type_donnees,segment,occurence);
              } else
              {
                  throw new ProtocolException("Invalid address : " + adrss);
              }
          }
          short structure;
          if( (type_donnees == WORD) && ( (segment == CONSTANT) || (segment == INTERNAL) || (segment == INPUT) || (segment == OUTPUT) ) )
          {
              if( (segment != INPUT) && (segment != OUTPUT) )
                  throw new ProtocolException("Invalid address : " + adrss);
              structure = IO;
          } else
          if( (type_donnees == BOOL) && ( (segment == INPUT) || (segment == OUTPUT) ) )
          {
              structure = PERIODICAL;
          } else
          {
              throw new ProtocolException("Invalid address : " + adrss);
          }
          // Searched from the type position, so a backslash anywhere later, even after the dot,
          // selects the path form.
          int p1 = adrss.indexOf("\\", base_adresse);
          if(p1 == -1)
          {
              // The number before the dot splits into hundreds and remainder. For example,
              // "%IW102.3.1" gives sequence 1, chariot 2, sMod "3" and numVoie 1.
              int adresse_mot = Integer.parseInt(adrss.substring(base_adresse, p));
              short sequence = (short)(adresse_mot / 100);
              short chariot = (short)(adresse_mot % 100);
              // With only one dot, everything after it is sMod and numVoie defaults to 0.
              int p2 = adrss.indexOf(".", p + 1);
              String sMod;
              String sNumVoie;
              if(p2 == -1)
              {
                  sMod = adrss.substring(p + 1);
                  sNumVoie = "0";
              } else
              {
                  sMod = adrss.substring(p + 1, p2);
                  sNumVoie = adrss.substring(p2 + 1);
              }
              short cadre;
              try
              {
                  cadre = Short.parseShort(sMod);
              }
              catch(NumberFormatException e)
              {
                  // The literal MOD is accepted in place of a number and stored as 0xff (255).
                  if( sMod.equals("MOD") )
                  {
                      cadre = (short)0xff;
                  }
                  else
                      throw new ProtocolException("Invalid address : " + adrss);
              }
              int numVoie = Integer.parseInt(sNumVoie);
              return new AddressUnite(numVoie,sequence,chariot,cadre,type_donnees,segment,structure,occurence);
          }
          // In the path form, the number sits between the backslash and the first dot.
          int adresse_mot = Integer.parseInt(adrss.substring(p1 + 1, p));
          short sequence = (short)(adresse_mot / 100);
          short chariot = (short)(adresse_mot % 100);
          int p2 = adrss.indexOf(".", p + 1);
          int p3 = adrss.indexOf("\\", p + 1);
          if( (p2 == -1) || (p3 == -1) )
              throw new ProtocolException("Invalid address : " + adrss);
          // A backslash after the second dot means routed. One before it sets a_s_i, which is
          // rejected below.
          if(p3 > p2)
          {
              routed = true;
          } else
          {
              a_s_i = true;
          }
          if(routed)
          {
              // Example "%I\102.2.5\7.3": batiment 2, niveau1 5, niveau2 7, and sMod "3" because a
              // BOOL is PERIODICAL, giving a routed address with sequence 1 and chariot 2.
              short batiment = Short.parseShort(adrss.substring(p + 1, p2));
              // Any batiment value other than 2 is rejected.
              if(batiment != 2)
                  throw new ProtocolException("Invalid address : " + adrss);
              short niveau1 = Short.parseShort(adrss.substring(p2 + 1, p3));
              int p4 = adrss.indexOf(".", p3 + 1);
              if(p4 == -1)
                  throw new ProtocolException("Invalid address : " + adrss);
              short niveau2 = Short.parseShort(adrss.substring(p3 + 1, p4));
              String sMod;
              String sNumVoie;
              if(structure == PERIODICAL)
              {
                  sMod = adrss.substring(p4 + 1);
                  sNumVoie = "0";
              } else
              {
                  // IO addresses may carry a further ".n" for numVoie; PERIODICAL ones never read
                  // one.
                  int p5 = adrss.indexOf(".", p4 + 1);
                  if(p5 == -1)
                  {
                      sMod = adrss.substring(p4 + 1);
                      sNumVoie = "0";
                  } else
                  {
                      sMod = adrss.substring(p4 + 1, p5);
                      sNumVoie = adrss.substring(p5 + 1);
                  }
              }
              short cadre;
              try
              {
                  cadre = Short.parseShort(sMod);
              }
              catch(NumberFormatException e)
              {
                  if( sMod.equals("MOD") )
                  {
                      cadre = (short)0xff;
                  }
                  else
                      throw e;
              }
              int numVoie = Integer.parseInt(sNumVoie);
              return new AddressUnite(numVoie,sequence,chariot,batiment,niveau1,niveau2,cadre,routed,type_donnees,segment,structure,occurence);              
          }
          if(a_s_i)
          {
            throw new ProtocolException("ASI address not supported : " + adrss);
          }
          return null;
      }
      catch(Exception exc)
      {
          throw new ProtocolException("Invalid address : " + adrss);
      }
  }

 /**
* Extracting the different fields of this address string
* 
* @param s
* @return parsed Address
*/
 public Address parse2(String s) throws ProtocolException
 {
     // Unlike parse, this method never detects a_s_i (any backslash path is treated as routed) and
     // lets K and M words take the dotted form. Every failure, whatever its cause, ends in the
     // single ProtocolException thrown after the catch.
     try
     {
         s = s.trim().toUpperCase();

         int x = s.indexOf(':');
         int occurence = 1;
         if(x != -1)
         {
             occurence = Integer.parseInt(s.substring(x + 1));
             s = s.substring(0, x);
         }
         int index = 1;
         short segment;
         switch(s.charAt(index))
         {
         case 'I':
             segment = INPUT;
             break;

         case 'K':
             segment = CONSTANT;
             break;

         case 'M':
             segment = INTERNAL;
             break;

         case 'Q':
             segment = OUTPUT;
             break;

         case 'S':
             segment = SYSTEM;
             break;

         default:
             throw new ProtocolException("Incorrect segment " + s.charAt(index));
         }
         // Defaults to BOOL. X and B are consumed here, while any other non-digit stays in place
         // and usually makes a later integer parse fail.
         short type_donnees = BOOL;
         index++;
         if(s.charAt(index) == 'W')
         {
             type_donnees = WORD;
             index++;
         } else if(s.charAt(index) == 'D')
         {
             type_donnees = DWORD;
             index++;
         } else if(s.charAt(index) == 'F')
         {
             type_donnees = FLOAT;
             index++;
         } else if(s.charAt(index) == 'X')
         {
             type_donnees = BOOL;
             index++;
         } else if(s.charAt(index) == 'B')
         {
             type_donnees = BYTE;
             index++;
         } else if(Character.isDigit(s.charAt(index)) && (segment == CONSTANT))
             throw new ProtocolException("Invalid constant address");
         // Here the next step looks for a dot, whereas parse looks for a dot from the same
         // position.
         int point_pos = s.indexOf(".", index);
         short structure=0;
         if(point_pos == -1)
         {
             if((segment != CONSTANT) && (segment != INTERNAL) && (segment != SYSTEM))
                 throw new Exception();
             int adresse_mot = Integer.parseInt(s.substring(index));
             return new AddressUnite(adresse_mot, type_donnees, segment, occurence);
         }
         boolean isWord = type_donnees == WORD && segment != SYSTEM;
         boolean isBit = type_donnees == BOOL && (segment == INPUT || segment == OUTPUT);
         if(isWord)
         {
             structure = IO;
         } else
         if(isBit)
         {
             structure = PERIODICAL;
         } else
             throw new Exception();
         int i = s.indexOf("\\", index);
         if(i == -1)
         {
             int adresse_mot = Integer.parseInt(s.substring(index, point_pos));
             short sequence = (short)(adresse_mot / 100);
             short chariot = (short)(adresse_mot % 100);
             String sMod;
             int numVoie;
             // For IO structure a second dot is required: without it indexOf gives -1, substring
             // throws and the address is reported invalid.
             if(structure == PERIODICAL)
             {
                 sMod = s.substring(point_pos + 1);
                 numVoie = 0;
             } else
             {
                 int next_pos = s.indexOf(".", point_pos + 1);
                 sMod = s.substring(point_pos + 1, next_pos);
                 numVoie = Integer.parseInt(s.substring(next_pos + 1));
             }
             short cadre;
             try
             {
                 cadre = Short.parseShort(sMod);
             }
             catch(NumberFormatException e2)
             {
                 if( sMod.equals("MOD") )
                 {
                     cadre = (short)0xff;
                 } else
                 {
                     throw e2;
                 }
             }
             return new AddressUnite(numVoie, sequence, chariot, cadre, type_donnees, segment, structure, occurence);
         }
         // The path form always sets routed. The backslash is taken from the type position onward,
         // and the number runs up to the first dot.
         int adresse_mot = Integer.parseInt(s.substring(i + 1, point_pos));
         short sequence = (short)(adresse_mot / 100);
         short chariot = (short)(adresse_mot % 100);
         int next_pos = s.indexOf(".", point_pos + 1);
         
         if(next_pos == -1)
             throw new Exception();
         short batiment = Short.parseShort(s.substring(point_pos + 1, next_pos));
         // As in parse, only batiment 2 is accepted.
         if(batiment != 2)
             throw new Exception();
         boolean routed = true;
         // Found from next_pos, so the backslash must come after the second dot; a missing one
         // rejects the address.
         i = s.indexOf("\\", next_pos);
         if(i == -1)
             throw new Exception();
         short niveau1 = Short.parseShort(s.substring(next_pos + 1, i));
         point_pos = s.indexOf(".", i + 1);
         if(point_pos == -1)
             throw new Exception();
         short niveau2 = Short.parseShort(s.substring(i + 1, point_pos));
         String sMod;
         int numVoie;
         // As in the local form, PERIODICAL takes the rest as sMod with numVoie 0, and IO needs
         // one more dot for numVoie.
         if(structure == PERIODICAL)
         {
             sMod = s.substring(point_pos + 1);
             numVoie = 0;
         } else
         {
             next_pos = s.indexOf(".", point_pos + 1);
             sMod = s.substring(point_pos + 1, next_pos);
             numVoie = Integer.parseInt(s.substring(next_pos + 1));
         }
         short cadre;
         try
         {
             cadre = Short.parseShort(sMod);
         }
         catch(NumberFormatException e1)
         {
             if( sMod.equals("MOD") )
             {
                 cadre = (short)0xff;
             } else
             {
                 throw e1;
             }
         }
         return new AddressUnite(numVoie, sequence, chariot, batiment, niveau1, niveau2, cadre, routed, type_donnees, segment, structure, occurence);
     }
     catch(Exception e)
     {
     }

     // Every failure caught above ends here with this one message. s is shown after trimming,
     // upper-casing and suffix removal if the failure came after those steps.
     throw new ProtocolException("Invalid address : " + s);
 }
}
