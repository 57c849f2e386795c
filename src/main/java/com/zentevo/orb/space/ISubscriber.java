package com.zentevo.orb.space;

import java.util.EventListener;

/**
 * Carries the interface of elements to be registered as part of a channel. 
 * Interface implemented by local or remote Ctrl objects.
 */
public interface ISubscriber extends EventListener {

    /**
     * getHost : 
     * Getter for the host name
     *
     * @return the host name
     */
    public java.lang.String getHost();

    /**
     * getPort : 
     * Getter for the port
     *
     * @return the port
     */
    public int getPort();

    /**
     * Add a new topic to subscriber.
     * @param topic the topic.
     */
    public boolean subscribe(String topic);

    /**
     * Unsubscribe a topic when this really exists.
     * @param topic the topic to un subscribe.
     */
    public boolean unsubscribe(String topic);

    /**
     * Unsubscribe all the topics the object designed by this subscriber is
     * subscribed to; returns true if there was one (at least) previous
     * subscription else false.
     * @return true if ok false otherwise.
     */
    public boolean unsubscribe();

    /**
     * isSubscriber : 
     * Check out if this subscriber is subscribed to this topic
     *
     * @param topic the topic
     * @return true if this subscriber is subscribed to this topic
     */
    public boolean isSubscriber(String topic);

    /**
     * Invoked when a topic to which this subscriber is subscribed is published
     * @param event the event.
     * @param topic the topic.
     */
    public void notify(java.lang.Object event, java.lang.String topic);

    /**
     * clear : 
     * Clear the topic list
     */
    public void clear();

    /**
     * Return array of the topics this subscriber is subscribed to
     * (Subscriptions to more specific topics are not mentioned here).
     * @return topic array
     */
    public java.lang.String[] getTopics();

    /**
     * Return the first defined topic.
     * @return the topic.
     */
    public java.lang.String getTopic();

    /**
     * setListener : 
     * link a listener with a subscriber
     *
     * @param listener Object which will receive data notifications for events.
     */
    public void setListener(AbstractListener listener);

    /**
     * getListener : 
     * returns a notified listener
     * @return listener object which will receive data notifications for events.
     */
    public AbstractListener getListener();
}
