/*
 * Connects Modbus client requests to the process channel and to services, and pushes channel value
 * changes back to clients. For code SST, handleNotification subscribes or unsubscribes symbol
 * names on the channel through one shared listener and records each returned subscriber by name in
 * subscriptors, so that a later unsubscribe can find it. For code UPD, it writes symbol values
 * into the services that own them. Values arriving on subscribed topics pass through the listener
 * into newValue, which builds one Symbol and sends it through the notifier. Each reply holds one
 * status byte per symbol, 1 for success and 0 for failure.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.operatingmode.IStatefulObject;
import com.zentevo.orb.Registry;
import com.belsaria.modbus.notification.IModbusClientHandler;
import com.belsaria.modbus.notification.ModbusClientNotifier;
import com.belsaria.modbus.notification.ModbusMessage;
import com.belsaria.modbus.notification.Symbol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class ModbusClientHandler implements IModbusClientHandler {

    private final static Category cat = Category.getInstance(ModbusClientHandler.class.getName());
    
    /**
     * Every subscription shares this one listener, so newValue tells symbols apart only by the
     * topic it receives.
     */
    private ValueListenerSupport listener;
      
    // We need the notifier to send notification to modbus clients (SCADA)
    private ModbusClientNotifier modbusClientNotifier = null;
    
    
    /*
     * Store the subscribers per topic.
     * Needed for unsubscription.
     */
    private Map subscriptors;

    
    
    /*
     * Constructor
     * 
     * the ModbusClientHander needs the ModbusClientNotifier to inform the modbus clients
     * of value changes of the symbols subscribed from client 
     */
    public ModbusClientHandler(ModbusClientNotifier modbusClientNotifier){
        
        this.modbusClientNotifier = modbusClientNotifier;
        
        
        // Initial values and later changes take the same path to the client.
        listener = new ValueListenerSupport() {
			public void initValueChange(IData data, String topic) {
				newValue(data, topic);
			}

			public void valueChange(IData data, String topic) {
				newValue(data, topic);				
			}
        };
        
                
    }

  
    
    
    
    /*
    * Notification ModBus client :
    *  
    *      - code transaction ( on mot sur 3 octets  SST , UPD)      
    *		   - SST Subscribe.
    * 		   - UPD Update symbole.
    * 	 - list of symbols 
    *
    * Notification ModBus response : 
    *	 - list d'octets , 1 pour chaque symbole (1 veut dire OK, 0 veut dire KO)
    * 
    * @see com.belsaria.modbus.notification.IModbusClientHandler#handleNotification(com.belsaria.modbus.notification.ModbusMessage)
    */    
    public byte[] handleNotification(ModbusMessage message) 
    {
    	byte[] outStatus  = null;
    	Symbol[] loutSymbole  = null; 
    	
    	try{
    	
	    	// An unknown code gets the single byte {0} instead of one byte per symbol. So does any
	    	// exception outside the per-symbol loops, such as a null code or a null symbol list.
	    	String transactionCode = message.getCode();
	    		
	        //-----------------------
	        // codeTransaction == SST , souscription ou desouscription  ===> outStatus en retour 
	        //-----------------------
	        if (transactionCode.equals("SST"))
	        {
	        	loutSymbole = message.getSymbols();
	        	outStatus = new byte[loutSymbole.length];
	        	
	        	ISubscriber isubscriber = null;
	        	
	        	for (int j=0;j<loutSymbole.length ;j++) 
	        	{
	        		try 
	        		{
	        			// State 1 means subscribe; any other state means unsubscribe.
	        			if(loutSymbole[j].getState() == 1)
	        			{
		        			if (cat.isDebugEnabled())
		        			{
			             		 cat.debug("ModbusLite subscribe "+loutSymbole[j].getName());
			             	}
		        			isubscriber = TFProcess.getProcess().getChannel().subscribe(loutSymbole[j].getName(),listener);
		        			// Each subscribe adds the returned subscriber to that name's set, and
		        			// each unsubscribe removes only one of them.
		        			addSubscription( isubscriber, loutSymbole[j].getName());
	        			}
	        			else
	        			{
		        			if (cat.isDebugEnabled())
		        			{
			             		 cat.debug("ModbusLite unsubscribe "+loutSymbole[j].getName());
			             	}
	        				isubscriber = removeSubscription(loutSymbole[j].getName());
	        				// A name with no recorded subscriber is only logged, and its status
	        				// still becomes 1.
	        				if(isubscriber != null)
	        				{
         						TFProcess.getProcess().getChannel().unSubscribe(isubscriber);
	        				}
	        				else
	        				{
	        					cat.error("subscriber empty!!!");
	        				}
	        			}
	        			outStatus[j] = 1;
	        		} 
	        		catch(Exception e) 
	        		{  
	        			// A failure marks only this symbol 0, and the loop carries on with the
	        			// rest.
	        			outStatus[j] = 0;
	        		}
	        	}
	        	
	        	return outStatus;
	            
	        }
	        
	        //-----------------------
	        // codeTransaction == UPD ,  mise a jour   ===> outStatus en retour 
	        //-----------------------
	        else if (transactionCode.equals("UPD"))
	        {
	        	loutSymbole = message.getSymbols();
	        	outStatus = new byte[loutSymbole.length];
	        	
	        	for (int k=0;k<loutSymbole.length ;k++) 
	        	{
		        	try
		        	{
			            String topic1 = message.getSymbols()[k].getName();
			            long wrVal = message.getSymbols()[k].getValue();
			            // The registry key of the owning service comes from the symbol name. subst
			            // then swaps localhost in the name for the name part of the service's
			            // topic before the control name is taken. A missing service topic or
			            // unregistered service gives status 0.
			            String sServiceTopic = Topic.serviceTopicOfControl(topic1); 
			            if (sServiceTopic != null)
			            {
			            	IService svc = (IService)Registry.getObject(sServiceTopic);
			            	if (svc != null)
			            	{
	   	            			String sTemp = Topic.subst(topic1, "localhost",Topic.nameOf(((IStatefulObject)svc).getTopic()));
	   	            			String sControl = Topic.controlNameOfControl(sTemp);
			            		
								if (cat.isDebugEnabled())
						    	{
						    		cat.debug("ModbusLite setStringValue "+ sTemp +" value : "+ wrVal);
						    	}
			            		
								// The value is passed as a decimal string, so 42 becomes "42". A
								// service that is not an IStatefulObject makes the cast above
								// throw, which yields status 0.
								svc.setStringValue(sControl, Long.toString(wrVal));
								
			            		outStatus[k] = 1;
			            	}
			            	else
			            	{
			            		outStatus[k] = 0;
			            	}
			            }
			            else
			            {
			            	outStatus[k] = 0;
			            }
		        	}
		        	catch(Exception e)
		        	{
		        		outStatus[k] = 0;
		        	}
	        	}
	        	
	        	return outStatus;	            
	        }

	        else
	        {
	        	cat.error("Unknow notification code "+transactionCode);
	        	return new byte[]{0};
	        }

	        
        }catch (Exception e){
            cat.error("Error in handleNotification",e);
            return new byte[]{0};
        }
    }
    
    /**
     * The localhost alias replaces the topic only when the alias was subscribed and the topic
     * itself was not, so the client sees the name it asked for.
     */
    private void newValue(IData ivd,String topic1)
    {
    	Symbol[] listeSymbols = null;
    	// the values come on plc.NAME.X: answer with the type.localhost.X name ModbusLite subscribed
    	String alias = Topic.typeOf(topic1) + ".localhost." + Topic.controlNameOfControl(topic1);
    	if (subscriptors != null && !subscriptors.containsKey(topic1) && subscriptors.containsKey(alias))
    		topic1 = alias;
    	
    	Symbol symbol = null;
    	
    	// Booleans and bytes become 1-bit symbols, shorts 16 bits and ints 32 bits, each carrying
    	// getLong(). Any other type is skipped and no update is sent.
    	switch(ivd.getValueType())
		{
			case IData.TYPE_BOOLEAN:
    		case IData.TYPE_BYTE:
     			symbol = new Symbol(topic1, Symbol.SYMBOL_1_BIT, ivd.getLong());
 				break; 
 				
 			
 			case IData.TYPE_SHORT:
 				symbol = new Symbol(topic1,Symbol.SYMBOL_16_BITS,ivd.getLong());
 				break;
 			case IData.TYPE_INT:
 				symbol = new Symbol(topic1,Symbol.SYMBOL_32_BITS, ivd.getLong());
 				break;
 				
 			default:
 			{
 				if (cat.isDebugEnabled())
		    	{
		    		cat.debug("Value type = "+Integer.toString(ivd.getValueType()));
		    	}
 			}
 				return;
		}
	 					
		listeSymbols = new Symbol[1];
		listeSymbols[0] = symbol;
 			
 		modbusClientNotifier.notifyUpdate(listeSymbols);
    }

    
     
    /**
     * The map is created lazily, before the lock is taken. Inside the lock, each topic maps to a
     * set of subscribers, so adding an equal subscriber twice keeps only one.
     */
    void addSubscription(ISubscriber subs, String topic) 
    {
		if (subscriptors == null) 
        {
			subscriptors = new HashMap(7);
		}

        synchronized(subscriptors) 
        {
            Set subscribers = (Set)subscriptors.get(topic);
            if (subscribers == null) 
            {
                subscribers = new HashSet();

                subscriptors.put(topic, subscribers);
            }

            subscribers.add(subs);
        }
    }
    
    
    /**
     * Removes and returns whichever subscriber the set's iterator yields first. Returns null if
     * nothing was ever recorded, the topic is unknown or its set is empty. An emptied set stays in
     * the map, so newValue's containsKey check still sees the topic afterwards.
     */
    ISubscriber removeSubscription(String topic) 
    {
    	if(subscriptors == null)
    	{    		
    		return null;
    	}
    	
        synchronized(subscriptors) 
        {
        	Set leSet = (Set)subscriptors.get(topic);
            if (leSet == null) 
            {
            	return null;
            }
            
            Iterator it = leSet.iterator();
            if(it.hasNext()) 
            {
            	ISubscriber lesubscr = (ISubscriber)it.next() ;
            	leSet.remove(lesubscr);
            	return lesubscr;
            }
        }
        
        return null;
    }

}
