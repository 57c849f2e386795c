package com.zentevo.orb.space;

import com.prinofen.util.control.DT;
import com.prinofen.vars.VarInfo;
import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.IStatefulObject;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.SimpleStatefulObject;
import com.zentevo.orb.ALive;
import com.zentevo.orb.BaseProxy;
import com.zentevo.orb.ORBException;
import com.zentevo.orb.Registry;
import com.zentevo.template.IPlc;
import com.zentevo.util.Queue;
import com.zentevo.util.TargetNotify;
import com.belsaria.modbus.notification.AddressUtil;
import com.belsaria.modbus.notification.IModbusClientHandler;
import com.belsaria.modbus.notification.ModbusClientNotifier;
import com.belsaria.modbus.notification.NotificationServer;
import com.belsaria.modbus.notification.Symbol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 *
 * The channel provides publish-and-subscribe (event) mechanisms.
 */
public class Channel extends SimpleStatefulObject implements IChannel, IChannelRemote, ALive {

	// period of the monitoring thread
	protected static final long PERIOD_MONITORING = 10000;
	/**
	 * Milliseconds the monitor waits for a propagator's end-of-cycle signal.
	 */
	protected static final long TIME_OUT_PROPAGATE = 5000;
	

	
	// limit of messages
	protected static int THRESHOLD_LOW = new Integer(FCHMIConfig.getProperty(
			"event.queue.threshold.low")).intValue();
	protected static final int THRESHOLD_HIGH = new Integer(FCHMIConfig
			.getProperty("event.queue.threshold.hight")).intValue();

	//timeout to the server
	private final int serverTimeout=Integer.parseInt(FCHMIConfig.getProperty("timeout.horb.server","20000"));
	
	
	public Channel() {
		isMulticastingMode = false;
	}

	public Channel(String multicastGroup, int multicastPort, int multicastTTL) {

		isMulticastingMode = true;
		this.multicastGroup = multicastGroup;
		this.multicastPort = multicastPort;
		this.multicastTTL = multicastTTL;
		cat.info("Multicast "+Version);
	}

	public void doInit() throws OperatingModeException, TechnicalException {

		// Unlike the priorities, the publication period has no default and must be configured.
		periodPublication = new Integer(FCHMIConfig.getProperty(
				"event.period.publication")).intValue();
		priorityPropagator = new Integer(FCHMIConfig.getProperty(
				"thread.channel.priority", "5"));
		priorityRemotePropagator = new Integer(FCHMIConfig.getProperty(
				"thread.remotepropagate.priority", "6"));

		neighbors = new HashSet(7);
		localEventQueue = new Queue(THRESHOLD_HIGH);
		remoteEventQueue = new Queue(THRESHOLD_HIGH);

		targetNotify = new TargetNotify(5);
		listeners = new HashMap(7);

		externalSubscribedTopics = new HashMap(7);
		externalSubscribers = new HashSet(7);

		threadMonitoringChannel = new ThreadMonitoringChannel(this,
				"Monitoring channel", this);
		threadLocalPropagator = new ThreadLocalPropagator(this,
				"Local propagator");
		threadRemotePropagator = new ThreadRemotePropagator(this,
				"Remote propagator");

		threadMonitoringChannel.setPriority(7);
		threadLocalPropagator.setPriority(priorityPropagator);
		threadRemotePropagator.setPriority(priorityRemotePropagator);

		// The Modbus notifier objects are created only on a server with modbuslite set to true and
		// hardware set to ETG. Otherwise the start and stop calls find them null and skip them.
		if (TFProcess.getProcess().isServer()) {
			// initialize modbuslite if modbus is defined to true
			if (FCHMIConfig.getProperty("modbuslite", "false").equals("true") && FCHMIConfig.getProperty("hardware", "").equals("ETG")) {
				initModbusLite();
			}
		}

		stats = new ChannelStats(true);
		cat.info("Multi unicast "+Version);
	}

	public void doDispose() throws OperatingModeException, TechnicalException {
		// Nulling neighbors makes later __connect and __disconnect calls skip the neighbor set.
		neighbors = null;
		localEventQueue.clear();
		remoteEventQueue.clear();
		targetNotify.dispose();
		synchronized (listeners) {
			cat.info("Do Dispose Clear");
			listeners.clear();
		}
		synchronized (externalSubscribedTopics) {
			externalSubscribedTopics.clear();
			externalSubscribers.clear();
		}
		threadMonitoringChannel = null;
		threadLocalPropagator = null;
		threadRemotePropagator = null;
		stats = null;
	}

	public void doStart() throws OperatingModeException, TechnicalException {

		// In multicast mode the monitoring thread is never started, so no alive timeout or queue
		// checks run, and events go out through LrmpChannel instead of neighbor calls.
		if (!isMulticastingMode) {
			controlConnection = true;
			threadMonitoringChannelStart = true;
			threadMonitoringChannel.start();
			threadLocalPropagatorStart = true;
			threadLocalPropagator.start();
			threadRemotePropagatorStart = true;
			threadRemotePropagator.start();
		} else {
			multicast = new LrmpChannel(this, multicastGroup, multicastPort,
					multicastTTL);
			multicast.start();
			threadLocalPropagatorStart = true;
			threadLocalPropagator.start();
			threadRemotePropagatorStart = true;
			threadRemotePropagator.start();
		}

		try {
			// register the IChannelRemote with the channel topic.
			Registry.register(IChannelRemote.class.getName(), this, TOPIC);
		} catch (ClassNotFoundException cnfe) {
			cat.error("Exception : " + cnfe.getMessage(), cnfe);
			throw new TechnicalException(
					"Class not found com.zentevo.orb.space.IChannelRemote");
		} catch (ORBException orbe) {

			cat.error("Exception : " + orbe.getMessage(), orbe);
			throw new TechnicalException("Registration problem : ORBException");

		}
		if (notificationServer != null) {
			((NotificationServer)notificationServer).startServer();
		}
		if (modbusClientNotifier != null) {
			((ModbusClientNotifier)modbusClientNotifier).startClient();
		}
	}

	public void doStop() throws OperatingModeException, TechnicalException {

		if (notificationServer != null) {
			((NotificationServer)notificationServer).stopServer();
		}
		if (modbusClientNotifier != null) {
			((ModbusClientNotifier)modbusClientNotifier).stopClient();
		}

		try {
			// unregister the IChannelRemote registered with the channel topic.
			Registry.unRegister(TOPIC);
		} catch (Exception e) {
			// we catch everything to avoid exception from propagate.
			cat.error("Error on stopping service", e);
		}

		// Clearing controlConnection first stops the monitor from running its timeout disconnect
		// while clear() is already disconnecting.
		controlConnection = false;
		eventNotFlushed = 0;
		clear();

		if (!isMulticastingMode) {
			// notify all threads so that they quit their loop.
			threadMonitoringChannelStart = false;
			threadLocalPropagatorStart = false;
			threadRemotePropagatorStart = false;
			targetNotify.notify(WAKEUP_MONITORING);
			flush();
		} else {
			threadLocalPropagatorStart = false;
			threadRemotePropagatorStart = false;
			flush();
			multicast.stop();
		}
		localEventQueue.clear();
		remoteEventQueue.clear();

	}

	// specific methods

