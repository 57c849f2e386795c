package com.zentevo.data;

import java.io.Externalizable;

/**
 * This interface designs the behaviour of DASI data block. Data can be different types. 
 * In order to obtain a data storage methods getXXX() must be used, where XXX is a type(boolean, int, long, etc.).
 * In order to set a data storage methods setXXX(XXX val) must be used.
 * Also there are setObject(Object val) and getObject() methods.
 * These methods can be used for receiving/sending data in polymorphic way (f. ex. a collecting of data blocks). 
 * But usage of these methods can lead to the loss of precision because when data block's type is inconsistent with 
 * the passed argument, this argument is converted to the data block's inner format and can lose precision.
 * For example see setLong(long val), setTime(long val, int precision)
 *
 * 
 */
public interface IData extends Externalizable {
    
    // Data quality definitions.
    public static final int QUALITY_BAD = 0x0;
    /**
     * Quality is a set of bit flags held in one int. Bit 0 is good versus bad and bit 1 is the
     * republished mark, so the two values must never share a bit. QUALITY_BAD is zero: it means
     * the good bit is absent and cannot be tested as a mask. For example, 0x3 is good and
     * republished, and 0x2 is bad and republished.
     */
    public static final int QUALITY_GOOD = 0x1;
    /**
     * setRepublished changes this bit alone. setQuality leaves it as it was unless the value
     * passed has it set.
     */
    public static final int DATA_REPUBLISHED = 0x2;
    
    // Data types definitions.

    /**
     * Type of data is not defined and the data block consists of no data.
     */
    public static final int TYPE_NULL    = 0x00;

    /**
     * Type of data is defined as Object.
     */
    public static final int TYPE_OBJECT  = 0x01;

    /**
     * Type of data is defined as boolean.
     */
    public static final int TYPE_BOOLEAN = 0x02;

    /**
     * Type of data is defined as boolean[] (array of booleans).
     */
    public static final int TYPE_BOOLEAN_ARRAY = 0x03;

    /**
     * Type of data is defined as byte.
     */
    public static final int TYPE_BYTE    = 0x04;

    /**
     * Type of data is defined as byte[] (array of bytes).
     */
    public static final int TYPE_BYTE_ARRAY = 0x05;

    /**
     * Type of data is defined as short.
     */
    public static final int TYPE_SHORT   = 0x06;

    /**
     * Type of data is defined as short[] (array of shorts).
     */
    public static final int TYPE_SHORT_ARRAY = 0x07;

    /**
     * Type of data is defined as int.
     */
    public static final int TYPE_INT     = 0x08;

    /**
     * Type of data is defined as int[] (array of integers).
     */
    public static final int TYPE_INT_ARRAY = 0x09;

    /**
     * Type of data is defined as long.
     */
    public static final int TYPE_LONG    = 0x0A;

    /**
     * Type of data is defined as long[] (array of longs).
     */
    public static final int TYPE_LONG_ARRAY = 0x0B;

    /**
     * Type of data is defined as float.
     */
    public static final int TYPE_FLOAT   = 0x0C;

    /**
     * Type of data is defined as float[] (array of floats).
     */
    public static final int TYPE_FLOAT_ARRAY = 0x0D;

    /**
     * Type of data is defined as double.
     */
    public static final int TYPE_DOUBLE  = 0x0E;

    /**
     * Type of data is defined as double[] (array of doubles).
     */
    public static final int TYPE_DOUBLE_ARRAY = 0x0F;

    /**
     * Type of data is defined as String.
     */
    public static final int TYPE_STRING  = 0x10;

    /**
     * Type of data is defined as String[] (array of Strings).
     */
    public static final int TYPE_STRING_ARRAY = 0x11;

    /**
     * Type of data is defined as long but this data is convertible to java.util.Date type.
     */
    public static final int TYPE_DATE    = 0x12;

    /**
     * Type of data is defined as long but this data is convertible to java.util.Date time of day type.
     */
    public static final int TYPE_TOD     = 0x13;

    /**
     * Type of data is defined as long but this data is convertible to java.util.Date date and time type.
     */
    public static final int TYPE_DT      = 0x14;

    /**
     * Type of data is defined as long but this data is convertible to java.util.Date time type.
     */
    public static final int TYPE_TIME    = 0x15;
    
