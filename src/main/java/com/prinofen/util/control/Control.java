package com.prinofen.util.control;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;

/** <p>Class represents a control bound to a device variable. </p> */
public class Control implements IControl, Externalizable {

    static org.apache.log4j.Category cat = Category.getInstance(Control.class.getName());

    protected transient int mKey;
    protected IData mValue ;                    // current value
    protected String mVariable = "", mName = "";
    protected String mComment = "" ;
    protected int mRate = 2;           // 2 default
//- ------------------------------------- relationships

    protected transient IControlPublisher mControlPublisher;//publisher
    private transient INetworkEntity mDevice;//owner
    private transient Address mAddress;//parsed address

    private transient boolean publishLocally = true;
    private transient boolean mChanged = false; //has a value changed?
    private transient Set mListeners;   // listeners
    private transient boolean volatil;

    private transient IMultiData mConfParam = null;

    static String TYPE = "TYPE";

/**
 * <p> The Control constructor used by deserialization (Externalizable). </p>
 */
    public Control() {
    }

/**
 * <p> The Control constructor which initializes the symbol to be treat. </p>
 *
 * @param localName  the name of symbol
 * @param remoteName the remote variable
 */
    public Control(String localName, String remoteName) {
        mVariable = remoteName;
        mName = localName;
        volatil = true;
    }

/**
 * <p> Control constructor. It initializes a control having the specified name, remote variable and rate(polling). </p>
 *
 * @param localName  the name of symbol
 * @param remoteName the remote variable
 * @param rate       the polling rate id.
 */
    public Control(String localName, String remoteName, int rate) {
        mVariable = remoteName;
        mName = localName;
        // The rate is narrowed to a byte, so values outside -128..127 wrap; 300 becomes 44.
        // writeExternal also stores it as one byte.
        mRate = (byte)rate;
        volatil = true;
    }

  /**
   * Control constructor from a MultiData.
   */
    public Control(IMultiData aMultiData_) {
        // Kept for address parsing and signedness in init; controls built this way are not
        // volatile.
        mConfParam = aMultiData_;
        mName = aMultiData_.getString("Symbol");
        mVariable = aMultiData_.getString("VARIABLE");
        mRate = aMultiData_.getInt("RATE");
        mComment = aMultiData_.getString("COMMENT");
        volatil = false;
    }

// - ----------------------------------------- Init points

/**
 * <p>It initializes a control having the specified device and control publisher.
 * @param device
 * @param aControlPublisher
 */
    public void init(INetworkEntity device, IControlPublisher aControlPublisher) {
        // Must be called before addListener or firePropertyChange, which use the listener set
        // created here. A failure on the device or protocol check leaves the publisher already
        // set.
        if (aControlPublisher == null)
            throw new ControlException("variable aControlPublisher not initialized");
        mControlPublisher = aControlPublisher;   // add  publisher

        if (device == null)
            throw new ControlException("variable device not initialized");   // add owner
        mDevice = device;

        IProtocol prt = mDevice.getProtocol();

        if (prt == null)
        {
            throw new ControlException("Protocol not initialised");
        }
        try {
            // Parse errors are logged, then rethrown as a ProtocolException that carries only the
            // message.
            mAddress = prt.getParser().parse(mVariable, mConfParam);
        } catch(Exception e) {
            Category.getInstance(Control.class.getName()).error("ERROR Device :" + device.getDriverName() + " add:" + mDevice.getAddress());
          throw new ProtocolException(e.getMessage());
        }

        mValue = prt.getIData(mAddress);

        // Signedness comes from the TYPE entry, and only for controls built from a MultiData.
        if (mConfParam != null)
            mValue.setSignedType(DT.isSigned(mConfParam.getString(TYPE)));

        // hashCode stays at the name hash taken here; a later setName does not change it.
        mKey = mName.hashCode();
        mListeners = new HashSet();
    }

  //Overridings
  public int hashCode() {
      return mKey;
  }

    public boolean equals(Object obj) {
        try {
            Control c = (Control)obj;

            if (!mName.equals(c.mName))
                return false;
        } catch(Exception e) {
            // Null or a non-Control gives false.
            return false;
        }
        return true;
    }

/**
 * <p> Fires a property change event. Fires a Property change event
 * to notify the listeners if the control value has changed                                   </p>
 * Values can have different types....
 */
    public void firePropertyChange() {

      // Publishes only when a publisher and at least one listener exist, but both change flags are
      // cleared either way.
      if (mControlPublisher != null && mListeners.size() > 0)
        mControlPublisher.publishValue(this);
// - -------------------------------
      mChanged = false;
      mValue.setRepublished(false);
// - -------------------------------

      if (cat.isDebugEnabled()) {
          cat.debug("CONTROL:"  + getName() + " fire propertyChange"
                                                + " changing value with :" + getDataValue()
                                                + " and quality :" + getDataValue().getQuality());
      }
  }
// - ---------------------- definition of volatil

  public void setVolatil(boolean volatil) {
      this.volatil = volatil;
  }

    public boolean isVolatil() {
        return volatil;
    }

  //------------------mutators and accessors

