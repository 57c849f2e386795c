package com.zentevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Category;

/** <!--
 * (hardware) manager that lets send SMS messages, ussage of leds..,
 * SMTP manager, NTP manager and performs operations of file management.
 * All these methods are abstractions of the JNI lib.
 * It is a Singleton.
 * This class manage the JNI and provides additional hardware utils
 * to other classes. Make jni available according to Module
 * and treating errors so if they are not available, they are
 * not returned as exceptions.
 * all this hardware dependences are catch in this class so that services are
 * aviable according to the platform.
 * -->
 */
public class Jni
{
  /** logger for Messages. */
  static Category cat = Category.getInstance(Jni.class.getName());

  /** file where the hardware is described */
  private static final String HARDWARE_PROPERTIES = "/NAND/FLASH0/J9/hardware.properties";

  /** name of label in hardware */
  private static final String KEY_MODULE = "hardware";
  /**
   * Compared for exact equality with the value of the "hardware" property.
   */
  private static final String KEY_VALUE_USHIWAKA = "ETG30xx (Vr4133)";

  /**
   * Properties loaded from the hardware file
   */
  private static Properties properties = null;


  /** flag */
  private static Jni instance = null;

  /** Uhiwaka module */
  private static boolean isUhiwakaModule = false;

  /** Wmy Nwm Module */
  private static boolean isWmyNwmModule = false;

  /** flag to know if JNI lib. manages the leds*/
  private static boolean isJniLed = false;

  /** flag to know if JNI lib. manages the ppp */
  private static boolean isJniPPP = false;

  /** flag to know if JNI lib. manages the SMTP*/
  private static boolean isJniSMTP = false;

  /** flag to know if JNI lib. manages the ntp*/
  private static boolean isJniNTP = false;

  /** flag to know if JNI lib. manages the SMS*/
  private static boolean isJniSMS = false;

  /** flag to know if JNI lib. manages the file*/
  private static boolean isJniFile = false;


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // CONSTANTS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** SMTP idle */
  public static final int STATUS_SMTP_IDLE        = 1;

  /** SMTP operational*/
  public static final int STATUS_SMTP_OPERATIONAL = 2;

  /** SMTP offline*/
  public static final int STATUS_SMTP_STOPPED     = 3;

  /** calendar used when the NTP is not managed by the JNI lib */
  private static Calendar cal = null;

  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // JNI LIBRARY METHODS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------

   // LED HANDLING
/** Turn on the red led */
  public native boolean led_setErr();
/** Turn off the red led */
  public native boolean led_resetErr();
/** Make flashing the red led */
  public native boolean led_FlashingErr(int freq);
/** Make blinking the red led */
  public native boolean led_BlinkingErr();

  // PPP handling.
  /** Stablish a 'ppp' connection */
  public native boolean open_ModemConnection(String ip);
  /** Semi-close the 'ppp' connection */
  public native boolean semiClose_ModemConnection(String ip);
  /** Close the established ppp connection for a ip */
  public native boolean close_ModemConnection(String ip);

  // SMTP HANDLING
  /** Reset the all counters */
  public native boolean smtp_resetAllCounters();
  /** Send status to SMTP*/
  public native boolean smtp_setStatus(int status);
  /** Send the server name*/
  public native boolean smtp_setServerName(String name);
  /** Increase the mail count*/
  public native boolean smtp_incMailcount();
  /** Increase the error in mail count*/
  public native boolean smtp_incMailErrorCount();
  /** Increase connection error*/
  public native boolean smtp_incSMTPConnectionError();

