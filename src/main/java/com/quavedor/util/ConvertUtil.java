/*
 * Static helpers that convert between strings, bytes, hex text and Base64. Strings become bytes as
 * ASCII and bytes become strings as UTF-8, and hex output is lowercase with two digits per byte.
 */
package com.quavedor.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

import org.apache.http.util.EncodingUtils;

public class ConvertUtil
{
	public static String string_to_hex(String data)
	{
		return byte_to_hex(string_to_bytes(data));
	}
	
	public static String int_to_hex(int data)
	{
		// Pads to at least two lowercase hex digits, so 10 gives 0a and 300 gives 12c, while a
		// negative int prints its 32-bit two's complement.
		return String.format("%02x", data);
		
	}
	
	public static byte[] string_to_bytes(String data)
	{
		byte[] bytesArray = new byte[0];
		try {
			// Non-ASCII characters become '?' under the ASCII charset.
			bytesArray = data.getBytes("ascii");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytesArray;
	}
	
	public static String hex_to_text(String data){
		return byte_to_string(hex_to_byte(data));	
	}
	
	public static byte[] hex_to_byte(String msg) {
		return DataTypeConverter.parseHexBinary(msg.trim());
	}
	
   public static String byte_to_string(byte[] data){
		return EncodingUtils.getString(data, "UTF-8");
		
	}
	
	public static String lenght_in_bytes_to_hex(String data, int add)
	{
		// Counts the ASCII bytes and adds add, so "AB" with add 3 gives 05.
		return int_to_hex(string_to_bytes(data).length + add);
	}
	
	public static String byte_to_hex(byte[] bytes){  
		 StringBuilder hexstring = new StringBuilder(bytes.length);
		 Formatter formatter = new Formatter(hexstring);
		  for (byte b : bytes) {
				// Formatting a byte with %02x prints its unsigned value, so -1 prints as ff.
				formatter.format("%02x", b);
		  }
		  formatter.close();
		  return hexstring.toString();
	
	
	}
	   public static String base64_encode(String to_encode){
			return Base64.encodeToString(string_to_bytes(to_encode), Base64.DEFAULT);
		}
		
		public static String base64_encode(byte[] to_encode)
		{
			return Base64.encodeToString(to_encode, Base64.DEFAULT);
	   }
	   
		public static String base64_decode(String encodedData)
		{
			return byte_to_string(Base64.decode(encodedData, Base64.DEFAULT));
	   }
		public static String base64_decode(byte[] encodedData)
		{
			return byte_to_string(Base64.decode(byte_to_string(encodedData), Base64.DEFAULT));
	   }
}
