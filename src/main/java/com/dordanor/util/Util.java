package com.dordanor.util;

/**
 * Clase de utilidad
 * 
 * 
 */
public class Util {

	/** Factor de conversion grados a radianes **/
	private static final double DEG_TO_RAD = 0.017453292519943295;

	/** Radio de la tierra en metros **/
	private static final double EARTH_RADIUS_IN_METERS = 6372797.560856;

	/**
	 * Calcula el arco en radianes entre 2 puntos
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static double ArcInRadians(LonLat from, LonLat to) {
		// getY() is taken as latitude and getX() as longitude, both in degrees, and converted to
		// radians here.
		double arcLatitude = (from.getY() - to.getY()) * DEG_TO_RAD;
		double arcLongitude = (from.getX() - to.getX()) * DEG_TO_RAD;
		double latitudeH = Math.sin(arcLatitude * 0.5);
		latitudeH *= latitudeH;
		double lontitudeH = Math.sin(arcLongitude * 0.5);
		lontitudeH *= lontitudeH;
		double tmp = Math.cos(from.getY() * DEG_TO_RAD)
				* Math.cos(to.getY() * DEG_TO_RAD);
		// Haversine formula: the result is the central angle between the two points in radians,
		// from 0 up to pi.
		return 2.0 * Math.asin(Math.sqrt(latitudeH + tmp * lontitudeH));
	}

	/**
	 * Calcula la distancia entre 2 puntos geograficos
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static double DistanceInMeters(LonLat from, LonLat to) {
		// The arc is scaled by the Earth radius, so an arc of 0.001 rad gives about 6373 m.
		return EARTH_RADIUS_IN_METERS * ArcInRadians(from, to);
	}

	/**
	 * Informa si una coordenada de destino se encuentra dentro del rango de
	 * tolerancia
	 * 
	 * @param from
	 *            punto de origen
	 * @param to
	 *            punto de destino
	 * @param tolerance
	 *            nivel de tolerancia en metros
	 * @return
	 */
	public static boolean checkIsIn(LonLat from, LonLat to,
			double tolerance) {
		// A null point on either side gives false. The comparison is strict, so a distance equal
		// to the tolerance counts as outside.
		return from != null && to != null && DistanceInMeters(from, to) < tolerance;
	}

}
