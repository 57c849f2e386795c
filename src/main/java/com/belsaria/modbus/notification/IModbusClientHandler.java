package com.belsaria.modbus.notification;

/*******************************************************************************
    File description:
	
    Name: IModbusClientHandler
    Description: Interface to allow command notifications
    Technology: Java

*******************************************************************************/
public interface IModbusClientHandler
{
  /** Handle a message received from the Modbus Client.
      @param message the message received
      @return the reply bytes that can be used for acknowledge/refuse messages
      */
  public byte[] handleNotification(ModbusMessage message);
}