    /**
   * <p> The accessor methods for the control address. </p>
   *
   * @return the control address.
   */
    public String getAddress() {
        return mVariable;
    }

    public void setAddress(String address) {
        mVariable = address;
    }

    /**
   * <p> The accessor methods for the control comment. </p>
   *
   * @return the control comment.
   */
    public String getComment() {
        return mComment ;
    }

    public void setComment (String comment)   {
        mComment = comment ;
    }

/**
 * <p> The accessor methods for the control rate. </p>
 *
 * @return the control rate.
 */
    public int getRateId(){return mRate;}


    @Override
    public int addListener(Object o) {
        // A set, so adding the same listener twice counts once. Returns the new count.
        mListeners.add(o);
        return mListeners.size();
    }

    @Override
    public boolean removeListener(Object o) {
        // Returns true when no listeners remain.
        mListeners.remove(o);
        return mListeners.size()==0;
    }

    @Override
    public int ListenersSize() {
        return mListeners.size();
    }

    public void setRateId(int id){
        mRate = id;
    }

    public void setLocalPublication (boolean localPub)   {
        publishLocally = localPub;
    }

    public boolean getLocalPublication ()   {
        return publishLocally ;
    }

    public void setName(String aName){ mName  = aName; }

    public String getName() { return mName ; }

  // ---------------------------- names

    /**
   * <p> The accessor methods for the control device. </p>
   *
   * @return the control device.
   */
    public INetworkEntity getDevice()
    {
        return mDevice;
    }

    public void setDevice( INetworkEntity  device)
    {
        mDevice = device;
    }

    public Address getParsedAddress() throws ProtocolException {
        return mAddress;
    }


// # ---------------------- Value processing  -------------------------

    /**
   * <p> The accessor methods for the control string value. </p>
   *
   * @return the control string value.
   */
    public String getStringValue() {
          return getDataValue().getString();
  }


/**
 * <p> It returns a IData object which is the attribute of the control value. </p>
 *
 * @return the control value object.
 */
    public IData getDataValue() {
        if (mValue == null)
            mValue = new Data();
        return mValue;
  }

/**
 * <p> Sets the control new value to be treat. </p>
 *
 * @param strValue  new value to be treat.
 */
    public synchronized void setStringValue(String strValue)  {
        // The current value is cloned so the string is converted with its type. mValue must be a
        // Data.
        Data val = (Data)mValue.clone();
        val.setString(strValue);
        setDataValue(val);
    }

    /**
   * <p> Sets the control new IData value to be treat. </p>
   *
   * @param aData           new value to be treat.
   */
    public synchronized void setDataValue(IData aData)  throws ControlException{
        if (aData == null)
            throw new ControlException("setDataValue() null argument");

        if (aData.getObject() == null)
            throw new ControlException("setDataValue() aData.getObject() == null argument");

        // Change detection compares against the old value before the write.
        boolean fire = false;
    if (!mValue.equals(aData)) //if new value
        fire = true;

        if (cat.isDebugEnabled())
            cat.debug("write data object :  " + mName + " " + getAddress() + " " + aData);

    try {
      write(aData);
    } catch(ProtocolException pe) {   // exceptions for the write options
        // A BAD_SIGNATURE failure still stores the value but sends no notification. Other protocol
        // errors are rethrown, with message and status only, before mValue changes.
        if (pe.getStatus() == ProtocolException.BAD_SIGNATURE)
            fire = false;
        else
            throw new ProtocolException(pe.getMessage(), pe.getStatus());
    }
        // A write never changes quality: the incoming quality is replaced with the current one.
        aData.setQuality(mValue.getQuality()); // keep old quality
        mValue.setData(aData);

        if (fire) // fire change
            firePropertyChange();
    }

    public void setChanged(){
        mChanged = true;
    }

    public boolean isChanged(){
        // firePropertyChange clears both sources of this flag.
        return mChanged || mValue.isRepublished();
    }

    public String toString(){
        return "CONTROL : name = " + mName + "; variable = " + mVariable + "; rate = " + mRate +  "; comment = " + mComment ;
    }

    private void write(IData aData) throws ControlException
    {
    mDevice.write(aData, mAddress);
    }

/**
 * <p> implements readExternal from Externalizable interface. </p>
 *
 * @param in
 */
    public synchronized void readExternal(ObjectInput in) throws IOException {
        // Field order must match writeExternal. Comment, device, address and listeners are not
        // restored, so init must run again. On ClassNotFoundException the remaining fields keep
        // their defaults.
        try {
            mValue = (IData)in.readObject();
            mVariable = in.readUTF();
            mName = in.readUTF();
            // Read back as a signed byte, matching the truncation done on write.
            mRate = in.readByte();
            mKey = mName.hashCode();
        } catch (ClassNotFoundException e) {
            System.out.println(e);
        }
    }

/**
 * <p> implements writeExternal from Externalizable interface. </p>
 *
 * @param out
 */
    public synchronized void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(mValue);
        out.writeUTF(mVariable);
        out.writeUTF(mName);
        out.writeByte(mRate);
    }
}
