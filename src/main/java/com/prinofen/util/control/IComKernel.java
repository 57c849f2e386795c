package com.prinofen.util.control;

/**
 * Interface du noyau de communication
 */
public interface IComKernel {
    /**
     * Ajoute le device spécifié au noyau de communication. Les nouveaux devices
     * ajoutés ne sont pas mis à jour automatiquement.
     * 
     * @param device
     *            le device à ajouter
     * @exception ControlException
     *                si problème à la construction d'un controle ou au lancemment du device.
     */
    void addDevice(IDevice device) throws ControlException;

    /**
     * <!-- METH_getBaseRate --> Retourne le taux de base associé au driver des Devices.
     * 
     * @return le taux de base associé au driver.
     */
    int getBaseRate();

    /**
     * Retourne le nombre de rappels maximum associé au driver
     * 
     * @return le nombre de rappels maximum
     */
    int getRateNumber();

    /**
     * <!-- METH_removeDevice --> Supprime le device spécifié du noyau de communication. Le
     * driver associé à ce device devient non configuré, ainsi que la liste des
     * contrôles de ce device.
     * 
     * @param device
     *            le device à supprimer
     */
    void removeDevice(IDevice device) throws ControlException;

    /**
     * <!-- METH_setRateParameters --> Configure les paramètres des rappels de mise à jour de valeur des contrôles associés à tous les
     * devices. Les nouveaux rappels de mise à jour ne sont pas
     * reconfigurés.
     * 
     * @param baseRate
     *            le rappel minimum
     * @param nbRate
     *            nombre de rappels
     */
    void setRateParameters(int baseRate, int nbRate);

    /**
     * <!-- METH_getStatistics --> Retourne les statistiques du noyau de communication.
     * 
     * @return les statistiques du noyau de communication.
     */
    String[][] getStatistics();

}
