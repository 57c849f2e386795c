package com.zentevo.template;

import com.prinofen.util.control.Control;
import com.prinofen.util.control.ControlException;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IDriver;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.NetworkEntity;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.misc.TTimer;
import com.prinofen.util.misc.Tick;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.space.ISubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * PLC service: reads the controls of its Device at their rate through a
 * driver and a protocol, publishes the changed values on plc.NAME.control
 * and writes the values given to its controls
 */
public class Plc extends AbstractService implements IPlc {

   static Category cat = Category.getInstance(Plc.class.getName());

   // Statistics slots of the device
   final static int DEVICE_INDEX     = SPECIFIC_STATISTICS_INDEX;
   final static int CONNECTION_INDEX = SPECIFIC_STATISTICS_INDEX + 1;
   final static int CONTROLS_INDEX   = SPECIFIC_STATISTICS_INDEX + 2;
   final static int REQUESTS_INDEX   = SPECIFIC_STATISTICS_INDEX + 3;
   final static int ERRORS_INDEX     = SPECIFIC_STATISTICS_INDEX + 4;

   // one timer per base rate, shared by the services (a TTimer never ends)
   private static final Map timers = new HashMap();

   private transient NetworkEntity device = null;
   // control name -> IControl
   private transient Map controls = null;
   // controls and read messages of each rate (index 1 to RATE_NUMBER)
   private transient IControl[][] rates = null;
   /**
    * requests[i] is null when rate i has no controls, and index 0 is never used.
    */
   private transient OptimizedMessage[][] requests = null;
   private transient int baseRate;
   private transient Thread poller = null;
   private transient long nbRequests = 0;
   private transient long nbErrors = 0;


