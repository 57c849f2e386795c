/*
 * Keeps a map of keys to IData blocks and offers every typed setter and getter twice: once per
 * key, and once without a key, acting on the block under the "VALUE" default tag. Setters look up
 * the block with getData; if the key is absent they create a new Data, store it, and then pass the
 * value to that block. Getters return false, zero or null for an absent key; a present block with
 * the wrong type answers with its own TypeMismatch. Most map access synchronizes on the map
 * itself. The quality bit field and the map are what writeExternal and readExternal transfer;
 * correspondance is transient and is not written.
 */
package com.zentevo.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * This class implements abstraction of IData object.
 * Now the only difference between data collection(IMultiData) and IData objects
 * is that IMultiData can have "answer" correspondence.
 * On the femote side we can send back IData objects only in the case when user defines
 * an "answer correspondence" which is similar to "internal dialog". It can also send back
 * an Object type when appropriate serializable class is used (for data persistent for example)
 * 
 */

public class MultiData implements IMultiData, IData, Externalizable {

	/**
	 * Logger used only on the error paths of readExternal and writeExternal; it is registered
	 * under the Data class's name.
	 */
	static Category cat = Category.getInstance(Data.class.getName());

	/**
	 * Identifier checked by Java serialization; changing it stops streams written with the old
	 * value from being read back.
	 */
	private static final long serialVersionUID = 10000L;

	/**
	 * Bit field: QUALITY_GOOD (0x1) marks good data and DATA_REPUBLISHED (0x2) marks republished
	 * data. It starts at 0, meaning bad and not republished.
	 */
	private int quality = QUALITY_BAD;

	/**
	 * Keys are any non-null Object, because setData rejects null. Values are normally IData, but
	 * getData also copes with other objects, for example ones read back by readExternal.
	 */
	protected Map data; //contains the list of ketys/IData objects

	/**
	 * Initial HashMap capacity used by the public no-argument constructor.
	 */
	private static final int DEFAULT_SIZE = 10;

	/**
	 * Correspondance is the object which allows to find the appropriate return statute to this data block on a reply from the server.
	 * This object is not persistente because don't need to be sent to the server.
	 */
	private transient Object correspondance;

	public MultiData() {
		data = new HashMap(DEFAULT_SIZE);
	}

    /**
     * This is a constructor which initilializes the map at the size precised
	 * Thi is private in order to force the users to create by default objects
     * with the defsult constructor and which copies a collection when the
     * constructor is passed another MultiData
     * @param initialCapacity initial collection size
     */	
	private MultiData(int initialCapacity) {
		// Used only by the copy constructor, which sizes the new map to the source's entry count.
		data = new HashMap(initialCapacity);
	}

	/**
	 * Deep copy: each block is cloned, so later changes to the source's blocks do not reach the
	 * copy. The lock is taken on the source object itself, not on its map. Correspondance is not
	 * copied.
	 */
	public MultiData(MultiData md) {
		this(md.size());
		synchronized (md) {
			Iterator iter = md.data.keySet().iterator();
        	while (iter.hasNext()) {
        	    Object key = iter.next();
        		// getData wraps a non-IData value in a fresh Data, so for such keys the copy holds
        		// a clone of that wrapper.
        		setData(key, (IData)md.getData(key).clone());
        	} // t.q. next()
			// Copies the whole bit field, so the republished flag carries over along with
			// good/bad.
			quality = md.quality;
		} // synchronized
	}

//format NAME1=VALUE1; NAME2=VALUE2; NAME3=VALUE3
	public MultiData(String dataString) {
		// Creates the map first, since setString below stores into it.
		this();
        // Example: "A=1; B=2" yields the tokens A, 1, B, 2 and stores A="1" and B="2" as String
        // blocks. "A = 1" gives the same result. Because space is also a delimiter, a value cannot
        // contain spaces.
        StringTokenizer st = new StringTokenizer(dataString, "; =\n"); //tokenizes a String and takes
                                                                        //; space = and newline as delimiters
        while (st.hasMoreTokens()) {
            String name = st.nextToken(); //takes the alpha string (until reaches a delimiter)
            // With an odd token count the last name has no value and is dropped. For example,
            // "A=1; B" stores only A.
            if (st.hasMoreTokens()) {
                String value = st.nextToken(); //takes the next part after the delimiter (equal) sign
                setString(name, value);
            } // if
        } // t.q. next()
	}

