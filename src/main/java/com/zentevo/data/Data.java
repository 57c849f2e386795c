/*
 * Holds a single typed process value that can be set and read as many Java types. Booleans,
 * integer types, floats and the time types live in longValue and floatValue with value left null,
 * while doubles, strings, arrays and other objects sit in value. The type code set by each setter,
 * or by setValueType, steers every getter's conversion and decides how setString parses text, so
 * setValueType followed by setString parses into a chosen type. A separate quality field carries a
 * good-quality bit and a republished bit; value setters leave it alone, except setString, which
 * clears the good bit on a parse error, and setData, which copies it. clone, equals, toString and
 * the Externalizable methods all work from the same fields, and readExternal must read them in the
 * order writeExternal writes them.
 */
package com.zentevo.data;

import com.prinofen.util.control.FT;
import com.zentevo.framework.TechnicalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Category;


public class Data implements IData, Externalizable {


    /**
     * Shared by all instances: setString traces its input only when debug is enabled, and most
     * getters log a mismatch at error level before throwing TypeMismatch.
     */
    static Category cat = Category.getInstance(Data.class.getName());

    /**
     * The stream layout itself is fixed by writeExternal and readExternal, not by default
     * serialization of these fields.
     */
    private static final long serialVersionUID = 10000l;

    // bit 0: good quality, bit 1: republished
    private int quality;

    /**
     * IData type code that decides which of value, longValue or floatValue carries the datum;
     * TYPE_OBJECT may be narrowed later by getValueType when value turns out to be a primitive or
     * String array.
     */
    private int type;

    /**
     * Stays null for boolean, integer, float and time values, and most getters test that null
     * first to choose between the numeric fields and their typed switch.
     */
    private Object value;


    /**
     * Integer form of the datum: rounded for floats and doubles, widened to the unsigned range
     * when signed is false, the raw count for time types, and 1 or 0 for booleans.
     */
    private long longValue;

    /**
     * Float form kept beside longValue for scalars; setTime, setObject(Date) and setObject(Double)
     * leave it with its earlier contents.
     */
    private float floatValue;

    /**
     * Read only by setByte, setShort, setInt and the numeric path of setString, which add 2^8,
     * 2^16 or 2^32 to negative inputs when it is false; equals and clone carry it, no getter reads
     * it.
     */
    private boolean signed = true;

    /**
     * A new instance reports TYPE_NULL and isEmpty true until a setter or setValueType changes the
     * type.
     */
    public Data() {
        type = IData.TYPE_NULL;
        // republished flag set, quality bit cleared
        quality = IData.DATA_REPUBLISHED;
        longValue = 0;
        floatValue = 0;
        value = null;
    }

    /**
     * Scalar fields are copied directly, a Double is rebuilt, a String is shared since it is
     * immutable, and any other value is copied by writing it through an ObjectOutputStream and
     * reading it back, so arrays come back as fresh arrays. A value that cannot be serialized ends
     * in DataInternalError carrying the original exception text.
     */
    public Object clone() {
        Data data = new Data();
        try {
            data.type = type;
            data.quality = quality;
            data.floatValue = floatValue;
            data.longValue = longValue;
            data.signed = signed;
            if (value != null) {
                if (type == IData.TYPE_DOUBLE) data.value = new Double(((Double)value).doubleValue());
                else if (type == IData.TYPE_STRING) data.value = value;
                else {
                    ByteArrayOutputStream bop = new ByteArrayOutputStream();
                    ObjectOutputStream oop = new ObjectOutputStream(bop);
                    oop.writeObject(value);
                    oop.close();

                    ByteArrayInputStream bip = new ByteArrayInputStream(bop.toByteArray());
                    ObjectInputStream oip = new ObjectInputStream(bip);
                    data.value = oip.readObject();
                    oip.close();
                }
            }
        }
        catch (Exception e) {
             throw new DataInternalError("Data.copy: exception: " + e);
        }

        return data;
    }

    /**
     * Uses the value's own hash when one is held, else the low 32 bits of longValue, e.g.
     * longValue 2^32 + 5 hashes to 5.
     */
    public int hashCode() {
        if (value != null) return value.hashCode();
        else {
            return (int)longValue;
        }
    }

    /**
     * Two holders match only when type code, quality bits and signed flag all agree; after that
     * only the field carrying the datum for that type is compared. getValueType is called on both
     * sides, so comparing a TYPE_OBJECT holder may narrow its stored type as a side effect.
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (! (obj instanceof Data)) return false;

        Data mate = (Data)obj;

        if (!(getValueType() == mate.getValueType())) return false;
        if (!(quality == mate.quality)) return false;
        if (!(signed == mate.signed)) return false;

        // TYPE_DOUBLE, strings, arrays and objects reach the default branch and are compared by
        // their getString text, so two distinct double arrays {1.0, 2.0} both render as 1.0 2.0
        // with a trailing space and match.
        switch (getValueType()) {
            case IData.TYPE_FLOAT :
                return (floatValue == mate.floatValue);
            case IData.TYPE_BYTE :
            case IData.TYPE_SHORT :
            case IData.TYPE_INT :
            case IData.TYPE_LONG :
                return (longValue == mate.longValue);
            case IData.TYPE_DATE :
            case IData.TYPE_TOD :
            case IData.TYPE_DT :
            case IData.TYPE_TIME :
                return (longValue == mate.longValue);
            case IData.TYPE_BOOLEAN :
                return (longValue == mate.longValue);
            case IData.TYPE_NULL:
                return true;
            default :
                // Two null values match before getString is called at all.
                if (value == null && mate.value == null) return true;
                if (getString().equals(mate.getString())) return true;
                return false;
        }
    }

    /**
     * Both numeric fields get 1 or 0, so getLong, getFloat and getString give 1 or 0, while
     * getBoolean and getObject test longValue.
     */
    public void setBoolean(boolean b) {
        type = IData.TYPE_BOOLEAN;
        if (b) {
            longValue = 1;
            floatValue = 1;
        }
        else{
            longValue = 0;
            floatValue = 0;
        }
        value = null;
    }

