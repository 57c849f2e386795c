/*
 * Holds a process-wide reference to the most recently constructed container and hands it out
 * through a synchronized static getter. The lifecycle hooks and save do nothing here, and
 * ServerContainer overrides them with real work.
 */
package com.zentevo.container;

import com.zentevo.framework.IHandler;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.SimpleStatefulObject;

import org.apache.log4j.Category;

public class Container extends SimpleStatefulObject
{
	private static final Category cat = Category.getInstance(Container.class.getName());
	private static Container singleton = null;
  public static String NAME = "container.ctn";
  public static String TOPIC = "container.container";
  public Container() throws TechnicalException
  {
    // Every construction, including a subclass's, replaces the shared reference, so getContainer
    // returns the last instance built, or null before any exists.
    singleton = this;
  }
  
  protected void doInit() throws OperatingModeException, TechnicalException 
  {}
  protected void doDispose() throws OperatingModeException, TechnicalException 
  {}

  protected void doStart() {
  }
  
  protected void doStop() 
  {
  }
  
  
  public final static synchronized Container getContainer() 
  {
    	return singleton;
  }
  
  public void save(IHandler handler) {
    
  }
  public String toString()
  {
    return getName();
  }
  public String getName()
  {
    return NAME;
  }
  public String getTopic()
  {
    return TOPIC;
  }
  
}
