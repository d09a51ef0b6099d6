/*
 * Shared constants: a text encoding name, a preferences tag, three colour strings, and anchor
 * codes that drawMyString tests with bitwise AND.
 */
package com.sysavo.bubujingx.util;

public interface IData {
	
	String ENCODING = "UTF-16LE";//UTF16-LE/UTF-16/unicode
	String PREFERENCE_TAG="byreadAPKSetting";
	String[] colorArray={"#3c2c2c","#bbb6ab","#021b06"};
	public static final int ANCHOR_LEFT = 0;//默认 
	public static final int ANCHOR_HCENTER =1; 
	public static final int ANCHOR_TOP = 2; 
	public static final int ANCHOR_VCENTER = 3; 
	public static final int ANCHOR_RIGHT = 4; 
}
