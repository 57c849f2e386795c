/*
 * Resolves named objects and lists deployable services. Lookups by name go through connect: in a
 * server process it reads the local Registry, elsewhere it opens a Registry connection to the host
 * and port given at construction. getServices scans the services root, reads candidate files as
 * Configurators and names the ones that declare a construction class.
 */
package com.zentevo.directory;

import com.zentevo.container.server.ServerContainer;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.BaseProxy;
import com.zentevo.orb.IServer;
import com.zentevo.orb.Registry;
import com.zentevo.orb.Server;
import com.zentevo.orb.space.Topic;
import com.zentevo.ui.xml.XMLConverter;

import java.io.File;
import java.util.HashSet;

import org.apache.log4j.Category;

public class Finder {
	private static final Category cat = Category.getInstance(Finder.class.getName());   
	private String host = null;
	private int port = 0;
	
	
	public Finder(String host, int port) {
		super();
		this.host = host;
		this.port = port;
	}
	
/**
 * Returns the object registered under the given name if it is an IHandler, null otherwise.
 */
    public IHandler getObject(String name) throws TechnicalException {
	// A null name returns null before any lookup, and so does a found object that is not an
	// IHandler.
	if (name == null) return null;
        // This class name only matters on the remote connect path.
        Object obj = connect(host,port,name,"com.zentevo.framework.server.Handler");
        return (obj instanceof IHandler) ? (IHandler) obj: null;
    } 
    
	public void releaseObject(IHandler object) throws TechnicalException {
		if (object instanceof BaseProxy) {			
			Registry.disconnect((BaseProxy)object);
		}
	}
	
	public Object getObject(String name, String clazz) throws TechnicalException {
		if (name == null) return null;
		return connect(host,port,name,clazz);
	}
	
	public String[] getServices() throws TechnicalException {
		HashSet services = new HashSet(13);
		String srcPath = null;
		File path = null;
		// The root is the ServerProcess path, or the working directory when there is no process,
		// the process is not a ServerProcess, or its path is null.
		if(TFProcess.getProcess()==null)
		    path = new File(".");
		else {
		    try {
		        srcPath = ((ServerProcess) TFProcess.getProcess()).getPath();
		    } catch(ClassCastException e) {}
		    if (srcPath == null)
		        path = new File(".");
		    else 
		        path = new File(srcPath);
		}
		String[] files = path.list();
		if (cat.isInfoEnabled())
	        cat.info("Nb of files detected under services root :" + files.length);
	    for (int i=0; i<files.length; i++) {
	        File folder = new File(path, files[i]);
	        if (cat.isInfoEnabled())
	            cat.info(" Analyze of '" + folder.getName() + "' directory=" +folder.isDirectory()); 
	        // Only subdirectories other than wwwroot, rdt and gdt are scanned; plain files at the
	        // root are ignored.
	        if (	folder.isDirectory() &&
	                !files[i].equals("wwwroot")  &&
	                !files[i].equals("rdt")   &&
	                !files[i].equals("gdt")) {
	            String[] modfiles = folder.list();
	            
	            if (cat.isInfoEnabled())
	                cat.info(" Nb of files detected under '" + folder.getName() + "' :" + modfiles.length);
	            
	            for (int j=0; j<modfiles.length; j++) {
	                String fn = modfiles[j];
	                // A name needs a dot and must not end in .jar, so 'a.cfg' is read while
	                // 'README' and 'lib.jar' are not.
	                if (fn.indexOf('.')!=-1 && !fn.endsWith(".jar")) {
	                    Configurator config = null;
	                    // A server process reads the file through its ServerContainer; elsewhere
	                    // the file is parsed as XML, and any failure leaves config null.
	                    if (TFProcess.getProcess() instanceof ServerProcess)
	                        config = ((ServerContainer) TFProcess.getProcess().getContainer()).getConfig(folder + File.separator + modfiles[j]);
	                    else try {
	                        // no server container: read the file as it does
	                        config = new XMLConverter().getConfiguratorFromFile(folder + File.separator + modfiles[j]);
	                    } catch (Exception e) {}
	                    if (config != null && config.getString(Configurator.CLASS_NAME) != null) {
	                        try {
	                            String name = null; 
	                            // Plc files are named 'plc.' plus their Topic type, whatever
	                            // folder holds them; other files get their folder name plus the
	                            // type. The set merges duplicates, and an IllegalArgumentException
	                            // from Topic drops the file.
	                            if (Topic.extensionOf(fn).equals(Configurator.PLC_EXTENSION)) 
	                                name = Configurator.PLC_EXTENSION + "." + Topic.typeOf(fn);
	                            else 
	                            	name = folder.getName()+"."+Topic.typeOf(fn);
	                            services.add(name);	                            
	                        }catch (IllegalArgumentException iae) {
	                            /* do not add file */
	                        }
	                    }
	                }
	            }
	        }
	    }
	    
		return (String[])services.toArray(new String[0]);
	}
	
	
	public String[] getObjects() throws TechnicalException {
		// A server process lists its local Registry; otherwise the remote ORB server is queried
		// and its proxy disconnected, and null is returned when that server is not found.
		if (isLocal(host,port))
			return Registry.getObjects();
		IServer server = (IServer)getObject(Server.ORB_SERVER, IServer.class.getName());
		if (server == null) return null;
		String[] objects = server.getObjects();
		Registry.disconnect((BaseProxy)server);
		return objects;
	}
	
	
	
	private Object connect(String host, int port, String name, String clazz) throws TechnicalException {
        Object obj = null;
        
        if (isLocal(host,port))
            obj = Registry.getObject(name);
        else
            obj = Registry.connect(host,port,name,clazz);
        return obj;
    }

	private boolean isLocal(String host, int port) {
		TFProcess process = TFProcess.getProcess();
		// Local means a process singleton exists and reports isServer true.
		return (process == null || !process.isServer())? false : true;
	}


            
}
