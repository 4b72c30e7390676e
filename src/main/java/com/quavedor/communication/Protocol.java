/*
 * Builds the byte frames the device sends, and holds the message codes, status numbers and status
 * texts that the rest of the program uses. Each builder starts a frame with one upper-case command
 * byte. It then appends text fields, turned into bytes by ConvertUtil.string_to_bytes and
 * separated by ':', through a chained ByteReader. Commands with no fields return the one-byte
 * static arrays themselves. The lower-case char codes are only declared here; no method in this
 * class reads them.
 */
package com.quavedor.communication;

import com.quavedor.util.ByteReader;
import com.quavedor.util.ConvertUtil;

public class Protocol
{	
	/**
	 * Single-character codes for messages in the other direction, kept apart from the upper-case
	 * command bytes used to build frames below.
	 */
	public static final char REQUEST_LOGIN_FAIL = 'a';          
	public static final char REQUEST_LOGIN_OK = 'b';            
	public static final char REQUEST_STATUS = 'c';              
	public static final char REQUEST_GPRS_MESSAGE = 'd'; 
	public static final char REQUEST_SHIFT_TAKE = 'e';
	public static final char SERVICE_INCOMING = 'f';             
	public static final char SERVICE_INCOMING_ACCEPTED = 'g';   
	public static final char SERVICE_INCOMING_REJECTED = 'h';   
	public static final char SERVICE_CONFIRM_CONFIRMED = 'i';
	public static final char SERVICE_CANCEL_CONFIRMED = 'j';
	public static final char UPDATE_CONFIG_UPDATED = 'k';       
	public static final char UPDATE_CONFIG_MESSAGES = 'l';      
	public static final char UPDATE_CONFIG_NUMBERS = 'm';       
	public static final char UPDATE_CONFIG_ZONES_START = 'n';   
	public static final char UPDATE_CONFIG_EVENTS_CANCEL = 'p'; 
	public static final char UPDATE_CONFIG_ZONES_FRAME = 's';   
	public static final char UPDATE_CONFIG_ZONES_TOTAL_FRAMES = 't'; 
	public static final char SERVICE_WAS_CANCELED = 'u';        
	public static final char STAT_INFO_RESPONSE = 'w';
	public static final char SERVICE_ACCEPTED_MULTICAST = 'r'; 
	public static final char UPDATE_CONFIG_ENDFUPDATE = 'q'; 
	public static final char UPDATE_CONFIG_ADDPARAMS = 'o';
	public static final char ZONE_CONFIRMATION = 'v';
	public static final char TICKET_CONFIRM_SERVICE = 'z';
	
	
	//Request type of mobile
	public static byte LOGIN = 'A';
	/**
	 * Fieldless commands are kept as ready-made one-element arrays, which logout(),
	 * session_heart_beat() and similar methods return directly.
	 */
	public static byte[] LOG_OUT = new byte[]{'M'};
	
	/**
	 * Field separator placed between every pair of text fields in the multi-field frames; the
	 * semicolon, comma and asterisk bytes are not used by any builder here.
	 */
	public static byte SEPARATOR_ASCII = ':';
	public static byte SEMICOLON_ASCII = ';';
	public static byte COMMA_ASCII = ',';
	public static byte ASTERISK_ASCII = '*';
	
	public static byte[] SESSION_HEARTBEAT = new byte[]{'K'};
	public static byte SEND_WRITTEN_MSG_GPRS = 'J';
	public static byte[] CALL_REQUEST = new byte[]{'B'};
	
	public static byte ACCEPT_SERVICE_OFFER = 'C';
	public static byte REJECT_SERVICE_OFFER = 'D';
	public static byte CONFIRM_SERVICE = 'E';
	public static byte CANCEL_SERVICE = 'L';
	/**
	 * Appended by confirm_service_wrong as one raw byte in place of a token string.
	 */
	public static byte TOKEN_MAX_ATTEMPTS = 0x32;
	
	
	public static byte[] STATUS_AVAILABLE = new byte[]{'F'};
	public static byte SERVICE_DELAYED = 'F';
	public static byte[] SHIFT_TAKE = new byte[]{'G'};
	public static byte[] STATUS_NOT_AVAILABLE = new byte[]{'H'};
	
	public static byte UPDATE_CONFIG = 'I';
	public static byte SEND_PREDEF_MSG_GPRS = 'J';
	public static byte DEVICE_UPDATE_STATUS = 'O';
	public static byte SEND_ZONE_CHANGE = 'P';
	public static byte STAT_INFO_REQUEST = 'Q';
	public static byte SERVICE_CONFIRMATION_REQUEST = 'R';
	public static byte TICKET_VALIDATION_REQUEST = 'T';
	
