package com.quavedor.data;

/**
 * Modelo para definir Configuracion del sistema (id de vehiculo, version).
 * 
 */
public class SysConfig
{
	public String idVehiculo;
	public String version;
	
	/**
	 * Version is kept as given; it is the text update_config sends after the command byte.
	 */
	public SysConfig(String idVehiculo, String version)
	{
		this.idVehiculo = idVehiculo;
		this.version = version;
	}
}
