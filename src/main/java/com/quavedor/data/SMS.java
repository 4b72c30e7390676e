package com.quavedor.data;

/**
 * Modelo para definir SMS y establecer que contienen.
 * 
 *
 */
public class SMS 
{
	/**
	 * None of the arguments are stored; the object holds no data.
	 */
	public SMS(String message, String number, String date)
	{
	}
}
