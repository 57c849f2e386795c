/*
 * Keeps a process-wide registry of driver and protocol instances, filled from a sectioned
 * configuration file or by direct registration, and looked up by name. InitFactory reads the file
 * once, cuts out the driver and protocol sections, and has each parser load the named classes by
 * reflection and register them through AddDriver or AddProtocol. All state sits in static parallel
 * arrays, with a slot index linking a name to its instance and, for drivers, its connection
 * parameters. Each public getter first runs the default initialization if the factory is not yet
 * initialized, so the first lookup triggers loading.
 */
package com.prinofen.util.control;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * This class is the base factory which return driver and protocol for an
 * application
 * <p>
 *
 */
public class DriverProtocolFactory {

	/**
	 * Logger for classes that fail to load or register; those lines are skipped, not fatal.
	 */
	private final static Category mCat = Category
			.getInstance(DriverProtocolFactory.class);

	/**
	 * A relative name, so the file is resolved against the process working directory.
	 */
	private static final String DEVICE_CONFIGURATION_FILE = "DC.properties";
	private static final int MAXDRIVER = 15;
	private static final int MAXPROTOCOL = 15;
	private static final int MAXPARAM = 15;
	/**
	 * Number of filled driver slots; it is also the index the next driver is written to.
	 */
	private static int DriverCurrentSize = 0;
	private static int ProtCurrentSize = 0;

	private static final String TAGBEGINDRIVER = "[BEGINDRIVER]";
	private static final String TAGENDDRIVER = "[ENDDRIVER]";
	private static final String TAGBEGINPROT = "[BEGINPROTOCOL]";
	private static final String TAGENDPROT = "[ENDPROTOCOL]";

	/**
	 * Parallel arrays: slot i of the name list, instance array and parameter table all describe
	 * the same entry. Unfilled slots stay null.
	 */
	private static final String DriverStringList[] = new String[MAXDRIVER];
	private static final String ProtocolClassList[] = new String[MAXDRIVER];
	private static final String ProtocolStringList[] = new String[MAXPROTOCOL];
	private static final String ConnectParamList[][] = new String[MAXDRIVER][MAXPARAM];
	private static final IDriver DriverArray[] = new IDriver[MAXDRIVER];
	private static final IProtocol ProtocolArray[] = new IProtocol[MAXPROTOCOL];

	/**
	 * Set only after both sections parse without an exception, so a failed load is retried on the
	 * next lookup.
	 */
	private static boolean FactoryInitialized = false;

	public DriverProtocolFactory() {
		super();
	}

	public static void AddDriver(IDriver driver, String driverDefinition,
			String[] connectParam) throws DriverException {
		// The capacity is checked before the duplicate test, so a full registry rejects even a new
		// name.
		if (DriverCurrentSize >= MAXDRIVER)
			throw new DriverException("Factory :Too much Driver");
		try {
			// FindDriver throws NOT_SUPPORTED when the name is absent, so reaching the catch with
			// that status is the normal "new name" path. The "already defined" exception is caught
			// here too and rethrown when its status differs.
			FindDriver(driverDefinition);
			throw new DriverException("Factory :Driver already defined");
		} catch (DriverException ex) {
			if (ex.getStatus() != DriverException.NOT_SUPPORTED)
				throw ex;
			DriverArray[DriverCurrentSize] = driver;
			DriverStringList[DriverCurrentSize] = driverDefinition;
			// The row holds the caller's array itself, and only its first element is handed to the
			// driver.
			ConnectParamList[DriverCurrentSize] = connectParam;
			if (connectParam != null)
				DriverArray[DriverCurrentSize]
						.setDriverParameters(connectParam[0]);
			DriverCurrentSize++;
		}
	}

	public static void AddProtocol(IProtocol protocol, String protocolDefinition)
			throws DriverException {
		if (ProtCurrentSize >= MAXPROTOCOL)
			throw new DriverException("Factory :Too much Protocol");
		try {
			FindProtocol(protocolDefinition);
			throw new DriverException("Factory :Protocol already defined");
		} catch (DriverException ex) {
			if (ex.getStatus() != DriverException.NOT_SUPPORTED)
				throw ex;
			ProtocolArray[ProtCurrentSize] = protocol;
			ProtocolStringList[ProtCurrentSize] = protocolDefinition;
			ProtCurrentSize++;
		}
	}

