/*
 * Static text, number, file and drawing helpers: they collapse line breaks and indents, hex-encode
 * strings, unpack little-endian bytes, format digit-string sizes, probe a file header for the UMD
 * signature, split paths, place text on a canvas, and scale or decode bitmaps. None of them keeps
 * state. The class implements IData only so that drawMyString can use the ANCHOR_ constants
 * without qualifying them.
 */
package com.sysavo.bubujingx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * 
 * 工具类
 */
@SuppressWarnings("deprecation")
public class CTools implements IData{
	
	/**
	 * 去除空行
	 * @param strl 
	 * @return 去除空行后的数据
	 */
	public static String clearBlankLine(String strl){
		// Null or empty input gives "". The first pass turns each run of \n, or each run of \r,
		// into one \n. The second pass uses MULTILINE so that ^ matches after every newline, and
		// it deletes newlines that begin a line: "\n\nabc\n\ndef" becomes "\nabc\ndef", then
		// "abc\ndef".
		String strres = "";
		if (strl != null && !"".equals(strl)) {
			Pattern p3 = Pattern.compile("((\\n)+)|((\\r)+)|((\\r\\n)+)", Pattern.MULTILINE);
			Matcher m3 = p3.matcher(strl);
			strres = m3.replaceAll("\n");
			
			Pattern p = Pattern.compile("(^(\\n)+)", Pattern.MULTILINE);
			Matcher m = p.matcher(strres);
			strres = m.replaceAll("");
		}
		
		return strres;
	}

	/**
	 * 段落缩进
	 * @param strl
	 * @return 段落缩进后的数据
	 */
	public static String paragraphIndent(String strl){
		// A newline run followed by spaces, or by repeats of the spstir sequence, collapses to one
		// \n, so "a\n\n   b" becomes "a\nb". Indentation before the first newline is kept, and
		// null or empty input gives "".
		String strres = "";
		String spstir="\u951f\u65a4\u62f7";
		if (strl != null && !"".equals(strl)) {
			Pattern p = Pattern.compile("((\\n)+("+spstir+")+)|((\\n)+("+" "+")+)", Pattern.MULTILINE);
			Matcher m = p.matcher(strl);
			strres = m.replaceAll("\n");
		}
		return strres;
	}

	/*ASCLL码转换主方法*/
	public static String getUrlKeyStr(String strValue)
	{	String out_result = strValue;
	// Each UTF-8 byte becomes two uppercase hex digits, so "é" (bytes C3 A9) gives "C3A9".
	// out_result is cleared only after getBytes succeeds, so a null input, whose exception is
	// swallowed, returns null.
	try
		{   byte[] bt =strValue.getBytes("utf-8");
			out_result = "";
			for (int i = 0; i < bt.length; i++)
			{	String bt_temp="";
				int  a=bt[i];
				// Java bytes are signed; adding 256 maps -128..-1 to 128..255, so the digit
				// arithmetic always sees 0..255.
				int temp=(a<0)?a+256:a;
				if( temp/16 >= 10)
					bt_temp+=((char)(temp/16 + 'A' - 10));
				else
					bt_temp+=((char)(temp/16 + '0'));
				if( temp%16 >= 10)
					bt_temp+=((char)(temp%16 + 'A' - 10));
				else
					bt_temp+=((char)(temp%16 + '0'));
				out_result+=bt_temp;
			}
					
		}catch (Exception exx){}
		return out_result;
	}
	
	/**
	 * 将填充后的byte[4]到byte[1]数组转换为整形
	 * @param b byte数组
	 */
	public static int lBytesToInt(byte[] b)
	{
		// The bytes are read little-endian: b[3] is shifted up three times and b[0] is added last,
		// so {1,2,0,0} gives 2*256+1 = 513. The array needs at least four elements, and a b[3] of
		// 0x80 or more wraps the int negative.
		int s = 0;
		for (int i = 0; i < 3; i++)
		{
			if (b[3-i] >= 0)
				s = s + b[3-i];
			else
				s = s + 256 + b[3-i];
			s = s * 256;
		}
		if (b[0] >= 0)
			s = s + b[0];
		else
			s = s + 256 + b[0];
		return s;
	}
	
	/**
	 * 将字节数组用短整型表示
	 * @param b 0-1
	 * @return
	 */
	public static short lBytesToShort(byte[] b){
		// b[1] is the high byte, so {0x34,0x12} gives 4660. {0xFF,0xFF} gives 65535, which the
		// short cast turns into -1.
		int s = 0;
		if (b[1] >= 0){
			s = s + b[1];
		}
		else{
			s = s + b[1] + 256;
		}
		s = s * 256;
		 if (b[0] >= 0)
			 s = s + b[0];
		 else
			 s = s + 256 + b[0];
		 
		 return (short)s;
	}

	/**
	 * 将byte[0]转换为整形
	 * @param b byte数组
	 * @return int
	 */
	public static int bytesToInt8(byte[] b){
	    
	    // Masking with 0xFF reads the byte as unsigned, so -1 becomes 255.
	    int a = b[0] & 0xFF;
	    
	    return a;
	}
	