	public boolean isEmpty() {
		synchronized (data) {
			return data.isEmpty();
		}
	}

	public boolean isKeyExist(Object key) {
		// setData never stores null, so this gives the same answer as contains(key). For a
		// non-IData value it also allocates a throwaway wrapper.
		return getData(key) ==null ? false : true;
	}

	public int size() {
		synchronized (data) {
			return data.size();
		}
	}

	/*
	 * returns the HashMap events
     */
	public Map getMap() {
		// Returns the live map without locking. Changes made through it act on this object
		// directly, bypassing the null checks in setData.
		return data;
	}


	/*
	 * We assume that the object is of type MultiData
	 * returns the HashMap events, null if no MultiData
     */
	public Map getMap(Object key) {
		IData data = null;
		try {
			// Yields null when the key is absent or when its block is not itself a collection. For
			// example, a nested MultiData under "SUB" returns that block's map.
			data = getData(key);
		}
		catch (BadData bd) {;}

		if ( data != null ) {
			if ( data instanceof IMultiData ) {
				return ((IMultiData)data).getMap();
			}
		}
		return null;
	}

	public void setData(IData value) {
		// Stores under the "VALUE" tag, which all key-less methods read and write.
		setData(DEFAULT_TAG, value);
	}

	public void setData(Object key, IData value) {
		if (key == null) { throw new IllegalArgumentException("Bad tag (null)"); }

		// A null value removes the key, so the map never holds null values.
		if (value == null) {
			remove(key);
		} else {
			synchronized (data) {
				// Stores the reference itself, so later changes to the caller's block show up
				// here.
				data.put(key, value);
			} // synchronized
		} // else
	}

	public boolean contains(Object key)
	{
		synchronized (data) {
			return data.containsKey(key);
		}
	}

	public IData getData(Object key) {
		if(null == data) { return null; }
		synchronized (data) {
			Object obj = data.get(key);

			if(obj instanceof IData){ return (IData) obj; }
			else if(null != obj) {
                // The wrapper is not put back into the map, so writes made through it are not
                // kept.
                Data dataObj = new Data();
				dataObj.setObject(obj);
				return dataObj;
			}
			return null;
		}
	}

	/**
	* remove the data by tag
	*/
	public void remove(Object tag) {
		synchronized(data) {
			IData val = (IData)data.get(tag);
			if(null != val) {
				// Empties the block before dropping it, so any other holder of the same block
				// reference sees it cleared. The cast assumes the value is an IData.
				val.setObject(null);
			    data.remove(tag);
			}
        }
	}

	/**
	* remove all data
	*/
	public void removeAll() {
		synchronized(data) {
			// Unlike remove, the dropped blocks are not emptied; other holders keep their values.
			data.clear();
        }
	}


