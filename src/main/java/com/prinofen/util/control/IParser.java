package com.prinofen.util.control;

import com.zentevo.data.IMultiData;

/**
 * Turns an item URL into an Address. Only the one-argument form declares ProtocolException; the
 * IMultiData form declares none.
 */
public interface IParser {

    /**
    * Parse un URL.
    *
    * @param   message    url à analyser
    * @return    l'addresse analysée
    * @exception   ProtocolException   si erreur dans l'analyse
    */
    public Address parse(String message) throws ProtocolException;

    /**
    * Parse un URL dans le cadre d'une classe implementant l'interface IMultiData.
    *
    * @param   url    url à analyser
    * @param   data   données associées
    * @return    l'addresse analysée
    */
    public Address parse(String url, IMultiData data);
}
