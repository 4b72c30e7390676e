package com.quavedor.data;

/**
 * Modelo para definir Mensajes y establecer que contienen.
 * 
 */
public class GTaxiMessage 
{
	public String idAgente;
	public String nombreAgente;
	public String message;
	
	/**
	 * Constructor que define modelo de mensaje.
	 * 
	 */
	public GTaxiMessage(String idAgente, String nombreAgente, String message)
	{
		this.idAgente = idAgente;
		this.nombreAgente = nombreAgente;
		this.message = message;
	}

	/**
	 * Leaves nombreAgente null, so readers must allow for a missing agent name.
	 */
	public GTaxiMessage(String _id, String _text) 
	{
		idAgente = _id;
		message = _text;
	}
	
}