	/**
	 * Each map's keys are checked in turn, one lock at a time. A key present only in the other
	 * object makes getData return null here; the resulting exception is caught and reported as
	 * false. Quality and correspondance are not compared.
	 */
	public boolean equals(Object obj) {
		try {
			if (!(obj instanceof MultiData))
				return false;
			MultiData d = (MultiData) obj;

			synchronized (data) {

				Iterator iter = data.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
	        		if(!getData(key).equals(d.getData(key))) { return false; }
				}
			}

			synchronized (d.data) {
				Iterator iter = d.data.keySet().iterator();

				while(iter.hasNext()) {
					Object key = iter.next();
					if(!getData(key).equals(d.getData(key))) { return false; }
				}
			}
				return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public Object clone() {
		// Deep copy built by the copy constructor.
		return new MultiData(this);
	}

	//-----------------------------------------------------------
	//rewritten methods from the IData interface
	public void setBoolean(boolean val) {
        this.setBoolean(DEFAULT_TAG, val);
    }

    /**
     * The same pattern serves every keyed setter below. An existing block is reused and keeps its
     * own type, so per IData the value may be converted to that block's format. Otherwise a new
     * Data is stored first and then filled; this works because the map holds that same reference.
     */
    public void setBoolean(Object key, boolean val) {
    	IData data = getData(key);
    	if(data == null) {
    		data = new Data();
    		setData(key, data);
    	}
        data.setBoolean(val);
	}

	public void setBooleanArray(boolean[] val) {
        this.setBooleanArray(DEFAULT_TAG, val);
	}

	public void setBooleanArray(Object key, boolean[] val) {
    	IData data = getData(key);
    	if (data == null) {
    		data = new Data();
    		setData(key, data);
    	}
        data.setBooleanArray(val);
	}

    public boolean getBoolean() throws TypeMismatch {
		return getBoolean(DEFAULT_TAG);
	}

	public boolean getBoolean(Object key) throws TypeMismatch {
		IData data = getData(key);
		// An absent key gives false rather than an exception. Absent numeric keys give 0, and
		// absent array keys give null.
		if(data == null) { return false; }
        return data.getBoolean();
    }

    public boolean[] getBooleanArray() throws TypeMismatch {
		return getBooleanArray(DEFAULT_TAG);
	}

	public boolean[] getBooleanArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getBooleanArray();
    }

    public void setByte(byte val) {
		setByte(DEFAULT_TAG, val);
	}

	public void setByte(Object key, byte val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setByte(val);
	}

	public void setByteArray(byte[] val) {
		setByteArray(DEFAULT_TAG, val);
	}

	public void setByteArray(Object key, byte[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setByteArray(val);
	}

    public byte getByte() throws TypeMismatch {
		return getByte(DEFAULT_TAG);
	}

	public byte getByte(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return 0; }
        return data.getByte();
    }

    public byte[] getByteArray() throws TypeMismatch {
		return getByteArray(DEFAULT_TAG);
	}

