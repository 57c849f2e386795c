package com.zentevo.template;

import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Base class for a IService
 */

abstract public class AbstractService implements Runnable, IService, Serializable {
   
   static Category cat = Category.getInstance(AbstractService.class.getName());
   
   /**
    * Not serialized, so after deserialization the context stays null until resolve is called
    * again, and getError and setError fail until then.
    */
   private transient IHandler ctx;
   protected Configurator config = null;

   static public String[] properties;
   
   
   // transient (non serializable) thread
   private transient Thread thread;
   /**
    * Cleared by start, and set by stop before the thread is interrupted.
    */
   protected transient boolean stopThread = false;

   // Statistics slots: creation date, state, then service specific entries
   public final static int SPECIFIC_STATISTICS_INDEX = 3;
   /**
    * The table has ten rows of {name, info}. Row 0 holds the creation date, row 1 the state, and
    * service specific rows start at 3.
    */
   final static int STATISTICS_MAX_NUMBER = 10; 
   final static int CREATION_DATE_INDEX   = 0;
   final static public  int STATE_INDEX   = 1;
   // config key holding the statistics table
   public final static String STATISTICS_TAG = "SERVICE_STATISTICS";

   /**
    * Gets the context attribute of this service
    * @return   The context value
    */
   public IHandler getContext() {
      return ctx;
   }


   /**
    * Give an initial context to this object
    */
   public void resolve(IHandler ctx) {
      this.ctx = ctx;
   }


   /**
    * Gets the config attribute of this service
    * @return   The config value
    */
   public Configurator getConfig() {
      return config;
   }

   /**
    * Sets the config attribute of this service
    * @param config  The new config value
    */
   public void setConfig(Configurator config) {
      this.config = config;
      // Each call installs a fresh, empty statistics table, so earlier entries are lost. It must
      // come before addStatistic and init, which cast whatever is stored under STATISTICS_TAG.
      this.config.setObject(STATISTICS_TAG, new String[STATISTICS_MAX_NUMBER][2]);
      this.addStatistic(CREATION_DATE_INDEX, "Creation Date", new Date(System.currentTimeMillis()).toString());
   }


   public IService getService() {
      return this;
   }

   public void init() throws OperatingModeException, TechnicalException {
      cat.info("init()");
      this.addStatistic(STATE_INDEX, "State", "Initialized");
   }

   /**
    * dispose this Service
    */
   public void dispose() throws OperatingModeException, TechnicalException {
      cat.info("dispose()");
   }

   /**
    * start this Service
    */
   public void start() throws OperatingModeException, TechnicalException {
      // Reset so that a stopped service can be started again. The thread is named NAME.extension
      // from the config, for example "Pump.plc".
      stopThread = false;
      // Start the thread after
      try {
         String name = this.config.getString("NAME");
         String ext  = this.config.getString("extension");
         thread = new Thread(this, name + "." + ext );
         thread.setPriority(Thread.NORM_PRIORITY);
         thread.start();
      }
      catch (Error e) {
         // Only Errors, such as a failing thread creation, are logged here; exceptions from the
         // config reach the caller.
         cat.error("Error in service start",e);
      }
   }

   /**
    * stop this Service
    */
   public void stop() throws OperatingModeException, TechnicalException {
      // The flag is set before the interrupt, so a thread woken from sleep or wait already sees
      // it. The thread is not joined.
      stopThread = true;
      if (thread != null) {
         thread.interrupt();
      }
      cat.info("stop()");
   }


   /**
    * add a key,value couple
    */
   public void add(Object key, Object value) {
      // The key must hold an IMultiData or nothing, because a plain IData fails the cast. The
      // value is stored as its own sub key, so the entry acts as a set that contains can look up
      // by value.
      IMultiData data = (IMultiData) config.getData(key);
      if (data == null) {
         data = new MultiData();
         config.setData(key, (IData) data);
      }
      data.setObject(value, value);
   }

   /**
    * return true if a the key,value couple is stored
    */
   public boolean contains(Object key, Object value) {
      IData data = config.getData(key);
      if (data == null) {
         return false;
      }
      // A single IData is compared with equals on its stored object instead.
      if (data instanceof IMultiData) {
         return ((IMultiData)data).getObject(value) != null;
      }
      // false, if not the same
      return data.getObject().equals(value);
   }



