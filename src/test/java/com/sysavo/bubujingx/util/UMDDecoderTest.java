/*
 * Feeds UMDDecoder byte streams it must reject, and checks that the exception message tells a
 * non-UMD file from a UMD whose type is not text.
 */
package com.sysavo.bubujingx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class UMDDecoderTest {

	static final byte[] MAGIC = { (byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde };

	/** A UMD header whose file type is the given one. */
	static byte[] umdOfType(int type) {
		return new byte[] { MAGIC[0], MAGIC[1], MAGIC[2], MAGIC[3], '#', 1, 0, 0, 8, (byte) type, 0, 0 };
	}

	/**
	 * Returns the message of whatever decode throws; a stream that decodes fails the test.
	 */
	static String decodeError(byte[] data) {
		try {
			new UMDDecoder().decode(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("decoded");
		return null;
	}

	@Test
	public void rejectsFilesThatAreNoTextUmd() {
		assertEquals("It's not a umd file!", decodeError("plain text, no UMD".getBytes()));
		assertEquals("It's not a text umd file!", decodeError(umdOfType(2)));
	}
}
