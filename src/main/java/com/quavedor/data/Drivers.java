package com.quavedor.data;

/**
 * Clase para definir modelo de conductores.
 * 
 */
public class Drivers 
{
	public String cedula;
	public String nombres;
	public String apellidos;
	public String placa;
	/**
	 * Empty constructor leaves all four fields null.
	 */
	public Drivers()
	{
		
	}
	
	/**
	 * Constructor que define modelo de conductor.
	 * 
	 */
	public Drivers(String cedula, String nombres, String apellidos, String placa)
	{
		this.cedula = cedula;
		this.nombres = nombres;
		this.apellidos = apellidos;
		this.placa = placa;
	}
}
