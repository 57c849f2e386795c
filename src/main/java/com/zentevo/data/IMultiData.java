package com.zentevo.data;

import java.util.Map;

/**
 * This interface designs the behaviour of a composite IData block and so
 * of a collection of IData blocks.
 *
 * 
 */

public interface IMultiData {

    /**
     * This is a default tag used to define the behaviour of methods which works with the default
     * IData storage in the collection.
     */
    public static final String DEFAULT_TAG = "VALUE";
    /**
     * This is the same string as DEFAULT_TAG, so both name one entry. Every keyless getter and
     * setter in MultiData works on that entry, and so does a caller who passes the key "VALUE"
     * directly. For example, new MultiData("VALUE=7") makes getString() return "7". Map keys are
     * compared with equals, so the literal string and either constant reach the same slot.
     */
    public static final String VALUE_TAG = "VALUE";
    /**
     * Check presence of the collection. If the collection contains elements,
     * then <code>false</code> is returned, otherwise <code>true</code> in returned.
     * @return boolean indication.
     */
    public boolean isEmpty();

    /**
     * Check presence of the key in the collection.
     * @param key - String, Integer, Long or any Object derived from.
     * @return boolean indication.
     */
    public boolean isKeyExist(Object key);

    /**
     * Returns number of data blocks in the collection.
     */
    public int size();

    /**
     * Return data collection as Map.
     * @return java.util.Map
     */
    public Map getMap();

    /**
     * Return an IMultiData as Map.
     * @return java.util.Map
     */
    public Map getMap(Object key);

    /**
     * Add data to the collection
     */
    public void setData(IData data);
    
	/**
	 * Add data to the collection. Key argument discerns passed data.
	 * If data argument is null on this key, then the appropriate data block will be removed.
	 * @exception IllegalArgumentException - if key argument is null.
	 */    
    public void setData(Object key, IData data);

    /**
     * Checks data storage presence on appropriate key (hasData).
     * @param key = key pointed to the appropriate data block.
     * @return true - if hasData otherwise false.
     */    
    public boolean contains(Object key);
    
	/**
	 * Get data block by key or get null in case if this slot in a collection is free.
	 * @exception BadData - if a key while trying to get corresponding data block is not found in the collection.
	 * @param key - java.lang.Object derived or java.lang.Integer values.
	 */
    public IData getData(Object key);

	/**
	 * Remove the data by key.
	 * @param key
	 */    
    public void remove(Object key);
    
    /**
     * Remove all data.
     */    
    public void removeAll();

    /**
     * Set boolean type to the data storage corresponding to key given.
     * @param key
     * @param val - boolean to set.
     */
    public void setBoolean(Object key, boolean val);

	/**
	 * Set boolean[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - boolean[] to set.
	 */
    public void setBooleanArray(Object key, boolean[] val);