    /**
     * With signed false, b = -1 gives longValue -1 + 255 + 1 = 255, while floatValue is assigned b
     * itself, -1. With signed true both fields hold -1.
     */
    public void setByte(byte b) {
        type = IData.TYPE_BYTE;
        if(signed == false && b < 0) {
            longValue = b + 0xFF + 1;
        }
        else {
            longValue = b;
        }
        floatValue = b;
        value = null;
    }

    /**
     * Same widening as setByte with 2^16: s = -2 with signed false becomes 65534 in longValue.
     */
    public void setShort(short s) {
        type = IData.TYPE_SHORT;
        if(signed == false && s < 0) {
            longValue = s + 0xFFFF +1;
        }
        else {
            longValue = s;
        }
        floatValue = s;
        value = null;
    }

    /**
     * The int is widened to long before 2^32 is added, so the sum cannot overflow int: l = -1
     * unsigned gives 4294967295, and here floatValue follows the widened longValue.
     */
    public void setInt(int l) {
        type = IData.TYPE_INT;
        if(signed == false && l < 0) {
            longValue = (long)l + 0xFFFFFFFFl +1;
        }
        else {
            longValue = l;
        }
        floatValue = longValue;
        value = null;
     }

    /**
     * No unsigned handling; floatValue is the nearest float, so large longs lose precision there,
     * e.g. 16777217 is stored in floatValue as 16777216.0.
     */
    public void setLong(long l) {
        type = IData.TYPE_LONG;
        longValue = l;
        floatValue = longValue;
        value = null;
    }

    /**
     * DATE, TOD and TIME keep only the low 32 bits as a non-negative count, e.g. -1 becomes
     * 4294967295, while DT keeps all 64 bits. floatValue is not touched, and any other typ throws
     * IllegalArgumentException before anything changes.
     */
    public void setTime(long l, int typ) {
        switch (typ) {
            case IData.TYPE_DATE :
            case IData.TYPE_TOD :
            case IData.TYPE_TIME :
                longValue = l & 0xFFFFFFFFL;
                type = typ;
                value = null;
                break;
            case IData.TYPE_DT :
                longValue = l;
                type = typ;
                value = null;
                break;
            default :
                throw new IllegalArgumentException ("Wrong second argument, not a time");
        }
    }

    /**
     * Math.round rounds halves upward: 2.5f gives longValue 3 and -2.5f gives -2.
     */
    public void setFloat(float f) {
        type = IData.TYPE_FLOAT;
        floatValue = f;
        longValue = Math.round(f);
        value = null;
    }

    /**
     * Getters read the Double object because value is no longer null; floatValue and longValue are
     * only narrowed copies, e.g. 1.5 gives longValue 2.
     */
    public void setDouble(double d) {
        type = IData.TYPE_DOUBLE;
        floatValue = (float)d;
        longValue = Math.round(d);
        value = new Double(d);
    }