	//Set the Update Config options
	public static int UPDATE_OK = 1;
	/**
	 * UPDATE_OK and UPDATE_FAIL are plain ints; send_update_status would send UPDATE_FAIL as the
	 * text "2" after 'O'.
	 */
	public static int UPDATE_FAIL = 2;
	
	/**
	 * Agent field used by predefined_messages_all_agents in place of a real agent code.
	 */
	public static String ALL_AGENTS = "0";
	
	//Define the status Codes
	//Not assigned
	public static int STATUS_CODE_NOTASSIGNED = -1;
	/**
	 * The negative codes sit outside the positive range of the final status codes below, so they
	 * cannot collide with them.
	 */
	public static int STATUS_CODE_DENIED = -2;
	public static final int STATUS_CODE_AVAILABLE = 2;
	public static final int STATUS_CODE_ON_ROUTE_TO_SERVICE = 3;
	public static final int STATUS_CODE_ON_SERVICE = 4;
	public static final int STATUS_CODE_NOTAVAILABLE = 5;
	public static final int STATUS_CODE_WAITING_RESPONSE = 6;
	public static final int STATUS_CODE_SANCIONADO = 8;
	
	/**
	 * Display texts for the statuses, in Spanish like the rest of the UI strings.
	 */
	public static final String STATUS_TEXT_AVAILABLE = "DISPONIBLE";
	public static final String STATUS_TEXT_ON_SERVICE = "EN SERVICIO";
	public static final String STATUS_TEXT_ON_ROUTE_TO_SERVICE = "BUSCANDO SERVICIO";
	public static final String STATUS_TEXT_NOTAVAILABLE = "NO DISPONIBLE";
	public static final String STATUS_TEXT_SANCTIONED = "SANCIONADO";
	
	public static byte[] send_zone(String old_zone, String new_zone, String lon, String lat)
	{
		// Frame layout is 'P', old zone, ':', new zone, ':', longitude, ':', latitude; the field
		// order must match what the receiver splits on ':'.
		byte[] parameters = new ByteReader()
		.add_byte(SEND_ZONE_CHANGE)
		.add_bytes(ConvertUtil.string_to_bytes(old_zone))
		.add_byte(SEPARATOR_ASCII)
		.add_bytes(ConvertUtil.string_to_bytes(new_zone))
		.add_byte(SEPARATOR_ASCII)
		.add_bytes(ConvertUtil.string_to_bytes(lon))
		.add_byte(SEPARATOR_ASCII)
		.add_bytes(ConvertUtil.string_to_bytes(lat))
		.array();
		
		
		return parameters;
	}
	
	/**
	 * Frame is 'J', agent code, ':', message text.
	 */
	public static byte[] message_gprs(String agent_code, String message)
	{
		
		byte[] parameters = new ByteReader()
		.add_byte(SEND_WRITTEN_MSG_GPRS)
		.add_bytes(ConvertUtil.string_to_bytes(agent_code))
		.add_byte(SEPARATOR_ASCII)
		.add_bytes(ConvertUtil.string_to_bytes(message))
		.array();
		
		return parameters;
		
	}
	
	/**
	 * Same layout as message_gprs, but the agent field is always ALL_AGENTS and the second field
	 * is the predefined message id, not free text.
	 */
	public static byte[] predefined_messages_all_agents(String id)
	{

		byte[] parameters = new ByteReader()
		.add_byte(SEND_PREDEF_MSG_GPRS)
		.add_bytes(ConvertUtil.string_to_bytes(ALL_AGENTS))
		.add_byte(SEPARATOR_ASCII)
		.add_bytes(ConvertUtil.string_to_bytes(id))
		.array();
		
		return parameters;
	}
	
	/**
	 * Frame is 'A', user name, ':', password; a ':' inside either value would add an extra field
	 * to the frame.
	 */
	public static byte[] login_credentials(String user_name, String password)
	{
		byte[] parameters = new ByteReader()
		 	.add_byte(LOGIN)
	        .add_bytes(ConvertUtil.string_to_bytes(user_name))
	        .add_byte(SEPARATOR_ASCII)
	        .add_bytes(ConvertUtil.string_to_bytes(password))
	        .array();
		
        return parameters;
	}

	
	
	public static byte[] session_heart_beat()
	{
		
		return SESSION_HEARTBEAT;
	}

