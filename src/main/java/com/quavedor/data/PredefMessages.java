/*
 * Keeps a vehicle id and one packed string of predefined messages, which getMessages unpacks into
 * GTaxiMessage objects.
 */
package com.quavedor.data;

public class PredefMessages
{
	private String vehicleId;
	private String messages;
	
	
	public PredefMessages(String vehicleId, String messages)
	{
		this.vehicleId = vehicleId;
		this.messages = messages;
	}
	
	public String getVehicleId()
	{
		return this.vehicleId;
	}
	
	public void setVehicleId(String vehicleId)
	{
		this.vehicleId = vehicleId;
	}
	
	public String getMessage()
	{
		return this.messages;
	}
	
	public void setMessage(String messages)
	{
		this.messages = messages;
	}
	
	
	/**
	 * Returns null for a null or empty string. Otherwise it splits on paramDel, then splits each
	 * entry on msgDel into id and text. For example, "1;Hola,2;Listo" with ',' and ';' gives (1,
	 * Hola) and (2, Listo). Both delimiters go through String.split, so they are read as regular
	 * expressions.
	 */
	public GTaxiMessage[] getMessages(char msgDel, char paramDel)
	{
		GTaxiMessage[] messages;
		
		if (this.messages == null || this.messages.equals(""))
		{
			return null;
		}
		else
		{
			String[] parameters = this.messages.split(String.valueOf(paramDel));
			
			
			messages = new GTaxiMessage[parameters.length];
			for (int i = 0; i< parameters.length; i++)
			{
				//Separate the messageId, MessageText
				String[] msgIdText = parameters[i].split(String.valueOf(msgDel));
				// Each entry needs msgDel followed by text, or index 1 is out of range; any text
				// after a second msgDel is dropped.
				messages[i] = new GTaxiMessage(msgIdText[0], msgIdText[1]);
			}
			return messages;
		}
			
		
	}
}
