/*
 * Server-side container that builds services on demand from configuration files. doInit reads the
 * root directory property, obtains an XML converter and creates the Factory. activate maps a name
 * to a file, parses it through getConfig, and adds NAME and extension entries. It then asks the
 * process factory to create the service without the duplicate check and initialises the result.
 * save writes a handler's configuration back to the file derived from its topic. converter is set
 * only in doInit, so getConfig and save depend on that having run.
 */
package com.zentevo.container.server;

import com.zentevo.container.Container;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.IActivator;
import com.zentevo.orb.space.Topic;
import com.zentevo.ui.xml.ConfigurationParsingException;
import com.zentevo.ui.xml.IXMLConverter;
import com.zentevo.ui.xml.XMLConverterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Category;

public class ServerContainer extends Container implements IActivator
{

    private Factory factory;
    private IXMLConverter converter;
    private static final Category cat = Category.getInstance(ServerContainer.class.getName());
	String homeDirectory = null;
  public static String NAME = "servercontainer.ctn";
  public static String TOPIC = "container.servercontainer";
    
  public ServerContainer() throws TechnicalException
  {
  }
    public void doInit()throws OperatingModeException, TechnicalException 
    {
        super.doInit();
		// Falls back to the current directory "." when fchmi.root is not configured.
		homeDirectory = FCHMIConfig.getProperty("fchmi.root", ".");

        try
        {
          // A failure here is only logged and leaves converter null; getConfig then logs the
          // resulting error and returns null for any non-null file name.
          converter = XMLConverterFactory.getImpl("com.zentevo.ui.xml.XMLConverter");
        }
        catch (Exception ex)
        {
          cat.error("Error in init", ex);
        }
        // The factory is created whether or not the converter was obtained.
        factory = new Factory(this);
        factory.init();
    }

    public void doStart()
    {

    }
    
    public final Factory getFactory()
    {
        return factory;
    }
    
    public void activate(String name)
    {
         try
        {
            Configurator config = null;
            
            if (cat.isDebugEnabled())
                cat.debug("activation called : " + name);
                
             String fileName = Topic.fileOf(name);    
             if (cat.isDebugEnabled())
                cat.debug("activation called with fileName : " + fileName);
             // A null file name or a file without class_name yields null, and then nothing is
             // created.
             config = getConfig(fileName);
             if (config != null)
             {
                    config.setString("NAME", Topic.nameOf(name));
                    config.setString("extension", Topic.extensionOf(fileName));

                    // Passing false skips the already-exists check. Any failure in creation or
                    // init is caught below and only logged, so activate never reports errors to
                    // its caller.
                    IService service = ((ServerProcess) TFProcess.getProcess()).getFactory().createService(config, false);
                    if (service != null)
                      service.init();
             }
           
        }
        catch(Exception ex)
        {
          cat.error("", ex);
        }
    }
    
    public Configurator getConfig(final String fileName)
    {

        try
        {           
              // Returns before touching the converter, so a null name never reaches parsing.
              if (fileName == null)
                return null;
              Configurator config = converter.getConfiguratorFromFile(fileName);
              // Files lacking class_name are treated as non-service configuration and rejected.
              if (config.getString("class_name") != null)
                return config;   
              else
              {
                cat.debug("File " + fileName + " not a service, tag class_name missing");
                return null;
              }
                
        }
        catch(ConfigurationParsingException ex)
        {          
        }
        catch(Exception ex)
        {
            cat.error("", ex);
        }
        // Parse errors are dropped without logging, and other exceptions are logged; in both cases
        // the result is null.
        return null;
    }

    public void save(IHandler handler)
    {
      String name = Topic.fileOf(handler.getTopic());
      File fic = new File(name);
      FileOutputStream stream = null;
      try
      {
        // Opening the stream truncates any existing file, so a failure while writing can leave it
        // empty or partial.
        stream = new FileOutputStream(fic);
        converter.writeConfiguratorToStream(handler.getConfig(), stream);
        stream.close();
      }
      catch (Exception ex)
      {
        cat.error("Error in saving", ex);
      }
      finally
      {
        // On success the stream is already closed and this second close has no effect; on failure
        // it is the only close.
        try { if (stream != null) stream.close(); } catch (IOException ex) {}
      }
    }
    
}
