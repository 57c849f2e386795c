package com.prinofen.util.control;

import com.zentevo.data.IMultiData;

/**
 * Un device contenant plusieurs controles
 * 
 * @see Control
 */
public interface IDevice extends INetworkEntity {
    /**
     * Keys naming device parameters. The text of each key equals its constant name.
     */
    String ADDRESS = "ADDRESS";
    String DRIVER = "DRIVER";
    String PROTOCOL = "PROTOCOL";
    String CONTROLS = "CONTROLS";
    String CONNECT_PARAM = "CONNECT_PARAM";
    String BASE_RATE = "BASE_RATE";
    String RATE_NUMBER = "RATE_NUMBER";
    String SIGNATURE = "SIGNATURE";
    String IS_UNITY = "IS_UNITY";

    /**
     * Defaults are held as text. BASE_RATE_DEFAULT and RATE_NUMBER_DEFAULT must be parsed before
     * comparing with getBaseRate or getRateNumber, which return int.
     */
    String ADDRESS_DEFAULT = "localhost";
    String DRIVER_SIMU = "XWAY_SIMULATION";
    String PROTOCOL_SIMU = "UNITE_SIMULATION";
    /**
     * Milliseconds, unlike the time-outs of INetworkEntity and IMessage, which are in seconds.
     */
    String BASE_RATE_DEFAULT = "500"; // ms
    String RATE_NUMBER_DEFAULT = "10"; // rappels

    /**
     * A table of strings, the same shape as IComKernel.getStatistics.
     */
    String[][] getStatistics();

    /**
     * Read side of setParam(IMultiData), which sets values without recomputing the optimized
     * messages.
     */
    IMultiData getConfParam();

    /**
     * <!-- METH_getBaseRate --> Retourne le taux de base associé au driver des Devices.
     * 
     * @return le taux de base associé au driver.
     */
    int getBaseRate();

    /**
     * <!-- METH_getControlAddress --> Retourne l'adresse au bon format du contrôle spécifié
     * 
     * @return l'adresse du contrôle
     */
    Address getControlAddress(String adr);

    /**
     * Retourne la liste des contrôles préalablement ajoutés à la config.
     * 
     * @return la liste des contrôles préalablement ajoutés à la config
     */
    String[] getVariables();

    /**
     * Retourne le controle associé à l'adresse et au type donné
     * 
     * @param var
     *            l'adresse associée au controle
     * @param type
     *            le type de donnée associé au controle
     * @return le controle associé à l'adresse
     */
    Control CreateControl(String var, int type);

    /**
     * <!-- METH_getControl --> Retourne le controle du rappel préspecifié associé à l'adresse donnée
     * 
     * @param var
     *            l'adresse associée au controle
     * @return le controle du rappel préspecifié associé à l'adresse donnée
     */
    IControl getControl(String var);

    /**
     * @param rate
     *            le taux de rappel désiré
     * @return la liste des messages optimisés de ce device pour le rate désiré
     */
    OptimizedMessage[] getOptimizedList(int rate);

    /**
     * <!-- METH_getCurrentOptimizedList --> Retourne la liste des messages optimisés du device associé au rate
     * courant
     * 
     * @param rate
     *            le taux de rappel désiré
     * @return un tableau de message optimisés standarisés
     */
    OptimizedMessage[] getCurrentOptimizedList(int rate);

    /**
     * <!-- METH_getRateNumber --> Retourne le nombre de rappels maximum associé au driver
     * 
     * @return le nombre de rappels maximum
     */
    int getRateNumber();

    /**
     * @return vrai si pas de contrôle ajouté
     */
    boolean isEmpty();

    /**
     * Indique si le rate passé est associé à un rate valide
     * 
     * @param rate
     *            le rappel que l'on veut valider
     * @return un boolean indiquant si le rappel passé est associé à un rappel valide
     */
    boolean isRateValid(int rate);

    /**
     * Accès aux valeurs des contrôles
     * 
     * @param message
     *            le message dont on veut mettre les valeurs à jour
     * @param readBuffer
     *            le buffer de réponse du message
     * @param bufferLength
     *            le nombre d'octets du buffer
     * @exception Exception
     *                si problème de mise à jour des valeurs
     */
    void updateValues(OptimizedMessage message,
            byte[] readBuffer,
            int bufferLength) throws Exception;

    /**
     * Propage une exception de communication à tous les contrôles du device.
     * 
     * @param message
     *            le message d'erreur lié à l'exception
     */
    void CommError(String message);

    /**
     * Propage une signature spécifique à tous les contrôles du device.
     * 
     * @param signature
     *            la nouvelle signature spécifique du device
     */
    void signatureError(String signature);

    /**
     * Positionne le notificateur de changement de valeur. Ce notificateur
     * est à positionner au niveau du service.
     * <br>
     * Il est utilisé par les contrôles participants au device pour publier les
     * valeurs.
     * 
     * @param pub
     *            le notificateur de valeur
     */
    void setPublisher(IControlPublisher pub);

    /**
     * Positionne le rate courant associé au driver
     * 
     * @param currentRate
     *            le rate courant
     */
    void setCurrentRate(int currentRate);

    /**
     * <!-- METH_setIDeviceParam --> Positionne les valeurs des paramètres de communication via une multidata.
     * Elle ne lance pas le recalcul d'optimisation.
     * 
     * @param srcParam
     *            : la multidata source contenant les valeurs de paramètres
     * @see #setParam(int baseRate, int rateNumb, String host, String driver,
     *      String protocole, String connectParam)
     */
    void setParam(IMultiData srcParam);

    /**
     * <!-- METH_setIDeviceParam --> Positionne les valeurs des paramètres du device. Elle ne lance pas le recalcul
     * des données optimisés.
     * 
     * @param host
     *            le nom ou l'adresse ip de la machine hôte du driver.
     * @param driver
     *            le nom du driver de communication.
     * @param protocole
     *            le nom du protocole à appeler sur la machine du driver.
     * @param connectParam
     *            les paramètres de connexion (propres aux protocoles).
     */
    void setParam(String host,
            String driver,
            String protocole,
            String connectParam);

    /**
     * <!-- METH_setIDeviceParam --> Positionne les valeurs des paramètres du device. Elle ne lance pas le recalcul
     * des données optimisés.
     * 
     * @param baseRate
     *            le rappel minimum
     * @param nbRate
     *            nombre de rappels
     * @param host
     *            le nom ou l'adresse ip de la machine hôte du driver.
     * @param driver
     *            le nom du driver de communication.
     * @param protocole
     *            le nom du protocole à appeler sur la machine du driver.
     * @param connectParam
     *            les paramètres de connexion (propres aux protocoles).
     */
    void setParam(int baseRate,
            int nbRate,
            String host,
            String driver,
            String protocole,
            String connectParam);

    /**
     * Lance le ou les threads de gestion des contrôles du device. Pas d'action
     * au niveau des autres devices.
     */
    void start();

    /**
     * Tue le ou les threads de gestion des contrôles du device. Pas d'action
     * au niveau des autres devices.
     */
    void stop();

    /**
     * Helper standard du modèle d'abonnement aux événements
     */
    void subscribe(String sName, Object listener, int nRate)
	    throws ControlException;

    /**
     * Helper standard du modèle d'abonnement aux événements
     */
    void subscribe(String[] names, Object listener, int nRate)
	    throws ControlException;

    /**
     * Helper standard du modèle de désabonnement aux événements
     */
    void unSubscribe(String sName, Object listener) throws ControlException;

    /**
     * Helper standard du modèle de désabonnement aux événements
     */
    void unSubscribe(String[] names, Object listener) throws ControlException;
}
