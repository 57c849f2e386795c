/*
 * Holds one listener and the set of topic names it subscribes to, and forwards a notification to
 * that listener only when the topic matches. A "*" subscription sets containWildcard, so every
 * topic then matches. Identity in collections is the process ID plus a sequence number taken from
 * a static counter at construction, and hashCode returns that number directly. host and port are
 * set only by the two-argument constructor. The listener is transient, so a deserialized copy
 * forwards nothing until setListener is called.
 */
package com.zentevo.orb.space;

import com.zentevo.framework.TFProcess;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * A Subscriber maintains subscriptions information.
 * One Channel could keep multiple sets of subscription topics.
 * To remove a subscriber, use channel.unSubscribe(ISubscriber);
 */
public class Subscriber implements ISubscriber, Serializable{

    private final static Category cat = Category.getInstance(Subscriber.class.getName());
    private static final long serialVersionUID = 10000L;

    transient AbstractListener listener;
    Set topics;
    boolean containWildcard;
    String processId;
	int hashcode;
    /**
     * This counter is shared by all instances and incremented once per construction, so the first
     * Subscriber gets 1.
     */
    static int sequenceHashcodeNumber = 0;

    String host;

    int port;

	public Subscriber(){
		topics = null;
		listener = null;
		containWildcard = false;
		hashcode = ++sequenceHashcodeNumber;
		processId = TFProcess.getProcessID();
	}

    public Subscriber(String host, int port) {
		this.host = host;
		this.port = port;
		topics = null;
		listener = null;
		containWildcard = false;
		hashcode = ++sequenceHashcodeNumber;
		processId = TFProcess.getProcessID();
	}


	// can return null, if the not a remote subscriber
    public String getHost(){
        return host;
    }

    public int getPort(){
        return port;
    }

    /**
     * Returns true only when the topic is newly added: subscribe("a") gives true, a second
     * subscribe("a") gives false, and null gives false.
     */
    public synchronized boolean subscribe(String topic){

        if (topic == null){
            return false;
        }

        if (topic.equals("*")){
            containWildcard = true;
        }

        if (topics == null){
            topics = new HashSet(7);
            topics.add(topic);
            return true;
        }else{
            if (!topics.contains(topic)){
                topics.add(topic);
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Drops every topic and the listener, after which notify forwards nothing.
     */
    public void clear(){
        unsubscribe();
        setListener(null);
    }

    /**
     * topic must not be null while a topic set exists, because equals is called on it. Removing
     * the last topic leaves an empty set rather than null.
     */
    public synchronized boolean unsubscribe(String topic){
        if (topics != null){
            if (topic.equals("*")){
                containWildcard = false;
            }

            return topics.remove(topic);
        }else{
            return false;
        }
    }

    /**
     * Unlike the single-topic form, this resets topics to null and always returns true.
     */
    public synchronized boolean unsubscribe(){
        if (topics != null){

                containWildcard = false;
                topics.clear();
                topics = null;
        }

       return true;
    }

    /**
     * Checks run in order: a null topic or no set gives false, the wildcard flag gives true, then
     * an exact match decides. A query for "*" itself matches whenever a set exists, even an empty
     * one.
     */
    public synchronized boolean isSubscriber(String topic){
        if (topic == null){
            return false;
        }

        if (topics == null){
            return false;
        }

        if (containWildcard){
            return true;
        }


        if (topics.contains(topic)){
            return true;
        }else{
            if (topic.equals("*")){
                return true;
            }
            return false;
        }
    }

	protected synchronized void replacesForRename(String oldName, String newName){
	    if (oldName == null){
	        return;
	    }

	    if (topics == null){
	        return;
	    }

	    // Iterates over a copy because replaceForRename changes the set while the loop runs.
	    String[] topicsTmp = (String[])topics.toArray(new String[]{});
	    for (int i = 0; i < topicsTmp.length;i++){
	        replaceForRename(topicsTmp[i],oldName,newName);
	    }
	}

	/**
	 * Copies the topics into a new array in the set's iteration order. Returns null when there is
	 * no set and an empty array when the set is empty.
	 */
	public synchronized String[] getTopics(){
	    if (topics == null){
	        return null;
	    }

	    try{
		    int i = 0;
			String[] tab = new String[topics.size()];
		    Iterator it = topics.iterator();
	        while (it.hasNext()){
	        	tab[i++] = (String)it.next();
	        }
	        return tab;
	    }catch (Exception e){
	        cat.error("Error getting topics",e);
	    }
	    return null;
	}

	/**
	 * With several topics, which one comes first depends on HashSet order.
	 */
	public String getTopic(){
	    String[] localtopics = getTopics();
	    if (localtopics != null && localtopics.length > 0){
	        return localtopics[0];
	    }
	    return null;
	}

	/**
	 * isThreaded is ignored, and notify always calls the listener on the caller's thread.
	 */
	public void notificationInNewThread(boolean isThreaded) {
		;
	}

    /**
     * Nothing is forwarded without a listener or topics. A listener exception is logged and
     * swallowed so the caller carries on, and the done line is logged in every case.
     */
    public void notify(Object o, String topic) {
        if (listener == null){
            return;
        }

        if (topics == null){
            return;
        }
        
        if (isSubscriber(topic)){
            if (cat.isInfoEnabled()){
                cat.info("listener.notify() called with message "+o+" and topic "+topic+"for listener "+listener.getClass().getName());
            }
            try {
                listener.notify(o,topic);
            } catch (Exception e) {
                cat.error("Error on notification",e);
            }finally{
                cat.info("listener.notify() done");
            }
        }
    }
    
    /**
     * Only an exact match is renamed: with topics {"a","ab"}, renaming "a" to "z" gives
     * {"z","ab"}. The length checks only return early.
     */
    private void replaceForRename(String topic, String oldName, String newName){
	    int lengthOldName = oldName.length();
	    int lengthTopic = topic.length();
	    if (lengthOldName == 0){
	        return;
	    }

	    if (lengthTopic < lengthOldName){
	        return;
	    }

	    if (oldName.equals(topic)){
	        topics.remove(topic);
	        topics.add(newName);
	        return;
	    }

	    return;
	  }

    public synchronized void setListener(AbstractListener listener) {
        this.listener = listener;
    }

    public AbstractListener getListener() {
        return listener;
    }

    //------------------------------------------------------
	// methods used to have a meaningful behavior in Collections
	//------------------------------------------------------
	public int hashCode(){
		return hashcode;
	}
	
	/**
	 * Two subscribers are equal only when both the process ID and the sequence number match, which
	 * keeps equals consistent with hashCode.
	 */
	public boolean equals(Object e){
		if (!(e instanceof	Subscriber)){
			return false;
		}
		
		if (!((Subscriber)e).processId.equals(processId)){
			return false;
		}
		
		if (((Subscriber)e).hashcode != hashcode){
			return false;
		}
		
		return true;
	}



	//	------------------------------------------------------
	//	methods used for debug
	//	------------------------------------------------------
	public String toString()
	{
		return "Subscriber with topics" + topics;
	}
}