	public byte[] getByteArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getByteArray();
    }

    public void setShort(short val) {
		setShort(DEFAULT_TAG, val);
	}

	public void setShort(Object key, short val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setShort(val);
	}

	public void setShortArray(short[] val) {
		setShortArray(DEFAULT_TAG, val);
	}

	public void setShortArray(Object key, short[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setShortArray(val);
	}

	public short getShort() throws TypeMismatch {
		return getShort(DEFAULT_TAG);
	}

	public short getShort(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return 0; }
        return data.getShort();
    }

    public short[] getShortArray() throws TypeMismatch {
		return getShortArray(DEFAULT_TAG);
	}

	public short[] getShortArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getShortArray();
    }

    public void setInt(int val) {
	    setInt(DEFAULT_TAG, val);
	}

	public void setInt(Object key, int val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setInt(val);
	}

	public void setIntArray(int[] val) {
	    setIntArray(DEFAULT_TAG, val);
	}

	public void setIntArray(Object key, int[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setIntArray(val);
	}

	public int getInt() throws TypeMismatch {
		return getInt(DEFAULT_TAG);
	}

	public int getInt(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return 0; }
        return data.getInt();
    }

    public int[] getIntArray() throws TypeMismatch {
		return getIntArray(DEFAULT_TAG);
	}

	public int[] getIntArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getIntArray();
    }

    public void setLong(long val) {
	    setLong(DEFAULT_TAG, val);
    }

    public void setTime(long val, int precision) {
        setTime(DEFAULT_TAG, val, precision);
	}

	public void setLong(Object key, long val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
		data.setLong(val);
	}

	/**
	 * precision is passed through to the block and is expected to be one of TYPE_DATE, TYPE_TOD,
	 * TYPE_DT or TYPE_TIME.
	 */
	public void setTime(Object key, long val, int precision) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
		data.setTime(val, precision);
	}

    public void setLongArray(long[] val) {
        setLongArray(DEFAULT_TAG, val);
	}

	public void setLongArray(Object key, long[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setLongArray(val);
	}

    public long getLong() throws TypeMismatch {
		return getLong(DEFAULT_TAG);
	}

    public long getTime() throws TypeMismatch {
        return getTime(DEFAULT_TAG);
    }

	public long getLong(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return 0L; }
        return data.getLong();
    }

	public long getTime(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return 0L; }
        return data.getTime();
    }

    public long[] getLongArray() throws TypeMismatch {
		return getLongArray(DEFAULT_TAG);
	}

	public long[] getLongArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getLongArray();
    }

    public void setFloat(float val) {
	    setFloat(DEFAULT_TAG, val);
	}

	public void setFloat(Object key, float val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setFloat(val);
	}

	public void setFloatArray(float[] val) {
	    setFloatArray(DEFAULT_TAG, val);
	}

	public void setFloatArray(Object key, float[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setFloatArray(val);
	}

    public void setDouble(double val) {
        setDouble(DEFAULT_TAG, val);
    }

	public void setDouble(Object key, double val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setDouble(val);
	}

    public void setDoubleArray(double[] val) {
        setDoubleArray(DEFAULT_TAG, val);
    }

	public void setDoubleArray(Object key, double[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
    	data.setDoubleArray(val);
	}

	public float getFloat() throws TypeMismatch{
        return getFloat(DEFAULT_TAG);
    }

	public double getDouble() throws TypeMismatch{
        return getDouble(DEFAULT_TAG);
    }

	public float getFloat(Object key) throws TypeMismatch{
		IData data = getData(key);
		if(data == null) { return 0.f; }
        return data.getFloat();
    }

    public double getDouble(Object key) throws TypeMismatch{
		IData data = getData(key);
		if(data == null) { return 0.f; }
        return data.getDouble();
    }

    public float[] getFloatArray() throws TypeMismatch{
        return getFloatArray(DEFAULT_TAG);
    }

    public double[] getDoubleArray() throws TypeMismatch{
        return getDoubleArray(DEFAULT_TAG);
    }

    public float[] getFloatArray(Object key) throws TypeMismatch{
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getFloatArray();
    }

    public double[] getDoubleArray(Object key) throws TypeMismatch{
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getDoubleArray();
    }

	public void setString(String val) {
        setString(DEFAULT_TAG, val);
    }

	public void setString(Object key, String val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
        data.setString(val);
	}

	public void setStringArray(String[] val) {
        setStringArray(DEFAULT_TAG, val);
    }

	public void setStringArray(Object key, String[] val) {
		IData data = getData(key);
		if(data == null) {
			data = new Data();
			setData(key, data);
		}
		data.setStringArray(val);
	}

	public String getString() {
		return getString(DEFAULT_TAG);
	}

	public String getString(Object key) {
		IData data = getData(key);
		// An absent key gives null, whereas the value-type methods further down require the block
		// to exist.
		if(data == null) { return null; }
        return data.getString();
	}

	public String[] getStringArray() throws TypeMismatch {
		return getStringArray(DEFAULT_TAG);
	}

	public String[] getStringArray(Object key) throws TypeMismatch {
		IData data = getData(key);
		if(data == null) { return null; }
        return data.getStringArray();
	}

	/**
	* Converts the contents into a String, just calling the element's toString methods
	*/
	public String toString() {
		// Each entry adds "tag   : " + key + "\n", then the block's own text, then a blank line.
		// For example, one entry A gives "\ntag   : A\n<block text>\n\n".
		String str= "";
		if (isEmpty()) {
			str="\nEmpty MultiData\n";
		} else {
			str="\n";
			synchronized(data) {

				Iterator iter = data.keySet().iterator();
				while(iter.hasNext()) {
					Object key = iter.next();
					IData value = getData(key);
					if(null != value) {
						str += "tag   : " + key + "\n";
						str += value.toString();
						str += "\n\n";
					} else {
						str += "tag   : tag not found\n";
					}
				}//t.q.
			}//synchronized
		}//else
		return str;
	}

	//methods from the IData interface
    public void setObject(Object key, Object val) throws IllegalArgumentException {
    	// An IData is stored by reference, and a null IData never reaches this branch. A null
    	// value on an absent key creates nothing. On a present key it calls setObject(null) on the
    	// block and keeps the entry, unlike setData(key, null), which removes it.
    	if(val instanceof IData) {
    		setData(key, (IData)val);
    		return;
        } else {
            IData data = getData(key);
            if(data == null) {
                 if(null == val) { return; }
                 data = new Data();
                 setData(key, data);
            }
            data.setObject(val);
        }
	}

    public void setObject(Object val) throws IllegalArgumentException {
		setObject(DEFAULT_TAG, val);
	}

    public Object getObject(Object key) throws IllegalArgumentException, TypeMismatch {
        IData data = getData(key);
        if(data == null) { return null; }
        return data.getObject();
	}

    public Object getObject() throws TypeMismatch {
        // Same result as getObject(DEFAULT_TAG).
        IData data = getData(DEFAULT_TAG);
        if(data == null) { return null; }
        return data.getObject();
	}

	public void setCorrespondance(Object correspondance) {
		// Kept only in memory: it is transient for serialization and is not copied by the copy
		// constructor.
		this.correspondance = correspondance;
	}

	public Object getCorrespondance() {
		return correspondance;
	}
	public int getValueType() {
		// This and the next three methods act on the default-tag block and need it to exist;
		// otherwise getData returns null and the call fails with NullPointerException.
		return getData(DEFAULT_TAG).getValueType();
	}

    public void setValueType(int type) {
		getData(DEFAULT_TAG).setValueType(type);
	}

	public void setSignedType(boolean sign) {
		getData(DEFAULT_TAG).setSignedType(sign);
	}
	
	public boolean isSignedType() {
		return getData(DEFAULT_TAG).isSignedType();
	}

	public void  setQuality(int qual )
	{
		// Clears only the good bit and then ORs in qual, so the republished bit survives. Example:
		// 0x3 with setQuality(0) becomes 0x2, and 0x2 with setQuality(1) becomes 0x3. Any other
		// bits in qual are ORed in as well.
		quality = (quality & ~QUALITY_GOOD) | qual;
	}

	public int getQuality() {
		// Reports only the good bit. For example, 0x3 gives QUALITY_GOOD and 0x2 gives
		// QUALITY_BAD.
		if ((this.quality & QUALITY_GOOD) != 0) {
			return QUALITY_GOOD;
		}
		return QUALITY_BAD;
	}

	public void setRepublished(boolean flag) {
		if (flag) {
			// Changes only bit 0x2, leaving the good/bad bit untouched.
			quality |= DATA_REPUBLISHED;
		} else {
			quality &= ~DATA_REPUBLISHED;
		}
	}

	public boolean isRepublished() {
		return (quality & DATA_REPUBLISHED) != 0 ;
	}

    public synchronized void readExternal(ObjectInput s) throws IOException
	{
		// Reads in the same order writeExternal writes: the int first, then the map. This locks on
		// the object rather than on the map, and correspondance stays unset.
		try {
			quality = s.readInt();
			data = (HashMap)s.readObject();
		}
		catch (IOException e)
		{
			cat.error("error reading MultiData object "+e);
			throw e;
		}
		catch (ClassNotFoundException cnfe)
		{
			// On this path the exception is only logged. quality has already been read, but the
			// map keeps its previous contents.
			cat.error("error reading MultiData object "+cnfe);
		}
	}

    public synchronized void writeExternal(ObjectOutput out) throws IOException {
		try {
			// The order must match readExternal: the quality int, then the whole HashMap of
			// blocks.
			out.writeInt(quality);
			out.writeObject(data);
		} catch( java.io.IOException e) {
			cat.error("error reading MultiData object "+e);
			throw e;
		}
	}

}
