package com.prinofen.util.control;

/**
 * Interface d'un message pouvant être transmis par un driver.
 * Cette interface pose la structure de base d'un message.<br>
 * Si le message d'erreur est différent de null, il est obtenu par un
 * getMsgError.<br>
 * La méthode IsReadMode indique qu'il y a une réception asynchrone en cours.<br>
 * Le nb d'octets à recevoir est passé dans le champ ResponseLen.<br>
 * Le tableau de réception contenant les valeurs reçues est donné dans le
 * buffer Response.<br>
 * Le temps d'attente maxi de réponse est connu par getTimeOut.<br>
 * La remise à zéro de l'indicateur d'attente de la mise à jour pour les unités
 * de port supportant un mode asynchrone peut s'effectuer par resetPending.<br>
 * Le buffer utilisé lors de l'émission est donné dans la propriété Request.<br>
 * L'entité devant recevoir les réponses est référencée dans la propriété 
 * NetworkEntity.
 * <br>
 */
public interface IMessage {

    /**
     * Retourne le message d'erreur
     * 
     * @return message d'erreur associé
     */
    String getMsgError();

    /**
     * Retourne l'entité informée par la réception des réponses
     * 
     * @return null ou une référence sur un composant informé d'une réception
     */
    INetworkEntity getNetworkEntity();

    /**
     * Retourne le buffer de requete
     * 
     * @return buffer de requete de this
     */
    byte[] getRequest();

    /**
     * Retourne la longueur de la requete
     * 
     * @return le nb d'octets de la requete
     */
    int getRequestLen();

    /**
     * Retourne le buffer de reponse
     * 
     * @return le buffer de réponse de this
     */
    byte[] getResponse();

    /**
     * Retourne la longueur de la réponse
     * 
     * @return le nb d'octets de la réponse
     */
    int getResponseLen();

    /**
     * Retourne le temps maximum d'attente de réponse sur sollicitation
     * 
     * @return le temps d'attente maxi de réponse (seconde)
     */
    int getTimeOut();

    /**
     * Retourne le mode de réception
     * 
     * @return indicateur de mode d'attente de reception async en cours
     */
    boolean IsReadMode();

    /**
     * Attends la fin de la réception asynchrone
     * 
     * @param timeOut
     *            Temps d'attente maximum de la réponse du serveur en seconde.
     * @exception Exception
     *                Exception lors de la mise à jour des données
     * @see #getTimeOut()
     */
    void waitRcvEnding(int timeOut) throws Exception;

    /**
     * Désactive le mode de réception des données au sein de la requête
     * 
     * @see #IsReadMode()
     */
    void resetReadMode();

    /**
     * <!-- METH_IsPending --> indicateur d'attente effective d'une mise à jour. En mode
     * asynchrone, ce flag indique une attente de réponse
     */
    boolean IsPending();

    /**
     * <!-- METH_setPending --> positionne l'indicateur d'attente effective d'une mise à jour.
     * Ce flag peut être utilisé en interne par les unités de port pour la
     * synchronisation des requetes en modes asynchrones. <BR>
     */
    void setPending();

    /**
     * <!-- METH_resetPending --> Positionne à faux l'indicateur d'attente effective d'une mise
     * à jour.
     */
    void resetPending();

    /**
     * <!-- METH_resetRcvPending --> Enlève le flag de réception asynchrone afin de
     * ré-armer le mécanisme de réception
     */
    void resetRcvPending();

    /**
     * <!-- METH_waitUpdateEnding --> Attends la fin de l'analyse de la réponse reçue en mode
     * asynchrone.
     * 
     * @param timeOut
     *            Temps d'attente maximum de la réponse du serveur.
     * @exception Exception
     *                Exception lors de la mise à jour des données.
     * @see #getTimeOut()
     */
    void waitUpdateEnding(int timeOut) throws Exception;

    /**
     * <!-- METH_resetUpdatePending --> Positionne à faux l'indicateur d'attente effective de
     * la fin du traitement de la réponse obtenue en mode asynchrone
     */
    void resetUpdatePending();

    /**
     * Affecte le message d'erreur
     * 
     * @param msgError : le message d'erreur associé
     */
    void setMsgError(String msgError);

    /**
     * Modifie l'entité informée par la réception des réponses
     * 
     * @param networkEntity :
     *            null ou une référence vers un composant informé d'une
     *            réception
     */
    void setNetworkEntity(INetworkEntity networkEntity);

    /**
     * Modifie le buffer de requete
     * 
     * @param request
     *            le buffer de requete
     */
    void setRequest(byte[] request);

    /**
     * Modifie la longueur de la requête
     * 
     * @param request :
     *            le nb d'octets de la requete
     */
    void setRequestLen(int request);

    /**
     * Modifie le buffer de réponse
     * 
     * @param response
     *            le buffer à donner en réception
     */
    void setResponse(byte[] response);

    /**
     * Positionne la taille de la réponse attendue
     * 
     * @param responseLen :
     *            le nb d'octets de la réponse à recevoir
     */
    void setResponseLen(int responseLen);

    /**
     * Affecte le nouveau temps d'attente
     * 
     * @param timeOut :
     *            temps d'attente maximal réponse à une requête (seconde)
     */
    void setTimeOut(int timeOut);
}
