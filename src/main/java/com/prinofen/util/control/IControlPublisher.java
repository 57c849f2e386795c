package com.prinofen.util.control;

/**
 * Interface de publication de valeur
 */
public interface IControlPublisher {
    /**
     * Called by the controls of a device to publish their value. The publisher is handed to them
     * through IDevice.setPublisher and IControl.init.
     */
    void publishValue(IControl element);
}