   /**
    * Read the Device and build the NetworkEntity and the controls
    */
   public void init() throws OperatingModeException, TechnicalException {
      super.init();
      IMultiData dev = (IMultiData) config.getData(DEVICE);
      String address = getDeviceString(dev, ADDRESS, ADDRESS_DEFAULT);
      String driver = getDeviceString(dev, DRIVER, DRIVER_SIMU);
      String protocol = getDeviceString(dev, PROTOCOL, PROTOCOL_SIMU);
      // A non-numeric base rate or rate number throws NumberFormatException out of init.
      baseRate = Integer.parseInt(getDeviceString(dev, BASE_RATE, BASE_RATE_DEFAULT));
      int rateNumber = Integer.parseInt(getDeviceString(dev, RATE_NUMBER, RATE_NUMBER_DEFAULT));
      addStatistic(DEVICE_INDEX, "Device", address + " " + driver + " " + protocol);

      device = new NetworkEntity(address, driver, protocol, getDeviceString(dev, CONNECT_PARAM, null));
      try {
         device.init();
      }
      catch (RuntimeException e) {
         // Wrapped so that a bad address, driver or protocol fails init with a checked
         // TechnicalException.
         throw new TechnicalException("Device " + address + " driver " + driver + " protocol " + protocol + ": " + e.getMessage());
      }

      // the controls, a control which does not fit the protocol is left out
      controls = new HashMap();
      // Index 0 stays unused, so rates run from 1 to rateNumber.
      List[] lists = new List[rateNumber + 1];
      int rejected = 0;
      IMultiData list = (IMultiData) config.getData(CONTROLS);
      if (list != null) {
         Iterator it = list.getMap().entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
               Control control = new Control((IMultiData) entry.getValue());
               control.init(device, this);
               // An out-of-range rate id is clamped: with 4 rates, id 0 goes to rate 1 and id 9
               // goes to rate 4.
               int rate = Math.min(Math.max(control.getRateId(), 1), rateNumber);
               if (lists[rate] == null) {
                  lists[rate] = new ArrayList();
               }
               lists[rate].add(control);
               controls.put(control.getName(), control);
            }
            catch (RuntimeException e) {
               // A rejected control is only counted and logged, and the other controls still load.
               rejected++;
               cat.error("Control " + entry.getKey() + " rejected: " + e.getMessage());
            }
         }
      }
      rates = new IControl[rateNumber + 1][];
      for (int i = 1; i <= rateNumber; i++) {
         if (lists[i] != null) {
            rates[i] = (IControl[]) lists[i].toArray(new IControl[0]);
         }
      }
      addStatistic(CONTROLS_INDEX, "Controls", controls.size() + " (" + rejected + " rejected)");
   }

   /**
    * Connect the device, make the read messages of each rate, start polling
    */
   public void start() throws OperatingModeException, TechnicalException {
      try {
         device.connect();
         IDriver driver = device.getDriver();
         IProtocol protocol = device.getProtocol();
         IMessage skeleton = driver.getMessage(device.getHandle(), device.getAddress());
         IMessage[] connectMessages = protocol.getConnectMessage(skeleton);
         if (connectMessages != null) {
            for (int i = 0; i < connectMessages.length; i++) {
               // Connect messages go out in order, before the protocol takes its connect
               // parameters from them.
               driver.SendReceive(device.getHandle(), connectMessages[i], device.getTimeOut());
            }
            protocol.setConnectParam(connectMessages, device.getDriverConnectParameter());
         }
         requests = new OptimizedMessage[rates.length][];
         for (int i = 1; i < rates.length; i++) {
            if (rates[i] != null) {
               // The read messages of a rate are built once here and reused by every poll.
               requests[i] = protocol.getOptimizedMessages(new ArrayList(), rates[i], skeleton, device.getDriverConnectParameter());
               if (requests[i] == null) {
                  throw new ControlException("no read request for the rate " + i);
               }
            }
         }
      }
      // an Error too (a missing native library) fails this service only
      catch (Throwable e) {
         // Any failure, including a missing read request, closes the device before the service
         // reports it.
         disconnect();
         throw new TechnicalException("Connection to " + device.getAddress() + ": " + e.getMessage());
      }
      addStatistic(CONNECTION_INDEX, "Connection", "Connected");
      super.start();
   }

   /**
    * End polling and disconnect
    */
   public void stop() throws OperatingModeException, TechnicalException {
      // The parent stop runs first, and the device is closed only after the poller ends or the
      // wait runs out.
      super.stop();
      Thread thread = poller;
      // The poller must not join itself, because it would wait out the whole timeout for its own
      // end.
      if (thread != null && thread != Thread.currentThread()) {
         try {
            // Waits one second longer than the device timeout, and join takes milliseconds, so a
            // timeout of 2 waits up to 3000 ms.
            thread.join((device.getTimeOut() + 1) * 1000);
         }
         catch (InterruptedException e) {
         }
      }
      disconnect();
   }

   public void dispose() throws OperatingModeException, TechnicalException {
      super.dispose();
      disconnect();
   }

   /**
    * Polling: every BASE_RATE ms, the controls of each rate dividing the tick count
    */
   public void run() {
      // Recorded so that stop can wait for this thread; it is cleared again in finally.
      poller = Thread.currentThread();
      Tick tick = new Tick();
      // Services with the same base rate share one timer, and each service has its own Tick.
      TTimer timer = getTimer(baseRate);
      timer.addListener(tick, 1);
      try {
         for (long count = 1; !stopThread; count++) {
            tick.waitFor();
            for (int i = 1; i < requests.length && !stopThread; i++) {
               // Rate i is polled every i-th tick, so with a base rate of 100 ms, rate 3 is read
               // every 300 ms.
               if (requests[i] != null && count % i == 0) {
                  poll(i);
               }
            }
         }
      }
      catch (Exception e) {
         // interrupted by stop(), else a failure which ends the polling
         if (!stopThread) {
            cat.error("Polling of " + device.getAddress() + " ended", e);
         }
      }
      finally {
         // The shared timer outlives this service, so the Tick must be taken off it.
         timer.removeListener(tick);
         poller = null;
      }
   }

   /**
    * Send the read messages of a rate and update the values of its controls
    */
   private void poll(int rate) {
      OptimizedMessage[] messages = requests[rate];
      IDriver driver = device.getDriver();
      IProtocol protocol = device.getProtocol();
      for (int i = 0; i < messages.length; i++) {
         IMessage message = messages[i].getMessage();
         try {
            // Only the exchange holds the device lock; decoding the response runs outside it.
            synchronized (device) {
               driver.SendReceive(device.getHandle(), message, device.getTimeOut());
            }
            protocol.updateValues(messages[i], message.getResponse(), message.getResponseLen());
            nbRequests++;
         }
         catch (Exception e) {
            // A failed message marks its values as bad quality, and the next message of the rate
            // is still sent.
            nbErrors++;
            cat.debug("Read error on " + device.getAddress(), e);
            addStatistic(ERRORS_INDEX, "Errors", nbErrors + " (last: " + e.getMessage() + ")");
            protocol.PublishBadQuality(e.getMessage(), messages[i]);
         }
      }
      addStatistic(REQUESTS_INDEX, "Requests", String.valueOf(nbRequests));

      // values asked again by a new subscriber
      IControl[] list = rates[rate];
      for (int i = 0; i < list.length; i++) {
         if (list[i].isChanged()) {
            list[i].firePropertyChange();
         }
      }
   }

   private void disconnect() {
      try {
         if (device != null) {
            device.disconnect();
         }
      }
      catch (Exception e) {
         // Disconnection errors are only logged, and the statistic still shows Disconnected.
         cat.error("Disconnection of " + device.getAddress(), e);
      }
      addStatistic(CONNECTION_INDEX, "Connection", "Disconnected");
   }

   /**
    * A missing Device, a missing key or a blank value gives def; any other value is trimmed.
    */
   private static String getDeviceString(IMultiData dev, String key, String def) {
      String value = (dev == null) ? null : dev.getString(key);
      if (value == null || value.trim().length() == 0) {
         return def;
      }
      return value.trim();
   }

   private static TTimer getTimer(int period) {
      synchronized (timers) {
         Integer key = new Integer(period);
         TTimer timer = (TTimer) timers.get(key);
         if (timer == null) {
            timer = new TTimer(period);
            // A daemon, so these timers, which are never removed from the map, do not keep the JVM
            // alive.
            timer.setDaemon(true);
            timer.start();
            timers.put(key, timer);
         }
         return timer;
      }
   }


   ////////////////////////////////////////////////
   // IPlc
   ////////////////////////////////////////////////

   public IControl getControl(String name) {
      // Returns null before init, and for a null or unknown name.
      if (controls == null || name == null) {
         return null;
      }
      return (IControl) controls.get(name);
   }

   /**
    * Put a copy of the control value on the channel, topic plc.NAME.control
    */
   public void publishValue(IControl control) {
      // The topic is the service topic followed by the control name: plc.P1 and speed give
      // plc.P1.speed.
      TFProcess.getProcess().getChannel().publish(control.getDataValue().clone(),
            getContext().getTopic() + "." + control.getName());
   }

   public void flush() {
      TFProcess.getProcess().getChannel().flush();
   }

   public void subscribe(String key, int msinterval, ISubscriber listener) throws ControlException {
      subscribe(new String[] { key }, msinterval, listener);
   }

   /**
    * The listener becomes a listener of the controls: their changes are published.
    * An empty name stands for the service status, published by the channel
    */
   public void subscribe(String[] list, int msinterval, ISubscriber listener) throws ControlException {
      for (int i = 0; i < list.length; i++) {
         if (list[i] == null || list[i].length() == 0) {
            continue;
         }
         IControl control = getControl(list[i]);
         // An unknown name is logged and skipped, and the remaining names are still subscribed.
         if (control == null) {
            cat.warn("subscribe: no control " + list[i] + " in " + getContext().getTopic());
            continue;
         }
         control.addListener(listener);
      }
   }

   public void unSubscribe(ISubscriber listener, String[] list) throws ControlException {
      for (int i = 0; i < list.length; i++) {
         IControl control = getControl(list[i]);
         if (control != null) {
            control.removeListener(listener);
         }
      }
   }


   ////////////////////////////////////////////////
   // values: the controls, then the service values
   ////////////////////////////////////////////////

   public IData getDataValue(String name) {
      // A control name hides a service value of the same name, for reading and writing alike.
      IControl control = getControl(name);
      if (control != null) {
         return control.getDataValue();
      }
      return super.getDataValue(name);
   }

   public String getStringValue(String name) {
      IControl control = getControl(name);
      if (control != null) {
         return control.getStringValue();
      }
      return super.getStringValue(name);
   }

   public void setStringValue(String name, String value) {
      IControl control = getControl(name);
      if (control != null) {
         control.setStringValue(value);
      }
      else {
         super.setStringValue(name, value);
      }
   }

   public void setDataValue(String name, IData value) {
      IControl control = getControl(name);
      if (control != null) {
         control.setDataValue(value);
      }
      else {
         super.setDataValue(name, value);
      }
   }
}
