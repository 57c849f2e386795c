/*
 * Runs a background TCP listener that accepts one ModbusLite connection at a time, decodes each
 * incoming notification with NotificationProtocol, hands it to the registered IModbusClientHandler
 * and writes the handler's bytes back as the reply. startServer binds the port and starts the
 * thread that executes run. stopServer clears the running flag and closes the listening socket, so
 * a blocked accept fails and the loop ends. The handler should be set before any client sends a
 * message.
 */
package com.belsaria.modbus.notification;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Category;

public class NotificationServer implements Runnable {

  // Constant
  protected static final Category cat = Category.getInstance(NotificationServer.class.getName());
  /**
   * Set through setNotificationHandler; if it is still null when a message arrives, the call in
   * run throws NullPointerException, which drops that connection.
   */
  private IModbusClientHandler myNotificationHandler;
  private int myPort;
  private ServerSocket myServerSocket;
  private Socket myServiceSocket;
  private Thread myThread;
  /**
   * Volatile because startServer and stopServer write it on the caller's thread while run reads it
   * on the listener thread.
   */
  private volatile boolean isRunning;

  public NotificationServer(int pPort) {
    myPort = pPort;
    isRunning = false;
  }
  
  public synchronized void setNotificationHandler(IModbusClientHandler pNotifi) {
    myNotificationHandler = pNotifi;
  }
  
  /**
   * Returns false if the server is already running or the port cannot be bound; the flag is set
   * before the thread starts so run's loop does not exit at once.
   */
  public synchronized boolean startServer() {
    if(isRunning) {
      return false;
    }
    
    try {
      myServerSocket = new ServerSocket(myPort);
    } catch (IOException e) {
      cat.error(e);
      return false;
    }
    if(myServerSocket == null) {
      return false;
    }
    isRunning = true;
    myThread = new Thread(this);
    myThread.setName("Thread-NotificationServer");
    myThread.start();
    return true;
  }
  
  public synchronized boolean stopServer() {
    if(!isRunning) {
      return false;
    }
    // Closing the socket after clearing the flag makes a pending accept throw, so run logs one
    // accept error, sees isRunning false and exits.
    isRunning = false;
    try {
      if(myServerSocket != null) {
        myServerSocket.close();
      }
    } catch(IOException e) {
      // No problem.
    }
    
    return true;
  }
  
  
  
  public synchronized void closeServiceSocket() {
    
  }
  
  public void run() {
    BufferedInputStream bufferedIS = null;
    BufferedOutputStream bufferedOS = null;
    while (isRunning) {
      try	{
        if(cat.isDebugEnabled()) {
          cat.debug("ServerSocket.accept() : " + myPort);
        }
        // Clients are served one after another: a second connection is not accepted until the
        // inner loop for this one ends.
        Socket serviceSocket = myServerSocket.accept();
        if (cat.isDebugEnabled()) {
          cat.debug("Receive event from ModbusLite ");
        }
        try {
          bufferedOS = new BufferedOutputStream(serviceSocket.getOutputStream());
          bufferedIS = new BufferedInputStream(serviceSocket.getInputStream());
          boolean isConnected = true;
          
          // Keep reading notifications until an exception ends the loop.
          while(isConnected) {
            try {
              ModbusMessage theMsg = NotificationProtocol.receiveModbusClientNotification(bufferedIS);
              
              if(cat.isDebugEnabled()) {
                cat.debug("Receive event from ModbusLite " + theMsg);
              }
              
              // Any exception here, whether a read failure, an unknown message code or a handler
              // error, ends this connection; the reply is the handler's bytes preceded by one byte
              // holding their length.
              NotificationProtocol.resNotificationHandler(bufferedOS, myNotificationHandler.handleNotification(theMsg));
            } catch(Exception e) {
              // If the connection is lost for whatever reasons, we exit.
              isConnected = false;
            }
          }
        } catch (IOException e) {
          cat.error(e);
        } finally {
          if (bufferedIS != null) {
            bufferedIS.close();
          }
          if (bufferedOS != null) {
            bufferedOS.close();
          }
          if (serviceSocket != null) {
            serviceSocket.close();
          }
        }
      } catch (IOException e) {
        cat.error("Problem when accepting connections...");
      }
    }
  }
}
