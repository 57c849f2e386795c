package com.zentevo.orb.space;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.INameSpace;
import com.zentevo.framework.IService;

import java.io.File;

import org.apache.log4j.Category;

/**
 * Helpers for building and parsing topics and urls
 */

public class Topic {
   // Category
   private final static Category cat = Category.getInstance(Topic.class.getName());
   
   /********************************************************************************* 
    * return new string replacing text, search and replace string 
    *********************************************************************************/
   public static String subst(String text, String search, String replace) {
      // A null text gives an empty string, never null. For example, subst("a.b.c", ".", "/")
      // returns "a/b/c".
      StringBuffer buffer = new StringBuffer();
 
      if (text != null) {
         int first = 0;
         int last = 0;
         int searchLength = search.length();

         while (last  > -1) {
            last = text.indexOf(search, first);
            if (last > -1) {
               buffer.append(text.substring(first, last));
               buffer.append(replace);
               // The search resumes after the match, so the inserted replacement is never searched
               // again; subst("aa", "a", "aa") returns "aaaa".
               first = last + searchLength;
            }
         }
         // Copies the tail after the last match, or the whole text when nothing matched.
         buffer.append(text.substring(first, text.length()));
      }
      return buffer.toString();
   }   
   
   /********************************************************************************* 
    * return rebuild url from topic and host and port
    *********************************************************************************/
   public static String of(String host, int port, String topic) {
      // Builds "//host:port/topic"; of("srv", 80, "plc.Pump") gives "//srv:80/plc.Pump".
      StringBuffer buffer = new StringBuffer();
      buffer.append("//");
      buffer.append(host);
      buffer.append(":");
      buffer.append(port);
      buffer.append("/");
      buffer.append(topic);
      return buffer.toString(); 
   }
  
   /********************************************************************************* 
    *  Find topic from an object
    * could be IService or INameSpace
    * @param obj IService or INameSpace
    * @return topic or null
    *********************************************************************************/
   public static String of(Object obj) {
      // A null obj, or a service whose context is null, raises NullPointerException, which is
      // turned into a null topic.
      try {
         if (obj instanceof IService) 
            return ((IService)obj).getContext().getTopic();
         else if (obj instanceof INameSpace) 
            return ((INameSpace)obj).getTopic();
         else 
            return obj.toString();
      }
      catch (NullPointerException e) {
         return null;
      }
   }


   /********************************************************************************* 
    *  Find topic from a Url
    * Url is type/Name.Extension or a dotted name
    * With a slash the topic is type.Name, the extension is dropped
    *********************************************************************************/
   public static String topicOf(String url) {
      if (url == null) return null;

      // "plc/Pump.xml" and "plc/Pump" both give "plc.Pump", and a dotted name like "plc.Pump" is
      // returned unchanged. A url with neither a slash nor a dot is rejected.
      String topic = null;
      // find the last point in Url (separate name and extension) 
      int extensionPoint = url.lastIndexOf(".");
      // find the first slash in url (separate types from others)
      int typeSlash = url.indexOf("/");
      // No slash
      if (typeSlash == -1) {
         if (extensionPoint == -1)
            throw new IllegalArgumentException("mal formated url " + url);
         else
            topic = url;
      }
      // With slash
      else {
         if (extensionPoint != -1)
            topic = url.substring(0, typeSlash) + "." + url.substring(typeSlash+1, extensionPoint);
         else
            topic = url.substring(0, typeSlash) + "." + url.substring(typeSlash+1);
      }
      return topic;
   } 

   /*********************************************************************************
    * Return the number of hierarchical level of a name
    * The separator is the dot
    */
   public static int sizeOf(String name)
   {
      // Counts dot separated levels: "a.b.c" gives 3, while "a" and "" give 1. Counting stops at a
      // dot that starts the remainder, so ".a" gives 1.
      if (name == null) return 0;
      int size = 1;
      int index = name.indexOf(".");
      String toCount = name;
      while (index > 0){
         size++;
         toCount = toCount.substring(index + 1);
         if( toCount != null )
            index = toCount.indexOf(".");
         else
            index = 0;
      }
      return size;
   }
   

   /********************************************************************************* 
    * return the type of object that Url referenced 
    *********************************************************************************/
   public static String typeOf(String url) {
      if (url == null) return null;

      String type = null;
      // find the first point in Url 
      int point = url.indexOf(".");
      // find first slash for type
      int slash = url.indexOf("/");
      // no slash
      if (slash == -1) {
         if (point == -1)
            throw new IllegalArgumentException("mal formated url " + url);
         // Without a slash the type is the text before the first dot, so "plc.Pump.Speed" gives
         // "plc".
         type = url.substring(0, point);
      }
      // with slash
      else {
          // With a slash the type is the text before the first slash, so "plc/Pump.xml" gives
          // "plc".
          type = url.substring(0, slash);
      }
      return type;
   }   
   
   /********************************************************************************* 
    * return the name of object that Url referenced 
    *********************************************************************************/
   public static String nameOf(String url) {
      if (url == null) return null;

      String name = null;
      // find the last point in Url (separate name and extension) 
      int extensionPoint = url.lastIndexOf(".");
      // find the first slash in url (separate types from others)
      int typeSlash = url.indexOf("/");
      // no slash
      if (typeSlash == -1) {
         if (extensionPoint == -1)
            throw new IllegalArgumentException("mal formated url " + url);
         // Without a slash the name follows the last dot: "plc.Line.Pump" gives "Pump".
         name = url.substring(extensionPoint+1);
      }
      // with slash
      else {
         // With a slash the name lies between the slash and the last dot: "plc/Pump.xml" gives
         // "Pump".
         if (extensionPoint != -1)
            name = url.substring(typeSlash+1, extensionPoint);
         else
            name = url.substring(typeSlash+1);
      }
      return name;
   }