    /**
     * Parses text into the type already set, by setValueType or an earlier setter, rather than
     * choosing a type from the text. A parse exception in the first two blocks just drops through
     * to the next block, and text that no block accepts ends at the bottom, where the holder
     * becomes TYPE_STRING. Errors in the string, array and time blocks instead clear the
     * good-quality bit and leave the type as it was.
     */
    public void setString(String toSet) {

        if(cat.isDebugEnabled()) {
            cat.debug("Data.setString() with value " + toSet + " with type " + type);
        }

        try {
            // only the types whose value is kept in the numeric fields
            if(value == null && type != IData.TYPE_NULL && (type < IData.TYPE_DOUBLE && type % 2 == 0 || type >= IData.TYPE_DATE)) {
                // Float.valueOf runs first, so floatValue is set even when the text is no valid
                // long: 3.7 gives floatValue 3.7 and, after Long.valueOf fails, longValue 4.
                floatValue = Float.valueOf(toSet).floatValue();
                try {
                    longValue = Long.valueOf(toSet).longValue();
                    // Only negative whole-number text is widened, e.g. -1 into an unsigned byte
                    // holder gives 255 while floatValue keeps -1.0; the type code is never changed
                    // in this block.
                    if(signed == false && longValue < 0) {
                        switch(type) {
                            case IData.TYPE_BYTE : longValue = longValue + 0xFF + 0x01;break;
                            case IData.TYPE_SHORT :longValue = longValue +  0xFFFF + 0x0001;break;
                            case IData.TYPE_INT : longValue = longValue +  0xFFFFFFFFL + 0x00000001;break;
                            default : break;
                        }
                    }
                }
                catch (Exception e2) {
                   longValue = Math.round(floatValue);
                }
                return;
            }
        }
        catch (Exception e) {
        }

        try {
            // Text that is not a double throws in Double.valueOf before value is assigned, so the
            // holder falls through and ends as TYPE_STRING; whole-number text such as 42 sets
            // longValue exactly rather than through rounding.
            if(type == IData.TYPE_DOUBLE) {
                value = Double.valueOf(toSet);
                floatValue = ((Double)value).floatValue();
                try {
                    longValue = Long.valueOf(toSet).longValue();
                }
                catch (Exception e2) {
                    longValue = Math.round(((Double)value).doubleValue());
                }
                return;
            }
        }
        catch (Exception e) {
        }

        try {
            if (type == IData.TYPE_STRING) {
                value = toSet;
                return;
            }
            // Uses the bytes of the text in the platform default charset, one element per byte,
            // and any non-zero byte is true, so in ASCII-compatible charsets the digit 0 (byte 48)
            // also gives true. An existing array keeps its length: extra bytes are dropped and
            // missing ones become false.
            if (type == IData.TYPE_BOOLEAN_ARRAY) {
                byte[] array = toSet.getBytes();
                int length;
                if (value != null) {
                    length = ((boolean[]) value).length;
                } else {
                    length = array.length;
                    value = new boolean[length];
                }
                for(int i=0;i<length;i++) {
                    if(array.length <= i) ((boolean[]) value)[i] = false;
                    else {
                        ((boolean[]) value)[i] = array[i] != 0;
                    }
                }
                return;
            }
            // When an array is already held it is written in place, so a caller that passed it to
            // setByteArray sees the change; with length 4, the text ab yields 97, 98, 0, 0.
            if (type == IData.TYPE_BYTE_ARRAY) {
                byte[] toByte = toSet.getBytes();
                int length;
                if (value != null) {
                    length = ((byte[])value).length;
                } else {
                    length = toByte.length;
                    value = new byte[length];
                }
                for(int i=0;i<length;i++) {
                    if(toByte.length <= i) ((byte[]) value)[i] = 0;
                    else ((byte[])value)[i] = toByte[i];
                }
                return;
            }
            // Packs two characters per short, the first into the low byte and the second into the
            // high byte, keeping only the low 8 bits of each char, so AB becomes 0x4241. A new
            // array gets length / 2 elements, so the odd last character of ABC is dropped; the
            // private getString reverses this packing.
            if (type == IData.TYPE_SHORT_ARRAY) {
                char array[] = new char[toSet.length()];
                int length;
                if (value != null) {
                    length = ((short[])value).length;
                } else {
                    length = array.length / 2;
                    value = new short[length];
                }
                toSet.getChars(0, toSet.length(), array, 0);
                for(int i=0;i<length;i++) {
                    if(array.length <= i*2) ((short[]) value)[i] = 0;
                    else {
                        short _tmp = (short)(array[i*2] & 0x00FF);
                        if(i*2 + 1 < array.length) _tmp |= (short)((array[i*2+1] & 0x00FF) << 8);
                        ((short[])value)[i] = _tmp;
                    }
                }
               return;
            }
            // Tokens split on spaces and newlines only, matching the space-separated format the
            // private getString writes, so 1 and 2 separated by a tab form one token and throw.
            // The array is reallocated only when the token count differs; a bad token throws
            // mid-loop after earlier elements are already written.
            if (type == IData.TYPE_INT_ARRAY) {
                StringTokenizer t = new StringTokenizer(toSet, " \n");
                int i = 0;
                if (value == null || ((int[]) value).length != t.countTokens()) {
                    value = new int[t.countTokens()];
                }
                while (t.hasMoreTokens()) {
                    ((int[]) value)[i] = Integer.parseInt(t.nextToken());
                    i++;
                }
                return;
            }
            if (type == IData.TYPE_LONG_ARRAY) {
                StringTokenizer t = new StringTokenizer(toSet, " \n");
                int i = 0;
                if (value == null || ((long[])value).length != t.countTokens()) {
                    value = new long[t.countTokens()];
                }
                while (t.hasMoreTokens()) {
                    ((long[])value)[i] = Long.parseLong(t.nextToken());
                    i++;
                }
                return;
            }
            if (type == IData.TYPE_FLOAT_ARRAY) {
                StringTokenizer t = new StringTokenizer(toSet, " \n");
                int i = 0;
                if (value == null || ((float[])value).length != t.countTokens()) {
                    value = new float[t.countTokens()];
                }
                while (t.hasMoreTokens()) {
                    ((float[])value)[i] = Float.valueOf(t.nextToken()).floatValue();
                    i++;
                }
                return;
            }
            if (type == IData.TYPE_DOUBLE_ARRAY) {
                StringTokenizer t = new StringTokenizer(toSet, " \n");
                int i = 0;
                if (value == null || ((double[])value).length != t.countTokens()) {
                    value = new double[t.countTokens()];
                }
                while (t.hasMoreTokens()) {
                    ((double[])value)[i] = Double.valueOf(t.nextToken()).doubleValue();
                    i++;
                }
                return;
            }
            // FT usage / representation codes for the IEC time types
            if(type == IData.TYPE_DATE ) {
                // Each time block clears value, hands the text to FT.parseValue with the codes
                // above and stores the result in longValue only, leaving floatValue as it was. A
                // null result is thrown as TechnicalException, and a Number of another class than
                // the cast expects (Integer here and for TOD, Long for DT and TIME) raises
                // ClassCastException; the catch below handles both.
                cat.debug("IData.TYPE_DATE");
                value = null;
                Number obj = FT.parseValue(toSet,FT.DATE,(short)14);
                if(obj != null) {
                    longValue = ((Integer)obj).intValue();
                    return;
                }
                else {
                    throw new TechnicalException("invalid format for value " + toSet);
                }
            }
            if(type == IData.TYPE_TOD ) {
                cat.debug("IData.TYPE_TOD");
                value = null;
                Number obj = FT.parseValue(toSet,FT.DATE,(short)15);
                if(obj != null) {
                    longValue = ((Integer)obj).intValue();
                    return;
                }
                else {
                    throw new TechnicalException("invalid format for value " + toSet);
                }
            }
            if(type == IData.TYPE_DT ) {
                cat.debug("IData.TYPE_DT");
                value = null;
                Number obj = FT.parseValue(toSet,FT.DATE,(short)16);
                if(obj != null) {
                    longValue = ((Long)obj).longValue();
                    return;
                }
                else {
                    throw new TechnicalException("invalid format for value " + toSet);
                }
            }
            if(type == IData.TYPE_TIME ) {
                cat.debug("IData.TYPE_TIME");
                value = null;
                Number obj = FT.parseValue(toSet,FT.TIME,(short)10);
                if(obj != null) {
                    longValue = ((Long)obj).longValue();
                    return;
                }
                else {
                    throw new TechnicalException("invalid format for value " + toSet);
                }
            }
        }
        catch (Exception e) {
            cat.error("Error writing Data object : " + e);
            setQuality(IData.QUALITY_BAD);
            return;
        }
        // Reached only when no block above returned, e.g. a TYPE_DOUBLE holder given abc, or a
        // TYPE_NULL, TYPE_OBJECT or TYPE_STRING_ARRAY holder given any text.
        value = toSet;
        type = IData.TYPE_STRING;
    }

    /**
     * These array setters store the caller's array itself rather than a copy, so later changes on
     * either side are shared, and setString for the same type writes into it in place.
     */
    public void setBooleanArray(boolean[] toSet) {
        type = IData.TYPE_BOOLEAN_ARRAY;
        value = toSet;
    }

    public void setByteArray(byte[] toSet) {
        type = IData.TYPE_BYTE_ARRAY;
        value = toSet;
    }

    public void setShortArray(short[] toSet) {
        type = IData.TYPE_SHORT_ARRAY;
        value = toSet;
    }

    public void setIntArray(int[] toSet) {
        type = IData.TYPE_INT_ARRAY;
        value = toSet;
    }

    public void setLongArray(long[] toSet) {
        type = IData.TYPE_LONG_ARRAY;
        value = toSet;
    }

