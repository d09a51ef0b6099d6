/*
 * Checks the static CTools helpers on fixed inputs: book detection on a bundled asset, temporary
 * files and a missing path, then size text, line cleanup, hex keys and little-endian byte reads.
 */
package com.sysavo.bubujingx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CToolsTest {

	/**
	 * Writes the bytes to a temporary file deleted at JVM exit and returns its path, since
	 * isUMDBook takes a path.
	 */
	static String fileOf(byte[] data) throws Exception {
		File file = File.createTempFile("book", ".umd");
		file.deleteOnExit();
		Files.write(file.toPath(), data);
		return file.getPath();
	}

	@Test
	public void isUMDBookTellsTextBooksOtherUmdsOtherFilesAndMissingOnes() throws Exception {
		// Each case has its own code: 10 for the bundled book, 1 for a UMD of another type, 0 for
		// other content and -1 for a missing file.
		assertEquals(10, CTools.isUMDBook("src/main/assets/umd/0.umd"));
		assertEquals(1, CTools.isUMDBook(fileOf(UMDDecoderTest.umdOfType(2))));
		assertEquals(0, CTools.isUMDBook(fileOf("no book at all".getBytes())));
		assertEquals(-1, CTools.isUMDBook("src/main/assets/umd/none.umd"));
	}

	@Test
	public void textSizeAndByteHelpers() {
		assertEquals("1.2M", CTools.getSizeFormat("1234567", 0));
		assertEquals("4K", CTools.getSizeFormat("4567", 0));
		assertEquals("1K", CTools.getSizeFormat("999", 0));
		// With mode 1 the number counts kilobytes, so 2345 gives 2.3M.
		assertEquals("2.3M", CTools.getSizeFormat("2345", 1));
		assertEquals("0K", CTools.getSizeFormat("", 0));
		assertEquals("a\nb\nc", CTools.clearBlankLine("\na\r\n\r\nb\n\n\nc"));
		assertEquals("a\nb\nc", CTools.paragraphIndent("a\n  b\n\n c"));
		assertEquals("E4B8AD41", CTools.getUrlKeyStr("中A"));
		assertEquals(0x04030201, CTools.lBytesToInt(new byte[] { 1, 2, 3, 4 }));
		assertEquals(0xDE9A9B89, CTools.lBytesToInt(UMDDecoderTest.MAGIC));
		assertEquals((short) 0xFF01, CTools.lBytesToShort(new byte[] { 1, (byte) 0xFF }));
		assertEquals("3.umd", CTools.getFileName("/sdcard/books/3.umd"));
		assertEquals("/sdcard/books/3", CTools.getFilePrefix("/sdcard/books/3.umd"));
		assertTrue(CTools.isEmpty(" \t") && CTools.isEmpty(null) && !CTools.isEmpty(" a"));
	}
}
