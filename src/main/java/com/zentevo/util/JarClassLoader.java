package com.zentevo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Category;

/**
 * <!--
 * Class Loader to manage Jars added by plugins, either in its own
 * URL class loader or in the system class loader
 * -->
 */
public class JarClassLoader
{
  /** <!--  Category to log data. Internal and component information --> */
  private static final Category cat = Category.getInstance(JarClassLoader.class.getName());

  /** <!--  Fixed URL class loader --> */
  private static JarURLClassLoader jarClassLoader = null;

  /** <!--
   * Boolean controlling if jars are added to the system class path
   *      instead of the own jar class loader
   * -->
   */
  static boolean dynamicClassPath = false;


  /** <!-- Builder -->*/
  private JarClassLoader()
  {
  }


  /** <!-- Add a Jar to the class loader -->
   * @param jar full path of the jar file
   */
  public static void addJar(String jar) throws java.net.MalformedURLException
  {
    // The first jar creates the loader, with the system class loader as parent; later jars are
    // added to it.
    if (jarClassLoader == null)
    {
	    jarClassLoader = new JarURLClassLoader(new File(jar).toURL(), ClassLoader.getSystemClassLoader());
	  }
	  else
	  {
	    jarClassLoader.addJarFile(jar);
	  }

    // Logs the full URL list after every addition.
    URL[] urls = jarClassLoader.getURLs();

    for (int i = 0; i < urls.length; i++)
    {
      cat.error(urls[i]);
    }
  }


  /**
   * Add a jar to the system class path
   * @param systemJarFile
   * @throws IOException
   */
  public static void addJartoSystemClassPath(String systemJarFile) throws IOException
  {
    addJartoSystemClassPath(new File(systemJarFile));
  }


  private static void addJartoSystemClassPath(File systemJarFile) throws IOException
  {
    URL file = systemJarFile.toURL();
    // since Java 9 the system class loader takes no jar: the jar class loader takes it
    if (!(ClassLoader.getSystemClassLoader() instanceof URLClassLoader))
    {
      // On such runtimes dynamicClassPath stays false, so loadClass and getResource go through the
      // jar class loader.
      addJar(systemJarFile.getPath());
      return;
    }
    URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();

    URL[] urlList = sysloader.getURLs();
    boolean fileInList = false;

    for (int i = 0; i < urlList.length; i++)
    {
      // Duplicates are matched on the path part of the URL only. A repeated jar returns without
      // touching the flag.
      if (urlList[i].getFile().equals(file.getFile()))
      {
        fileInList = true;
        break;
      }
    }

    // The file has already been added
    if (fileInList)
    {
      return;
    }

    // Now do voodoo to add the jar to the system classpath
    Class sysclass = URLClassLoader.class;
    Method addURL = null;

    try
    {
      // addURL is protected on URLClassLoader, so it is reached by reflection and made accessible.
      addURL = sysclass.getDeclaredMethod("addURL", new Class[]{ URL.class });
      addURL.setAccessible(true);
      // dynamicClassPath is set only after invoke succeeds; any failure leaves it unchanged.
      addURL.invoke(sysloader, new Object[]{ file });
      // Set flag to indicate that the class path is dynamically changing
      dynamicClassPath = true;
    }
    catch (final Throwable t)
    {
      // Any failure, including access denial, becomes an IOException; the cause is only printed,
      // not chained.
      t.printStackTrace();
      throw new IOException("Error, could not add URL to system classloader");
    }
  }


  /**
   * Retrieve the class indicated by the full name
   * @param classname full name of the class
   * @return the class requested
   * @throws ClassNotFoundException when the class requested is not available
   */
  public static Class loadClass(String classname) throws ClassNotFoundException
  {
    // When false, addJar must have run first, otherwise jarClassLoader is still null.
    if (dynamicClassPath)
    {
	    return ((URLClassLoader) ClassLoader.getSystemClassLoader()).loadClass(classname);
	  }
	  else
	  {
	    return jarClassLoader.loadClass(classname);
	  }
  }


  /**
   * It retrieve the requested resource or null if any is not available
   * @param name
   * @return the resource requested or null
   */
  public static URL getResource(String name)
  {
    if (dynamicClassPath)
    {
	    return ((URLClassLoader) ClassLoader.getSystemClassLoader()).getResource(name);
	  }
	  else
	  {
	    return jarClassLoader.getResource(name);
	  }
  }


  /**
   * Retrieve the resource as an input stream
   * @param resource
   * @return input stream of the resource requested or null on an input/output error
   */
  public static InputStream getResourceAsStream(String resource)
  {
    try
    {
      URL url = getResource(resource);
      // Returns null both for a missing resource and for an I/O error, which is only logged.
      return (url == null) ? null : url.openStream();
    }
    catch (IOException e)
    {
      cat.error(e);
    }

    return null;
  }
}
