/*
 * Parses a UMD stream into a UMD object. decode first checks the leading signature, then loops
 * over tagged records. Tag 35 carries one numbered item: metadata strings, content id and length,
 * cover data, or chapter offsets and titles. Tag 36 carries a data block, which is appended to
 * umd.dataList. Decoding stops at an unknown tag, after item 12, or at end of file, and returns
 * whatever was filled in. readBlock copies the cover image and the data blocks.
 */
package com.sysavo.bubujingx.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UMDDecoder {
	
	/**
	 * 解析umd文件
	 * @param stream
	 * @return
	 * @throws Exception
	 */
	public UMD decode(InputStream stream) throws Exception{

		UMD umd = new UMD();
		UMDInputStream istream = null;
		try {
			istream = new UMDInputStream(stream);
			int header = istream.readInt();
			// This is the same signature value that CTools.isUMDBook compares as 0xDE9A9B89.
			if (header != -560292983)
			{
				istream.close();
				throw new Exception("It's not a umd file!");
			}
			umd.setHeader(header);

			boolean flag = true;
			// A tag byte is read before the loop and again at its end, so each pass through the
			// switch sees a tag that has already been consumed.
			byte byte0 = istream.readByte();
			while (flag)
			{
				switch (byte0)
				{
				case 35: // 文件信息
					int item1 = istream.readUnsignedShort();
					switch (item1)
					{
					case 1: // 文件类型
						istream.skipBytes(2);
						int umd_type = istream.readUnsignedByte();
						if (umd_type != 0x01)
						{
							istream.close();
							throw new Exception("It's not a text umd file!");
						}
						istream.skipBytes(2);
						break;
					case 2: // 标题
						// Each string item skips one byte, reads a length byte and takes
						// (length-5)/2 chars. A length of 15 yields 5 chars, and any length under
						// 7 yields none, giving an empty string.
						StringBuffer title = new StringBuffer();
						istream.skipBytes(1);
						int titleLength = istream.readUnsignedByte();
						for (int i = 0; i < (titleLength-5)/2; i++)
						{
							char c = istream.readChar();
							title.append(c);
						}
						umd.setTitle(title.toString());
						break;
					case 3: // 作者
						StringBuffer author = new StringBuffer();
						istream.skipBytes(1);
						int authorLength = istream.readUnsignedByte();
						for (int i = 0; i < (authorLength-5)/2; i++)
						{
							char c = istream.readChar();
							author.append(c);
						}
						umd.setAuthor(author.toString());
						break;
					case 4: // 年
						StringBuffer year = new StringBuffer();
						istream.skipBytes(1);
						int yearLength = istream.readUnsignedByte();
						for (int i = 0; i < (yearLength-5)/2; i++)
						{
							char c = istream.readChar();
							year.append(c);
						}
						umd.setYear(year.toString());
						break;
					case 5: // 月
						StringBuffer month = new StringBuffer();
						istream.skipBytes(1);
						int monthLength = istream.readUnsignedByte();
						for (int i = 0; i < (monthLength-5)/2; i++)
						{
							char c = istream.readChar();
							month.append(c);
						}
						umd.setMonth(month.toString());
						break;
					case 6: // 日
						StringBuffer day = new StringBuffer();
						istream.skipBytes(1);
						int dayLength = istream.readUnsignedByte();
						for (int i = 0; i < (dayLength-5)/2; i++)
						{
							char c = istream.readChar();
							day.append(c);
						}
						umd.setDay(day.toString());
						break;
					case 7: // 类别
						StringBuffer genre = new StringBuffer();
						istream.skipBytes(1);
						int genreLength = istream.readUnsignedByte();
						for (int i = 0; i < (genreLength-5)/2; i++)
						{
							char c = istream.readChar();
							genre.append(c);
						}
						umd.setGenre(genre.toString());
						break;
					case 8: // 出版商
						StringBuffer publisher = new StringBuffer();
						istream.skipBytes(1);
						int publisherLength = istream.readUnsignedByte();
						for (int i = 0; i < (publisherLength-5)/2; i++)
						{
							char c = istream.readChar();
							publisher.append(c);
						}
						umd.setPublisher(publisher.toString());
						break;
					case 9: // 零售商
						StringBuffer vendor = new StringBuffer();
						istream.skipBytes(1);
						int vendorLength = istream.readUnsignedByte();
						for (int i = 0; i < (vendorLength-5)/2; i++)
						{
							char c = istream.readChar();
							vendor.append(c);
						}
						umd.setVendor(vendor.toString());
						break;
					case 10: // 内容ID
						istream.skipBytes(2);
						int content_id = istream.readInt();
						umd.setContentId(content_id);
						break;
					case 11: // 内容长度
						istream.skipBytes(2);
						// This value is halved, like the chapter offsets below, so both use the
						// same unit.
						int content_length = istream.readInt()/2;
						umd.setContentLength(content_length);
						break;
					case 12: // 文件长度，头部信息结束
						istream.skipBytes(2);
						int file_length = istream.readInt();
						umd.setFileSize(file_length);
						flag = false;
						// continue skips the readByte at the end of the loop and re-tests flag,
						// which is now false, so nothing after this item is decoded.
						continue;
					case 129: // 封面信息
						istream.skipBytes(2);
						int random1 = istream.readInt();
						istream.skipBytes(1);
						int random2 = istream.readInt();
						// The two ints must match or the stream is rejected; items 130, 131, 132
						// and 135 repeat this check.
						if (random1 != random2)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						int cover_info_length = istream.readInt();
						// The skip is rounded down to a multiple of four, so a length of 30 skips
						// 20 bytes.
						istream.skipBytes((cover_info_length - 9)/4*4);
						break;
					case 130: // 封面图片
						istream.skipBytes(3);
						int random3 = istream.readInt();
						istream.skipBytes(1);
						int random4 = istream.readInt();
						if (random3 != random4)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						int cover_img_length = istream.readInt();
						// A length under 9 makes readBlock throw.
						byte[] covers = readBlock(istream, cover_img_length -9);
						umd.setCovers(covers);
						break;
					case 131: // 章节偏移
						istream.skipBytes(2);
						int random5 = istream.readInt();
						istream.skipBytes(1);
						int random6 = istream.readInt();
						if (random5 != random6)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						// A length of 21 gives 3 offsets. Integer division truncates toward zero,
						// so lengths 6 to 8 give 0 chapters, and only lengths of 5 or less are
						// rejected.
						int chapter_number = (istream.readInt()-9)/4;
						if (chapter_number < 0)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						umd.setChapterNumber(chapter_number);
						List<Integer> offsetList = new ArrayList<Integer>();
						for (int i=0; i < chapter_number; i++)
						{
							offsetList.add(istream.readInt()/2);
						}
						int[] chapterOffsets = new int[offsetList.size()];
						for (int i=0; i < chapterOffsets.length; i++)
						{
							chapterOffsets[i] = offsetList.get(i);
						}
						umd.setOffsets(chapterOffsets);
						break;
					case 132: // 章节标题
						istream.skipBytes(2);
						int random7 = istream.readInt();
						istream.skipBytes(1);
						int random8 = istream.readInt();
						if (random7 != random8)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						// The record length is read and discarded. The title count comes from
						// umd.getChapterNumber(), so the titles line up only when a 131 item came
						// earlier.
						istream.readInt();
						List<String> chapterTitles = new ArrayList<String>();
						for (int i =0; i< umd.getChapterNumber(); i++)
						{
							StringBuffer chapterTitle = new StringBuffer();
							// The length byte is halved to get the char count, so 20 gives 10
							// readChar calls.
							int chapterTLength = istream.readUnsignedByte()/2;
							for (int j = 0; j< chapterTLength ; j++)
							{
								char c = istream.readChar();
								chapterTitle.append(c);
							}
							chapterTitles.add(chapterTitle.toString());
						}
						umd.setChapterTitles(chapterTitles);
						break;
					case 135:
						istream.skipBytes(4);
						int random11 = istream.readInt();
						istream.skipBytes(1);
						int random12 = istream.readInt();
						if (random11 != random12)
						{
							istream.close();
							throw new Exception("It's not a umd file!");
						}
						int offsetLength = istream.readInt();
						istream.skipBytes(offsetLength - 9);
						break;
					case 241:
						istream.skipBytes(2);
						// These two calls skip 18 bytes in all and store nothing.
						istream.skipBytes(16);
						break;
					default:
						// An unknown item ends decoding, but the readByte after the switch still
						// consumes one more byte before flag is tested.
						flag = false;
						break;
					}
					break;			
				case 36: // 数据块
					istream.readInt();
					// The first int is discarded, and the block holds content_length minus 9
					// bytes.
					int content_length = istream.readInt();
					byte[] content = readBlock(istream, content_length-9);
					umd.dataList.add(content);
					break;
				default:
					flag = false;
					break;
				}
				byte0 = istream.readByte();
			}
		} catch (EOFException ex) {
			// 读到文件末尾，返回已解析的内容
		} finally {
			// This runs on every exit, so istream is closed after a normal end, after end of file,
			// or after any other exception. At end of file the EOFException is caught and the
			// partial result is returned; any other exception still propagates.
			if (istream != null) {
				istream.close();
			}
		}
		return umd;
	}

	private static byte[] readBlock(UMDInputStream in, int length) throws Exception {
		// A negative length is rejected, and a length of zero returns an empty array.
		if (length < 0) {
			throw new Exception("It's not a umd file!");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			// The last partial chunk gets its own array so that read cannot take bytes past the
			// block. For a length of 10000, the first read asks for 8192 bytes; if all arrive, a
			// fresh 1808-byte array is used next.
			byte[] chunk = remaining < buf.length ? new byte[remaining] : buf;
			int n = in.read(chunk);
			// A read that returns zero or less stops the loop early, so the result can be shorter
			// than length.
			if (n <= 0) {
				break;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
