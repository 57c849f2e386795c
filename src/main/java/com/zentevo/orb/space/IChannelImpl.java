package com.zentevo.orb.space;

/**
 * implementation of the channel interface.
 */
public interface IChannelImpl
{
    /** connection to a remote server
     * @param channel remote channel
     */
    public void __connect(IChannelImpl channel);
    
    /** disconnection to a remote server
     * @param channel remote channel
     */
    public void __disconnect(IChannelImpl channel);
    
    /**
     * Publish data received from a remote channel.
     * @param data an object publish value
     */
    void remotePublish(byte[] data);

}
