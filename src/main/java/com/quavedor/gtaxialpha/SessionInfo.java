/*
 * Holds process-wide session state in static fields. Event handlers read and write these fields
 * directly, with no synchronization.
 */
package com.quavedor.gtaxialpha;

import com.quavedor.communication.Protocol;

/**
 * Informacion de Sesion en el Dispositivo
 * 
 */
public class SessionInfo {

	public static boolean is_user_sigin=false;
	public static int user_status=Protocol.STATUS_CODE_NOTAVAILABLE;
	public static boolean can_show_incoming_service = true;
	public static String current_address;
	
}