   /**
    * remove a key,value couple
    */
   public void remove(Object key, Object value) {
      IMultiData data = (IMultiData) config.getData(key);
      if (data == null) {
         // A missing key is only logged, and nothing is thrown.
         cat.error("removeValue, key " + key + " doesn't exist");
         return;
      }
      data.remove(value);
   }



   /**
    * Return a data from key
    */
   public Object getObject (Object key) {
      return this.getConfig().getObject(key);
   }

   /**
    * Set the value of a key
    */
   public void setObject (Object key, Object value) {
      this.getConfig().setObject(key,value);
   }


   /**
    * Return a data from two keys
    */
   public Object getObject(Object key, Object subKey) {
      // Gives null when the key is absent; a present key must hold an IMultiData.
      IMultiData data = (IMultiData) config.getData(key);
      if (data == null) {
         return null;
      }
      return data.getObject(subKey);
   }

   /**
    * Set the value for two keys
    */
   public void setObject(Object key, Object subKey, Object value) {
      IMultiData data = (IMultiData) config.getData(key);
      // The multi data entry is created on first use.
      if (data == null) {
         data = new MultiData();
         config.setData(key, (IData) data);
      }
      data.setObject(subKey, value);
   }


   /**
    * Return a data from key
    */
   public IData getData(Object key) {
      return config.getData(key);
   }

   /**
    * Set a new IData for key
    */
   public void setData(Object key, IData value) {
      config.setData(key, value);
   }



   public String getStringValue(String name) {
      IData data = getDataValue(name);
      if (data != null) {
         return data.getString( );
      }
      return null;
   }

   public IData getDataValue(String name) {
      // Named values live in the IMultiData under "VALUE"; any other kind of entry gives null.
      IData data = getData("VALUE");
      if (data instanceof IMultiData) {
         return ((IMultiData)data).getData(name);
      }
      return null;
   }


   public void setStringValue(String name, String value) {
      // Ignored silently when "VALUE" is absent or is not an IMultiData.
      IData list = getData("VALUE");
      if (list instanceof IMultiData) {
         ((IMultiData)list).setString(name,value);
      }
   }

   public void setDataValue(String name, IData value) {
      IData list = getData("VALUE");
      if (list instanceof IMultiData) {
         ((IMultiData)list).setData(name,value);
      }
   }


    public Map getMap() {
       return config.getMap();
    }


    public Map getMap(Object name) {
       return config.getMap(name);
    }



   /**
    * Return the names of the VALUE entries
    */
    public String[] getNamedValues() {
       // Never returns null. The keys must be Strings, or toArray throws ArrayStoreException.
       Map map = config.getMap("VALUE");
       if (map != null) {
          return(String[])map.keySet().toArray( new String[0]);
       }
       return new String[0];
    }


   /**
    * Property exist ?
    */
   public boolean propertyExists (Object name) {
      return (config.getObject(name)!= null);
   }



   ////////////////////////////////////////////////
   // Statistics/State functions
   ////////////////////////////////////////////////
    
   /******************************************************************
    * This function adds/modify a statistic record
    * INPUT:
    *  statName: name of the action
    *  info:  information about the action
    ******************************************************************/
   public void addStatistic(int statIndex, String statName, String info)
   {
      // Indexes of ten or more are ignored, and a negative index throws. setConfig must have run
      // first, since the table is read from the config on each call.
      if ( statIndex < STATISTICS_MAX_NUMBER) {
         ((String[][])config.getObject(STATISTICS_TAG))[statIndex][0] = statName;
         ((String[][])config.getObject(STATISTICS_TAG))[statIndex][1] = info;
      }
   }


   /**
    * Set the error code of the context state
    * @param error, this is normally an I18N code
    */
   public void setError(int error) {
      // Needs a context from resolve; without one this throws NullPointerException.
      this.getContext().getState().setErrorCode(error);
   }

   /**
    * return the error code
    * @return error, this is normally an I18N code
    */
   public int getError() {
      return this.getContext().getState().getErrorCode();
   }

}
