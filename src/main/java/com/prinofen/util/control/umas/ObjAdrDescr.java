package com.prinofen.util.control.umas;

/**
 * Descripteur d'adressage d'un type d'objet UMAS (table lue a la connexion) :
 * nombre d'objets, offset et base dans le bloc, numero de bloc.
 */
public class ObjAdrDescr
{
    /**
     * Filled by Umas.setConnectParam from a 13-byte GETAPPLIINFO entry.
     */
    public int mNb;
    public int mOffset;
    public int mBase;
    /**
     * Read as 2 bytes.
     */
    public short mBlock;

    public ObjAdrDescr()
    {
    }
}
