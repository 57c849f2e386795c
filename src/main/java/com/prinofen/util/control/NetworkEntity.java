/*
 * Ties an address, connect parameter, driver name and protocol name to a driver and protocol got
 * from DriverProtocolFactory, then exchanges messages with the device through them. init resolves
 * the driver and protocol, connect opens a handle and asks the driver for a skeleton message, and
 * read and write connect on demand, let the protocol build a request from that skeleton and send
 * it with SendReceive. The handle marks the connected state, and disconnect clears it together
 * with the skeleton.
 */
package com.prinofen.util.control;

import com.zentevo.data.Data;
import com.zentevo.data.IData;

import org.apache.log4j.Category;

public class NetworkEntity implements INetworkEntity
{
    static Category cat = Category.getInstance(NetworkEntity.class.getName()) ;
    private static boolean m_loaded=false;
    protected transient IDriver m_Nt = null;
    private transient IProtocol m_Mp = null;
    private transient String m_Adress = "";
    private transient String m_ConnectParam = "";
    private transient String m_DriverName="";
    private transient String m_ProtocolName ="";
    protected transient Object m_Handle = null;
    protected transient IMessage skeleton = null; // message skeleton returned by the driver
    private transient IMessage[] m_ReadRequest;
    /**
     * Passed unchanged to every SendReceive call; starts at 5.
     */
    protected transient int mTimeOut =5;




    public NetworkEntity(String anAddress,String aDriverName,String aProtocolName,String aDriverParam )
    {
        m_Adress=anAddress;
        m_DriverName=aDriverName;
        m_ProtocolName=aProtocolName;
        m_ConnectParam=aDriverParam;
        m_ReadRequest=null;
    }
    public NetworkEntity()
    {
        m_ReadRequest=null;
    }

    /**
     * The driver is asked to disconnect only when a handle exists, but handle, skeleton and read
     * requests are cleared in every case, so the next read or write reconnects.
     */
    public synchronized void disconnect()
    {
            if (this.m_Handle!=null)
            this.m_Nt.Disconnect(this.m_Handle);
            this.m_Handle=null;
            skeleton = null;
            m_ReadRequest=null;
    }

    /**
     * A null handle or null skeleton ends in a RuntimeException, so a call that returns leaves the
     * entity connected with a skeleton to build requests from.
     */
    public synchronized void connect()
    {
        if (m_Nt==null)
            init();
        m_Handle = m_Nt.Connect( this.getAddress(), this.m_ConnectParam);
        skeleton = m_Nt.getMessage(m_Handle,m_Adress);
        if (m_Handle==null)
                throw new RuntimeException("Connection to driver failed");
        if (skeleton == null)
                throw new RuntimeException("getMessage() method failed");
    }

    /**
     * Only fields still null are resolved, so changing the driver or protocol name after the first
     * init leaves the objects already held in place.
     */
    public synchronized void init()
    {
        if (m_Nt==null)
            m_Nt = DriverProtocolFactory.getDriver(m_DriverName);
        if (m_Mp==null)
            m_Mp = DriverProtocolFactory.getNewProtocol(m_ProtocolName);

    }

     public void setTimeOut(int aTimeOut)
    {
        mTimeOut=aTimeOut;
    }
    public void setAddress(String anAddress) {
        m_Adress= anAddress;
    }
     public void  setDriverConnectParameter(String aParam)
    {
        m_ConnectParam=aParam;
    }

    public void setDriverName(String aDriverName) {
        m_DriverName= aDriverName;
    }
     public void  setProtocolName(String aProtocolName)
    {
       m_ProtocolName=aProtocolName;
    }
    public int getTimeOut()
    {
        return mTimeOut;
    }
    public String getAddress() {
        return m_Adress;
    }
    public IDriver  getDriver()
    {
        return m_Nt;
    }
    public String getDriverConnectParameter()
    {
        return m_ConnectParam ;
    }
    public String getDriverName() {
        return m_DriverName;
    }

    public Object  getHandle()
        throws ControlException
    {
        return  m_Handle;
    }
    public IProtocol  getProtocol()
    {
        return m_Mp;
    }
    public String getProtocolName()
    {
        return m_ProtocolName;
    }
    public boolean IsConnected()
    {
        return m_Handle!=null;
    }
    /**
     * The address string goes through the protocol's own parser before a read-mode request is
     * built; synchronization keeps one exchange at a time on this entity's shared skeleton and
     * handle.
     */
    public synchronized IData read(String anAddress)
        throws ControlException
    {
        if (!IsConnected())
            connect();
        IMessage request = this.getProtocol().getMessage(this.m_Mp.getParser().parse(anAddress),true,skeleton);
        this.getDriver().SendReceive(this.getHandle(),  request ,mTimeOut);
        return new Data();
    }

    /**
     * The value is placed in the write-mode request before sending, and ResponseTest then checks
     * the reply, throwing ProtocolException when it fails the protocol's check.
     */
    public synchronized void write(IData data,Address anAddress)
        throws ControlException
    {
        if (!IsConnected())
            connect();
        IMessage request = this.getProtocol().getMessage(anAddress,false,skeleton);
        this.getProtocol().setValue(request,data);
        this.getDriver().SendReceive(this.getHandle(),  request ,mTimeOut);
        this.getProtocol().ResponseTest(request);
    }
}