	public boolean publish(Object object, String topic) {
		return publish(object, topic, true);
	}

	public boolean publish(Object object, String topic, boolean flush) {
		try {
			if (!getState().isStarted()) {
				return false;
			}

			// we check if we have some neighbors
			if (isMulticastingMode || !neighbors.isEmpty()) {
				boolean doNotify;
				// eventually we check if the remote objects are interested by
				// the change
				synchronized (externalSubscribedTopics) {
					// The flag named flush does not trigger a flush here. When it is true and the
					// channel is unicast, the event goes to the remote queue only if some remote
					// subscriber holds the topic. When it is false, or in multicast mode, the
					// event is always queued for neighbors.
					if (flush && !isMulticastingMode && !externalSubscribedTopics.containsKey(topic))
						doNotify = false;
					else
						doNotify = true;
				}
				if (doNotify) {
					remoteEventQueue.put(object, topic);
					stats.nbRemoteEventInput++;
				}

			}
			localEventQueue.put(object, topic);

			stats.nbLocalEventInput++;
			eventNotFlushed++;

			// After THRESHOLD_LOW events, the propagator threads are woken at once instead of
			// waiting out periodPublication. The counter is reset to 0 in doStop.
			if (eventNotFlushed >= THRESHOLD_LOW) {
				flush();
				eventNotFlushed = 0;
			}

			if (cat.isDebugEnabled()) {
				cat.debug("publish with message " + object + " and topic "
						+ topic);
			}
		} catch (Exception e) {
			cat.error("Exception : " + e.getMessage(), e);
		}
		// The return is false only when the channel is not started. Exceptions raised while
		// queueing are logged and still report true.
		return true;
	}

	public void flush() {
		// unblock the propagator threads
		targetNotify.notifyAll(FLUSH);

	}

	/**
	 * connect to a remote Application
	 * 
	 * @param remoteHostName
	 * @param remotePort
	 * @return the remote channel
	 */
	public IChannelRemote connectPeerToPeer(String remoteHostName,
			int remotePort) {
		try {
			IChannelRemote remoteChannel = (IChannelRemote) Registry.connect(
					remoteHostName, remotePort, TOPIC,
					"com.zentevo.orb.space.IChannelRemote");
			if (remoteChannel == null) {
				return null;
			}
			// Connecting to itself or to an existing neighbor returns the proxy without a second
			// handshake. connectToServer instead returns null for itself.
			if (remoteChannel.equals(this) || isNeighbor(remoteChannel)) {
				return remoteChannel;
			}

			// Both sides are linked: the remote adds this process's ORB host and port as a
			// neighbor, then the remote is added here.
			remoteChannel.__connect(TFProcess.getProcess().getORB()
					.getHostIP(), TFProcess.getProcess().getORB().getPort());
			__connect(remoteHostName, remotePort);
			return remoteChannel;

		} catch (Exception e) {
			cat.error("Error to connect to server", e);
			return null;
		}
	}

	/**
	 * connect to a remote Application. 
	 * 
	 * @param remoteHostName
	 * @param remotePort
	 * @return the remote channel
	 */

	public IChannelRemote connectToServer(String remoteHostName, int remotePort) {

		try {

			// 1. say our channel we are listening to.
			IChannelRemote remoteChannel = (IChannelRemote) Registry.connect(
					remoteHostName, remotePort, TOPIC,
					"com.zentevo.orb.space.IChannelRemote");

			if (remoteChannel == null) {
				return null;
			}
			// a server cannot connect to the local object
			if (remoteChannel.equals(this)) {
				return null;
			}
			remoteChannel.__connect(TFProcess.getProcess().getORB()
					.getHostIP(), TFProcess.getProcess().getORB().getPort());
			__connect(remoteHostName, remotePort);
			return remoteChannel;

		} catch (Exception e) {
			cat.error("Error to connect to server", e);
			return null;
		}
	}

	/**
	 * remotly connect
	 * 
	 * @param remoteHostName
	 * @param remotePort
	 */
	public void __connect(String remoteHostName, int remotePort)
			throws TechnicalException {
		// Connection requests that arrive before start, or after doDispose has cleared neighbors,
		// are ignored.
		if (!getState().isStarted()) {
			return;
		}

		if (neighbors != null) {
			IChannelRemote neighbor = (IChannelRemote) Registry.connect(
					remoteHostName, remotePort, TOPIC,
					"com.zentevo.orb.space.IChannelRemote");

			if (neighbor == null) {
				return;
			}

			synchronized (neighbors) {
				neighbors.add(neighbor);
			}

		}

	}

	// declare itself alive
	public void alive() {
		lastCallAlive = System.currentTimeMillis();
	}

	/**
	 * remotly disconnect with the application.
	 */
	public void __disconnect(String hostName, int senderPort) {
		if (neighbors != null) {
			try {
				IChannelRemote neighbor = (IChannelRemote) Registry.connect(
						hostName, senderPort, TOPIC,
						"com.zentevo.orb.space.IChannelRemote");
				synchronized (neighbors) {
					neighbors.remove(neighbor);
				}
			} catch (Exception e) {
				// we ignore all exception to have no problem on remote
				// application.
			}
		}

		// Every external subscriber created from that host and port is unsubscribed along with the
		// neighbor. Subscribers carry the ORB host and port of the process that made them.
		ISubscriber[] removedSubscribers = getExternalSubscribers();
		for (int i = 0; i < removedSubscribers.length; i++) {
			if (removedSubscribers[i].getHost().equals(hostName)
					&& removedSubscribers[i].getPort() == senderPort) {
				unSubscribe(removedSubscribers[i]);
			}
		}
		Registry.disconnect(hostName, senderPort, TOPIC);
	}

	/**
	 * remotly disconnect with the application.
	 */
	private void __disconnect(IChannelRemote neighbor) {
		if (neighbor == null) {
			return;
		}
		if (neighbors != null) {
			synchronized (neighbors) {
				neighbors.remove(neighbor);
			}
		}

		ISubscriber[] removedSubscribers = getExternalSubscribers();
		for (int i = 0; i < removedSubscribers.length; i++) {
			if (removedSubscribers[i].getHost().equals(
					((BaseProxy) neighbor).getHost())
					&& removedSubscribers[i].getPort() == ((BaseProxy) neighbor)
							.getPort()) {
				// Unlike the public variant, this removes only the control-object subscriptions
				// and leaves the local listener map as it is.
				unsubscribeToCtrlObj(removedSubscribers[i]);
			}
		}
		Registry.disconnect((BaseProxy) neighbor);
	}

	/**
	 * disconnect with the neighbor
	 */
	public void disconnect(IChannelRemote neighbor) {
		// beware of clearing this neighbor in his neighbors
		neighbor.__disconnect(TFProcess.getProcess().getORB().getHostIP(),
				TFProcess.getProcess().getORB().getPort());
		__disconnect(neighbor);
	}

	public void disconnectNeighbors() {
		disconnectAll();
	}

	public void disconnectAll() {
		try {
			// get all neighbors
			IChannelRemote[] allNeighbors = getNeighbors();
			if (allNeighbors != null) {
				for (int i = 0; i < allNeighbors.length; i++) {
					disconnect(allNeighbors[i]);
				}
			}

		} catch (Exception ex) {
			cat.error("disconnectAll exception " + ex, ex);
		} finally {
			// Neighbors are cleared even if a disconnect threw, so no half-disconnected entries
			// remain.
			synchronized (neighbors) {
				neighbors.clear();// should be here, we disconnect the others
			}
		}
	}

