package com.dordanor.util;

import java.text.Normalizer;

/**
 * The kinds of road sensor in the topology's camara table, by the name its type column holds
 * (case and accents ignored): "camara" for a speed camera, "velocidad" for a speed limit.
 */
public enum SensorType {
	CAMARA_SENSOR("camara"),
	VELOCITY_SENSOR("velocidad");

	private final String sensorName;

	private SensorType(String sensorName) {
		this.sensorName = sensorName;
	}

	public String getName() {
		return sensorName;
	}

	/**
	 * The sensor of that name, or null for an unknown one.
	 */
	public static SensorType getSensorByName(String name) {
		if (name == null)
			return null;
		// Only the ends are trimmed and the combining marks stripped: " Cámara " matches, but
		// unlike PoiType an inner space or punctuation still makes a name unknown.
		String plain = Normalizer.normalize(name.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		for (SensorType type : values()) {
			// Case is ignored here rather than by lowercasing.
			if (type.sensorName.equalsIgnoreCase(plain))
				return type;
		}
		return null;
	}
}
