package com.prinofen.util.control;

import com.zentevo.data.IData;

/**
 * An entity reached through a named driver and protocol; IDevice extends it, and
 * IControl.getDevice returns one. Connection state, the driver handle and the reply time-out
 * belong here, and writes go through write(IData, Address).
 */
public interface INetworkEntity {
    /**
     * In seconds, like getTimeOut and the IMessage time-outs, not milliseconds like
     * IDevice.BASE_RATE_DEFAULT.
     */
    int DEFAULT_TIMEOUT_RECEIVE = 5; // s

    /**
     * Initialisation de l'entité réseau.
     */
    void init();

    /**
     * Connexion de l'entité au réseau.
     * 
     * @throws ControlException Erreur établissement de la connexion.
     */
    void connect() throws ControlException;

    /**
     * Déconnexion de l'entité du réseau.
     * 
     * @exception ControlException erreur de déconnexion de l'entité du réseau
     */
    void disconnect() throws ControlException;

    /**
     * Réinitialise le delai maximum d'attente de réponse du serveur par ce composant
     * 
     * @param timeOut le nouveau temps d'attente de réponse
     */
    void setTimeOut(int timeOut);

    /**
     * Initialisation de l'adresse physique sur le reseau
     * 
     * @param address l'adresse physique de l'entité sur le réseau
     */
    void setAddress(String address);

    /**
     * Positionne les paramètres de connexion au driver
     * 
     * @param param les paramètres de connexion du driver
     */
    void setDriverConnectParameter(String param);

    /**
     * Indication de l'interface de communication par laquelle l'entité dirige ses requêtes.
     * 
     * @param driverName le nouveau nom du driver utilisé pour la connexion
     */
    void setDriverName(String driverName);

    /**
     * Positionne le nom du protocole utilisé par l'entité.
     * 
     * @param protocolString le nom du protocole
     */
    void setProtocolName(String protocolString);

    /**
     * Retourne le temps d'attente maximal de réponse du serveur associé à l'entité
     * 
     * @return Temps d'attente maximum de réponse pour une requete de l'entité (seconde)
     */
    int getTimeOut();

    /**
     * Retourne l'adresse physique sur le reseau
     * 
     * @return l'adresse physique de l'entité sur le réseau
     */
    String getAddress();

    /**
     * Retourne le driver associé à l'entité
     * 
     * @return l'objet driver
     */
    IDriver getDriver();

    /**
     * Retourne une description des paramètres du driver
     * 
     * @return les paramètres du driver
     */
    String getDriverConnectParameter();

    /**
     * Interface de communication par laquelle l'entité dirige ses requêtes
     * 
     * @return le nom du driver lié à l'interface de communication
     */
    String getDriverName();

    /**
     * Retourne le handle associé à l'interface de communication.
     * 
     * @return le handle associé à l'interface de communication
     */
    Object getHandle() throws ControlException;

    /**
     * Retourne le protocole associé au composant.
     * 
     * @return le protocole associé au composant.
     */
    IProtocol getProtocol();

    /**
     * Indication de l'interface de protocole
     * 
     * @return le nom du protocole
     */
    String getProtocolName();

    /**
     * Indication de l'etat de la connexion
     * 
     * @return le statut de la connexion
     */
    boolean IsConnected();

    /**
     * Ecriture de données sur le réseau
     * 
     * @param pData : les données à écrire
     * @param address : L'adresse à laquelle on veut les écrire
     * @exception ControlException : erreur d'écriture
     */
    void write(IData pData, Address address) throws ControlException;
}
