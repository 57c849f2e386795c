/*
 * Turns a configurator into a registered service handler. createService reads the type, NAME and
 * class_name entries and can refuse a name the process finder already knows. It then loads and
 * instantiates the named class, checks the extension entry, and wraps the instance in a Handler
 * that is registered with the Registry. If setting up or registering the handler fails, the
 * handler is unregistered again, and remove goes through the same unregister path. ServerContainer
 * creates it and passes itself in; the lifecycle hooks are empty.
 */
package com.zentevo.container.server;

import com.zentevo.framework.Configurator;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.Handler;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.SimpleStatefulObject;
import com.zentevo.orb.Registry;

import java.io.IOException;

import org.apache.log4j.Category;

public class Factory
    extends SimpleStatefulObject
    {
    private static final Category cat = Category.getInstance(Factory.class.getName());
    private ServerContainer container;
    public static String NAME = "factory.fty";
    public static String TOPIC = "factory.factory";
    Factory(ServerContainer container)
    {
      this.container = container;
    }

    public Handler createService(Configurator config) throws TechnicalException,
        OperatingModeException
    {
      return createService(config, true);
    }
    public Handler createService(Configurator config, boolean alreadyExists) throws TechnicalException,
                        OperatingModeException
    {

      // First get the type

      String type = config.getString("type");
      String objectName = config.getString ("NAME");
      if (type == null)
      {
          cat.error("TYPE_TAG missing in the configurator");
          throw new IllegalArgumentException("TYPE_TAG missing in the configurator");
      }


      IService service = null;

      // The finder key joins type and NAME with a dot, so type "pump" and NAME "p1" give
      // "pump.p1"; a missing NAME gives "pump.null".
      String wholeName = type + "." + objectName;
      try
      {
          // The duplicate check runs only when the flag is true; the one-argument overload passes
          // true, so it rejects names already known to the finder.
          if (alreadyExists == true && 
            TFProcess.getProcess().getFinder().getObject(wholeName) != null)
                throw new TechnicalException("service " + wholeName + " already exist");
          // Second get CLASS_NAME tag
          String className = config.getString("class_name");
          // A missing class_name stops creation before any class is loaded. Otherwise the class is
          // loaded through the configurator, built with its no-argument constructor, and cast to
          // IService.
          if (className == null)
              throw new TechnicalException(
                      "class_name tag missing");
          // Third instantiate the object
          service = (IService) TFProcess.loadClass(config, className).newInstance();
      }
      catch (InstantiationException ex)
      {
        cat.error("", ex);
        throw new TechnicalException("Instantiation exception for " + type);
      }
      catch (IllegalAccessException ex)
      {
        cat.error("", ex);
         throw new TechnicalException("Illegal acces exception for " + type);
      }
      catch (IOException ex)
      {
        cat.error("", ex);
        // The message names the configurator's archive entry rather than the class.
        throw new TechnicalException("IOException for " + config.getString("archive"));
      }
      catch (ClassNotFoundException ex)
      {
        cat.error("", ex);
        throw new TechnicalException("Class not found exception for " + config.getString("CLASS_NAME"));
      }

      // This check runs only after the service object has been instantiated, so a missing
      // extension throws after instantiation but before any handler is created or registered.
      if (config.getString("extension") == null)
      {
          cat.error("EXTENSION_TAG missing in the configurator");
          throw new IllegalArgumentException("EXTENSION_TAG missing in the configurator");
      }

      if (config.getString("type") == null)
      {
          cat.error("TYPE_TAG missing in the configurator");
          throw new IllegalArgumentException("TYPE_TAG missing in the configurator");

      }

      try
      {
          // The type is passed as the name, which is used only in the debug memory log lines.
          return createServiceHandler(type,service, config);

       }

       catch (InstantiationException ex) {
      cat.error("", ex);
      throw new TechnicalException("Instantiation exception for " + type);
       }

    }


    private Handler createServiceHandler(String name, IService service,
            Configurator config)
        throws InstantiationException, TechnicalException, OperatingModeException
    {
        Handler handler = null;

        // Only ClassNotFoundException and TechnicalException trigger cleanup before being
        // rethrown. An InstantiationException or OperatingModeException from setService or
        // register propagates with no unregistration.
        try
        {
            // Under debug logging, a garbage collection is requested before and after creation so
            // the logged free-memory figures reflect live objects.
            if (cat.isDebugEnabled())
            {
                System.gc();
                cat.debug("Before creation of " + name + ": " + Runtime.getRuntime().freeMemory());
            }

            handler = new Handler();
            handler.setService(service, config);
            Registry.register(handler);
            if (cat.isDebugEnabled())
            {
                System.gc();
                cat.debug("After creation of " + name + ": " + Runtime.getRuntime().freeMemory());
            }
            return handler;
        }
        catch (ClassNotFoundException ex)
        {
            cat.error("", ex);
            // cleanup logs and swallows its own errors, so the exception thrown next is always the
            // original failure.
            cleanup(handler);
            throw new TechnicalException("Class not found exception for " + ex);
        }
        catch (TechnicalException ex)
        {
            cat.error("", ex);
            cleanup(handler);
            throw ex;
        }
    }

    public void remove(IHandler handler) throws TechnicalException
    {
        cleanup(handler);
    }

    /**
     * Unregistration errors are logged, not rethrown, so remove passes no exception from
     * Registry.unRegister to its caller.
     */
    private void cleanup(IHandler handler)
    {

        try
        {
            Registry.unRegister(handler);
        }
        catch (Exception e)
        {
            cat.error("", e);
        }

    }

    public void doStop() throws TechnicalException 
    {}
 
    public void doStart() throws TechnicalException 
    {}
 
    public void doInit() throws TechnicalException 
    {}
 
    public void doDispose() throws TechnicalException 
    {}
    public String toString()
    {
      return getName();
    }
    public String getName()
    {
      return NAME;
    }
    public String getTopic()
    {
      return TOPIC;
    }
}
