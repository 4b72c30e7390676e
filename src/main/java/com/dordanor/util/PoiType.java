package com.dordanor.util;

import com.dordanor.mapapi.R;

import java.text.Normalizer;
import java.util.Locale;

/**
 * POI categories (poi_type.categoria) and the map icon of each. A category name matches when it
 * equals the name here, ignoring case, accents, spaces and punctuation ("Zonas verdes",
 * "RECREACIÓN").
 */
public enum PoiType {
	AEROPUERTOS("Aeropuertos", R.drawable.aeropuerto),
	BANCOS("Bancos", R.drawable.bancos),
	CAJEROS("Cajeros", R.drawable.cajeros),
	COMIDA("Comida", R.drawable.comida),
	ENTRETENIMIENTO("Entretenimiento", R.drawable.entrenimie),
	GASOLINERAS("Gasolineras", R.drawable.gasolineras),
	HOSPEDAJE("Hospedaje", R.drawable.hospeda),
	MEDICOS("Medicos", R.drawable.medical),
	NOCTURNOS("Nocturnos", R.drawable.nocturnos),
	RECREACION("Recreacion", R.drawable.recreacion),
	TIENDAS("Tiendas", R.drawable.tiendas),
	TRANSPORTE("Transporte", R.drawable.transporte),
	ZONAS_VERDES("Zonas Verdes", R.drawable.zonasverdes);

	private final String category;
	private final int resource;

	private PoiType(String category, int resource) {
		this.category = category;
		this.resource = resource;
	}

	private static String plain(String name) {
		// NFD splits an accented letter into its base letter and a combining mark. \p{Alnum}
		// (ASCII) then drops the marks, spaces and punctuation: "Zonas verdes" becomes
		// "zonasverdes". Locale.US keeps lowercasing the same on every device locale.
		return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("[^\\p{Alnum}]", "")
				.toLowerCase(Locale.US);
	}

	/**
	 * The drawable of the category, or 0 for an unknown one (BitmapFactory.decodeResource then
	 * gives null and the marker is drawn without an icon).
	 */
	public static int getResourceFromName(String name) {
		if (name != null) {
			String key = plain(name);
			for (PoiType type : values()) {
				// Both sides go through plain, so a category name written here in any case or
				// accent still matches.
				if (plain(type.category).equals(key))
					return type.resource;
			}
		}
		// A null or unknown name gives 0.
		return 0;
	}
}
