/*
 * Inflates a whole zlib byte array in memory through an 8 KB buffer and returns the result as a
 * new array.
 */
package com.sysavo.bubujingx.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * 文件工具类
 */
public class FileTools {
	
	/**
	 * 解压一个zlib压缩的数据块
	 */
	public static byte[] unzip(byte[] data) throws IOException {
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			// Copies until read signals the end; the finally block closes the inflater even when
			// corrupt input makes read throw.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
