package com.prinofen.util.control;

import com.zentevo.data.IData;

/**
 * Contrôle associé à une adresse, c'est un "tampon" représentant une valeur. On
 * peut positionner une nouvelle valeur, lire la valeur courante. Les valeurs
 * sont conservées dans des structures définies sous forme de IData. La
 * correspondance avec le monde JAVA est ainsi assurée.
 * On peut s'abonner à la réception d'évenement lié à la mise à jour d'un contrôle
 * et avoir la liste des auditeurs abonnés.
 */
public interface IControl {
    /**
     * String keys naming control attributes. Each key's text equals its constant's name, so
     * anything holding the text rather than the constant depends on it staying unchanged.
     */
    String READONLY = "READONLY";
    String NAME = "NAME";
    String VARIABLE = "VARIABLE";
    String RATE = "RATE";
    String COMMENT = "COMMENT";
    String TYPE = "TYPE";

    /**
     * Second group of keys, following the same naming rule as above.
     */
    String SYMBOLE_ID = "SYMBOLE_ID";
    String SYMBOLE_TYPE = "SYMBOLE_TYPE";
    String OFFSET = "OFFSET";
    String LENGTH = "LENGTH";

    /**
     * Initialisation du controle. On pose des références vers le noyau de
     * communication et le publisher de valeurs.
     * 
     * @param owner
     *            le device propriétaire du controle
     * @param pub
     *            le publisher de valeur associé au noyau de communication
     */
    void init(INetworkEntity owner, IControlPublisher pub);

    /**
     * Notifie les auditeurs du controle d'un changement de valeur.
     */
    void firePropertyChange();

    /**
     * Retourne l'adresse associée au contrôle.
     * 
     * @return l'adresse associée au contrôle.
     */
    String getAddress();

    /**
     * Retourne le device propriétaire du controle.
     * 
     * @return le device propriétaire du controle
     */
    INetworkEntity getDevice();

    /**
     * Retourne l'adresse associée au contrôle.<BR>
     * 
     * @return l'adresse associée au contrôle, sous forme d'Address.
     */
    Address getParsedAddress();

    /**
     * Retourne le nom associé au contrôle.
     * 
     * @return le nom associé au contrôle
     */
    String getName();

    /**
     * Positionne le nom du controle
     * 
     * @param name
     *            le nouveau nom du controle
     */
    void setName(String name);

    /**
     * Retourne la valeur du contrôle traduite sous forme d'un String.
     * 
     * @return la valeur courante du controle sous forme de string
     */
    String getStringValue();

    /**
     * Retourne les données associées au contrôle, stockées dans un IData.
     * 
     * @return les données associées au contrôle
     */
    IData getDataValue();

    /**
     * Assigne la valeur du contrôle via le string img. Les contrôles peuvent
     * être abonnés par l'application à la réception des évènements positionnés
     * lors d'un changement de valeur.
     * 
     * @param img
     *            La nouvelle valeur du controle sous forme de String.
     */
    void setStringValue(String img);

    /**
     * Assigne les valeurs de la donnée spécifiée au contrôle. Les contrôles
     * peuvent être abonnés par l'application à la réception des évènements
     * positionnés lors d'un changement de valeur.
     * 
     * @param newData
     *            La nouvelle valeur du controle sous forme de IData.
     */
    void setDataValue(IData newData) throws ControlException;

    /**
     * Positionne le flag indiquant que la valeur à changé.
     */
    void setChanged();

    /**
     * Lis le flag indiquant que la valeur à changé, puis enlève ce flag
     * 
     * @return un boolean indiquant si la valeur à changé ou non
     */
    boolean isChanged();

    /**
     * Retourne l'indice du rappel associé au controle
     * 
     * @return l'indice du rappel associé au controle
     */
    int getRateId();

    /**
     * Positionne le rappel de mise à jour associé à ce controle.
     * 
     * @param rateId
     *            le rappel de mise à jour du controle
     */
    void setRateId(int rateId);

    /**
     * Ajoute un auditeur interressé par l'évolution de ce contrôle.
     * 
     * @param listener
     *            l'auditeur à ajouter
     * @return un int indiquant le nombre d'auditeurs présents
     */
    int addListener(Object listener);

    /**
     * Désinscrit un auditeur du controle.
     * 
     * @param listener
     *            l'auditeur à retirer
     * @return un boolean indiquant si l'auditeur a été retiré
     */
    boolean removeListener(Object listener);

    /**
     * Retourne le nombre d'auditeurs présents
     * 
     * @return le nombre d'auditeurs présents
     */
    int ListenersSize();

    /**
     * Positionne le vœu de publier localement les valeurs du controle.
     * 
     * @param localPublication
     *            vrai pour publier localement les valeurs du controle
     */
    void setLocalPublication(boolean localPublication);

    /**
     * Indique si le vœu de publier localement est positionné.
     * 
     * @return un boolean réprésentant le vœu de publier localement les valeurs
     *         du controle
     */
    boolean getLocalPublication();

    /**
     * <!-- METH_setVolatilControl --> Positionne ce controle comme volatil.
     * 
     * @param volatilFlag
     *            à true si ce controle est volatil
     */
    void setVolatil(boolean volatilFlag);

    /**
     * <!-- METH_isVolatilControl --> Indique si le controle est volatil.
     * 
     * @return un boolean indiquant si le controle est volatil.
     */
    boolean isVolatil();
}
