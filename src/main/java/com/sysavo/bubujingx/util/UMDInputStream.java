/*
 * Reads little-endian unsigned bytes, shorts and ints, and UTF-16LE chars, from the wrapped
 * stream. Each wider value is built from the narrower reads.
 */
package com.sysavo.bubujingx.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * umd文件的读取流: 数值均为小端(little-endian), 字符为UTF-16LE, 读到末尾抛出EOFException
 */
public class UMDInputStream extends FilterInputStream {

	public UMDInputStream(InputStream in) {
		super(in);
	}
	
	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}
	
	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}
	
	public int readUnsignedShort() throws IOException {
		// Java evaluates the left operand first, so the first byte read is the low one: bytes 0x01
		// 0x02 give 0x0201, which is 513.
		return readUnsignedByte() | (readUnsignedByte() << 8);
	}
	
	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}
	
	public int readInt() throws IOException {
		// The fourth byte's top bit lands in the sign bit, so values of 2^31 and above come back
		// negative.
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}
	
	public void skipBytes(int n) throws IOException {
		// Reads one byte at a time, so reaching the end throws EOFException instead of silently
		// skipping fewer bytes.
		for (int i = 0; i < n; i++) {
			readUnsignedByte();
		}
	}
}
