package com.prinofen.util.control;

/**
 * Fabrique de contrôles.
 * 
 */
public interface IControlFactory {
    /**
     * Retourne le contrôle associé à l'adresse.
     * 
     * @param variable
     *            l'adresse de la variable
     * @return le contrôle associé à l'adresse.
     */
    IControl getControl(String variable);

    /**
     * Retourne le contrôle associé à l'adresse et au type
     * 
     * @param variable
     *            l'adresse de la variable
     * @param dataType
     *            le type de donnée
     * @return le contrôle associé à l'adresse et au type.
     */
    IControl getControl(String variable, int dataType);
}
