package com.prinofen.util.control;

import com.zentevo.data.IData;

import java.util.HashMap;
import java.util.List;

/**
 * Cette classe specifie un protocole analyzant les données utiles (payload data ou data field)
 * d'un trame de communication.
 *  On interprete la Response.
 */
public interface IProtocol {

    /**
     *  Permet de mettre à jour la donnee
     *  en la demandant à l'automate
     */
    public IData getIData(Address anAddress) throws ProtocolException;

    /**
     * Permet de remplir l'ensemble des champs dans le message.
     * en particulier l'adresse (non a VALIDATE !)
     *
     * @param    anAddress   adresse de l'item
     * @param    aReadMode   true en lecture, false en écriture
     * @param   mOutMessage Message à retourner
     */
    public IMessage getMessage(Address anAddress,boolean aReadMode,IMessage mOutMessage) throws ProtocolException;


    /**
     * Génère un message de VALIDATE
     * @param ctrl Contrôle
     * @param alist Contrôles
     * @param arequest Message envoyé
     * @return IMessage
     */
    public IMessage getMessageToValidate(IControl ctrl, HashMap alist, IMessage arequest) throws ProtocolException;

    /**
     * Génère un ensemble de requétes correspondant à des appels de validate
     * @param alist liste
     * @param acontrols Contrôles
     * @param astuple message squelette
     * @param handleOptim handle d'optimisation
     * @return OptimizedMessage[]
     */
    public OptimizedMessage[] getOptimizedMessages(List alist, IControl[] acontrols,IMessage astuple,String handleOptim) throws ProtocolException;

    /**
     * Retourne le numéro de transaction du message
     * @param messageIn
     * @return xactNumber
     */
    public int getXactNumber(byte[] messageIn) throws ProtocolException;
    /**
     * Same transaction number as the byte-array form, but read from an IMessage instead of a raw
     * frame.
     */
    public int getXactNumber(IMessage amessageIn) throws ProtocolException;

    /**
     * Ajoute au message une valeur
     * @param amessage
     * @param vdata
     */
    public void setValue(IMessage amessage, IData vdata) throws ProtocolException;

    /**
     * Test la bonne intégrité du message
     * @param aMessageIn Message recu
     */
    public void ResponseTest(IMessage aMessageIn) throws ProtocolException;

    /**
     * Valide un contrôle
     * @param ctrl
     * @param alist
     * @param aMessage
     * @return
     */
    public boolean ValidCtrl(IControl ctrl,HashMap alist,IMessage aMessage)  throws ProtocolException;
    /**
     * configure le XactNumber du message de requete.
     */

    public void setXactNumber(IMessage[] aMessage) throws ProtocolException;
    /**
     * Single-message form of the array setter above. Call it only when XactNumberSupported reports
     * true for this protocol.
     */
    public void setXactNumber(IMessage amessage) throws ProtocolException;

    /**
     * Indique si le protocole supporte les numéros de transaction
     * @return
     */
    public boolean XactNumberSupported() throws ProtocolException;

    /**
     * NetworkEntity.read uses this parser to turn the address string into an Address before
     * getMessage builds the read request.
     */
    public IParser getParser();

    /**
     * Met à  jour les données de l'automate
     * @param ofile Message optimisé
     * @param dataFromNe data de l'automate
     * @param mapSize
     */
    public void updateValues(OptimizedMessage ofile,byte[] dataFromNe, int mapSize) throws Exception;

    /**
     * Permet de récupérer les messages de lecture que le driver envoie automatiquement dans sa configuration
     * @param astuple messafge
     * @return
     */
    public IMessage[] getConnectMessage(IMessage astuple);
    
    /**
     * Permet de positionner des paramètres pour une configuration permettant un appel driver simulation
     * @param listMessage
     * @param _drvParam
     */
    public void setConnectParam(IMessage[] listMessage,String _drvParam);
    /**
     * Marks the items carried by an optimized message as bad quality under the given optimisation
     * handle. It declares no exception, unlike the other methods of this interface.
     */
    public void PublishBadQuality(String handleOptim, OptimizedMessage ofile);
    
    /**
     * Maximum number of asynchronous messages the protocol allows. It throws ProtocolException
     * when the protocol cannot supply the value.
     */
    public int getMaxAsyncMessage()  throws ProtocolException;
}
