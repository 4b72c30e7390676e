/*
 * Holds a zone's id, name, geometry text and coordinate separator character, which the constructor
 * only stores.
 */
package com.quavedor.data;

public class Zone {
	public String id_zona, nombre, geometry;
    public char coordinate_separator;

	public Zone(String id_zona, String nombre, String geometry,
			char coordinate_separator) {
		super();
		this.id_zona = id_zona;
		this.nombre = nombre;
		this.geometry = geometry;
		this.coordinate_separator = coordinate_separator;
	}

}