    /**
     * Extract boolean type from the data storage corresponding to key given.
     * @param key
     * @return boolean from the data storage.
     * @exception BadData - if a key is not found in the collection.
     * @exception TypeMismatch - if the type of the data storage is inconsistent.
     */
    public boolean getBoolean(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract boolean[] type from the data storage corresponding to key given.
	 * @param key
	 * @return boolean[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public boolean[] getBooleanArray(Object key) throws BadData, TypeMismatch;

	/**
	 * Set byte type to the data storage corresponding to key given.
	 * @param key
	 * @param val - byte to set.
	 */    
    public void setByte(Object key, byte val);

	/**
	 * Set byte[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - byte[] to set.
	 */    
    public void setByteArray(Object key, byte[] val);

	/**
	 * Extract byte type from the data storage corresponding to key given.
     * @param key
     * @return byte from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public byte getByte(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract byte[] type from the data storage corresponding to key given.
	 * @param key
	 * @return byte[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public byte[] getByteArray(Object key) throws BadData, TypeMismatch;

    /**
     * Set short type to the data storage corresponding to key given.
     * @param key
     * @param val - short to set.
     */
    public void setShort(Object key, short val);

	/**
	 * Set short[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - short[] to set.
	 */
    public void setShortArray(Object key, short[] val);

    /**
     * Extract short type from the data storage corresponding to key given.
     * @param key
     * @return short from the data storage.
     * @exception BadData - if a key is not found in the collection.
     * @exception TypeMismatch - if the type of the data storage is inconsistent.
     */
    public short getShort(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract short[] type from the data storage corresponding to key given.
	 * @param key
	 * @return short[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public short[] getShortArray(Object key) throws BadData, TypeMismatch;

    /**
     * Set int type to the data storage corresponding to key given.
     * @param key
     * @param val - int to set.
     */
    public void setInt(Object key, int val);

	/**
	 * Set int[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - int[] to set.
	 */
    public void setIntArray(Object key, int[] val);

    /**
     * Extract int type from the data storage corresponding to key given.
     * @param key
     * @return int from the data storage.
     * @exception BadData - if a key is not found in the collection.
     * @exception TypeMismatch - if the type of the data storage is inconsistent.
     */
    public int getInt(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract int[] type from the data storage corresponding to key given.
	 * @param key
	 * @return int[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public int[] getIntArray(Object key) throws BadData, TypeMismatch;

	/**
	 * Set long type to the data storage corresponding to key given.
	 * @param key
	 * @param val - long to set.
	 */
    public void setLong(Object key, long val);

	/**
	 * Set long[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - long[] to set.
	 */
    public void setLongArray(Object key, long[] val);

	/**
	 * Extract long type from the data storage corresponding to key given.
	 * @param key
	 * @return long from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public long getLong(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract long[] type from the data storage corresponding to key given.
	 * @param key
	 * @return long[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public long[] getLongArray(Object key) throws BadData, TypeMismatch;

	/**
	 * Set float type to the data storage corresponding to key given.
	 * @param key
	 * @param val - float to set.
	 */
    public void setFloat(Object key, float val);

	/**
	 * Set float[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - float[] to set.
	 */
    public void setFloatArray(Object key, float[] val);

	/**
	 * Extract float type from the data storage corresponding to key given.
	 * @param key
	 * @return float from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public float getFloat(Object key) throws BadData, TypeMismatch;

	/**
	 * Extract float[] type from the data storage corresponding to key given.
	 * @param key
	 * @return float[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public float[] getFloatArray(Object key) throws BadData, TypeMismatch;

    /**
     * Set String type to the data storage corresponding to key given.
     * @param key
     * @param val - String to set.
     */
    public void setString(Object key, String val);

	/**
	 * Set String[] type to the data storage corresponding to key given.
	 * @param key
	 * @param val - String[] to set.
	 */
    public void setStringArray(Object key, String[] val);

    /**
     * Extract String type from the data storage corresponding to the "VALUE" tag.
     * @return String from the data storage.
     * @exception BadData - if a key is not found in the collection.
     */
    public String getString() throws BadData;

    /**
     * Extract String type from the data storage corresponding to key given.
     * @param key
     * @return String from the data storage.
     * @exception BadData - if a key is not found in the collection.
     */
    public String getString(Object key) throws BadData;
    
	/**
	 * Extract String[] type from the data storage corresponding to key given.
	 * @param key
	 * @return String[] from the data storage.
     * @exception BadData - if a key is not found in the collection.
	 * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public String[] getStringArray(Object key) throws BadData, TypeMismatch;

	/**
	 * Provide debug visulaization.
	 */
	public String toString();

	/**
	 * Set any Object type to the data storage corresponding to key given.
	 * @param key
	 * @param o = object to set (as IData or Object).
	 */    
    public void setObject(Object key, Object o) throws IllegalArgumentException;

	/**
	 * Extract Object type from the data storage corresponding to key given.
	 * @param key
	 * @return object from the data storage.
     * @exception BadData - if a key is not found in the collection.
     * @exception TypeMismatch - if the type of the data storage is inconsistent.
	 */
    public Object getObject(Object key) throws IllegalArgumentException, TypeMismatch;

    /**
     * Set any Object type to the data storage.
     * @param o = object to set (as IData or Object).
     */    
    public void setObject(Object o) throws IllegalArgumentException;
    
    /**
     * Extract data as Object type from the data storage.
     * @return object from the data storage as Object.
     * @exception TypeMismatch - if the type of the data storage is inconsistent.
     */
    public Object getObject() throws IllegalArgumentException, TypeMismatch;

	/**
	 * In MultiData this field is transient and writeExternal never writes it. The copy constructor
	 * and clone do not copy it either. After a serialization round trip or a clone, the new object
	 * holds null here.
	 */
	public void setCorrespondance(Object correspondance);

	/**
	 * Returns null until setCorrespondance is called on this same instance. No other method of
	 * MultiData reads it.
	 */
	public Object getCorrespondance();
}
