/*
 * Holds one parsed UMD book in memory: metadata set by a reader elsewhere, chapter offsets and
 * titles, and the still-compressed text blocks in dataList. Positions are counted in characters,
 * so callers double them to get byte positions in the UTF-16 text, as the tests do with
 * getOffsets. Title and author start as empty strings, and offsets and chapterTitles start as
 * empty containers, so those getters return non-null values before any setter runs.
 */
package com.sysavo.bubujingx.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析后的umd电子书: 头部信息, 章节, 以及未解压的数据块
 */
public class UMD {
	
	/** 压缩的数据块, 按文件中的顺序 */
	public List<byte[]> dataList = new ArrayList<byte[]>();
	
	private int header;
	private String title = "";
	private String author = "";
	private String year;
	private String month;
	private String day;
	private String genre;
	private String publisher;
	private String vendor;
	private int contentId;
	private int contentLength;
	private int fileSize;
	private byte[] covers;
	private int chapterNumber;
	private int[] offsets = new int[0];
	private List<String> chapterTitles = new ArrayList<String>();
	
	public void setHeader(int header) {
		this.header = header;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
	/**
	 * 内容长度, 以字符(两个字节)计
	 */
	public int getContentLength() {
		return contentLength;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public void setCovers(byte[] covers) {
		this.covers = covers;
	}
	public int getChapterNumber() {
		return chapterNumber;
	}
	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}
	/**
	 * 章节偏移, 以字符计
	 */
	public int[] getOffsets() {
		// Returns the array itself, not a copy, so writes by a caller change this book's offsets.
		return offsets;
	}
	public void setOffsets(int[] offsets) {
		this.offsets = offsets;
	}
	public List<String> getChapterTitles() {
		return chapterTitles;
	}
	public void setChapterTitles(List<String> chapterTitles) {
		this.chapterTitles = chapterTitles;
	}
}