    public void setFloatArray(float[] toSet) {
        type = IData.TYPE_FLOAT_ARRAY;
        value = toSet;
    }

    public void setDoubleArray(double[] toSet) {
        type = IData.TYPE_DOUBLE_ARRAY;
        value = toSet;
    }

    public void setStringArray(String[] toSet) {
        type = IData.TYPE_STRING_ARRAY;
        value = toSet;
    }

    /**
     * A primitive or String array held under TYPE_OBJECT makes this method rewrite type
     * permanently, e.g. after setObject(new int[3]) it reports TYPE_INT_ARRAY from the first call
     * on; any other object stays TYPE_OBJECT.
     */
    public int getValueType() {
        if (type != IData.TYPE_OBJECT) return type;

        if (value instanceof boolean[]) {
            type = IData.TYPE_BOOLEAN_ARRAY;
            return IData.TYPE_BOOLEAN_ARRAY;
        }
        if (value instanceof byte[]) {
            type = IData.TYPE_BYTE_ARRAY;
            return IData.TYPE_BYTE_ARRAY;
        }
        if (value instanceof short[]) {
            type = IData.TYPE_SHORT_ARRAY;
            return IData.TYPE_SHORT_ARRAY;
        }
        if (value instanceof int[]) {
            type = IData.TYPE_INT_ARRAY;
            return IData.TYPE_INT_ARRAY;
        }
        if (value instanceof long[]) {
            type = IData.TYPE_LONG_ARRAY;
            return IData.TYPE_LONG_ARRAY;
        }
        if (value instanceof float[]) {
            type = IData.TYPE_FLOAT_ARRAY;
            return IData.TYPE_FLOAT_ARRAY;
        }
        if (value instanceof double[]) {
            type = IData.TYPE_DOUBLE_ARRAY;
            return IData.TYPE_DOUBLE_ARRAY;
        }
        if (value instanceof String[]) {
            type = IData.TYPE_STRING_ARRAY;
            return IData.TYPE_STRING_ARRAY;
        }
        return IData.TYPE_OBJECT;
    }

    /**
     * Records the code without touching any data field or checking it; calling it before setString
     * chooses how that text is parsed.
     */
    public void setValueType(int type) {
        this.type = type;
    }

    /**
     * Affects only later setByte, setShort, setInt and setString calls; values already stored are
     * not widened again.
     */
    public void setSignedType(boolean toSet) {
        signed = toSet;
    }

    public boolean isSignedType() {
        return signed;
    }

    /**
     * A null value means the datum sits in longValue, so every scalar, time and TYPE_NULL holder
     * answers longValue != 0 with no mismatch. Array holders answer from element 0, so an empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    public boolean getBoolean() throws TypeMismatch {
        if (value == null) {
            if (longValue != 0) return true;
            return false;
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0];
            case TYPE_BYTE_ARRAY :
                return ((byte[])value)[0] != 0;
            case TYPE_SHORT_ARRAY :
                return ((short[])value)[0] != 0;
            case TYPE_INT_ARRAY :
                return ((int[])value)[0] != 0;
            case TYPE_LONG_ARRAY :
                return ((long[])value)[0] != 0;
            case TYPE_FLOAT_ARRAY :
                return ((float[])value)[0] != 0;
            case TYPE_DOUBLE_ARRAY :
                return ((double[])value)[0] != 0;
            case TYPE_DOUBLE :
                return (((Double)value).doubleValue() != 0);
            // Text is true when Boolean.valueOf accepts it, which ignores case, false for exactly
            // lower-case false, and otherwise true when it parses as a non-zero number: 2.5 gives
            // true, while FALSE fails both checks and the final fallback returns false.
            case TYPE_STRING :
                boolean result = false;
                try {
                    result = (Boolean.valueOf((String)value)).booleanValue();
                }
                catch (NumberFormatException e) {
                }
                if (result) return result;
                if (value.equals("false")) return false;

                try {
                    return (new Double((String)value)).doubleValue() != 0;
                }
                catch (Exception e2) {
                    return result;
                }
            // TYPE_OBJECT and TYPE_STRING_ARRAY holders end here.
            default :
               cat.error("type mismatch type = " + getValueType() + " Data = " + toString());
               throw new TypeMismatch();
        }
    }

    /**
     * A held boolean array is returned itself; anything else is wrapped from getBoolean, except
     * TYPE_NULL, which is refused here even though getBoolean alone would answer false.
     */
    public boolean[] getBooleanArray() throws TypeMismatch {
        if (value instanceof boolean[]) return (boolean[])value;
        else
        if (type == IData.TYPE_NULL) {
            throw new TypeMismatch();
        }
        boolean[] result = new boolean[1];
        result[0] = getBoolean();
        return result;
    }

