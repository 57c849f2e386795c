package com.zentevo.util;

import java.io.File;

public class DelDir
{
  public static boolean exists(String dirName)
  {
    return (new File(dirName)).exists();
  }


  /**
   * A missing path returns at once; an existing one is passed to the File overload.
   */
  public static void deleteDirectory(String dirName)
  {
    // creamos el objeto a borrar
    File file = new File(dirName);

    // We jump forward out if you don't exist
    if (!file.exists())
    {
      return;
    }

    deleteDirectory(file);
  }


  /** Does nothing. */
  public static void deleteDirectory(File dirName)
  {
  }
}
