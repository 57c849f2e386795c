/*
 * Picks an analyser from an exact, case-sensitive protocol name and returns its parse of the URL
 * with the given data; UMAS and UMASMB share one analyser, as do UNITE and UNITE_SIMULATION.
 */
package com.prinofen.util.control;

import com.prinofen.util.control.modbus.ModbusAnalyser;
import com.prinofen.util.control.umas.UmasAnalyser;
import com.prinofen.util.control.xway.UniteAnalyser;
import com.zentevo.data.IMultiData;

/**
 *
 * parser factory
 */

public class Parser
{

    /**
     * A new analyser is made on each call; a name matching none of the branches throws
     * ProtocolException, and a null name throws NullPointerException from equals.
     */
    public static Address parse(String protocolName, String url, IMultiData data) throws ProtocolException
    {
        if (protocolName.equals("UMAS"))
        {
         return new UmasAnalyser().parse(url,data);
        }
        else if (protocolName.equals("UNITE") || protocolName.equals("UNITE_SIMULATION"))
        {
            return new UniteAnalyser().parse(url,data);
        }
        else if (protocolName.equals("MODBUS"))
        {
            return new ModbusAnalyser().parse(url,data);
        }
        else if (protocolName.equals("UMASMB"))
        {
            return new UmasAnalyser().parse(url,data);
        }else 
            throw new ProtocolException("bad protocol name "+ protocolName);
    }

}
