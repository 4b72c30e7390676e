package com.quavedor.data;

/**
 * Modelo para definir Contactos y establecer que contienen.
 *
 */
public class PredefNumbers 
{
	/**
	 * Neither argument is stored; the object holds no data.
	 */
	public PredefNumbers(String number, String name)
	{
	}
}
