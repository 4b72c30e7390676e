package com.quavedor.data;

/**
 * Modelo para definir Eventos de cancelacion (motivo) y establecer que contienen.
 * 
 */
public class Event
{
	public String id;
	public String name;
	
	/**
	 * Both values are kept as given. Null is not checked.
	 */
	public Event(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