	public static void DriverParser(String Entrybuf) {
			String Buf = subBuf(Entrybuf, TAGBEGINDRIVER, TAGENDDRIVER);
			// Delimiting on CR and LF treats each non-empty line as one entry, and blank lines
			// yield no token.
			StringTokenizer st = new StringTokenizer(Buf, "\r\n");
			// One line per driver: name, class name, connection parameters
			while (st.hasMoreTokens()) {
				// Whitespace splits a line. For "d1 pkg.Drv p1 p2", the name is d1, the class is
				// pkg.Drv, and the parameters are [p1, p2, null, ...].
				StringTokenizer ligne = new StringTokenizer(st.nextToken());
				String NewDriverName = ligne.nextToken();
				String NewDriverClassName = ligne.nextToken();
				try {
				// Needs a public no-argument constructor. A failure is logged and only this line
				// is skipped.
				IDriver NewDriver =(IDriver) Class.forName(NewDriverClassName).newInstance();				
				int cpt = 0;
				String[] ConnectParametersS = new String[MAXPARAM];
				while(ligne.hasMoreTokens()) {
					ConnectParametersS[cpt]=ligne.nextToken();
					cpt++;
				}
				AddDriver(NewDriver,NewDriverName,ConnectParametersS);
				} catch (ClassNotFoundException ClassNotException) {
					mCat.error("Driver " + NewDriverName + " not loaded: " + ClassNotException);
				} catch (InstantiationException Insta) {
					mCat.error("Driver " + NewDriverName + " not loaded: " + Insta);
				} catch (IllegalAccessException IllEx) {
					mCat.error("Driver " + NewDriverName + " not loaded: " + IllEx);
				} catch (DriverException DrvEx) {
					mCat.error("Driver " + NewDriverName + " not added: " + DrvEx.getMessage());
				}
			}
	}

	/**
	 * Scans the whole array, null slots included, and returns the first slot whose name matches.
	 */
	private static int FindDriver(String theDriverName) throws DriverException {
		int i = 0;
		while (i < DriverStringList.length) {
			if ((DriverStringList[i] != null)
					&& (DriverStringList[i].equals(theDriverName)))
				return i;
			i++;
		}
		throw new DriverException(DriverException.NOT_SUPPORTED);
	}

	private static int FindProtocol(String theProtocolName)
			throws DriverException {
		int i = 0;
		while (i < ProtocolStringList.length) {
			if ((ProtocolStringList[i] != null)
					&& (ProtocolStringList[i].equals(theProtocolName)))
				return i;
			i++;
		}
		throw new DriverException(DriverException.NOT_SUPPORTED);
	}

	public static String[] getConnectParamList(String theDriverName) {
		if (FactoryInitialized == false)
			InitDefaultFactory();
		// Returns a copy of the array, so callers cannot swap entries in the stored row.
		return ConnectParamList[FindDriver(theDriverName)].clone();
	}

	public static IDriver getDriver(String theDriverName)
			throws DriverException {
		try {
			if (FactoryInitialized == false)
				InitDefaultFactory();
			return DriverArray[FindDriver(theDriverName)];
		} catch (DriverException CNFEx) {
			// A name that is not registered becomes an exception carrying the name. Another status
			// leaves the method returning null.
			if (CNFEx.getStatus() == DriverException.NOT_SUPPORTED)
				throw new DriverException("Driver not found exception :"
						+ theDriverName);
		}
		return null;
	}

	public static String[] getDriverList() {
		if (FactoryInitialized == false)
			InitDefaultFactory();
		// The copy has full capacity, with trailing null entries for unused slots.
		return DriverStringList.clone();
	}

