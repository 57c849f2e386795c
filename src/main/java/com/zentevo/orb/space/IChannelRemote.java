package com.zentevo.orb.space;

import com.zentevo.framework.TechnicalException;
import com.zentevo.orb.IRemote;

/**
 * Remote interface of a channel.
 */
public interface IChannelRemote extends IRemote
{
    /** connection to a remote server
     * @param host remote host
     * @param port remote port
     */
    public void __connect(String host, int port) throws TechnicalException;
    
    /** disconnection from a remote server
     * @param host remote host
     * @param port remote port
     */
    public void __disconnect(String host, int port);
    
    /**
     * Publish data to the remote channel.
     * @param data an object publish value
     */
    void remotePublish_OneWay(byte[] data);

    /**
     * Unsubscribe a subscriber from topics.
     * @param subscriber subscriber who wants to unsubscribe
     * @param topicPrefix topics
     * @param isLocal whether the subscriber is in this process
     */
    public void __unsubscribeToCtrlObj(ISubscriber subscriber, String[] topicPrefix, boolean isLocal);

    /**
     * Subscribe to topics.
     * @param topic topics subscribed to
     * @param changeType type of change
     * @param subscriber subscriber who wants to subscribe
     * @param isLocal whether the subscriber is in this process
     */
	public void __subscribeToDataObj(String[] topic, int changeType, ISubscriber subscriber, boolean isLocal);

}