	/**
	 * 根据文件大小字节数获取文件大小格式化后的字符
	 * @param length
	 * @param byteorkb
	 * @return
	 */
	public static String getSizeFormat(String length,int byteorkb){
		// Sizes are cut by decimal digits, not divided by 1024. In byte mode, more than six digits
		// give megabytes with one truncated decimal ("1234567" gives "1.2M"), four to six digits
		// drop the last three ("12345" gives "12K"), and up to three digits give "1K". With
		// byteorkb nonzero, "2048" gives "2.0M" and "512" gives "512K". Null or empty input gives
		// "0K".
		String strLength="";
		if(length != null && !"".equals(length)){
			if(byteorkb==0){
				//bytle
				if(length.length() > 3){
					if(length.length() > 6){
						strLength = length.substring(0,length.length()-6);
						strLength = strLength + "."+length.substring(length.length()-6, length.length()-5) + "M";
					}else{
						strLength = length.substring(0, length.length()-3) + "K";
					}
				}else{
					strLength = "1K";
				}
			}else{
				//K
				if(length.length() > 3){
					strLength = length.substring(0,length.length()-3);
					strLength = strLength + "."+length.substring(length.length()-3, length.length()-2) + "M";
				}else{
					strLength = length + "K";
				}
			}
			
		}else{
			strLength="0K";
		}
		return strLength;
	}
	
	/**
	 * 判断是否是umd文件
	 * @return -1:出错 0:不是umd文件 1:是，但不是文本  10:是且是文本 
	 */
	public static int isUMDBook(String path){
		// Only the first 20 bytes are read. The result is 0 when the first int is not the
		// signature, 1 for a file-type item whose type byte is not 1, and 10 when that byte is 1.
		// Any exception, or any other layout after the signature, leaves -1.
		int ret = -1;
		RandomAccessFile raf = null;
		InputStream is = null;
		UMDInputStream istream = null;
		try{
			raf = new RandomAccessFile(path, "r");			
			
			byte[] buffer = new byte[20];
			raf.read(buffer);
			raf.close();
			
			is = new ByteArrayInputStream( buffer );
			istream = new UMDInputStream(is);
			
			if (istream.readInt()!= 0xDE9A9B89)
			{
				istream.close();
				return 0;
			}			

			byte byte0 = istream.readByte();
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
						return 1;
					}
					ret = 10;
					break;					
				default:
					break;
				}
				break;	
			default:
				break;
			}
		}catch( Exception exx ){
			ret = -1;
			return ret;
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(istream != null)
				try {
					istream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return ret;
	}
	
	/**
	 * 从文件路径获取文件名称
	 * @param filepath 文件路径
	 * @return 文件名称
	 */
	public static String getFileName(String filepath){
		// With no slash, lastIndexOf gives -1 and the whole path is returned; a null path throws
		// NullPointerException.
		int i = filepath.lastIndexOf("/");
		String filename = filepath.substring(i+1);
		return filename;
	}
	
	/**
	 * 获取文件的前缀
	 * @param bookfile
	 * @return
	 */
	public static String getFilePrefix(String bookfile){
		String strName="";
		if(bookfile != null && !"".equals(bookfile)){
			if( bookfile.indexOf(".") > -1){
				// The cut is at the last dot, so "a.b.txt" gives "a.b" and ".txt" gives "".
				strName=bookfile.substring(0,bookfile.lastIndexOf("."));
			}else{
				strName=bookfile;
			}
		}
		return strName;
	}

	/**
	 * 判断字符串是否null或空字符串
	 * @param str 字符串
	 * @return true 空 false not空
	 */
	public static boolean isEmpty(String str){
		if(str == null)
			return true;
		// A string of only whitespace counts as empty, because trim removes it.
		if(str.trim().length()==0)
			return true;
		return false;
	}
	
	public static void drawMyString(Paint paint,Canvas canvas,String str,
			int strX, int strY, int anchor) { 
		
		Rect bounds = new Rect(); 
		paint.getTextBounds(str, 0, str.length(), bounds); 
		int strWidth = bounds.width(); 
		int strHeight = bounds.height(); 
		int x = strX; 
		int y = strY; 
		// Right takes precedence over horizontal centre, and top over vertical centre. For a
		// 40-pixel-wide string at strX 100, right gives x 60 and centre gives x 80. Top moves the
		// baseline down by the text height.
		if ((anchor & ANCHOR_RIGHT) != 0) { 
			x = strX - strWidth; 
		} else if ((anchor & ANCHOR_HCENTER) != 0) { 
			x = strX - (strWidth >> 1); 
		} 
		if ((anchor & ANCHOR_TOP) != 0) { 
			y = strY + strHeight; 
		} else if ((anchor & ANCHOR_VCENTER) != 0) { 
			y = strY + (strHeight >> 1); 
		} 
		
		canvas.drawText(str, x, y, paint);
	} 
	
	public static Bitmap resizeBmp(Bitmap bm, float width, float height){
		// Scale factors are rounded to two decimals, so the output size can differ slightly from
		// width x height.
		float multipleW = (float)Math.round(width/bm.getWidth()*100)/100;
		float multipleH = (float)Math.round(height/bm.getHeight()*100)/100;
		Matrix matrix = new Matrix();
		matrix.postScale(multipleW, multipleH);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		
	}
	
	public static Bitmap readBitMap(Context context, InputStream is){ 
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		// RGB_565 uses two bytes per pixel and has no alpha. decodeStream returns null when the
		// stream cannot be decoded.
		opt.inPurgeable = true; 
		opt.inInputShareable = true; 
		return BitmapFactory.decodeStream(is,null,opt); 

	} 
}
