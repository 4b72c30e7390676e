/*
 * Collects bytes in a growable list and reads them back in order through a cursor; only read_byte
 * moves the cursor and only empty resets it. Reads past the end return 0 instead of throwing, so a
 * real zero byte looks the same as exhaustion.
 */
package com.quavedor.util;

import java.util.ArrayList;
import java.util.List;

public class ByteReader{
	private byte END_OF_BYTES = 0;
	private int offset = 0;
	private List<Byte> bytes;
	public ByteReader() {
		this.bytes = new ArrayList<Byte>();		
	}
	public byte get(int index){
		return index < bytes.size()?bytes.get(index):END_OF_BYTES;
	}
	public ByteReader add_byte(byte data){
		bytes.add(data);
		return this;
	}
	public ByteReader add_bytes(byte[] data){
		for(int w=0; w<data.length; w++){
			bytes.add(data[w]);
		}
		return this;
	}
	public byte read_byte(){
		// Adding bytes never moves the offset, so newly appended bytes are read after those
		// already waiting.
		return offset < bytes.size()?bytes.get(this.offset++):END_OF_BYTES;
	}
	public byte[] array(){
		byte[] arrayBytes = new byte[bytes.size()];
		for(int i=0;i<bytes.size(); i++){
			arrayBytes[i] = bytes.get(i);
		}
		return arrayBytes;
	}
	public void read(byte[] data, int length){
		// Nothing is read when length exceeds the byte count; a read may drain the whole buffer.
		if (length <= 0 || length > this.bytes.size()) return;
		for(int w=0; w<length; w++){
			data[w] = read_byte();
		}
	}
	public void copy(byte[] data, int length){
		// Appends the first length bytes of data; a negative length or one beyond data.length adds
		// nothing.
		if (length < 0 || length > data.length) return;
		for(int w=0; w<length; w++){
			add_byte(data[w]);
		}
	}
	public int count(){
		return bytes.size();
	}
	public void empty(){
		offset = 0;
		bytes.clear();
	}
}