 /** Get the seconds from NTP server */
  private native int ntp_getSeconds();
/** Get the minutes from NTP server */
  private native int ntp_getMinutes();
/** Get the hours from NTP server */
  private native int ntp_getHours();
/** Get the day from NTP server */
  private native int ntp_getDay();
/** Get the month from NTP server */
  private native int ntp_getMonth();
/** Get the year from NTP server */
  private native int ntp_getYear();
/** Get the time stamp from NTP server */
  private native long ntp_getTimestamp();
/** Get the date and time from NTP server */
  private native String ntp_getDateTime();

// SMS HANDLING
/** Send a message to the recipien */
  public native boolean sms_sendMessage(Object[] recipien, String message);
  /** Open SMS broadcast modem connection*/
  public native boolean sms_openMessageConnection();
  /** Close SMS broadcast modem connection*/
  public native boolean sms_closeMessageConnection();

// File HANDLING LIBRARY METHODS
/** Remove a directory */
  public native boolean lib_removeFileDir(String fileToRemoveName);
  /** Create a directory */
  public native boolean lib_createDir(String dirName);


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // CONSTRUCTS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
/** <!-- Builder --> */
  private Jni()
  {
  }


  /** <!--
   * Load the hardware information to determine the module.
 	 *</p>
   * @param filePropertyName file where the module is described
   * @return always true
   */
  private static boolean loadConfigurationFile(String filePropertyName)
  {
    // Any failure opening or parsing the file is swallowed, so a missing file just falls through
    // to the next check.
    try
    {

      // Replaced on each call; only the module key is read from it.
      properties = new Properties();
      // 1.- Open the stream to the configuration file
      FileInputStream propertiesFile = new FileInputStream(new File(filePropertyName));

      // 2.- Load the properties
      try
      {
        properties.load(propertiesFile);
      }
      finally
      {
        // Closed even when load throws.
        propertiesFile.close();
      }

      // 3.- Obtain the module information
      String module = properties.getProperty(KEY_MODULE);

      // A match returns here, so the Wmy Nwm check is skipped and at most one module flag is ever
      // set.
      if ((module != null) && (module.equals(KEY_VALUE_USHIWAKA)))
      {
        isUhiwakaModule = true;
        return true;
      }
    }
    catch (final Throwable t)
    {
    }
    try
    {
      // The presence of this path as a regular file marks the Wmy Nwm module; its contents are not
      // read.
      File nwmModuleFile = new File("/FLASH0/fw/fw.ini");
      if (nwmModuleFile.isFile())
      {
        isWmyNwmModule = true;
      }
    }
    catch (final Throwable t)
    {
    }
    // The result is always true, and getInstance ignores it.
    return true;
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // METHODS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** <!--
   * Build the hardware Manager. if the architecture is Uhiwaka
   * or Wmy Nwm then loads the JNI library.
   * -->
   */
  public static Jni getInstance()
  {
    // The first call detects the hardware and loads the library. Later calls reuse the instance
    // and never detect again.
    if (instance == null)
    {
      instance = new Jni();

      // Identify module
      loadConfigurationFile(HARDWARE_PROPERTIES);

      // Flags are set only after loadLibrary succeeds. On UnsatisfiedLinkError they all stay
      // false, so every wrapper falls back or does nothing instead of calling an unbound native
      // method.
      if (isUhiwakaModule)
      {
        cat.info("Loading jni");
        try
        {
          System.loadLibrary("JNI");
          isJniLed  = true;
          isJniPPP  = true;
          isJniSMTP = true;
          isJniNTP  = true;
          isJniSMS  = true;
          isJniFile = true;
        }
        catch (UnsatisfiedLinkError e)
        {
          cat.error("Error while loading libJNI.o");
        }
      }
      else if (isWmyNwmModule)
      {
        cat.info("Loading jni");
        try
        {
          System.loadLibrary("JNI");
          // Wmy Nwm gets only SMTP and NTP; the LED, PPP, SMS and file calls stay disabled there.
          isJniSMTP = true;
          isJniNTP  = true;
        }
        catch (UnsatisfiedLinkError e)
        {
          cat.error("Error while loading libJNI.o");
        }
      }
    }

    return instance;
  }


 /** <!--
   * Boolean to know if the module is Uhiwaka
 	 * </p>
   * @return true or false
   */
  public boolean isETGModule()
  {
    // True on the Uhiwaka module even when the native library failed to load.
    return isUhiwakaModule;
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // LED METHODS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** <!--
   * Turn on led
 	 * </p>
   */
  public void ledSetErr()
  {
    // Without native LED support this is a silent no-op, and the native result is always
    // discarded; the other LED wrappers behave the same way.
    if (isJniLed)
    {
      led_setErr();
    }
  }


  /** <!--
   * Turn off the led
 	 * </p>
   */
  public void ledResetErr()
  {
    if (isJniLed)
    {
      led_resetErr();
    }
  }


  /** <!--
   * Make flashing the led
 	 * </p>
   * @param freq
   */
  public void ledFlashingErr(int freq)
  {
    if (isJniLed)
    {
      led_FlashingErr(freq);
    }
  }


  /**<!--
   * Make blinking the led
 	 * </p>
   */
  public void ledBlinkingErr()
  {
    if (isJniLed)
    {
      led_BlinkingErr();
    }
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // PPP METHODS
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** <!--
   * Establishes a 'ppp' connection for a ip.
 	 * </p>
   * @param ip
   */
  public void openModemConnection(String ip)
  {
    // Does nothing unless the module is Uhiwaka and the library loaded. The native success flag is
    // discarded, as in the other PPP wrappers.
    if (isJniPPP)
    {
      open_ModemConnection(ip);
    }
  }


  /** <!--
   * Semi-close the established ppp connection for a ip
 	 * </p>
   * @param ip for ppp that will be semi-closed
   */
  public void semiCloseModemConnection(String ip)
  {
    if (isJniPPP)
    {
      semiClose_ModemConnection(ip);
    }
  }


  /** <!--
   * Close the established ppp connection for a ip
 	 * </p>
   * @param ip for ppp that will be closed
   */
  public void closeModemConnection(String ip)
  {
    if (isJniPPP)
    {
      close_ModemConnection(ip);
    }
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // SMTP RELATED
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** Reset the SMTP counters */
  public void smtpResetAllCounters()
  {
    // SMTP wrappers run on both modules once the library has loaded, and they ignore the native
    // result.
    if (isJniSMTP)
    {
      smtp_resetAllCounters();
    }
  }


  /** Set the status for the SMTP*/
  public void smtpSetStatus(int status)
  {
    // status is passed through unchecked; the STATUS_SMTP_* constants are the values defined here.
    if (isJniSMTP)
    {
      smtp_setStatus(status);
    }
  }


  /** Increase the mails count*/
  public void smtpIncMailCount()
  {
    if (isJniSMTP)
    {
      smtp_incMailcount();
    }
  }


  /** Increase the mails error count*/
  public void smtpIncMailErrorCount()
  {
    if (isJniSMTP)
    {
      smtp_incMailErrorCount();
    }
  }


  /** Increase the smtp connection errors count*/
  public void smtpIncConnectionError()
  {
    if (isJniSMTP)
    {
      smtp_incSMTPConnectionError();
    }
  }


  /** Set the server name*/
  public void smtpSetServerName(String serverName)
  {
    if (isJniSMTP)
    {
      smtp_setServerName(serverName);
    }
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // ntp util
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** Get seconds from the NTP server*/
  public int ntpGetSeconds()
  {
    // Logged only here, showing which source the time fields come from.
    cat.debug("isJniNTP = " + isJniNTP);
    if (isJniNTP)
    {
      return ntp_getSeconds();
    }
    else
    {
      // The fallback reads the local clock and default time zone. cal is shared by all time
      // getters and overwritten on each call.
      cal = Calendar.getInstance();
      return cal.get(Calendar.SECOND);
    }
  }


  /** Get minutes from the NTP server*/
  public int ntpGetMinutes()
  {
    if (isJniNTP)
    {
      return ntp_getMinutes();
    }
    else
    {
      cal = Calendar.getInstance();
      return cal.get(Calendar.MINUTE);
    }
  }


  /** Get the day from the NTP server*/
  public int ntpGetDay()
  {
    if (isJniNTP)
    {
      return ntp_getDay();
    }
    else
    {
      cal = Calendar.getInstance();
      return cal.get(Calendar.DAY_OF_MONTH);
    }
  }


  /** Get the hour from the NTP server*/
  public int ntpGetHours()
  {
    if (isJniNTP)
    {
      return ntp_getHours();
    }
    else
    {
      cal = Calendar.getInstance();
      return cal.get(Calendar.HOUR_OF_DAY);
    }
  }


  /** Get the month from the NTP server*/
  public int ntpGetMonth()
  {
    if (isJniNTP)
    {
      return ntp_getMonth();
    }
    else
    {
      cal = Calendar.getInstance();
      // Calendar months are zero-based, so the fallback returns 0 for January.
      return cal.get(Calendar.MONTH);
    }
  }


  /** Get the year from the NTP server*/
  public int ntpGetYear()
  {
    if (isJniNTP)
    {
      return ntp_getYear();
    }
    else
    {
      cal = Calendar.getInstance();
      return cal.get(Calendar.YEAR);
    }
  }


  /** Get the date time from the NTP server*/
  public String ntpGetDateTime()
  {
    if (isJniNTP)
    {
      return ntp_getDateTime();
    }
    else
    {
      cal = Calendar.getInstance();
      Date date = cal.getTime();

      // Fallback text is day, month, four-digit year and 24-hour time. A new formatter is built
      // per call.
      SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy HH:mm:ss");

      return formatter.format(date);
    }
  }


  /** Get the timestamp from the NTP server*/
  public long ntpGetTimestamp()
  {
    // Read first so the millisecond part always comes from the local clock.
    long time = System.currentTimeMillis();

    // With NTP, whole seconds come from the library and milliseconds from the local clock. For
    // example, 1000 seconds and a local time ending in 456 ms give 1000456.
    if (isJniNTP)
    {
      // NTP seconds plus the local milliseconds
      time = (ntp_getTimestamp() * 1000L) + (time % 1000L);
    }

    return time;
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // SMS RELATED
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /** Open SMS modem connection */
  public void smsOpenMessageConnection()
  {
    if (isJniSMS)
    {
      sms_openMessageConnection();
    }
  }


  /** Close SMS connection */
  public void smsCloseMessageConnection()
  {
    if (isJniSMS)
    {
      sms_closeMessageConnection();
    }
  }


  /** send the messages over the stablished connection */
  public boolean smsSendMessages(String[] recipients, String message)
  {
    if (isJniSMS)
    {
      // The String array is passed as the Object[] that the native method takes.
      return sms_sendMessage(recipients, message);
    }

    // false also means SMS is unavailable on this module, not only that a send failed.
    return false;
  }


  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  // File RELATED
  //-----------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------
  /**
   * Remove the file/dir
 	 * </p>
   * @param fileToRemove
   * @return true if it is removed, false in other case
   */
  public boolean removeFileDir(File fileToRemove)
  {
    if (isJniFile)
    {
      return lib_removeFileDir(fileToRemove.getAbsolutePath());
    }
    else
    {
      // File.delete removes only a file or an empty directory.
      return fileToRemove.delete();
    }
  }


  /**
   * Create a dir for this name
 	 * </p>
   * @param dirName
   * @return true if it is created, false in other case
   */
  public boolean createDir(File dirName)
  {
    if (isJniFile)
    {
      return lib_createDir(dirName.getAbsolutePath());
    }
    else
    {
      // mkdirs also creates missing parents, and returns false if the directory already exists.
      return dirName.mkdirs();
    }
  }
}
