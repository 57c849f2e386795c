/*
 * Abstract base for the single process object of this JVM. The first instance constructed becomes
 * the static singleton that getProcess returns, and each lifecycle hook returns at once on any
 * other instance. The hooks act on the orb, a local Channel and the container, which subclasses
 * must supply before doInit. Init and start go orb, channel, container; stop goes channel,
 * container, orb; dispose tears down container, channel, orb and then clears the singleton.
 */
package com.zentevo.framework;

import com.zentevo.container.Container;
import com.zentevo.directory.Finder;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.SimpleStatefulObject;
import com.zentevo.orb.IClient;
import com.zentevo.orb.space.Channel;
import com.zentevo.orb.space.IChannel;
import com.zentevo.orb.space.Topic;
import com.zentevo.util.JarClassLoader;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.log4j.Category;

public abstract class TFProcess extends SimpleStatefulObject {
    private static final Category cat = Category.getInstance(TFProcess.class.getName());   

	public static final int DEFAULT_ORB_PORT = 6010;
	
    public static final String SERVER_MEMENTO = "Server_";
    public static final String FINDER_MEMENTO = "Finder_";
    
    protected static TFProcess singleton = null;

	protected transient IClient orb;
	protected Container container;
	private Channel localChannel = null;
	
	protected Finder finder = null;
    
    protected boolean isInitialized = false;
	/**
	 * Registers this instance as the process singleton if none is registered yet.
	 */
	protected TFProcess() throws InstantiationException {
		// Locking the class keeps two concurrent constructions from both registering; a later
		// instance stays unregistered and its hooks do nothing.
		synchronized (TFProcess.class) {
			if (singleton == null) {
				singleton = this;
			}
		}
	}
    /*
     * Loads a class, from the archive given by the configurator when there is one
     */
	public static final Class loadClass(Configurator cfg, String className) throws ClassNotFoundException, IOException, MalformedURLException {
        Class clazz = null;
        
        // A configured archive is first added to JarClassLoader so the class can come from that
        // jar; without one the class must be on the normal class path.
        String archive = cfg.getString(Configurator.ARCHIVE_TAG);
        if (archive != null) {
            JarClassLoader.addJar(archive);
            clazz = JarClassLoader.loadClass(className);
        }
        else
            clazz = Class.forName(className);
    	return clazz;
	}
    
	public final Container getContainer() {
		return container;
	}
	public final static TFProcess getProcess() {
		return singleton;
	}

	public final IChannel getChannel() {
		return localChannel;
	}
	
	public Finder getFinder(){
		return finder;
	}
	
/**
 * Sets up orb, localchannel and container.
 */
	protected void doInit() throws OperatingModeException,TechnicalException{
        if (getProcess() != this) return;
		orb.init();
		// The channel is created only on the first init, so an existing channel is reinitialized
		// rather than replaced.
		if (localChannel == null) {
			localChannel = new Channel();
		}
		localChannel.init();
		container.init();
	}
	
	protected void doDispose() throws OperatingModeException,TechnicalException{
        if (getProcess() != this) return;
		if (container != null) {
			container.dispose();
			container = null;
		}
		if (localChannel != null) {
			localChannel.dispose();
			localChannel = null;
		}
		if (orb != null) {
			orb.dispose();
			orb = null;
		}
		// Clearing the singleton lets a new process instance register afterwards.
		singleton = null;
	}
    
	protected void doStart() throws TechnicalException,OperatingModeException{
        if (getProcess() != this) return;
		orb.start();
		localChannel.start();
		container.start();
	}
	
	protected void doStop() throws TechnicalException,OperatingModeException{
        if (getProcess() != this) return;
		localChannel.stop();
		container.stop();
		orb.stop();
		// getFinder returns null after a stop until a subclass assigns a new finder.
		finder = null;
	}
    
    abstract public boolean isDesignTime();
    
    abstract public boolean isServer();
        
    public final String getIdentification() {
        return Topic.nameOf(getName()) + " (" + getFrameworkVersion() + ")";
    }                                                                                          
	
	public String getServerHost() {
		return FCHMIConfig.getProperty(FCHMIConfig.SERVER_HOST);
	}
	
	public int getServerPort() {
		// Throws NumberFormatException when server.port is unset or not a decimal integer.
		return (new Integer(FCHMIConfig.getProperty(FCHMIConfig.SERVER_PORT))).intValue();
	}
	
	private final String getFrameworkVersion() {
		return "FC HMI Development Version Step 01";
	}
	
	public IClient getORB() {
		return orb;
	}
	
	public void save() throws TechnicalException {
		// pour redefinition
	}
   
    static private String vm_id = null;

   
    public static String getProcessID() {
    	if (vm_id == null) {
    		Object o = new Object();
	        // Computed once and cached as the hash of a fresh Object followed by the current
	        // milliseconds; for example, hash 4711 at 1000 ms gives "47111000".
	        vm_id = String.valueOf(o.hashCode()) + System.currentTimeMillis();
    	}
        return vm_id;
    } 

    
}