   /********************************************************************************* 
    * return the extension of object that Url referenced 
    * return NULL if not extension
    *********************************************************************************/
   public static String extensionOf(String url) {
      if (url == null) return null;

      String extension = null;
      // find the last point in Url (separate name and extension) 
      int extensionPoint = url.lastIndexOf(".");
      // Takes the text after the last dot whatever the slash: "plc/Pump.xml" gives "xml", while a
      // dotted topic "plc.Pump" gives "Pump".
      if (extensionPoint != -1)
         extension = url.substring(extensionPoint + 1);
      return extension;
   }
   

   /********************************************************************************* 
    * return the name of file that contents this object
    *********************************************************************************/
   public static String fileOf(String url) {
      if (url == null) return null;

      String result = null;
      // Files are looked up under fchmi.root/type, and the root defaults to the current directory.
      String root   = FCHMIConfig.getProperty("fchmi.root",".");
      String name   = Topic.nameOf(url);
      String type   = Topic.typeOf(url);

      // List with all possible extension
      if (cat.isDebugEnabled()) cat.debug("Open file : " + root + "/" + type);
      File path = new File(root + "/" + type);
      if (path != null) {
          String[] files = path.list();
          // list() returns null when the directory is missing or unreadable, and the result then
          // stays null.
          if (files != null) {
             for (int i = 0; i < files.length; i++) {
                // Accepts only the name plus one extension. For name "Pump", "Pump.xml" matches,
                // but "Pump.old.xml" and "Pumps.xml" do not. The first match in list() order wins,
                // and that order is not specified.
                if (files[i].startsWith(name + ".") && files[i].lastIndexOf('.') == name.length()) {
                   // nameOf on a bare file name yields its extension, so "Pump.xml" rebuilds
                   // "plc/Pump.xml".
                   result = type + "/" + name + "." + Topic.nameOf(files[i]);
                   break;
                }
             }
          }
      }
      return result;
   }

   /**********************************************************************************
    * get the Device Topic from control
    * @param controltopic
    * @return device Topic or null if no device is not defined in controltopic
    *********************************************************************************/
   public static String deviceTopicOfControl(String controltopic) {
      // Only "plc." and "dvc." topics hold a device: "plc.Line1.Speed" gives "plc.Line1", and any
      // other prefix gives null.
      String result = null;
      
      // NULL
      if (controltopic == null) return null;

      // It's a device
      if (controltopic.startsWith("plc.") || controltopic.startsWith("dvc."))
         return serviceTopicOfControl (controltopic);

      return result;
   }
   
   
   /**********************************************************************************
    * get the Service Topic from control
    * @param controltopic
    * @return service Topic or null if no service is not defined in controltopic
    *********************************************************************************/
   public static String serviceTopicOfControl(String controltopic) {
      String result = null;
      
      // NULL
      if (controltopic == null) return null;

      // Search for this topic
      int indexPoint = -1;
      // Keeps the first two dot separated levels. "plc.Line1.Speed" gives "plc.Line1", and
      // "plc.Line1" is returned whole. No dot, or a leading dot, gives null.
      indexPoint = controltopic.indexOf('.');
      if (indexPoint > 0) {
         indexPoint = controltopic.indexOf('.', indexPoint + 1);
         if (indexPoint == -1) result = controltopic;
         else if (indexPoint > 0) result = controltopic.substring(0, indexPoint);
      }

      return result;
   }
   
   /**********************************************************************************
    * get the device (driver) name from control
    * @param controltopic
    * @return device name or null if not found
    *********************************************************************************/
   public static String deviceNameOfControl(String controltopic) {
      String result = null;
      
      // NULL
      if (controltopic == null) return null;
      
      // It's a device
      if (controltopic.startsWith("plc.")) {
         // Searching from index 4 skips the prefix. The index must be greater than 4, so a
         // non-empty second level and a further dot are both required; "plc.Line1" and "plc..x"
         // give null.
         int indexPoint = controltopic.indexOf('.', 4);
         if (indexPoint > 4) {
            // "plc.Line1.Speed" gives "Line1.plc", because the prefix moves to the end as an
            // extension.
            result = controltopic.substring(4, indexPoint) + ".plc";
         }

      }
      else if (controltopic.startsWith("dvc.")) {
         int indexPoint = controltopic.indexOf('.', 4);
         if (indexPoint > 4) {
            result = controltopic.substring(4, indexPoint) + ".dvc";
         }
      }
      return result;
   }
   
   /**********************************************************************************
    * get the control name  from control topic
    * @param controltopic
    * @return control name or null if not found
    *********************************************************************************/
   public static String controlNameOfControl(String controltopic) {
      String result = null;
      
      // NULL
      if (controltopic == null) return null;

      // Search for the control name
      int indexPoint = -1;
      // Returns everything after the second dot: "plc.Line1.Speed.Max" gives "Speed.Max". Fewer
      // than two dots, or a leading dot, gives null.
      int firstPoint = controltopic.indexOf('.');
      if (firstPoint > 0) {
         indexPoint = controltopic.indexOf('.', firstPoint + 1);
      }
      
      // The control name follows the second dot
      if (indexPoint >= 0) {
         result = controltopic.substring(indexPoint + 1);
      }
      
      return result;
   }
   

   /********************************************************************************* 
    * compare two components with joker
    * a * is matching any other element
    *********************************************************************************/   
   public static boolean matches(String name, String refer) {
      // A "*" on either side matches anything. name must not be null.
      if (name.equals(refer)) 
         return true;
      else if (name.equals("*") || refer.equals("*"))
         return true;
      else
         return false;
   }
   
}
