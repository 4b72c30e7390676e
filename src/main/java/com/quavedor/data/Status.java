package com.quavedor.data;

/**
 * Modelo para definir Estatus y establecer que contienen.
 * 
 */
public class Status
{
	public String id;
	public String name;
	
	
	/**
	 * Both fields are stored exactly as passed, with no checks.
	 */
	public Status(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	
}
