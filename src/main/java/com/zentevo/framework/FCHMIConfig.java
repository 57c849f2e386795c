package com.zentevo.framework;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Static holder of the process-wide properties. They are loaded from the default file name on
 * first access.
 */
public final class FCHMIConfig {
	
	/*
	 * The properties
	 */
	private static Properties properties = null;
	
	/* 
	 * The systemproperties
	 */
	public static final String CONFIG_FILE_LOCATION_PROPERTY = "factorycast.properties";
	public static final String FCHMI_ROOT = "fchmi.root";
    public static final String USEDNS = "fchmi.useDNS";
    public static final String AUTOSUBSCRIBE = "fchmi.autosubscribe";
    
	public static final String RETRY_SERVICES = "retry.services.numbers";
	public static final String FREQUENCY_RETRY = "retry.services.frequency";
    public static final String SERVER_PORT = "server.port";
	public static final String SERVER_HOST = "server.host";
    public static final String CLIENT_PORT = "client.port";
	/* Directory of the code repository */
	public static final String CODEREPOSITORY_DIRECTORY = "codeRepository.directory";
    public static final String EVENT_QUEUE_THRESHOLD_LOW = "event.queue.threshold.low";
    public static final String EVENT_QUEUE_THRESHOLD_HIGHT = "event.queue.threshold.hight";
    public static final String EVENT_PERIOD_PUBLICATION = "event.period.publication";	
    /*
     * Threads priority
     */
    public static final String THREAD_CHANNEL_PRIORITY = "thread.channel.priority";	
    public static final String THREAD_REMOTEPROPAGATE_PRIORITY = "thread.remotepropagate.priority";
    	
	/* Services that should not be loaded at start-up */
	public static final String SERVICES_NO_AUTOLOAD = "services.noautoload";
    
    public static final String TYPE_HARDWARE = "hardware";
    public static final String HARDWARE_ETG = "ETG";
    
    public static final String MODBUSLITE_MOD = "modbuslite";
	
	/*
	 * The defaults for these system properties
	 */
	public static final String DEFAULT_FCHMI_ROOT = ".";
	/**
	 * Same value as TFProcess.DEFAULT_ORB_PORT.
	 */
	public static final String DEFAULT_MIDDLEWARE_PORT = "6010";
    public static final String DEFAULT_EVENT_QUEUE_THRESHOLD_LOW = "200";
    public static final String DEFAULT_EVENT_QUEUE_THRESHOLD_HIGHT = "512";
    	
    public static final String DEFAULT_THREAD_MAXTHREAD = "10";
    public static final String DEFAULT_THREAD_MAX_IDLE_TIME = "100";
    public static final String DEFAULT_THREAD_DEBUG = "false";
    public static final String DEFAULT_CONFIG_FILE_LOCATION = "factorycast.properties";    
	
	/**
	 * Loads at most once. A failed load still leaves an empty set, so there is no retry.
	 */
	public static Properties getProperties() {
		if (properties == null) {
			configure(CONFIG_FILE_LOCATION_PROPERTY);
		}
		return properties;
	}
	
	public static String getProperty( String key ) {
		return getProperties().getProperty(key);
	}
	
	/**
	 * The no-autoload list is split on ';' or newline, and only an exact name match disables a
	 * service. With "A;B", B is not loaded but C is.
	 */
	public static boolean isAutoLoad(String serviceName) {
		String toLoad = FCHMIConfig.getProperty(FCHMIConfig.SERVICES_NO_AUTOLOAD);		
		if (toLoad == null)
			return true;
		
		StringTokenizer st = new StringTokenizer(toLoad, ";\n");
		while (st.hasMoreTokens()) {
			if ((st.nextToken()).equals(serviceName))
				return false;
		}
		return true;
	}
	
	/**
	 * True removes the name from the no-autoload list and false appends it. With "A;B": (A, true)
	 * gives "B", and (C, false) gives "A;B;C". A name already listed with false returns early
	 * without saving.
	 */
	public static void setAutoLoad(String serviceName, boolean isAutoLoad) {
		if (serviceName == null) return;
		
		String toLoad = FCHMIConfig.getProperty(FCHMIConfig.SERVICES_NO_AUTOLOAD);		
		if (toLoad != null) {
			StringTokenizer st = new StringTokenizer(toLoad, ";\n");
			
			String newProp = new String();
			
			while (st.hasMoreTokens()) {
				String name = st.nextToken();
				
				if (name.length() == 0)
					continue;
				
				if (name.equals(serviceName)) {
					if (isAutoLoad == true)
						continue;
					return;
				}	
				
				if (isAutoLoad == true) {
					if (newProp.length() > 0)
						newProp += ';';
					newProp += name;
				}
			} 

			if (isAutoLoad == true)
				setProperty(SERVICES_NO_AUTOLOAD, newProp);			
			else {
				// The separator is added only after an existing entry, so the list never starts
				// with ';'.
				if (toLoad.length() != 0)
					toLoad += ';';
				toLoad += serviceName;				
				setProperty(SERVICES_NO_AUTOLOAD, toLoad);
			}							
		}
		else if (isAutoLoad == false)
			setProperty(SERVICES_NO_AUTOLOAD, serviceName);
			
		// Saves to the default file name even when the properties came from another path or URL.
		save(CONFIG_FILE_LOCATION_PROPERTY, properties);
	}
	
