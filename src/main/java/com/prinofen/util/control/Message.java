/*
 * Carries one request/response exchange: two byte buffers whose recorded lengths are kept apart
 * from the array sizes, a timeout, an error text and flags. Threads coordinate through its
 * monitor: one blocks in waitRcvEnding until another calls resetRcvPending, which also raises the
 * update flag that waitUpdateEnding waits on until resetUpdatePending clears it.
 */
package com.prinofen.util.control;

import org.apache.log4j.Category;

public class Message implements IMessage
{
    static Category cat = Category.getInstance(Message.class.getName()) ;

    private transient Object parsedAddress = null;
    private INetworkEntity m_Entity;
    private int    m_timeout =0;
    private int    m_RequestSize=0;
    private int    m_ResponseSize=0;
    private byte[] m_Request;
    private byte[] m_Response;

    private String m_MsgErr  = null;
    private boolean m_ReadMode  = true;
    private boolean m_ReceivePending   = true;
    private boolean m_UpdatePending   = false;
    private boolean m_IsPending   = false;

    public Message(){}


    /**
     * Both buffers get the same size and their recorded lengths start at it, so new Message(256)
     * holds two 256-byte buffers with lengths 256.
     */
    public Message(int len)
    {
        this.m_Request = new byte[len];
        this.m_Response = new byte[len];
        this.m_RequestSize=this.m_Request.length;
        this.m_ResponseSize=this.m_Response.length;
    }


    /**
     * The buffers are cloned so the copy can be filled without touching the source, whose buffers
     * must be non-null or clone throws NullPointerException; lengths come from the source's
     * recorded lengths, not its array sizes.
     */
    public Message(IMessage message)
    {
        this.m_Request          =message.getRequest().clone();
        this.m_Response          =message.getResponse().clone();
        this.m_RequestSize=message.getRequestLen();
        this.m_ResponseSize=message.getResponseLen();
        this.m_Entity           =  message.getNetworkEntity();
        this.m_timeout          =  message.getTimeOut();
    }



  public String getMsgError()
  {
      return (this.m_MsgErr);
  }
   public INetworkEntity getNetworkEntity()
   {
       return null;
   }
   public Object getParsedAddress()
  {
      return parsedAddress;
  }
  
   public byte[] getRequest()
   {
      return this.m_Request;
   }
   public int getRequestLen()
   {
      return this.m_RequestSize;
   }
   
   public byte[] getResponse()
   {
      return this.m_Response;
   }
   public int getResponseLen()
   {
      return this.m_ResponseSize;
   }

   public int getTimeOut()
   {
      return this.m_timeout ;
   }
   public    synchronized boolean IsReadMode()
  {
        return m_ReadMode  ;
  }
   public    boolean IsPending()
  {
        return m_IsPending  ;
  }

   public void resetPending()
  {
       m_IsPending=false;
  }


   public void setPending()
  {
       m_IsPending=true;

  }

/**
 * Waits only if no reception was signalled yet, so a resetRcvPending that came first is not lost,
 * then re-arms the flag for the next exchange; a timeOut of 0 waits with no limit, and the return
 * looks the same after a notify or a timeout.
 */
public    synchronized void waitRcvEnding(int timeOut) throws InterruptedException
  {
      if (m_ReceivePending)
        this.wait(timeOut);
      m_ReceivePending   = true;

  }

   public        synchronized void resetRcvPending()
  {
         m_UpdatePending   = true;
         m_ReceivePending   = false;
         notify();
  }

   /**
    * The update flag is not re-armed here; only resetRcvPending sets it and resetUpdatePending
    * clears it.
    */
   public        synchronized void waitUpdateEnding(int timeOut) throws InterruptedException
  {
      if (m_UpdatePending)
          this.wait(timeOut);
  }
   public    synchronized void resetUpdatePending()
  {
          m_UpdatePending   = false;
          notify();
  }




   public void setMsgError(String anErrorMsg)
  {
      this.m_MsgErr=anErrorMsg;
  }
   public void setNetworkEntity(INetworkEntity aNetworkEntity)
   {
      this.m_Entity =aNetworkEntity;
   }
  public void setParsedAddress(Object addr)
  {
      parsedAddress = addr;
  }
   public void setRequest(byte[] aRequest)
   {
     this.m_Request=aRequest;
   }
   public void setRequestLen(int aLen)
   {
     this.m_RequestSize =aLen;
   }
   public void setResponse(byte[] aAnswer)
   {
     this.m_Response=aAnswer;
   }
   public void setResponseLen(int aLen)
   {
     this.m_ResponseSize =aLen;
   }

   public void setTimeOut(int aTimeOut)
   {
        this.m_timeout=aTimeOut;
   }
   /**
    * Read mode starts true; this only switches to write mode and nothing here switches back.
    */
   public void   resetReadMode()
  {
      m_ReadMode=false;
  }
}
