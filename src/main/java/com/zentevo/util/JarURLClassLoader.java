package com.zentevo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Category;

/**
 * A class loader over jar files; its log messages go to the JarClassLoader category.
 */
public class JarURLClassLoader extends URLClassLoader
{
  /** Category to log data. */
  private static final Category cat = Category.getInstance(JarClassLoader.class.getName());


  /** <!-- Builder -->
   *  <p>
   *    Build a Class Loader for a Jar
   *  </p>
   *
   * @param jarFilePath    Full path of the jar file
   * @param parent         Parent ClassLoader
   */
  public JarURLClassLoader(String jarFilePath, ClassLoader parent) throws java.net.MalformedURLException
  {
    this(new File(jarFilePath).toURL(), parent);
  }


  /** <!-- Builder -->
   *  <p>
   *    Build a Class Loader for a Jar
   *  </p>
   *
   * @param jarFileURL   Full URL of the jar file
   * @param parent       Parent ClassLoader
   */
  public JarURLClassLoader(URL jarFileURL, ClassLoader parent)
  {
    super(new URL[] { jarFileURL }, parent);
  }


  /**
   * Add another Jar to the class loader
   * @param jar
   */
  public void addJarFile(String jar) throws java.net.MalformedURLException
  {
    // Added jars are searched after the ones already given, in the order they were added.
    addURL(new File(jar).toURL());
  }


  /** <!-- Method to obtain the InputStream of a desired resource -->
   *
   * @param name          Name of the resource
   * @return InputStream  The resource requested
   *                      null when an input/output error prevented load the resource
   */
  public InputStream getResourceAsStream(String name)
  {
    try
    {
      // getResource asks the parent loader first, so a parent resource with the same name wins.
      URL url = getResource(name);
      return (url == null) ? null : url.openStream();
    }
    catch (IOException e)
    {
      // A resource that exists but cannot be opened is logged and reported as null, the same as a
      // missing one.
      cat.error(e);
    }

    return null;
  }
}
