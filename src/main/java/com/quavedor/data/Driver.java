/*
 * Plain holder for one driver and the vehicle assigned to that driver; all fields stay null when
 * the no-argument constructor is used.
 */
package com.quavedor.data;

public class Driver
{

	public String DriverId;
	public String Cedula;
	public String Name;
	public String LastName;
	public String Plate;
	public String vehicleID;
		

	/**
	 * Vehicle id comes before plate in the arguments, while the fields list plate first.
	 */
	public Driver(String _driver_id, String _cedula, String _name, String _lastname, String _vehicle_id, String _plate)
	{
		this.DriverId = _driver_id;
		this.Cedula = _cedula;
		this.LastName = _lastname;
		this.Name = _name;
		this.Plate = _plate;
		this.vehicleID = _vehicle_id;
	}
	
	public Driver()
	{
		
	}
}