	/**
	 * get the neighbors connected
	 */
	public IChannelRemote[] getNeighbors() {
		if (neighbors == null) {
			return null;
		}
		IChannelRemote[] array;
		synchronized (neighbors) {
			array = new IChannelRemote[neighbors.size()];
			array = (IChannelRemote[]) neighbors.toArray(array);
		}
		return array;
	}

	public boolean isNeighbor(IChannelRemote publisher) {
		boolean isNeighbor;
		synchronized (neighbors) {
			isNeighbor = neighbors.contains(publisher);
		}
		return isNeighbor;
	}

	/**
	 * return a string description of the channel, only the number of neighbor
	 * is given in this version
	 */
	public String toString() {
		int nbNeighbors = neighbors != null ? neighbors.size() : 0;
		return "Subspace( neighbors: " + nbNeighbors + " )";
	}

	/**
	 * called when doStop is invoked
	 */
	public void clear() {
		// Unsubscribing must come before disconnecting. On a client, unsubscribeToCtrlObj reaches
		// the servers through the neighbor set, which disconnectAll empties.
		unSubscribe();
		disconnectAll();
	}

	/**
	 * remotly publish data. Carefull of the thread that can be consume to serve
	 * many client at the same time. also, block must not be make using
	 * synchronized method or method will be serialized, meaning that the thread
	 * will be block until the transfer frame is done.
	 * 
	 * @param serializedQueue
	 */
	public void remotePublish_OneWay(byte[] serializedQueue) {
		// Failures are logged rather than thrown, so a one-way caller is never affected by bad
		// input.
		Queue eventMessages = null;
		
		if (cat.isInfoEnabled()) {
			cat.info("remotePublish_OneWay called");
		}
		try {
			// no primary failure if the engine is not started
			if (!getState().isStarted()) {
				return;
			}
			{
				ByteArrayInputStream byteInputStream = null;
				ObjectInputStream objectInputStream = null;
				try {
					byteInputStream = new ByteArrayInputStream(serializedQueue);
					objectInputStream = new ObjectInputStream( byteInputStream) {
						// only the classes an event queue carries are made
						protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Any class that is neither listed in CARRIED_CLASSES nor under
							// com.zentevo. is refused before it is loaded. The resulting
							// InvalidClassException is caught below, so the whole received queue
							// is dropped and nothing from it reaches local subscribers.
							if (!isCarried(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "not carried by the channel");
							}
							return super.resolveClass(desc);
						}
					};
					eventMessages = (Queue) objectInputStream.readObject();
				} catch (Exception e) {
					cat.error(e.getMessage(), e);
					return;
				}
				finally {
					if (objectInputStream != null) {
						objectInputStream.close();
					}
					byteInputStream.close();
				}
			}
			// A Queue holds each event as two entries, the object followed by its topic, so its
			// size is halved to count events. For example, 3 events occupy 6 entries.
			stats.nbLocalEventInput += (eventMessages.size() / 2);
			localEventQueue.put(eventMessages);
			if (cat.isInfoEnabled()) {
				cat.info("remotePublish_OneWay done with queue size of "
						+ eventMessages.size() / 2);
				if (cat.isDebugEnabled()) {
					cat.debug("Queue content : " + eventMessages + "\n");
				}
			}
			// unblock the thread that propagate the events
			flush();
		} catch (Exception e) {
			cat.error("remotePublish_Oneway Exception : " + e, e);
			// the local queue is lost
			cat.debug("clear local event queue");
			localEventQueue.clear();
		}
	}

	/**
	 * tell whether an event queue may carry the class: the framework's own classes,
	 * the values they hold (strings, numbers, dates, maps) and arrays of these
	 */
	static boolean isCarried(String className) {
		String name = className;
		// Array class names are reduced to their element type: "[[I" becomes "I", whose single
		// letter marks a primitive element and is accepted, while "[Ljava.lang.String;" becomes
		// "Ljava.lang.String;" and then "java.lang.String" once the leading L and trailing
		// semicolon are stripped.
		if (name.startsWith("[")) {
			name = name.substring(name.lastIndexOf('[') + 1);
			if (name.length() == 1) {
				return true; // array of a primitive type
			}
			name = name.substring(1, name.length() - 1); // Lname;
		}
		return CARRIED_CLASSES.contains(name) || name.startsWith("com.zentevo.");
	}

	/**
	 * take the event from the sender queue and put it in the receiver queue
	 */
	protected void spacePropagate() {
		// check is the queue some data to propage
		if (remoteEventQueue.isEmpty()) {
			return;
		}
		{
			ByteArrayOutputStream byteOutputStream = null;
			ObjectOutputStream objectOutputStream = null;
			try {
				byteOutputStream = new ByteArrayOutputStream();
				objectOutputStream = new ObjectOutputStream(byteOutputStream);
				byte[] serializedQueue;
				// Serializing and clearing happen in one block holding the queue's monitor, and
				// the neighbor calls run after it is released. A slow neighbor therefore does not
				// keep the remote queue locked.
				synchronized (remoteEventQueue) {
					int nbEvents = remoteEventQueue.size();
					stats.nbRemoteEventOutput += (nbEvents / 2);

					objectOutputStream.writeObject(remoteEventQueue);
					serializedQueue = byteOutputStream.toByteArray();

					// prepare for the next call
					remoteEventQueue.clear();

				}
				// call neighbors to send data of our node to their.
				// the method used is oneway. Don't use 2-way call to
				// avoid
				// deadlock with 2 server alive on 2 computer at the same time.
				// It is better to
				// block only one time a server even if the propagate method is
				// not thread safe.

				if (!isMulticastingMode) {

					// a neighbor that fails to reply is disconnected

					IChannelRemote[] callNeighbors = getNeighbors();

					for (int i = 0; i < callNeighbors.length; i++) {
						try {
							if (cat.isInfoEnabled()) {
								cat.info("remotePublish_OneWay call");
							}
							// Every neighbor receives the same byte array. A neighbor that throws
							// is dropped and its external subscriptions removed, while the loop
							// goes on with the others.
							callNeighbors[i]
									.remotePublish_OneWay(serializedQueue);
							if (cat.isInfoEnabled()) {
								cat.info("remotePublish_OneWay done");
							}
						} catch (Throwable t) {
							cat.info("Exception on remotePublish_OneWay: "
									+ t.getMessage(), t);
							// disconnect the neighbor
							__disconnect(callNeighbors[i]);
						}
					}
				} else {
					multicast.send(byteOutputStream.toByteArray());
				}

			} catch (Exception se) {
				cat
						.error("Exception on serialization" + se.toString(), se);

			} finally {
				try {
					objectOutputStream.close();
					byteOutputStream.close();
				} catch (Exception ex) {
					// unchecked exception
				}
			}
		}
	}

	/**
	 * call the listener that has subscribe.
	 */
	private void notifySubscriber(String topic, Object data) {

		ISubscriber[] subsList = null;

		// we lock the collection, we don't want probems like :
		// OK the subscriber
		// is there, call locked, then removed, thus resulting is a call for a
		// not present subscriber that will not be unsubscribed (for sure).
		synchronized (listeners) {
			// we return the subscribers actually on the topic
			// here we copy the subscriber list since it may be modified during
			// the propagate action and we should do it outside the
			// synchronized
			// blocks.
			Set subs = (Set) listeners.get(topic);
			if (subs == null) {
				return;
			}
			// we don't care if we allocate more than size because the
			// subscribers are in the listeners hashMap.
			subsList = new ISubscriber[subs.size()];
			subsList = (ISubscriber[]) subs.toArray(subsList);
		}

		// we notify the subscribers of the change
		if (subsList != null) {
			for (int i = 0; i < subsList.length; i++) {
				subsList[i].notify(data, topic);
			}
		}
	}

	protected void propagate() {
		// check is the queue some data to propage
		if (localEventQueue.isEmpty()) {
			return;
		}

		Object data = null;
		Object topicObj = null;
		int notifyInterval = 0;
		String topic = null;

		int totalQueueSize = localEventQueue.size();

		// The pair count is taken once before the loop. Pairs put while the loop runs stay queued
		// for the next cycle, and each pair is read as data first, then topic.
		for (int i = 0; i < totalQueueSize / 2; i++) {
			data = localEventQueue.get();
			topicObj = localEventQueue.get();

			try {
				topic = (String) topicObj;
			} catch (ClassCastException cce) {
				topic = null;
				cat
						.error("unexpected type received from the local queue "
								+ topicObj.getClass().getName());
			}

			if (topic == null) {
				cat.error("Topic received == null");
			}

			if (topic != null) {
				notifySubscriber(topic, data);

				if (stats != null)
					stats.nbLocalEventOutput++;
			}

			// into the local queue spent too much time
			// generally because of a big data flow in the local queue.
			if (notifyInterval++ > 1000) {
				// signal the end of a local cycle to the monitoring thread
				targetNotify
						.notify(END_CYCLE_LOCAL);
				notifyInterval = 0;
			}
		}

	}

	public ISubscriber subscribe(String topic, AbstractListener listener) {
		// A change type of 1 is used when none is given.
		return subscribe(topic, 1, listener);
	}

	public ISubscriber subscribe(String[] topicList, AbstractListener listener) {
		return subscribe(topicList, 1, listener);
	}

	public ISubscriber subscribe(String topic, int changeType,
			AbstractListener listener) {
		String[] topicList = new String[1];
		topicList[0] = topic;

		return subscribe(topicList, changeType, listener);
	}

	/**
	 * Returns null when the channel is not both initialized and started. Null entries in topicList
	 * are skipped, and the subscriber is registered under every remaining topic before the control
	 * objects are asked for data.
	 */
	public ISubscriber subscribe(String[] topicList, int changeType,
			AbstractListener listener) {
		if (cat.isInfoEnabled())
			cat
					.info("Subscribe will be called, number of subscriber is : "
							+ getSubscribers().length);

		Subscriber subscriber = null;
		if (!getState().isStarted() || !getState().isInitialized()) {
			// subscriber will be left to null
			cat.error("Channel.subscribe() operatingModeException, bad state");
			return subscriber;

		}

		subscriber = new Subscriber(TFProcess.getProcess().getORB()
				.getHostIP(), TFProcess.getProcess().getORB().getPort());

		// we add the topic peers to the subscriber

		for (int i = 0; i < topicList.length; i++) {
			if (topicList[i] == null) {
				continue;
			}
			subscriber.subscribe(topicList[i]);
		}

		subscriber.setListener(listener);

			synchronized (listeners) {
			Set _listeners = null;
			
			for (int i = 0; i < topicList.length; i++) {
				if (topicList[i] == null) {
					continue;
				}

			// we look for the subscribe set.
				_listeners = (Set) listeners.get(topicList[i]);
				if (_listeners == null) {
					_listeners = new HashSet();
					listeners.put(topicList[i], _listeners);
				}
				_listeners.add(subscriber);

				}

			}

		subscribeToDataObj(topicList, changeType, subscriber);

		if (cat.isInfoEnabled())
			cat
					.info("Subscribe called, number of subscriber is : "
							+ getSubscribers().length);

		return subscriber;
	}

	/**
	 * if we can delete the topic used to subscribe, or return true otherwise.
	 */
	public boolean unSubscribe(ISubscriber subscriber) {
		boolean result = false;
		if (cat.isInfoEnabled()) {
			cat
					.info("Unsubscribe will be called, number of subscriber is : "
							+ getSubscribers().length);
		}
		// A null subscriber or one without topics counts as already unsubscribed.
		if (subscriber == null) {
			return true;
		}

		String[] topicList = subscriber.getTopics();
		if (topicList == null || topicList.length == 0) {
			return true;
		}

		try {

			unsubscribeToCtrlObj(subscriber);

		} catch (Exception te) {
			cat
					.error("Exception in unSubscribe: " + te.getMessage(), te);
			return false;
		} finally {
			if (listeners == null) {
				return true;
			}
			synchronized (listeners) {
				for (int i = 0; i < topicList.length; i++) {
					Set _listeners = (Set) listeners.get(topicList[i]);
					if (_listeners != null) {
						result = _listeners.remove(subscriber);
						if (_listeners.size() == 0) {
							// Empty sets are removed so that a topic without subscribers has no
							// entry, letting notifySubscriber return early.
							listeners.remove(topicList[i]);
						}

					}
				}
			}
		}
		if (cat.isInfoEnabled()) {
			cat
					.info("Unsubscribe called, number of subscriber is : "
							+ getSubscribers().length);
		}

		return result;
	}

	/**
	 * we delete all subscribers located on this application
	 */
	public boolean unSubscribe() {
		try {
			ISubscriber[] subscribers = getSubscribers();
			for (int i = 0; i < subscribers.length; i++) {
				if (subscribers[i] != null) {
					unSubscribe(subscribers[i]);
				}
			}
			return true;
		} catch (Exception ex) {
			cat.error("unsubscribe exception " + ex, ex);
		} finally {
			synchronized (listeners) {
				cat.info("Unsubscribe clear");
				listeners.clear();
			}
		}
		return false;
	}

	/**
	 * get the list of the local subscribers
	 */
	public ISubscriber[] getSubscribers() {
		// A subscriber registered on several topics is reported once.
		HashSet subscribers = new HashSet(7);
		ISubscriber subscriber = null;
		Set subs = null;
		synchronized (listeners) {
			Iterator iter = listeners.values().iterator();
			while (iter.hasNext()) {
				subs = (Set) iter.next();
				Iterator iter1 = subs.iterator();
				while (iter1.hasNext()) {
					subscriber = (ISubscriber) iter1.next();
					if (!subscribers.contains(subscriber)) {
						subscribers.add(subscriber);
					}
				}
			}
		}
		return (ISubscriber[]) subscribers.toArray(new ISubscriber[0]);
	}

	public ISubscriber[] getExternalSubscribers() {
		synchronized (externalSubscribedTopics) {
			ISubscriber[] array = new ISubscriber[externalSubscribers.size()];
			array = (ISubscriber[]) externalSubscribers.toArray(array);
			return array;
		}
	}

	/**
	 * set the timer use to publish values
	 * 
	 * @param periodToPublishMSes
	 *            the new refresh time in millisecond set for the Thread.
	 */
	public void setTimer(long periodToPublishMSes) {
		// Zero or negative periods are ignored. The propagator threads read periodPublication on
		// every wait, so a new value applies from their next cycle.
		if (periodToPublishMSes > 0) {
			periodPublication = periodToPublishMSes;
		}
	}

	/**
	 * get the timer used to publish datas
	 * 
	 * @return thetimer value in millisecond.
	 */
	public long getTimer() {
		return periodPublication;
	}

	/**
	 * ignored, the priorities of the threads are set at initialization
	 * 
	 * @param priority
	 *            the requested priority
	 */
	public void setPriority(int priority) {
	}

	/**
	 * get the priority of the thread used to publish values
	 * 
	 * @return the priority of the threadPublisher
	 * 
	 */
	public int getPriority() {
		// Reports the local propagator's priority, which is fixed in doInit.
		return threadLocalPropagator.getPriority();
	}

	// private method

	private void subscribeToDataObj(String[] topiclist, int changeType,
			ISubscriber subscriber) {
		if (TFProcess.getProcess() != null
				&& TFProcess.getProcess().isServer()) {
			__subscribeToDataObj(topiclist, changeType, subscriber, true);
		} else {

			// we subscribe to the remote objects
			IChannelRemote[] s = getNeighbors();
			for (int i = 0; i < s.length; i++) {
				try {
					if (cat.isInfoEnabled()) {
						cat.info("__subscribeToDataObj() remote called");
						if (cat.isDebugEnabled()) {
							cat.debug("with topics " + topiclist);
						}
					}
					s[i].__subscribeToDataObj(topiclist, changeType,
							subscriber, false);
					cat.info("__subscribeToDataObj() remote called done");
				} catch (Exception sex) {
					cat.error("Exception on __subscribeToDataObj: "
							+ sex.getMessage(), sex);
					synchronized (neighbors) {
						__disconnect(s[i]);
					}
				}
			}
		}
	}

	/**
	 * 
	 * If the external subscribers disappeared, we remove them also
	 */
	private void unsubscribeToCtrlObj(ISubscriber subscriber) {
		if (subscriber == null) {
			return;
		}
		String[] topiclist = subscriber.getTopics();

		if (TFProcess.getProcess() != null
				&& TFProcess.getProcess().isServer()) {
			__unsubscribeToCtrlObj(subscriber, topiclist, true);
		} else {

			// we unsubscribe from the remote objects
			IChannelRemote[] s = getNeighbors();

			for (int i = 0; i < s.length; i++) {
				try {
					if (cat.isInfoEnabled()) {
						cat.info("__unsubscribeToCtrlObj() remote called");
						if (cat.isDebugEnabled()) {
							cat.debug("with topics " + topiclist);
						}
					}
					s[i]
							.__unsubscribeToCtrlObj(subscriber, topiclist,
									false);
					cat.info("__unsubscribeToCtrlObj() remote called done");
				} catch (Exception sex) {
					cat.error("Exception on __unsubscribeToCtrlObj: "
							+ sex.getMessage(), sex);
					synchronized (neighbors) {
						__disconnect(s[i]);
					}

				}
			}
		}
	}

	/**
	 * the url is the human readable url
	 * like "PhysicalName/ServiceName/ControlTopicName/DataValueName/xq"
	 */
	public void __subscribeToDataObj(String[] topiclist, int changeType,
			ISubscriber subscriber, boolean isLocal) {
		// we get the control ref
		String control = null;
		String sysControlTopic = null;
		Set dataTopic = new HashSet();
		// For broadCasting topic, we search the topic relatively to the local
		// host

		IStatefulObject service = null;

		// Only a server resolves control objects. Clients forward through subscribeToDataObj
		// instead.
		if (!TFProcess.getProcess().isServer()) {
			// we can subscribe only if we are on the server side.
			return;
		}

		if (!getState().isStarted()) {
			return;
		}

		if (cat.isInfoEnabled()) {
			cat.info("__subscribeToDataObj() with ");
			if (cat.isDebugEnabled()) {
				for (int i = 0; i < topiclist.length; i++) {
					cat.info(" topic = " + topiclist[i]);
				}
			}
		}

		try {
			for (int i = 0; i < topiclist.length; i++) {
				// we look for the service name
				sysControlTopic = Topic.serviceTopicOfControl(topiclist[i]);

				if (sysControlTopic == null) {
					// we cannot found service topic and the topic in the
					// subscribe topic
					continue;
				}

				// Topics are grouped by service as the list is walked. When the service changes,
				// the data topics collected for the previous one are handed to it, so topics of
				// one service should be adjacent. The first time through, service is null and
				// publishServiceState returns without doing anything.
				if (service == null
						|| !service.getTopic().equals(sysControlTopic)) {

					// we check if we have some data use the old service before
					// she changed
					if (dataTopic.size() > 0) {
						// we check the previous dependancy list
						subscribeAndPublishDataValue((IHandler) service, dataTopic,
								changeType, subscriber);
					} else {
						// if the control was a local one only without data we
						// do, in that case, a fake subscribe call in order to
						// update the state
						publishServiceState(service);
					}

					service = (IStatefulObject) Registry.getObject(sysControlTopic);
					if (service == null) {
						continue;
					}
					sysControlTopic = service.getTopic();

					// The topic is rewritten in the caller's array: "localhost" becomes the name
					// of the service found, so later counting and keying use the resolved topic.
					topiclist[i] = Topic.subst(topiclist[i], "localhost",
							Topic.nameOf(sysControlTopic));
					dataTopic = new HashSet();
					// a local subscriber of a type.localhost alias is also keyed
					// under the canonical topic, the one values are published on
					if (isLocal && subscriber.subscribe(topiclist[i])) {
						synchronized (listeners) {
							Set _listeners = (Set) listeners.get(topiclist[i]);
							if (_listeners == null) {
								_listeners = new HashSet();
								listeners.put(topiclist[i], _listeners);
							}
							_listeners.add(subscriber);
						}
					}
				}

				if (service == null) {
					continue;
				}

				// A topic with fewer than 3 parts names only the service and adds no data topic.
				// If no data topic is collected at all, the service state is republished instead.
				if (Topic.sizeOf(topiclist[i]) < 3) {
					continue;
				}

				control = Topic.controlNameOfControl(topiclist[i]);
				// we get the control name
				dataTopic.add(control);

				if (!isLocal) {
					// we keep track on who we are subscribe and the number of
					// subscribe by remote client
					synchronized (externalSubscribedTopics) {
						// This per-topic count is what publish checks through containsKey to
						// decide remote queueing. __unsubscribeToCtrlObj decrements it and removes
						// the key when it reaches 1.
						Integer count = (Integer) externalSubscribedTopics
								.get(topiclist[i]);
						if (count != null) {
							externalSubscribedTopics.put(topiclist[i],
									new Integer(count.intValue() + 1));
						} else {
							externalSubscribedTopics.put(topiclist[i],
									new Integer(1));
						}
						externalSubscribers.add(subscriber);
					}
				}

			}

			if (service == null) {
				// no object was found, we leave
				return;
			}

			// we publish all state of the handler and value of the handler.
			// notify the control of the handler through the plc

			if (dataTopic.size() > 0) {
				// we check the previous dependancy list
				subscribeAndPublishDataValue((IHandler) service, dataTopic, changeType,
						subscriber);
			} else {
				// if the control was a local one only without data we do, in
				// that case, a fake subscribe call in order to update the state
				publishServiceState(service);
			}

		} catch (Exception pe) {
			cat.error("subscribe exception", pe);
		}

		if (cat.isInfoEnabled()) {
			cat.info("__subscribeToDataObj() done");
		}
	}

	private void subscribeAndPublishDataValue(IHandler srv,
			Set datatopicColleciton, int changeType, ISubscriber subscriber) {

		if (datatopicColleciton.isEmpty()) {
			return;
		}

		if (srv == null) {
			return;
		}

		StringBuffer buf = new StringBuffer(srv.getTopic());

		buf.append(".");

		String[] datatopiclist = (String[]) datatopicColleciton
				.toArray(new String[0]);

		try {

			if (cat.isInfoEnabled()) {
				cat.info(" subscribeAndPublishDataValue() called with ");
				if (cat.isDebugEnabled()) {
					for (int i = 0; i < datatopiclist.length; i++) {
						cat.debug("Topic = " + datatopiclist[i]);
					}
				}
			}

			// we must update the states (cached) before to call refreshing on
			// the IPlc
			for (int i = 0; i < datatopiclist.length; i++) {
				// SSTATUS is not a data value. The service state is republished, and the entry is
				// blanked to "" rather than removed, so the array length passed to the PLC stays
				// the same.
				if (datatopiclist[i].equals("SSTATUS")) {
					publishServiceState(srv);
					// we remove this entry from the list of data topic, the
					// subscribe on AppState and DataStatus is none sens
					datatopiclist[i] = "";
				} else {
					IData internalData = srv.getDataValue(datatopiclist[i]);
					if (internalData != null) {
						// we force the republishing of the date
						internalData.setRepublished(true);
					}
				}
			}

			// let the plc subscribe to the data topics
			if (srv.getService() instanceof IPlc) {
				((IPlc) srv.getService()).subscribe(datatopiclist, changeType,
						subscriber);
			}

		} catch (Exception pe) {
			cat.error("Error on publish data value", pe);
		}

		if (cat.isInfoEnabled()) {
			cat.info(" subscribeAndPublishDataValue() done");
		}
	}

	private void publishServiceState(IStatefulObject srv) {
		try {
			if (srv == null) {
				return;
			}

			// we publish again the new state
			srv.getState().setRepublished(true);
			srv.getState().notifyState();
		} catch (Exception pe) {
			cat.error("Error on publishing service state", pe);
		}
	}

	/**
	 * the url is the human readable url
	 * like "PhysicalName/ServiceName/ControlTopicName/DataValueName/xq"
	 */
	public void __unsubscribeToCtrlObj(ISubscriber subscriber,
			String[] topiclist, boolean isLocal) {

		String sysControlTopic = null;
		Set datatopiclist1 = null;

		if (topiclist == null || topiclist.length == 0) {
			return;
		}

		if (subscriber == null) {
			return;
		}

		if (TFProcess.getProcess() == null|| !TFProcess.getProcess().isServer()) {
			// we leave if we are not on the server
			return;
		}

		if (!getState().isStarted()) {
			return;
		}

		if (cat.isInfoEnabled()) {
			cat.info("__unsubscribeToCtrlObj() with ");
			if (cat.isInfoEnabled()) {
				for (int i = 0; i < topiclist.length; i++) {
					cat.info(" topic = " + topiclist[i]);
				}
			}
		}

		// we will unsubscribe to the service before unsubscribe to the data
		datatopiclist1 = new HashSet();

		// contain the current handler
		IHandler srv = null;

		try {
			for (int i = 0; i < topiclist.length; i++) {
				sysControlTopic = Topic.serviceTopicOfControl(topiclist[i]);

				// we get the sys control handler
				if (sysControlTopic == null) {
					// we cannot found service topic and the topic in the
					// subscribe topic
					continue;
				}

				// Grouping follows the subscribe side. Attributes collected for one handler are
				// unsubscribed from its PLC as soon as the next topic names a different service,
				// and the last group is handled after the loop.
				if (srv == null) {
					srv = TFProcess.getProcess().getFinder().getObject(
							sysControlTopic);
					if (srv == null) {
						continue;
					}

					sysControlTopic = srv.getTopic();
					topiclist[i] = Topic.subst(topiclist[i], "localhost",
							Topic.nameOf(sysControlTopic));
					datatopiclist1 = new HashSet();

				} else if (!srv.getTopic().equals(sysControlTopic)) {
					// we make an action beacuse we do not waant to hold on too
					// much handler, in case the handler is suppressed
					if (datatopiclist1.size() > 0
							&& srv.getService() instanceof IPlc) {

						String[] attributes = (String[]) datatopiclist1
								.toArray(new String[0]);
						((IPlc) srv.getService()).unSubscribe(subscriber,
								attributes);
					}

					// switching to the new service
					srv = TFProcess.getProcess().getFinder().getObject(
							sysControlTopic);
					if (srv == null) {
						continue;
					}
					sysControlTopic = srv.getTopic();

					topiclist[i] = Topic.subst(topiclist[i], "localhost",
							Topic.nameOf(sysControlTopic));
					// clean the list
					datatopiclist1 = new HashSet();
				}

				if (srv == null) {
					cat.warn("object with topic " + sysControlTopic + " not found");
					continue;
				}

				String controlName = Topic.controlNameOfControl(topiclist[i]);

				// we get the control name
				if (controlName != null) {
					datatopiclist1.add(controlName);
				}

				if (!isLocal) {
					// we suppress the topic from the filter table
					// as a matter of fact, the suppression is made only if this
					// is made by the last reference. thus, if we have 2 browser
					// trying to register a subscriber on the same topic, only
					// one of them will be leave the topic after the
					// unsubscribe.
					synchronized (externalSubscribedTopics) {
						Integer nbopens = (Integer) externalSubscribedTopics
								.get(topiclist[i]);

						if (nbopens != null) {
							int n = nbopens.intValue();
							// Removing the key at the last reference makes publish stop queueing
							// this topic for neighbors. While another remote subscriber still
							// holds it, the count only drops by one.
							if (n == 1) {
								externalSubscribedTopics.remove(topiclist[i]);
							} else {
								externalSubscribedTopics
										.put(topiclist[i], new Integer(n - 1));
							}
						}
					}

				}

				synchronized (externalSubscribedTopics) {
					externalSubscribers.remove(subscriber);
				}

			}

			if (datatopiclist1 != null && datatopiclist1.size() > 0
					&& srv.getService() instanceof IPlc) {
				// we remove all topics already registered.

				String[] attributes = (String[]) datatopiclist1
						.toArray(new String[0]);
				((IPlc) srv.getService()).unSubscribe(subscriber, attributes);
			}

		} catch (Exception ex) {
			if (sysControlTopic != null) {
				cat.error("unsubscribe exception " + sysControlTopic, ex);
			} else {
				cat.error("unsubscribe exception ", ex);
			}

			for (int i = 0; i < topiclist.length; i++) {
				cat.error("with topics " + topiclist[i]);
			}
		}

		if (cat.isInfoEnabled()) {
			cat.info("__unsubscribeToCtrlObj() done");
		}
	}

	/**
	 * return the name of the channel
	 */
	public String getName() {
		return NAME;
	}

	/**
	 * return the object topic used set initialize the distribution cache
	 */
	public String getTopic() {
		return TOPIC;
	}

	// ///////////////////////////////////////////////////////////////
	// / M O D B U S C L A S S E S
	// ///////////////////////////////////////////////////////////////

	// Initialize modbus server and client handlers and notifier
	void initModbusLite() {
		try {
			// create a notification server
			notificationServer = new NotificationServer(4002);
			// create a notification client
			modbusClientNotifier = new ModbusClientNotifier(4001);
			// create a notification client handler
			modbusClientHandler = new ModbusClientHandler(
					(ModbusClientNotifier)modbusClientNotifier);
			// set the handler to the notification server
			((NotificationServer)notificationServer)
			.setNotificationHandler((IModbusClientHandler) modbusClientHandler);

			// create arrays for notification client
			Hashtable dv = Registry.getVars();

			if (dv == null) {
			    cat.debug("getVars() == null, namespace empty");
			    return;
			}
			
			// One symbol per namespace entry. The loop stops at dv.size() even if the iterator has
			// more.
			Symbol[] symbols = new Symbol[dv.size()];
			int i = 0;
			// fill arrays with namespace data
			for (Iterator it = dv.entrySet().iterator(); i < dv.size() && it.hasNext(); i++) {
			    Map.Entry mapEntry = (Map.Entry) it.next();
			    symbols[i] = new Symbol();

			    // set symbol's name
			    symbols[i].setName((String) mapEntry.getKey());

			    // set symbol's type
			    VarInfo value = (VarInfo) mapEntry.getValue();
			    short type = value.getDataType();
			    // Mapping by size: 1 byte with a maximum of 1 becomes a bit, any other 1-byte or
			    // 2-byte type becomes 16 bits, and 4- or 8-byte types become 32 bits. Other sizes
			    // leave the symbol's type unset.
			    switch (DT.getSize(type)) {
			    case 1:
				if (DT.maxValue(type) == 1) {
				    // boolean
				    symbols[i].setType(Symbol.SYMBOL_1_BIT);
				} else {
				    // byte
				    symbols[i].setType(Symbol.SYMBOL_16_BITS);
				}
				break;
			    case 2:
				symbols[i].setType(Symbol.SYMBOL_16_BITS);
				break;
			    case 4:
			    case 8:
				// int
				symbols[i].setType(Symbol.SYMBOL_32_BITS);
				break;
			    default:
			        break;
			    }

			    // set symbol's address
			    AddressUtil ad = new AddressUtil(value.getAddress());
			    // The cast keeps only the low 16 bits of the address. For example, 70000 becomes
			    // 4464.
			    symbols[i].setAddress((short) ad.getAddress());

			}
			// send notification to the notification client
			((ModbusClientNotifier) modbusClientNotifier).notifyAdd(symbols);
		} catch (Exception ex) {
			cat.error("Can't read namespace.dat: " + ex.getMessage(), ex);
		}

	}

	// thread that monitors the channel, memory, sent commands
	private static class ThreadMonitoringChannel extends Thread {

		// channel ref
		private IChannel channel;

		//channel
		private final Channel owner;
		
		Category catMonitor;

		public ThreadMonitoringChannel(Channel aCh, String aName,
				IChannel channelObject) {
			super(aName);
			owner = aCh;
			catMonitor = Category
					.getInstance(ThreadMonitoringChannel.class.getName());
			channel = channelObject;
			// Starting the alive clock at construction makes the first timeout check measure from
			// this moment. Left at 0, the first check would find the limit already exceeded and
			// disconnect at once.
			owner.lastCallAlive = System.currentTimeMillis();
		}

		private void controlMemory() {
			if (catMonitor.isInfoEnabled()) {
				// A collection is forced only when info logging is on, since the free-memory
				// figure is logged only then.
				System.gc();
				catMonitor
						.info("memory free is "
								+ Runtime.getRuntime().freeMemory());

			}
		}

		private void controlLocalPropagator() {
			if (owner.targetNotify == null) {
				return;
			}

			// we check if the local propagator just finish his job
			if (!owner.targetNotify.wait(
					END_CYCLE_LOCAL,
					TIME_OUT_PROPAGATE)
					&& owner.localEventQueue.size() >= Channel.THRESHOLD_HIGH) {
				catMonitor
						.error("Local propagator time overflow. Queue size:"
								+ owner.localEventQueue.size());
			} else if (owner.localEventQueue.size() >= Channel.THRESHOLD_HIGH) {
				catMonitor.warn("Size local queue :"
						+ owner.localEventQueue.size());
			}
		}

		private void controlRemotePropagator() {
			if (owner.targetNotify == null) {
				return;
			}

			// we check if the remote propagator just finish his job
			if (!owner.targetNotify.wait(
					END_CYCLE_REMOTE,
					TIME_OUT_PROPAGATE)
					&& owner.remoteEventQueue.size() >= Channel.THRESHOLD_HIGH) {
				catMonitor
						.error("Remote propagator time overflow. Queue size:"
								+ owner.remoteEventQueue.size());
			} else if (owner.remoteEventQueue.size() >= Channel.THRESHOLD_HIGH) {
				catMonitor.warn("Size remote queue :"
						+ owner.remoteEventQueue.size());
			}
		}

		private void resetPlcStatus() {
			try {
				if (!TFProcess.getProcess().isServer()) {
					return;
				}
				// we reset the state of every registered object each cycle
				String[] objectsRegistered = TFProcess.getProcess().getFinder()
						.getObjects();
				IStatefulObject obj = null;
				for (int i = 0; i < objectsRegistered.length; i++) {
					// On a server, every registered object's state is reset on each monitoring
					// cycle, roughly every 10 s.
					obj = TFProcess.getProcess().getFinder().getObject(
							objectsRegistered[i]);
					if (obj != null)
						obj.getState().resetState();
				}

			} catch (Exception ex) {
				// ignored
			}
		}

		/**
		 * if the server is unreacheable, we can 1) restart the subscription and
		 * loss of time and loss of messages possible 2) loss of the computer
		 * refresh 3) application in a bad state at stop/start application
		 */
		private void controlTheConnection() {
			// not connected
			if (!owner.controlConnection) {
				return;
			}
			// not checked on the server
			if (TFProcess.getProcess().isServer()) {
				return;
			}
			if (owner.neighbors == null) {
				return;
			}

			long temps = System.currentTimeMillis();
			// This check runs only on a started unicast client. With no alive() call for
			// serverTimeout ms (20000 by default), local subscribers get DISCONNECTED on TOPIC and
			// every neighbor is dropped. Resetting lastCallAlive afterwards limits this to once
			// per timeout period.
			if (temps - owner.lastCallAlive > owner.serverTimeout) {
				try {
					// send disconnect
					publishDisconnect();
					// we disconnect all servers
					IChannelRemote[] cn = owner.getNeighbors();
					if (cn != null) {
						for (int i = 0; i < cn.length; i++) {
							if (cn[i] != null) {
								owner.__disconnect(cn[i]);
							}
						}
					}
				} catch (Exception ex) {
					// we ignore the exception
				}
				// reset the call time

				owner.lastCallAlive = temps;
			}
		}
		private void publishDisconnect() {
			catMonitor.debug("Channel::publishDisconnect() : "
					+ STATE_DISCONNECTED + " : Channel not connected anymore");
			IData data = new Data();
			data.setString(STATE_DISCONNECTED);
			// Local subscribers to TOPIC receive the DISCONNECTED state. Because flush is true,
			// neighbors receive it only if they subscribed to TOPIC.
			owner.publish(data, TOPIC, true);
		}
		private void publishReconnect() {
			catMonitor.debug("Channel::publishReconnect : "
					+ STATE_RECONNECTED + " : Channel reconnected");
			IData data = new Data();
			data.setString(STATE_RECONNECTED);
			owner.publish(data, TOPIC, true);
		}

		public void run() {
			int count = 0;

			// the running thread
			while (owner.threadMonitoringChannelStart) {
				try {

					owner.targetNotify.wait(WAKEUP_MONITORING,
							PERIOD_MONITORING);

					// we have finished to wait, we quit
					if (!owner.threadMonitoringChannelStart) {
						break;
					}

					// reset the all plc status
					resetPlcStatus();

					// check if the server is up
					controlTheConnection();

					// some low time control
					if (++count == 6) {
						count = 0;

						// check if the local propagator just finish his job
						controlLocalPropagator();

						// check memory
						controlMemory();
						// check if the remote propagator just finish his job
						controlRemotePropagator();
						// display channel statistics
						if (owner.stats != null) {
							owner.stats.computeEventRate();
							owner.stats.display();
						}

					}
				} catch (Exception ex) {
					catMonitor.error("Error on monitoring task", ex);
				}

			}

		}

	}

	// thread sending new data to all subscribers on the local application
	private static class ThreadLocalPropagator extends Thread {
		// channel
		private final Channel owner;

		ThreadLocalPropagator(Channel aCh, String aName) {
			super(aName);
			owner = aCh;
		}

		public void run() {
			long startTime = 0;
			// in case of an exception, we continue. Do not restart
			// the thread.
			while (true) {
				try {

					// wait for a flush or the end of the publication period
					owner.targetNotify.wait(
							FLUSH,
							owner.periodPublication);

					if (!owner.threadLocalPropagatorStart) {
						break;
					}

					if (cat.isInfoEnabled()) {
						startTime = System.currentTimeMillis();
					}

					owner.propagate();

					if (!owner.threadLocalPropagatorStart) {
						break;
					}

					// we signal the end of the local cycle
					owner.targetNotify
							.notify(END_CYCLE_LOCAL);
				} catch (Exception e) {
					cat.error("Error on local propagator task", e);
				}
			}
		}

	}

	// thread sending new data to the remote channel
	private static class ThreadRemotePropagator extends Thread {
		private final Channel owner;

		ThreadRemotePropagator(Channel aCh, String aName) {
			super(aName);
			owner = aCh;
		}
		public void run() {
			long startTime = 0;
			try {
				while (true) {

					// wait for a flush or the end of the publication period
					owner.targetNotify.wait(FLUSH,
							owner.periodPublication);

					// we exit the thread properly
					if (!owner.threadRemotePropagatorStart) {
						break;
					}

					if (cat.isDebugEnabled()) {
						startTime = System.currentTimeMillis();
					}

					owner.spacePropagate();

					if (cat.isDebugEnabled()) {

						if ((System.currentTimeMillis() - startTime) > 100) {
							// more than 100ms usually this means that some
							// remote client
							// blocks on the socket but the task is not be
							// relevant.
							cat.debug("RemotePropagator propagate() "
									+ "running time:"
									+ (System.currentTimeMillis() - startTime)
									+ "ms");
						}
					}

					if (!owner.threadRemotePropagatorStart) {
						break;
					}

					// notify that we have propagated the queue.
					// the thread that waits for this remote propagation
					// is the thread of the monitoring.
					owner.targetNotify
							.notify(END_CYCLE_REMOTE);

				}
			} catch (Exception e) {
				cat.error("Error on remote propagator task", e);
			}
		}

	}

	// neighbors
	protected Set neighbors;

	// local fifo (message queue) for pubblication
	protected transient Queue localEventQueue;

	// remote fifo ( message queue sending to neighbors)
	protected transient Queue remoteEventQueue;

	// distribute the message locally
	protected transient ThreadLocalPropagator threadLocalPropagator;
	// distribute the message remotely
	protected transient ThreadRemotePropagator threadRemotePropagator;
	// check the state of the local queue, remote queue and compute the time
	// spended
	protected transient ThreadMonitoringChannel threadMonitoringChannel;
	// memorize the channel start in order to be able to stop properly the
	// management thread
	protected transient boolean threadMonitoringChannelStart = true;
	// memorize the channel local propagator state, (start/stop)
	protected transient boolean threadLocalPropagatorStart = true;
	// memorize the channel remote propagator state, start stop
	protected transient boolean threadRemotePropagatorStart = true;

	// interested form listener to this event
	private Map listeners;

	// set of the external subscribers
	private Set externalSubscribers;
	// number of external subscriptions per topic
	private Map externalSubscribedTopics;

	// wait max beetween 2 pubblications loop
	protected long periodPublication;

	//
	// priorities for the both threads
	protected int priorityPropagator;
	protected int priorityRemotePropagator;

	// multicast LRMP
	private LrmpChannel multicast;
	protected boolean isMulticastingMode;

	// class for the wait and notify of the different thread
	protected transient TargetNotify targetNotify;

	protected ChannelStats stats;
	
	// param to enable the check of the connection
	protected boolean controlConnection=false;

	private int eventNotFlushed = 0;

	
	// MULTICAST VARIABLES
	private String multicastGroup;

	private int multicastPort;

	private int multicastTTL;

	// ALIVE MECHANISM, check if the the server answers.
	private long lastCallAlive;

	// MODBUSLITE OBJECTS 
	private Object notificationServer = null;
	private Object modbusClientHandler = null;
	private Object modbusClientNotifier = null;
	
	//version
	private static final String Version="Version 1.0-Build 1";

	// the classes of the values an event queue carries, besides the framework's own
	private static final Set CARRIED_CLASSES = new HashSet(Arrays.asList(new String[] {
			"java.lang.Object", "java.lang.String", "java.lang.Number", "java.lang.Boolean",
			"java.lang.Character", "java.lang.Byte", "java.lang.Short", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Double", "java.util.Date",
			"java.util.EventObject", "java.util.HashMap" }));
	// class name
	public static final String NAME="channel.chl";
	// topic name for publication
	public static final String TOPIC="channel.channel";
	
	// states of the channel	
	public final static String STATE_DISCONNECTED = "DISCONNECTED";
	public final static String STATE_RECONNECTED = "RECONNECTED";
	
	protected static final int END_CYCLE_LOCAL = 0;
	protected static final int END_CYCLE_REMOTE = 1;
	private static final int FLUSH = 2;
	protected static final int WAKEUP_MONITORING = 3;
	
	// warning, static variable stored in heap, will never be garbaged
	protected static final Category cat = Category
			.getInstance(Channel.class.getName());

}