	public static byte[] call_request()
	{
		return CALL_REQUEST;
	}

	public static byte[] accept_service_offer(String service_id, int code)
	{					
		
		// The int code is sent as its decimal text, so code 7 becomes the single character '7'
		// after the separator.
		byte[] parameters = new ByteReader()
			.add_byte(ACCEPT_SERVICE_OFFER)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(String.valueOf(code)))
			.array();
		
		return parameters;
	}
	
	/**
	 * Frame is 'D' followed only by the service id, with no separator.
	 */
	public static byte[] reject_service_offer(String service_id)
	{
		byte[] parameters = new ByteReader()
			.add_byte(REJECT_SERVICE_OFFER)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.array();
			
		return parameters;

	}
	
	public static byte[] confirm_service(String service_id, String result_token)
	{
		byte[] parameters = new ByteReader()
			.add_byte(CONFIRM_SERVICE)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(result_token))
			.array();
			
		return parameters;		
	}
	
	public static byte[] cancel_service(String service_id, String event_id)
	{
		byte[] parameters = new ByteReader()
			.add_byte(CANCEL_SERVICE)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(event_id))
			.array();
			
			return parameters;
	}
	
	/**
	 * Same 'E' command as confirm_service, but the field after ':' is the single
	 * TOKEN_MAX_ATTEMPTS byte rather than the bytes of a result token.
	 */
	public static byte[] confirm_service_wrong(String service_id)
	{
		byte[] parameters = new ByteReader()
			.add_byte(CONFIRM_SERVICE)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.add_byte(SEPARATOR_ASCII)
			.add_byte(TOKEN_MAX_ATTEMPTS)
			.array();
			return parameters;
			
	}

	
	public static byte[] service_confirmation_request(String service_id)
	{
		byte[] parameters = new ByteReader()
			.add_byte(SERVICE_CONFIRMATION_REQUEST)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.array();
			return parameters;
	}
	
	/**
	 * Frame is 'T', service id, ':', code, ':', value.
	 */
	public static byte[] ticket_confirmation_request(String service_id, String code, String value)
	{
		byte[] parameters = new ByteReader()
			.add_byte(TICKET_VALIDATION_REQUEST)
			.add_bytes(ConvertUtil.string_to_bytes(service_id))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(code))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(value))
			.array();
			return parameters;
	}

	public static byte[] status_available()
	{
		
		return STATUS_AVAILABLE;
	}
	
	public static byte[] status_not_available()
	{
		
		return STATUS_NOT_AVAILABLE;
	}
	
	public static byte[] shift_take()
	{
		
		return SHIFT_TAKE;
	}
	
	
	public static byte[] update_config(String sys_config_version)
	{
		byte[] parameters = new ByteReader()
			.add_byte(UPDATE_CONFIG)
			.add_bytes(ConvertUtil.string_to_bytes(sys_config_version))
			.array();
			
		return parameters;
	}
	
	/**
	 * Frame is 'O' followed by the decimal text of code, with no separator.
	 */
	public static byte[] send_update_status(int code)
	{
		byte[] parameters = new ByteReader()
			.add_byte(DEVICE_UPDATE_STATUS)
			.add_bytes(ConvertUtil.string_to_bytes(String.valueOf(code)))
			.array();
			return parameters;
			
	}
	
	public static byte[] send_request_stats(int code)
	{
		byte[] parameters = new ByteReader()
			.add_byte(STAT_INFO_REQUEST)
			.add_bytes(ConvertUtil.string_to_bytes(String.valueOf(code)))
			.array();	
		
			return parameters;
	}
	
	public static byte[] logout()
	{
		return LOG_OUT;
	}
	
	/**
	 * Unlike the other two-field frames, the numeric state comes before the service id: 'F', state
	 * text, ':', service id.
	 */
	public static byte[] service_delayed_request(int state, String serviceId)
	{
		byte[] parameters = new ByteReader()
			.add_byte(SERVICE_DELAYED)
			.add_bytes(ConvertUtil.string_to_bytes(String.valueOf(state)))
			.add_byte(SEPARATOR_ASCII)
			.add_bytes(ConvertUtil.string_to_bytes(serviceId))
			.array();
			
		return parameters;
	}
	
	/**
	 * Separate 0/1 values for availability, distinct from STATUS_CODE_AVAILABLE (2) and
	 * STATUS_CODE_NOTAVAILABLE (5).
	 */
	public static class StatusTypes 
	{
		public static final int NOT_AVAILABLE = 0;
		public static final int AVAILABLE = 1;
	}


	
}
