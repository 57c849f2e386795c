package com.prinofen.util.control;

/**
 *
 * Ensemble de données correspondant chacune à un BLOC lans la structure Addresse
 *
 *offset de l id données d'un bloc en relatif bloc dans le message
 */
public final class OptimizedMessage
{
   /**
    * Minimum length of the five per-item arrays.
    */
   private static int MAX_ELT=300;
   private int mDataSize=0;
   private IMessage mMessage=null;
   private IControl[] mEltList =null;
   public int nbElts=0; // Nbiterm
    public int NbReadOperations=0;  //Nbiterm canal de lecture

    // Pour chaque canal à lire ...
    public short[] OffsetData=null;
    // if data size > than one, offset is not enough !
    public short[] SizeData=null;
    // Pour chaque Item ...
    public short[] OffsetItem=null;  // utilisé pour le Write
    public short[] OffsetStatus=null;
    public short[] CtrlId=null;

    public OptimizedMessage()
    {
        OffsetData = new short[MAX_ELT];
        SizeData = new short[MAX_ELT];
        OffsetItem = new short[MAX_ELT];
        OffsetStatus = new short[MAX_ELT];
        CtrlId = new short[MAX_ELT];
    }
    /**
     * Capacity is at least MAX_ELT: 120 gives 300, 500 gives 500. All five arrays share that
     * length.
     */
    public OptimizedMessage(int aDataSize,int aNbReadOperations)
    {
        if (aDataSize<MAX_ELT)
            mDataSize=MAX_ELT;
        else
            mDataSize=aDataSize;
        OffsetData = new short[mDataSize];
        SizeData = new short[mDataSize];
        OffsetItem = new short[mDataSize];
        OffsetStatus = new short[mDataSize];
        CtrlId = new short[mDataSize];
        NbReadOperations=aNbReadOperations;
    }
    /**
     * Arrays are reallocated only when growing, and their old contents are then lost. A smaller
     * size keeps the current arrays and data. nbElts is reset either way.
     */
    public void setParams(int aDataSize,int aNbReadOperations)
    {
        if (aDataSize>mDataSize)
        {
            mDataSize=aDataSize;
            OffsetData = new short[mDataSize];
            SizeData = new short[mDataSize];
            OffsetItem = new short[mDataSize];
            OffsetStatus = new short[mDataSize];
            CtrlId = new short[mDataSize];

        }
            NbReadOperations=aNbReadOperations;
            nbElts=0;

    }
    /**
     * Drops the control list and count, but leaves the offset arrays untouched.
     */
    public void clearElt()
    {
        mEltList=null;
        nbElts=0;
    }
    
    /**
     * Keeps the caller's array itself; nbElts, not elts.length, says how many entries count.
     */
    public void addElt(IControl[] elts,int nbElts)
    {
        mEltList=elts;
        this.nbElts=nbElts;
    }

    /**
     *
     * @return list of controls
     */
    public IControl[] getEltList()
    {
        return mEltList;
    }

    public IMessage getMessage()
    {
        return mMessage;
    }
    
    public void setMessage(IMessage amessage)
    {
        mMessage=amessage;
    }
 }