	public static String getProperty( String key, String defaultVal ) {
		String val = getProperties().getProperty(key);
		return (val == null)? defaultVal : val;
	}
	
	public static void setProperty(String key, String value) {
		getProperties().put(key, value);
	}
	
	private static void setProperties() {
	}
	
	/**
	 * Loads the system properties.
	 * @param		propertyFileName		path or url of file containing system properties
	 */
	public static void configure(String propertyFileName) {
		// A fresh set replaces the old one, so values set earlier through setProperty are
		// discarded.
		properties = new Properties();
		loadConfigFile(propertyFileName, properties);
		setProperties();
	}
	
	public static void configure(URL propertyfileURL) {
		properties = new Properties();
		loadConfigFile(propertyfileURL, properties);
		setProperties();
	}
	
	/**
	 * Loads system configuration files either from file or from the network
	 * @param    propertyfilePath     full path of the configuration file to load
	 * @param 	 props				  Property object where the system properties are to be saved
	 * @return true if a local file was read OK, false otherwise.
	 */
	private static boolean loadConfigFile(String propertyfilePath, Properties props) {
		// The name is tried as a URL first; a MalformedURLException means it is a local path. True
		// is returned only for a local file; the URL result is not passed on.
		InputStream con = null;
		try {
			try {
				// try to load remote property file
				URL url = new URL(propertyfilePath);
				loadConfigFile(url, props);
			} catch (MalformedURLException mue) {
				// so it is a local file
				con  = new FileInputStream(propertyfilePath);
			}
		} catch (IOException ex) {
			System.err.println("CMW: could not load configuration file " + propertyfilePath);
		}
		
		if (con != null) {
			try {
				// load input stream for local file
				props.load(con);
				con.close();
				con = null;
				return true;
			} catch (IOException ex) {
				System.err.println("CMW: could not load configuration file " + propertyfilePath);
			}
		}
		
		return false;
	}
	
	public static void save() {
		save(CONFIG_FILE_LOCATION_PROPERTY, properties);
	}
	
	/**
	 * Loads system configuration files over an HTTP connection, or from any other url.
	 * @param    confUrl     url of configuration file to load
	 * @param 	 props		 Property object where system properties are to be saved
	 * @return true if file was read OK, false otherwise.
	 */
	private static boolean loadConfigFile(URL confUrl, Properties props) {
		InputStream con = null;
		HttpURLConnection httpConnection = null;
		try {
			try {
				URLConnection connection = confUrl.openConnection();
				// The HTTP connection is kept so it can be disconnected after reading.
				if (connection instanceof HttpURLConnection) httpConnection = (HttpURLConnection)connection;
				con = connection.getInputStream();				
			} catch (MalformedURLException mue) {
				System.err.println("CMW: could not load configuration file " + confUrl);
			}
		} catch (IOException ex) {
			System.err.println("CMW: could not load configuration file " + confUrl);
		}
		
		if (con != null) {
			try {
				// load input stream from the connection
				props.load(con);
				return true;
			} catch (IOException ex) {
				System.err.println("CMW: could not load configuration file " + confUrl);
			} finally {
			    try {
                    if (con != null) con.close();
                    // Once the stream is closed, an HTTP connection is also disconnected and a
                    // garbage collection is requested.
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                        httpConnection = null;
                        con = null;
                        
                        Runtime.getRuntime().gc();
                    }
                } catch(Exception ex) {}
		    }
		}
		
		return false;
	}
	
	/**
	 * Errors are printed to stderr, not thrown.
	 */
	public static void save(String filename, Properties prop) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			prop.save(out, "");
			out.close();
		} catch (Exception ex) {
			System.err.println("CMW: can't save config file " + ex.getMessage());
		}
	}
    
    public static void putIpAddressForApplet(String ipAddress)
    {
    }
}