    /**
     * Redeclared so callers can clone through the interface without casting to a concrete class.
     * In MultiData the result is a new collection with each entry cloned and the quality copied.
     * The correspondance object is not carried over.
     */
    public Object clone();
    
	/**
	 * Compares this <code>IData</code> to the passed argument.
	 * @return <code>true</code> if the <code>IData</code>s are equal.
	 */
    public boolean equals(Object obj);
    
    /**
     * Set boolean type to the data storage.
     * @param val - boolean to set.
     */    
    public void setBoolean(boolean val);

    /**
     * Set byte type to the data storage.
     * @param val - byte to set.
     */   
    public void setByte(byte val);

    /**
     * Set short type to the data storage.
     * @param val - short to set.
     */   
    public void setShort(short val);

    /**
     * Set int type to the data storage.
     * @param val - int to set.
     */   
    public void setInt(int val);

    /**
     * Set long type to the data storage.
     * @param val - long to set.
     */   
    public void setLong(long val);

    /**
     * Convert argument to java.util.Date type according to val and precision, then java.util.Date's value will be set to the data storage.
     * In order to avoid the fact that value as java.util.Date can be interpreted to different types,
     * precision must be passed to this method.
     * @param val - java.util.Date value but in long representation.
     * @param precision - one of IData.TYPE_DATE, IData.TYPE_TOD, IData.TYPE_DT, IData.TYPE_TIME
     */       
    public void setTime(long val, int precision);

    /**
     * Set float type to the data storage.
     * @param val - float to set.
     */     
    public void setFloat(float val);

    /**
     * Set double type to the data storage.
     * @param val - double to set.
     */   
    public void setDouble(double val);

    /**
     * Set String type to the data storage.
     * @param val - String to set.
     */   
	public void setString(String val);

	/**
	 * Set boolean[] type to the data storage.
	 * @param val - boolean[] to set.
	 */
	public void setBooleanArray(boolean[] val);

	/**
	 * Set byte[] type to the data storage.
	 * @param val - byte[] to set.
	 */
	public void setByteArray(byte[] val);

	/**
	 * Set short[] type to the data storage.
	 * @param val - short[] to set.
	 */
	public void setShortArray(short[] val);

	/**
	 * Set int[] type to the data storage.
	 * @param val - int[] to set.
	 */
	public void setIntArray(int[] val);

	/**
	 * Set long[] type to the data storage.
	 * @param val - long[] to set.
	 */
	public void setLongArray(long[] val);

	/**
	 * Set float[] type to the data storage.
	 * @param val - float[] to set.
	 */
	public void setFloatArray(float[] val);

	/**
	 * Set double[] type to the data storage.
	 * @param val - double[] to set.
	 */
	public void setDoubleArray(double[] val);

	/**
	 * Set String[] type to the data storage.
	 * @param val - String[] to set.
	 */
	public void setStringArray(String[] val);
		
	/**
	 * The inner format of data can be different from passed type. Therefore in order to preserve a precision <code>getValueType()</code> method
	 * returns real inner format code.
	 * @return type of value.
	 */
	public int getValueType();

	/**
     * The IData's inner format has different types such as signed/unsigned type for byte, short, int, long.
	 * In order to change type of inner format, this method is used.
	 * This is specially used for client/server data exchange in order to save a format.
	 * You have to know that after changing type of inner format the value is not apposite to the format.
	 * For calculation through this method you should enforce value's format accuracy. 
	 * @param type one of previously defined types(TYPE_xxx).
	 */
	public void setValueType(int type);

	/**
	 * Set a sign of the data storage.
	 * @param sign = true if it must be an unsigned type in inner format.
	 */	
	public void setSignedType(boolean sign);
	
	/**
	 * Check and return a sign of the data storage.
	 * @return <code>true</code> if data storage has unsigned type in inner format, <code>false</code> otherwise.
	 */	
	public boolean isSignedType();

    /**
     * Extract boolean type from the data storage.
     * @return boolean from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
     */    
	public boolean getBoolean() throws TypeMismatch;

