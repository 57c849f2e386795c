package com.belsaria.modbus.notification;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Category;

/*******************************************************************************
    File description:

    Name: ModbusClientNotifier
    Description: Opens a connection with the ModbusP server (NOE) and
        sends the last changes in symbol values.
	Technology: Java

*******************************************************************************/
public class ModbusClientNotifier 
{
	/** Log4j Category */
	private static final Category cat = 
		Category.getInstance(ModbusClientNotifier.class.getName());

	/**
	 * The socket and its streams are replaced on every successful startClient().
	 */
	private Socket myClientSocket;
	private int myPort;
	private boolean isRunning;
	private BufferedInputStream myIn;
	private BufferedOutputStream myOut;

	public ModbusClientNotifier(int port)
	{
		myPort = port;
		isRunning = false;
	}
	
	/**
	 * Returns false if the client is already running or the connection fails. Only one connection
	 * is open at a time.
	 */
	public synchronized boolean startClient()
	{
		if (!isRunning)
		{
			// start the socket with the local address and the port number specified
			try
			{
				myClientSocket = new Socket("localhost", myPort);
				// Reads give up after 1000 ms, so a silent server makes the notification fail
				// instead of blocking while the monitor is held.
				myClientSocket.setSoTimeout(1000);
				myOut = new BufferedOutputStream(myClientSocket.getOutputStream());
				myIn = new BufferedInputStream(myClientSocket.getInputStream());
				isRunning = true;
				return true;				
			}
			catch (IOException e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/** called when the client needs to be stopped: closes the connection to the server.
			@return true if the client was running and has been stopped */
	public synchronized boolean stopClient()
	{
		if (isRunning)
		{
			// The flag is cleared before closing, so the next notify call reconnects even if
			// close() fails.
			isRunning = false;

			try { myClientSocket.close(); } catch (IOException e) { }
			
			return true;
		}
		else
		{
			return false;
		}
	}

	/** Method called to notify the ModbusClient that a new value have been set for symbols
	    and that it must send them.
	@param symbols array of symbols to notify the client with */
	public synchronized boolean notifyUpdate(Symbol[] symbols) { return notifyUpdate(symbols, true); }
	/**
	 * Sends the update and retries once. On failure the connection is closed, and the second call
	 * reconnects through startClient(). isFirstTry=false stops any further retry.
	 */
	private synchronized boolean notifyUpdate(Symbol[] symbols, boolean isFirstTry)
	{
		// The client was not able to connect to the Modbus server
		// => don't send the notification
		if (!isRunning)
		{ 
			startClient();
			if (!isRunning) { cat.error("Could not connect to the Modbus server: no notification sent"); return false; }
		}
		
		// Send the symbols to the Modbus Server
		try
		{
			if(cat.isDebugEnabled()){
				cat.debug("NotifyUpdate ModbusLite : ");
				for(int i=0; i<symbols.length;i++)
					cat.debug(symbols[i]+"; ");
			}
			// The result is whatever the protocol reports. A false result does not trigger the
			// reconnect.
			return NotificationProtocol.notifyModbusClient(myOut, myIn, new ModbusMessage("UPD", symbols));
		}
		catch (Exception e)
		{
			// Any exception here, not only I/O, closes the connection and triggers the single
			// retry.
			cat.error("Problem when sending notifications to the Modbus server...", e); stopClient();
			if (isFirstTry) return notifyUpdate(symbols, false);
			return false;
		}
	}

	/**
	 * Method called to notify the ModbusClient that new symbols have been added
	@return false in case of an error
	@param symbols array of symbols to notify the client with */
	public synchronized boolean notifyAdd(Symbol[] symbols) { return notifyAdd(symbols, true); }
	private synchronized boolean notifyAdd(Symbol[] symbols, boolean isFirstTry)
	{
		if (!isRunning)
    { 
			startClient(); 
			if (!isRunning) { cat.error("Could not connect to the Modbus server: no notification sent"); return false; }
    }
		
		try
		{
			if(cat.isDebugEnabled()) cat.debug("NotifyAdd ModbusLite "+symbols);
			return NotificationProtocol.notifyModbusClient(myOut, myIn, new ModbusMessage("ADD", symbols));
		}
		catch (IOException e)
		{
			// Only IOException triggers the reconnect here; other exceptions reach the caller.
			cat.error("Problem when sending notifications to the Modbus server..."); stopClient();
			if (isFirstTry) return notifyAdd(symbols, false);
			return false;
		}
	}

	/**
	 * Method called to notify the ModbusClient that symbols have been removed
	@return false in case of an error
	@param symbols array of symbols to notify the client with */
	public synchronized boolean notifyRemove(Symbol[] symbols) { return notifyRemove(symbols, true); }
	public synchronized boolean notifyRemove(Symbol[] symbols, boolean isFirstTry)
	{
		if (!isRunning)
    { 
			startClient(); 
			if (!isRunning) { cat.error("Could not connect to the Modbus server: no notification sent"); return false; }
    }
		
		try
		{
			if(cat.isDebugEnabled()) cat.debug("NotifyRemove ModbusLite "+symbols);
			return NotificationProtocol.notifyModbusClient(myOut, myIn, new ModbusMessage("REM", symbols));
		}
		catch (IOException e)
		{
			cat.error("Problem when sending notifications to the Modbus server..."); stopClient();
			if (isFirstTry) return notifyRemove(symbols, false);
			return false;
		}
	}

}
