package com.zentevo.orb.space;

import com.zentevo.operatingmode.IOperatingObject;

/**
 * Communication entity for objects and data race sharing within a enactment. 
 */
public interface IChannel extends IOperatingObject
{
    /** connection to a remote server
     * @param host remote host
     * @param port remote port
     * @return the remote channel connection
     */
    public IChannelRemote connectToServer(String host, int port);
    
    /** peer to peer connection to a remote server
     * @param host remote host
     * @param port remote port
     * @return the remote channel connection
     */
    public IChannelRemote connectPeerToPeer(String host, int port);
    
    /** disconnection from a remote server
     * @param channel remote channel
     */
    public void disconnect(IChannelRemote channel);
    
    /** disconnection from all remote servers
     */
    public void disconnectNeighbors();
    
    /** get the list of neighbors(remote cannels)
     * @return list of remote channels
     */
    public IChannelRemote[] getNeighbors();
    
    /** verify if a channel is actually connected
     * @param channel the remote channel
     * @return true if it's actually connected
     */
    public boolean isNeighbor(IChannelRemote channel);    
    
    /**
     * Subscribes a listener to a topic.
     * @param topic topic to subscribe
     * @param changeType type of change
     * @param listener listener notify events for this interface
     * @return the subscriber
     */
    public ISubscriber subscribe(String topic,int changeType,AbstractListener listener);

    
    /**
     * Subscribes a listener to many topics.
     * @param topicPrefix prefixes of data to subscribe
     * @param changeType type of change
     * @param listener listener notify events for this interface
     * @return the subscriber
     */
    public ISubscriber subscribe(String[] topicPrefix
            ,int changeType,AbstractListener listener);

    /**
     * Subscribes a listener to a topic prefix.
     * @param topicPrefix prefix of data to subscribe
     * @param listener listener notify events for this interface
     * @return the subscriber
     */
    public ISubscriber subscribe(String topicPrefix,AbstractListener listener);

    /**
     * Subscribes a listener to many topic prefixes.
     * @param topicPrefix prefixes of data to subscribe
     * @param listener listener notify events for this interface
     * @return the subscriber
     */
    public ISubscriber subscribe(String[] topicPrefix,AbstractListener listener);

    /**
     * Removes a subscriber from this object's subscriptions.
     * @return true if the subscriber was actually unsubcribed for this object
     * @param subscriber the subscriber to remove
     */
    public boolean unSubscribe(ISubscriber subscriber);

    /**
     * Allows to unSubscribe all occurrences of subscribers.
     * @return true if the subscribers were actually unsubcribed for this object
     */
    public boolean unSubscribe();
    
    /** Get the list of actual subscriber (ctrlObjs)
     * @return the list of subscribers
     */
    public ISubscriber[] getSubscribers();
    /**
     * Publish a value on a topic.
     * @param data an object publish value
     * @param topic the topic
     * @return true if the publish succeeded
     */
    public boolean publish(Object data,String topic);
    
    /**
     * Publish a value on a topic.
     * @param data an object publish value
     * @param topic the topic
     * @param batch batch mode
     * @return true if the publish succeeded
     */
    public boolean publish(Object data, String topic,boolean batch);
    
    /** Flush publish queue.
     */
    public void flush();
    
    /** Set publication period time interval in milliseconds.
     * @param milliseconds
     */
    public void setTimer(long milliseconds);
    
    /** Get publication period time interval in milliseconds.
     * @return period
     */
    public long getTimer();
    /** Set publish thread priority.
     * @param priority
     */
    public void setPriority(int priority);
    
    /** Get publish thread priority.
     * @return priority.
     */
    public int getPriority();
}