	/**
	 * Extract boolean[] type from the data storage.
	 * @return boolean[] from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public boolean[] getBooleanArray() throws TypeMismatch;

	/**
	 * Extract byte type from the data storage.
	 * @return byte from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public byte getByte()  throws TypeMismatch;

	/**
	 * Extract byte[] type from the data storage.
	 * @return byte[] from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public byte[] getByteArray()  throws TypeMismatch;

	/**
	 * Extract short type from the data storage.
	 * @return short from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public short getShort()  throws TypeMismatch;

	/**
	 * Extract short[] type from the data storage.
	 * @return short[] from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public short[] getShortArray()  throws TypeMismatch;

    /**
     * Extract int type from the data storage.
     * @return int from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
     */    
	public int getInt()  throws TypeMismatch;

	/**
	 * Extract int[] type from the data storage.
	 * @return int[] from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public int[] getIntArray()  throws TypeMismatch;

	/**
	 * Extract long type from the data storage.
	 * @return long from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public long getLong()  throws TypeMismatch;

    /**
     * Convert data block's value to the long type according to the data block's inner format.
     * @return long time.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
     */  	
    public long getTime()  throws TypeMismatch;

	/**
	 * Extract long[] type from the data storage.
	 * @return long[] from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public long[] getLongArray()  throws TypeMismatch;

	/**
	 * Extract float type from the data storage.
	 * @return float from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public float getFloat()  throws TypeMismatch;

	/**
	 * Extract double type from the data storage.
	 * @return double from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public double getDouble()  throws TypeMismatch;

	/**
	 * Extract float[] type from the data storage.
	 * @return float[] from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public float[] getFloatArray()  throws TypeMismatch;

	/**
	 * Extract double[] type from the data storage.
	 * @return double[] from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public double[] getDoubleArray()  throws TypeMismatch;

    /**
     * Extract String type from the data storage.
     * @return String from the data storage.
     * <br><b>Note</b>: unlike another containers data block's String container as well as Object container hasn't "flexible" behaviour.
     * You should remember it because in another IData's containers all methods have "the same strengh". And from this point of view String container 
     * and also Object container is rather strange.
     */    
	public String getString();
	
	/**
	 * Extract String[] type from the data storage.
	 * @return String[] from the data storage.
	 * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public String[] getStringArray()  throws TypeMismatch;

    /**
     * Set any Object type to the data storage.
     * It's an <b>Important note</b> - when use compound types, then when type of the passed argument and the data storage's inner format type is consistent, the argument will be set directly to the data storage, otherwise the argument will be converted to the data storage's inner format type and the value can lose a precision. 
     * @param obj = object to set.
     */    
	public void setObject(Object obj) throws IllegalArgumentException;
	
	/**
	 * Set an IData to the data storage.
	 * When use compound types, then the setData(IData data) method behaves the same as setObject() method if the data block argument's inner format type is different from the data block's inner format type.
	 * Although when these inner format types are the same, then there is a difference: in the latter case internal context of the data block is relied into
	 * the data block's container. Notice that a link to the data block isnn't passed, but the data block's internal context is copied into the another data block's container.  
	 * @param data - <code>IData</code> being set.
	 */
	public void setData(IData data);	

	/**
	 * Extract Object type from the data storage.
	 * @return Object from the data storage.
     * @exception <code>TypeMismatch</code> - if the type of the data storage is inconsistent.
	 */
	public Object getObject() throws TypeMismatch;

	/**
	 * In MultiData each entry gives a "tag   : key" line followed by the entry's own text. The
	 * string constructor of MultiData reads NAME=VALUE pairs, not this layout.
	 */
	public String toString();
	
	/**
	 * MultiData clears only the good bit and then ORs in whatever is passed, so higher bits
	 * survive. Example: quality 0x3 with setQuality(QUALITY_BAD) gives 0x2, still republished.
	 * Passing 0x2 would also set the republished bit.
	 */
	public void setQuality(int quality);
	
	/**
	 * Sets or clears only the DATA_REPUBLISHED bit and leaves the good bit alone.
	 */
	public void setRepublished(boolean flag);
	
	/**
	 * Reads the republished bit directly, since getQuality never reports it.
	 */
	public boolean isRepublished();

	/**
	 * In MultiData this returns only QUALITY_GOOD or QUALITY_BAD, because every other bit is
	 * masked off. Compare the result with these two constants, and read the republished mark
	 * through isRepublished.
	 */
	public int getQuality();
}