    /**
     * Narrowing casts wrap rather than clamp: an unsigned holder with longValue 255 returns -1,
     * and a short element 300 returns 44. Text must fit a signed byte, so 200 throws TypeMismatch.
     */
    public byte getByte() throws TypeMismatch {
        if (value == null) {
            return (byte)longValue;
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0] ? (byte)1 : 0;
            case TYPE_BYTE_ARRAY :
                return ((byte[])value)[0];
            case TYPE_SHORT_ARRAY :
                return (byte)((short[])value)[0];
            case TYPE_INT_ARRAY :
                return (byte)((int[])value)[0];
            case TYPE_LONG_ARRAY :
                return (byte)((long[])value)[0];
            case TYPE_FLOAT_ARRAY :
                return (byte)((float[])value)[0];
            case TYPE_DOUBLE_ARRAY :
                return (byte)((double[])value)[0];
            case TYPE_DOUBLE :
                return (byte)Math.round(((Double)value).doubleValue());
            case TYPE_STRING :
                try {
                  return Byte.parseByte((String)value);
                }
                catch (NumberFormatException e) {
                   cat.error("Error getting byte from string " + (String)value);
                   throw new TypeMismatch();
                }
           default :
               cat.error("type mismatch type = " + getValueType());
               throw new TypeMismatch();
        }
    }

   /**
    * A string comes back as its bytes in the platform default charset; every other holder that is
    * not a byte array becomes a one-element array from getByte.
    */
   public byte[] getByteArray() throws TypeMismatch {
        if (value instanceof byte[]) return (byte[])value;
        else
        if (value instanceof String) return ((String)value).getBytes();
        byte[] result = new byte[1];
        result[0] = getByte();
        return result;
    }

    /**
     * Same path as getByte with short casts: longValue 70000 returns 4464.
     */
    public short getShort() throws TypeMismatch {
        if (value == null) {
            return (short)longValue;
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0] ? (short)1 : 0;
            case TYPE_BYTE_ARRAY :
                return (short)((byte[])value)[0];
            case TYPE_SHORT_ARRAY :
                return ((short[])value)[0];
            case TYPE_INT_ARRAY :
                return (short)((int[])value)[0];
            case TYPE_LONG_ARRAY :
                return (short)((long[])value)[0];
            case TYPE_FLOAT_ARRAY :
                return (short)((float[])value)[0];
            case TYPE_DOUBLE_ARRAY :
                return (short)((double[])value)[0];
            case TYPE_DOUBLE :
                return (short)Math.round(((Double)value).doubleValue());
            case TYPE_STRING :
                try {
                   return Short.parseShort((String)value);
                }
                catch (NumberFormatException e) {
                   cat.error("Error getting short from string " + (String)value, e);
                   throw new TypeMismatch();
                }
           default :
               cat.error("type mismatch type = " + getValueType());
               throw new TypeMismatch();
        }
    }

    public short[] getShortArray() throws TypeMismatch {
        if (value instanceof short[]) return (short[])value;
        short[] result = new short[1];
        result[0] = getShort();
        return result;
    }

    /**
     * Float and double array elements are truncated by the cast, while a TYPE_DOUBLE holder is
     * rounded: 2.7 gives 2 from a float array but 3 after setDouble(2.7).
     */
    public int getInt() throws TypeMismatch {
        if (value == null) {
            return (int)longValue;
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0] ? 1 : 0;
            case TYPE_BYTE_ARRAY :
                return (int)((byte[])value)[0];
            case TYPE_SHORT_ARRAY :
                return (int)((short[])value)[0];
            case TYPE_INT_ARRAY :
                return ((int[])value)[0];
            case TYPE_LONG_ARRAY :
                return (int)((long[])value)[0];
            case TYPE_FLOAT_ARRAY :
                return (int)((float[])value)[0];
            case TYPE_DOUBLE_ARRAY :
                return (int)((double[])value)[0];
            case TYPE_DOUBLE :
                return (int)Math.round(((Double)value).doubleValue());
            case TYPE_STRING :
                try {
                   return Integer.parseInt((String)value);
                }
                catch (NumberFormatException e) {
                   cat.error("Error getting int from string " + (String)value, e);
                   throw new TypeMismatch();
                }
           default :
               cat.error("type mismatch type = " + getValueType());
               throw new TypeMismatch();
        }
    }

    public int[] getIntArray() throws TypeMismatch {
        if (value instanceof int[]) return (int[])value;
        int[] result = new int[1];
        result[0] = getInt();
        return result;
    }

    /**
     * A null value returns longValue as stored, so time holders, unsigned widened values and
     * TYPE_NULL holders pass through without a mismatch.
     */
    public long getLong() throws TypeMismatch {
        if (value == null) {
            return(longValue);
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0] ? (long)1 : 0;
            case TYPE_BYTE_ARRAY :
                return (long)((byte[])value)[0];
            case TYPE_SHORT_ARRAY :
                return (long)((short[])value)[0];
            case TYPE_INT_ARRAY :
                return (long)((int[])value)[0];
            case TYPE_LONG_ARRAY :
                return ((long[])value)[0];
            case TYPE_FLOAT_ARRAY :
                return (long)((float[])value)[0];
            case TYPE_DOUBLE_ARRAY :
                return (long)((double[])value)[0];
            case TYPE_DOUBLE :
                return Math.round(((Double)value).doubleValue());
            case TYPE_STRING :
                try {
                   return Long.parseLong((String)value);
                }
                catch (NumberFormatException e) {
                   cat.error("Error getting long from string " + (String)value, e);
                   throw new TypeMismatch();
                }
           default :
               cat.error("type mismatch type = " + getValueType());
               throw new TypeMismatch();
        }
    }
    
    /**
     * Unlike getLong this checks the stored type code, so only the four time types pass; a DATE
     * set by setDate or setObject(Date) returns the full long, since neither applies the 32-bit
     * mask.
     */
    public long getTime() throws TypeMismatch {
        switch (type) {
            case IData.TYPE_DATE :
            case IData.TYPE_TOD :
            case IData.TYPE_TIME :
            case IData.TYPE_DT :
                return longValue;
            default :
                throw new TypeMismatch();
        }
    }

    public long[] getLongArray() throws TypeMismatch {
        if (value instanceof long[]) return (long[])value;
        long[] result = new long[1];
        result[0] = getLong();
        return result;
    }

    /**
     * A null value returns floatValue as stored, which setTime and setObject(Date) do not update.
     * Text goes through the Float constructor, so unparseable text throws NumberFormatException
     * rather than TypeMismatch.
     */
    public float getFloat() throws TypeMismatch {
        if (value == null) {
            return floatValue;
        }
        else
        switch (getValueType()) {
            case TYPE_BOOLEAN_ARRAY :
                return ((boolean[])value)[0] ? (float)1 : 0;
            case TYPE_BYTE_ARRAY :
                return (float)((byte[])value)[0];
            case TYPE_SHORT_ARRAY :
                return (float)((short[])value)[0];
            case TYPE_INT_ARRAY :
                return (float)((int[])value)[0];
            case TYPE_LONG_ARRAY :
                return (float)((long[])value)[0];
            case TYPE_FLOAT_ARRAY :
                return ((float[])value)[0];
            case TYPE_DOUBLE_ARRAY :
                return (float)((double[])value)[0];
            case TYPE_DOUBLE :
                return (float)(((Double)value).doubleValue());
            case TYPE_STRING :
                return (new Float((String)value)).floatValue();
           default :
               cat.error("type mismatch type = " + getValueType());
               throw new TypeMismatch();
        }
    }

    public float[] getFloatArray() throws TypeMismatch {
        if (value instanceof float[]) return (float[])value;
        float[] result = new float[1];
        result[0] = getFloat();
        return result;
    }
    /**
     * getValueType runs first so a TYPE_OBJECT array is narrowed before either switch. For
     * TYPE_FLOAT the float is printed and reparsed, so 0.1f yields 0.1 rather than
     * 0.10000000149011612; every other type with a null value returns longValue.
     */
    public double getDouble() throws TypeMismatch {
        int subtype = getValueType();
        if(value != null) {
            switch (subtype) {
                case TYPE_BOOLEAN_ARRAY :
                    return ((boolean[])value)[0] ? (double)1 : 0;
                case TYPE_BYTE_ARRAY :
                    return (double)((byte[])value)[0];
                case TYPE_SHORT_ARRAY :
                    return (double)((short[])value)[0];
                case TYPE_INT_ARRAY :
                    return (double)((int[])value)[0];
                case TYPE_LONG_ARRAY :
                    return (double)((long[])value)[0];
                case TYPE_FLOAT_ARRAY :
                    return (double)((float[])value)[0];
                case TYPE_DOUBLE_ARRAY :
                    return ((double[])value)[0];
                case TYPE_DOUBLE :
                    return ((Double)value).doubleValue();
                case TYPE_STRING :
                    return (new Double((String)value)).doubleValue();
               default :
                   cat.error("type mismatch type = " + getValueType());
                   throw new TypeMismatch();
            }
        }
        else {
            switch (subtype) {
                case TYPE_FLOAT :
                    return Double.valueOf(Float.toString(floatValue)).doubleValue();
                case TYPE_BOOLEAN :
                    return (longValue != 0) ? (double)1: 0;
                case TYPE_BYTE:
                case TYPE_SHORT:
                case TYPE_INT:
                case TYPE_LONG:
                    return (double)longValue;
                default : return (double)longValue;
            }
        }
    }

    public double[] getDoubleArray() throws TypeMismatch {
        if (value instanceof double[]) return (double[])value;
        double[] result = new double[1];
        result[0] = getDouble();
        return result;
    }

    /**
     * Scalars come from the numeric fields: a boolean as 1 or 0, integer types as decimal
     * longValue, floats by Float.toString. Strings and doubles come from value, and time types,
     * arrays, objects and TYPE_NULL go to the private getString, which yields an empty string for
     * a null value.
     */
    public String getString() {

        int subtype = getValueType();

        switch (subtype) {
            case IData.TYPE_BOOLEAN:
                return(Long.toString(longValue)); 
            case IData.TYPE_BYTE:
            case IData.TYPE_SHORT:
            case IData.TYPE_INT:
            case IData.TYPE_LONG: {
                    String intString = Long.toString(longValue);
                    int indexOfL =  intString.indexOf("L");
                    if(indexOfL > 0) {
                        intString = intString.substring(0,indexOfL);
                    }
                    return(intString);
                }
            case IData.TYPE_FLOAT:
                return Float.toString(floatValue);
            case IData.TYPE_STRING:
                return (String)value;
            case IData.TYPE_DOUBLE:
                return ((Double)value).toString();
            case IData.TYPE_DATE:
            case IData.TYPE_TOD:
            case IData.TYPE_DT:
            case IData.TYPE_TIME:
                return (getString(value, subtype));
            default:
                return(getString(value, subtype));
        }
    }

    public String[] getStringArray() throws TypeMismatch {
        if (value instanceof String[]) return (String[])value;
        String[] result = new String[1];
        result[0] = getString();
        return result;
    }

    /**
     * Copies quality, both numeric fields, type and the value reference, so arrays and objects are
     * afterwards shared rather than copied; signed keeps this holder's own setting. An IData that
     * is not a Data fails the cast with ClassCastException.
     */
    public void setData(IData f) {
        Data fData = (Data)f;
        quality = fData.quality;
        floatValue = fData.floatValue;
        longValue = fData.longValue;
        type = fData.type;
        value = fData.value;
    }

    /**
     * Matches on the exact runtime class, so subclasses of Date or of the other listed classes
     * fall to TYPE_OBJECT. The wrapper cases ignore the signed flag, and a null argument resets
     * the datum to TYPE_NULL but keeps the quality bits.
     */
    public void setObject(Object obj) throws IllegalArgumentException {
        if (obj == null) {
            floatValue = 0;
            longValue = 0;
            type = IData.TYPE_NULL;
            value = null;
            return;
        }

        Class objClass = obj.getClass();
        if (objClass.equals(Data.class)
            ) {
                setData((Data)obj);
        }
        else
        if (objClass.equals(String.class)
            ) {
                // Text is parsed by setString against the current type, so the result depends on
                // what was held before: a holder filled by setDouble and given 12 stays
                // TYPE_DOUBLE with 12.0, while a TYPE_NULL holder becomes TYPE_STRING.
                setString((String)obj);
        }
        else
        if (objClass.equals(Boolean.class)
            ) {
                longValue = ((Boolean)obj).booleanValue() ? 1 : 0;
                floatValue = (float)longValue;
                type = IData.TYPE_BOOLEAN;
                value = null;
        }
        else
        if (objClass.equals(Byte.class)
            ) {
                longValue = (long)((Byte)obj).byteValue();
                floatValue = (float)longValue;
                type = IData.TYPE_BYTE;
                value = null;
        }
        else
        if (objClass.equals(Short.class)
            ) {
                longValue = (long)((Short)obj).shortValue();
                floatValue = (float)longValue;
                type = IData.TYPE_SHORT;
                value = null;
        }
        else
        if (objClass.equals(Integer.class)
            ) {
                longValue = (long)((Integer)obj).intValue();
                floatValue = (float)longValue;
                type = IData.TYPE_INT;
                value = null;
        }
        else
        if (objClass.equals(Long.class)
            ) {
                longValue = ((Long)obj).longValue();
                floatValue = (float)longValue;
                type = IData.TYPE_LONG;
                value = null;
        }
        else
        if (objClass.equals(Float.class)
            ) {
                // A truncating cast where setFloat rounds: 2.7f gives longValue 2 here but 3 from
                // setFloat.
                floatValue = ((Float)obj).floatValue();
                longValue = (long)floatValue;
                type = IData.TYPE_FLOAT;
                value = null;
        }
        else
        if (objClass.equals(Double.class)
            ) {
                // Only value is set; floatValue and longValue keep their earlier contents, which
                // getters skip because value is not null.
                type = IData.TYPE_DOUBLE;
                value = obj;
        }
        else
        if (objClass.equals(Date.class)
            ) {
                // Stores the Date's millisecond count without the 32-bit mask setTime applies to
                // TYPE_DATE, and leaves floatValue unchanged.
                longValue = ((Date)obj).getTime();
                type = IData.TYPE_DATE;
                value = null;
        }
        else {
            value = obj;
            type = IData.TYPE_OBJECT;
        }
    }

    /**
     * Boxes from the numeric fields by type; a boolean is true only when longValue is exactly 1.
     * TYPE_LONG, TOD, DT, TIME and TYPE_NULL holders with no value fall to a Long of longValue, so
     * an empty holder returns Long 0 rather than null.
     */
    public Object getObject() {
        if (type == IData.TYPE_BOOLEAN)  return new Boolean(longValue == 1);
        else
        if (type == IData.TYPE_BYTE) return new Byte((byte)longValue);
        else
        if (type == IData.TYPE_SHORT)    return new Short((short)longValue);
        else
        if (type == IData.TYPE_INT)      return new Integer((int)longValue);
        else
        if (type == IData.TYPE_FLOAT)    return new Float(floatValue);
        else
        if (type == IData.TYPE_DOUBLE)   return value;
        else
        if (type == IData.TYPE_DATE)     return new Date(longValue);
        else {
            if (value != null) return value;
            else return new Long(longValue);
        }
    }

    /**
     * Unlike setTime with TYPE_DATE this keeps all 64 bits and also fills floatValue.
     */
    public void setDate(long d) {
        longValue = d;
        floatValue = (float)d;
        type = IData.TYPE_DATE;
        value = null;
    }

    /**
     * Returns longValue whatever the type, so non-date holders give their integer form without a
     * mismatch.
     */
    public long getDate() {                
        return longValue;
    }

    /**
     * Builds a type line, with the element count for arrays, then a value line, and puts each
     * further array element on its own line behind the blank indent: an int array {1, 2} gives
     * type  : int array [2], then  value : 1, then the indented 2, each line ending in a newline.
     */
    public String toString() {

        boolean isArray = false;
        int size = 0;
        Object array = null;
        if(value != null) {
            array = value;
            isArray = (array.getClass().isArray());
           }
        String out = new String();
        String data[] = null;
        String blank = "             ";


        // Any exception while formatting is swallowed, so the text still comes out with whatever
        // element strings were filled in before the failure.
        try {
        if(isArray == true) {
            size = Array.getLength(value);
            data = new String[size];
            for(int i=0; i<data.length; i++) {
               data[i] = new String();
            }
        } else {
        data = new String [1];
        data[0] = new String();
        }

        // Scalar cases fill data[0] only and array cases one string per element; a TYPE_OBJECT
        // holder whose value is not an array prints unknown with ???.
        switch (getValueType()) {
        case IData.TYPE_NULL:
            out+="null";
            data[0] = "none";
            break;

        case IData.TYPE_BOOLEAN:
            out+="boolean";
            data[0] += getBoolean();
            break;

        case IData.TYPE_BOOLEAN_ARRAY:
            out+="boolean";
            boolean[] value2 = getBooleanArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value2[i];
            }
            break;

        case IData.TYPE_BYTE:
            out+="byte";
            data[0] += getByte();
            break;

        case IData.TYPE_BYTE_ARRAY:
            out+="byte array";
            byte[] value3 = getByteArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value3[i];
            }
            break;

        case IData.TYPE_SHORT:
            out+="short";
            data[0] += getShort();
            break;

        case IData.TYPE_SHORT_ARRAY:
            out+="short array";
            short[] value4 = getShortArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value4[i];
            }
            break;

        case IData.TYPE_INT:
            out+="int";
            data[0] += getInt();
            break;

        case IData.TYPE_INT_ARRAY:
            out+="int array";
            int[] value5 = getIntArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value5[i];
            }
            break;

        case IData.TYPE_LONG:
            out+="long";
            data[0] += getLong();
            break;

        case IData.TYPE_LONG_ARRAY:
            out+="long array";
            long[] value6 = getLongArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value6[i];
            }
            break;

        case IData.TYPE_FLOAT:
            out+="float";
            data[0] += getFloat();
            break;

        case IData.TYPE_FLOAT_ARRAY:
            out+="float array";
            float[] value7 = getFloatArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value7[i];
            }
            break;

        case IData.TYPE_DOUBLE:
            out+="double";
            data[0] += getDouble();
            break;

        case IData.TYPE_DOUBLE_ARRAY:
            out+="double array";
            double[] value7b = getDoubleArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value7b[i];
            }
            break;

        case IData.TYPE_STRING:
            out+="string";
            data[0] += getString();
            break;

        case IData.TYPE_STRING_ARRAY :
            out+="string array";
            String value8[] = getStringArray();
            for(int i=0; i< data.length; i++) {
                data[i]+= value8[i];
            }
            break;

        case IData.TYPE_DATE:
            out+="Date";
            data[0] += getString();
            break;

        case IData.TYPE_TOD:
            out+="TOD";
            data[0] += getString();
            break;

        case IData.TYPE_DT:
            out+="DT";
            data[0] += getString();
            break;

        case IData.TYPE_TIME:
            out+="Time";
            data[0] += getString();
            break;

        default:
            out+="unknown";
            data[0] = "???";
        }

        } catch(Exception e) {
        }

        String line = "type  : ";
        if(isArray == true) {
            line+= out + " [" + size + "]\n";
        } else {
            line+= out + "\n";
        }
        line+= " value : " + data[0];
        for(int i=1; i< data.length; i++) {
            line+= "\n" + blank + data[i];
        }

        line+="\n";

        return line;
    }


    /**
     * Only TYPE_NULL counts as empty, so a string holder with empty text or a zero-length array is
     * not empty, and size reports 1 for them.
     */
    public boolean isEmpty() {
        if (type == IData.TYPE_NULL) return true;
        else return false;
    }

    public int size() {
        if (this.isEmpty()) return 0;
        else return 1;
    }

    /**
     * Accepts only the two quality codes and changes just the good bit, leaving the republished
     * bit as it is; from the constructor's republished-only state, QUALITY_GOOD leaves both bits
     * set.
     */
    public void setQuality(int quality) {
        if (quality == IData.QUALITY_GOOD) {
            this.quality |= IData.QUALITY_GOOD;
        } else if (quality == IData.QUALITY_BAD) {
            this.quality &= ~IData.QUALITY_GOOD;
        } else {
            throw new IllegalArgumentException("argument invalid in method setQuality() : " + quality);
        }
    }

    /**
     * Reduces the bit field to one of the two codes, hiding the republished bit, which
     * isRepublished reads on its own.
     */
    public int getQuality() {
        if ((quality & IData.QUALITY_GOOD) != 0) return IData.QUALITY_GOOD;
        else return IData.QUALITY_BAD;
    }

    public void setRepublished(boolean value) {
        if (value) quality |= IData.DATA_REPUBLISHED;
        else quality &= ~IData.DATA_REPUBLISHED;
    }

    public boolean isRepublished() {
       return (quality & IData.DATA_REPUBLISHED) != 0;
    }

    /**
     * Reads in exactly the order writeExternal writes, and the boolean flag says whether an object
     * follows. A ClassNotFoundException is printed and swallowed, leaving value as it was before
     * the call while the fields read earlier keep their new contents.
     */
    public synchronized void readExternal(java.io.ObjectInput in)
             throws java.io.IOException {
        try {
            quality = in.readInt();
            type = in.readInt();
            floatValue = in.readFloat();
            longValue = in.readLong();
            signed = in.readBoolean();
            boolean alsoValue = in.readBoolean();
            if(alsoValue) value = in.readObject();
            else value = null;
        } catch(ClassNotFoundException ex) {
            System.out.println(ex);
        }
    }

    /**
     * The presence flag lets a null value round-trip without writing an object; both methods
     * synchronize on the holder, so a write and a read of the same instance do not interleave.
     */
    public synchronized void writeExternal(java.io.ObjectOutput out)
             throws java.io.IOException {
        out.writeInt(quality);
        out.writeInt(type);
        out.writeFloat(floatValue);
        out.writeLong(longValue);
        out.writeBoolean(signed);
        out.writeBoolean(value != null);
        if(value != null) out.writeObject(value);
    }

    /**
     * Formats non-scalar values: boolean arrays as 1 and 0 digits, byte and short arrays as text,
     * numeric arrays as space-separated numbers, and time types through FT from longValue, not
     * from val. Any other type prints value.toString(), or an empty string when value is null.
     */
    private String getString(Object val, int dataType) {
        StringBuffer formated = new StringBuffer();
        switch (dataType) {
        case IData.TYPE_BOOLEAN_ARRAY:
                {
                    boolean[] val2 = (boolean[])val;
                    // {true, false, true} gives 101.
                    for(int i = 0; i < val2.length; i++) {
                        formated.append(val2[i] ? "1" : "0");
                    }
                }
                break;
        case IData.TYPE_BYTE_ARRAY:
               {
                    byte[] val2 = (byte[])val;
                    for (int i = 0; i < val2.length; i++) {
                        // Each byte is read as an unsigned 8-bit character and output stops at the
                        // first byte equal to 0 or 3, so 72, 105, 0, 65 gives Hi and the 65 is
                        // never reached.
                        char _tmp = (char)(val2[i] & 0x00FF);
                        if (_tmp == '\0' || _tmp == '\3') break;
                        formated.append(_tmp);
                    }
                }
                break;
        case IData.TYPE_SHORT_ARRAY:
                {
                    short[] val2 = (short[])val;
                    for (int i = 0; i < val2.length; i++) {
                        // Low byte first, then high byte, the reverse of the packing in setString:
                        // 0x4241 gives AB, and a terminator in either half ends the whole string.
                        char _tmp = (char)(val2[i] & 0x00FF);
                        if (_tmp == '\0' || _tmp == '\3') break;
                        formated.append(_tmp);
                        _tmp = (char)((val2[i] & 0xFF00) >> 8);
                        if (_tmp == '\0' || _tmp == '\3') break;
                        formated.append(_tmp);
                    }
                }
                break;
        case IData.TYPE_INT_ARRAY:
                {
                    int[] val2 = (int[])val;
                    for (int i = 0; i < val2.length; i++) {
                        // Every element is followed by a space, so {1, 2} gives 1 2 with a
                        // trailing space; setString's tokenizer ignores it when the text is parsed
                        // back.
                        formated.append(val2[i]);
                        formated.append(" ");
                    }
                }
                break;
        case IData.TYPE_LONG_ARRAY:
                {
                    long[] val2 = (long[])val;
                    for (int i = 0; i < val2.length; i++) {
                        formated.append(val2[i]);
                        formated.append(" ");
                    }
                }
                break;
        case IData.TYPE_FLOAT_ARRAY:
                {
                    float[] val2 = (float[])val;
                    for (int i = 0; i < val2.length; i++) {
                        formated.append(val2[i]);
                        formated.append(" ");
                    }
                }
                break;
        case IData.TYPE_DOUBLE_ARRAY:
                {
                    double[] val2 = (double[])val;
                    for (int i = 0; i < val2.length; i++) {
                        formated.append(val2[i]);
                        formated.append(" ");
                    }
                }
                break;
        // FT usage / representation codes for the IEC time types
        case IData.TYPE_DATE: {
                return (FT.formatValue(new Long(longValue),
                                       FT.DATE,
                                       (short)14));
            }
        case IData.TYPE_TOD: {
                return (FT.formatValue(new Long(longValue),
                                       FT.DATE,
                                       (short)15));
            }
        case IData.TYPE_DT: {
                return (FT.formatValue(new Long(longValue),
                                       FT.DATE,
                                       (short)16));
            }
        case IData.TYPE_TIME: {
                return (FT.formatValue(new Long(longValue),
                                             FT.TIME,
                                             (short)7));
            }
        default:
            // Reads the field rather than val; both callers pass value, so the two are the same
            // object.
            if(value != null) formated.append(value.toString());
            else formated.append("");
            break;
        }
        return (formated.toString());
    }

}