	public static IProtocol getProtocol(String theProtocolName)
			throws DriverException {
		if (FactoryInitialized == false) {
			InitDefaultFactory();
		}		
		return ProtocolArray[FindProtocol(theProtocolName)];
	}

	public static IProtocol getNewProtocol(String theProtocolName) throws DriverException {
		try {
			// Unlike getProtocol, which returns the shared registered instance, this builds a
			// fresh object of the same class with its no-argument constructor.
			return  getProtocol(theProtocolName).getClass().newInstance();
		} catch(InstantiationException InstEx) {
			throw new DriverException("Class :"+theProtocolName+" InstantiationException");
		} catch(IllegalAccessException IllAccess) {
			throw new DriverException("Class :"+theProtocolName+" IllegalAccessException");
		}
	}
	
	public static String[] getProtocolList() {
		if (FactoryInitialized == false)
			InitDefaultFactory();
		return ProtocolStringList.clone();
	}

	public static void InitDefaultFactory() {
		InitFactory(new File(DEVICE_CONFIGURATION_FILE));
	}

	/**
	 * Synchronized with the flag check, so concurrent first lookups load the file once.
	 */
	public synchronized static void InitFactory(File deviceFileConfiguration) {
		if (FactoryInitialized)
			return;
		try {
			FileReader fr = new FileReader(deviceFileConfiguration);
			char[] buf = new char[136000];
			// A single read of at most 136000 characters, and unread positions of the buffer stay
			// as null characters.
			fr.read(buf, 0, buf.length);
			String Buffer = new String(buf);
			// Drivers are parsed before protocols. A missing section tag throws out of here,
			// leaving the flag false.
			DriverParser(Buffer);
			ProtocolParser(Buffer);
			FactoryInitialized = true;
		} catch (IOException IOEx) {
			throw new RuntimeException("DRIVER CONFIGURATION FILE : "
					+ deviceFileConfiguration.getName() + " Bad Format");
		}
	}

	public static void ProtocolParser(String Entrybuf) {
			String Buf = subBuf(Entrybuf, TAGBEGINPROT, TAGENDPROT);
			StringTokenizer st = new StringTokenizer(Buf, "\r\n");
			// One line per protocol: name, class name
			while (st.hasMoreTokens()) {
				StringTokenizer ligne = new StringTokenizer(st.nextToken());
				String NewProtocolName = ligne.nextToken();
				String NewProtocolClassName = ligne.nextToken();
				try {
				IProtocol NewProtocol =(IProtocol) Class.forName(NewProtocolClassName).newInstance();				
				AddProtocol(NewProtocol,NewProtocolName);
				} catch (ClassNotFoundException ClassNotException) {
					mCat.error("Protocol " + NewProtocolName + " not loaded: " + ClassNotException);
				} catch (InstantiationException Insta) {
					mCat.error("Protocol " + NewProtocolName + " not loaded: " + Insta);
				} catch (IllegalAccessException IllEx) {
					mCat.error("Protocol " + NewProtocolName + " not loaded: " + IllEx);
				} catch (DriverException DrvEx) {
					mCat.error("Protocol " + NewProtocolName + " not added: " + DrvEx.getMessage());
				}
			}
	}

	/**
	 * Returns the text between the start tag and the end tag, or to the end if there is no end
	 * tag. For "[BEGINDRIVER]\nd1 pkg.Drv\n[ENDDRIVER]", the tag length is 13 and the substring
	 * starts at 14, past the newline, giving "d1 pkg.Drv\n".
	 */
	private static String subBuf(String txtBuf, String Debut, String Fin) {
		String NewBuf = "";
		int pos = txtBuf.indexOf(Debut);
		if (pos != -1) {
			// The +1 skips the one character that follows the tag, which is expected to be the
			// line break.
			NewBuf = txtBuf.substring(pos + Debut.length() + 1);
			pos = NewBuf.indexOf(Fin);
			if (pos != -1)
				NewBuf = NewBuf.substring(0, pos);
			return NewBuf;
		} else
			throw new DriverException("BAD DRIVER CONFIGURATION FILE");
	}
}
