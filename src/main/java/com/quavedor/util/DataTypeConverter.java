package com.quavedor.util;

public class DataTypeConverter
{
	/**
	 * Two hex digits per byte, either case; an odd length or a non-hex char throws
	 * IllegalArgumentException.
	 */
	public static byte[] parseHexBinary(String data)
	{
		int len = data.length();
		if (len % 2 != 0)
			throw new IllegalArgumentException("hexBinary needs to be even-length: " + data);
		
		byte[] out = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			// Character.digit gives -1 for a char that is not hex.
			int hi = Character.digit(data.charAt(i), 16);
			int lo = Character.digit(data.charAt(i + 1), 16);
			if (hi == -1 || lo == -1)
				throw new IllegalArgumentException("contains illegal character for hexBinary: " + data);
			// Example: "7f" gives 0x7F, and "ff" gives (byte) 255, which is -1. An empty string
			// gives an empty array.
			out[i / 2] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
