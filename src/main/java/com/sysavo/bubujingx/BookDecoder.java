/*
 * Serves page-sized text windows from a book whose unpacked content is split into fixed-size
 * blocks held in the static blockList, which BookActivity fills with positions before reading
 * starts. A caller sets browsePos, a byte position, then calls getContent with "down" or another
 * direction. blockControl first finds the block holding browsePos, unpacks it and one neighbour,
 * and with more than two blocks frees the rest. The page methods then copy up to advanceBytes
 * bytes after or before browsePos, joining two blocks across a boundary. Block records a byte
 * range, its unpacked bytes and whether they are present.
 */
package com.sysavo.bubujingx;

import com.sysavo.bubujingx.util.FileTools;
import com.sysavo.bubujingx.util.IData;

import java.util.ArrayList;
import java.util.List;

public class BookDecoder implements IData {
	
	/**
	 * Filled in index order, so a block's list position equals its getIndex(); loadData and
	 * clearRes rely on that.
	 */
	public static List<Block> blockList;
	
	private int contentLength = 0;
	
	private String realname = "";
	
	/**
	 * Byte position being read, on the same scale as the block start and end positions.
	 */
	private int browsePos;
	
	/**
	 * Index of the block holding browsePos, recomputed by blockControl at the start of every
	 * getContent call.
	 */
	private int pos = -1;
	
	/**
	 * Bytes returned per page, and so the reach of a read across a block boundary.
	 */
	private int advanceBytes = 4000;
	
	public BookDecoder(){
		this.contentLength = MainActivity.umd.getContentLength()*2;
		this.realname = MainActivity.umd.getTitle();
	}
	
	/**
	 * 读取文本内容
	 * 
	 * @throws Exception
	 */
	public String getContent(String direction) throws Exception {
		// Must run first so that pos is current and the blocks the page methods copy from are
		// unpacked.
		blockControl();
		String res = "";
		if ("down".equals(direction)) {
			res = pageDownContent();
		} else {
			res = pageUpContent();
		}
		return res;
	}
	
	/**
	 * 向上翻页
	 */
	private String pageUpContent(){
		// Returns up to advanceBytes bytes ending at browsePos. Example with BLOCK_SIZE 32768: pos
		// 1, sPos 32768, browsePos 34000; 30000 falls before sPos, so 1232 bytes come from the
		// start of block 1 and 2768 from the tail of block 0, joined previous-first. Any exception
		// yields an empty string.
		String res = "";
		int sPos = getCurrentMaxSize(pos) - getBlockSize(pos);
		int ePos = getCurrentMaxSize(pos);
		int area = getBlockSize(pos);
		try {
			if(pos > 0){
				int areaPrev = getBlockSize(pos-1);
				// 获取前advanceBytes个字节
				if(browsePos-advanceBytes >= sPos){
					// 一个数据段内
					byte[] temp = new byte[advanceBytes];
					// area-(ePos-browsePos) is browsePos-sPos, the offset of browsePos inside the
					// block; the copy starts advanceBytes before it.
					System.arraycopy(blockList.get(pos).getBlock(), area-(ePos-browsePos)-advanceBytes, temp, 0, temp.length);
					res = returnString(temp);
				}else{
					// 2个数据段
					if(areaPrev >= advanceBytes-(browsePos - sPos)){
						byte[] temp1 = new byte[browsePos - sPos];
						System.arraycopy(blockList.get(pos).getBlock(), 0, temp1, 0, temp1.length);
						byte[] temp2 = new byte[advanceBytes-(browsePos - sPos)];
						System.arraycopy(blockList.get(pos-1).getBlock(), areaPrev-(advanceBytes-(browsePos - sPos)), temp2, 0, temp2.length);
						res = returnString(temp2) + returnString(temp1);
					}else{
						// 前一段不足advanceBytes字节的时候
						byte[] temp1 = new byte[browsePos - sPos];
						System.arraycopy(blockList.get(pos).getBlock(), 0, temp1, 0, temp1.length);
						byte[] temp2 = new byte[areaPrev];
						System.arraycopy(blockList.get(pos-1).getBlock(), 0, temp2, 0, temp2.length);
						res = returnString(temp2) + returnString(temp1);
					}
				}
			}else if(pos == 0){
				// Near the start of block 0, bytes 0 up to browsePos are returned; browsePos 1500
				// gives 1500 bytes.
				if(browsePos-advanceBytes < 0){
					byte[] temp = new byte[browsePos];
					System.arraycopy(blockList.get(pos).getBlock(), 0, temp, 0, temp.length);
					res = returnString(temp);
				}else{
					byte[] temp = new byte[advanceBytes];
					System.arraycopy(blockList.get(pos).getBlock(), browsePos-advanceBytes, temp, 0, temp.length);
					res = returnString(temp);
				}
			}
		}catch(Exception e){
		}
		return res;
	}
	
	/**
	 * 向下翻页
	 */
	private String pageDownContent(){
		// Returns up to advanceBytes bytes starting at browsePos. Example: BLOCK_SIZE 32768, pos
		// 0, browsePos 30000; 34000 passes ePos 32768, so 2768 bytes come from the end of block 0
		// and 1232 from the start of block 1. On an exception the stack trace is printed and an
		// empty string returned.
		String res = "";
		try {
			int ePos = getCurrentMaxSize(pos);
			if(pos < blockList.size()-1){
				// 获取后advanceBytes个字节
				if(browsePos+advanceBytes <= ePos){
					byte[] temp = new byte[advanceBytes];
					// getBlockSize(pos)-(ePos-browsePos) is browsePos's offset inside the block,
					// which also holds for the shorter last block.
					System.arraycopy(blockList.get(pos).getBlock(), getBlockSize(pos)-(ePos-browsePos), temp, 0, temp.length);
					res = returnString(temp);
				}else{
					int maxSize = getCurrentMaxSize(pos+1);
					if(maxSize >= browsePos+advanceBytes){
						byte[] temp1 = new byte[getCurrentMaxSize(pos) - browsePos];
						System.arraycopy(blockList.get(pos).getBlock(), getBlockSize(pos)-(ePos-browsePos), temp1, 0, temp1.length);
						byte[] temp2 = new byte[advanceBytes-(ePos-browsePos)];
						System.arraycopy(blockList.get(pos+1).getBlock(), 0, temp2, 0, temp2.length);
						res = returnString(temp1) + returnString(temp2);
					}else{
						byte[] temp1 = new byte[ePos - browsePos];
						System.arraycopy(blockList.get(pos).getBlock(), getBlockSize(pos)-(ePos-browsePos), temp1, 0, temp1.length);
						byte[] temp2 = new byte[getBlockSize(pos+1)];
						System.arraycopy(blockList.get(pos+1).getBlock(), 0, temp2, 0, temp2.length);
						res = returnString(temp1) + returnString(temp2);
					}
				}
			}else{
				// 最后一段
				if(browsePos+advanceBytes >= getCurrentMaxSize(pos)){
					byte[] temp = new byte[getCurrentMaxSize(pos) - browsePos];
					System.arraycopy(blockList.get(pos).getBlock(), getBlockSize(pos)-(getCurrentMaxSize(pos)-browsePos), temp, 0, temp.length);
					res = returnString(temp);
				}else{
					byte[] temp = new byte[advanceBytes];
					System.arraycopy(blockList.get(pos).getBlock(), getBlockSize(pos)-(getCurrentMaxSize(pos)-browsePos), temp, 0, temp.length);
					res = returnString(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 当前段落长度最大值
	 * @param pos
	 * @return
	 */
	public int getCurrentMaxSize(int pos){
		// End byte position of block pos: (pos+1)*BLOCK_SIZE for every block but the last, the
		// content end for the last. With BLOCK_SIZE 32768, three blocks and content length 40000:
		// 32768, 65536, then 80000.
		int res;
		if(pos < blockList.size()-1){
			res = (pos+1) * BookActivity.BLOCK_SIZE;
		}else{
			res = MainActivity.umd.getContentLength()*2;
		}
		return res;
	}
	
	/**
	 * 当前段落长度
	 * @param pos
	 * @return
	 */
	public int getBlockSize(int pos){
		// Byte length of block pos; the last one takes what remains, 80000-2*32768 = 14464 in the
		// same example.
		int res;
		if(pos < blockList.size()-1){
			res = BookActivity.BLOCK_SIZE;
		}else{
			res = MainActivity.umd.getContentLength()*2-(blockList.size()-1)*BookActivity.BLOCK_SIZE;
		}
		return res;
	}
	
	/**
	 * 通过当前位置,获取当前所在的block位置
	 */
	private int getPositionByBlock(){
		// Falls back to block 0 when no range holds browsePos, such as a position at or past the
		// content end, or when the list is null or empty.
		int res = 0;
		if(blockList != null && blockList.size()>0){
			for(int i=0;i<blockList.size();i++){
				if(this.browsePos < blockList.get(i).getEndPos() && this.browsePos >= blockList.get(i).getStartPos()){
					res = i;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * 数据段控制
	 * 
	 * @throws Exception
	 */
	private void blockControl() throws Exception {
		// Keeps the current block plus the neighbour on browsePos's side of the block midpoint.
		// Example: block 1 spans 32768–65536 with midpoint 49152; browsePos 40000 keeps blocks 1
		// and 0 and frees block 2. A page crossing a boundary reads the neighbour kept here when a
		// block holds at least twice advanceBytes.
		pos = getPositionByBlock();
		if(blockList != null){
			if(blockList.size() > 2){
				List<Integer> list = new ArrayList<Integer>();
				if(pos > -1){
					int sPos = getCurrentMaxSize(pos) - getBlockSize(pos);
					int ePos = getCurrentMaxSize(pos);
					// 当前数据段
					this.loadData(pos);
					list.add(pos);
					if(this.browsePos < (ePos-sPos)/2+sPos){
						// 前段数据
						if(pos > 0){
							this.loadData(pos-1);
							list.add(pos-1);
						}
					}else{
						// 后段数据
						if(pos < blockList.size()-1){
							this.loadData(pos+1);
							list.add(pos+1);
						}
					}
					// 清理内存
					this.clearRes(list);
				}
			}else{
				// With two blocks or fewer every block is unpacked and nothing is freed.
				for(Block block : blockList){
					loadData(block.getIndex());
				}
			}
		}
	}
	
	/**
	 * 根据index加载文件内容
	 * 
	 * @param index
	 * @throws Exception
	 */
	public void loadData(int index) throws Exception{
		// A block is marked loaded once its unpacked bytes are present, so it is not
		// unpacked twice.
		if(!blockList.get(index).isLoaded()){
			// Unpacks the packed entry at the same index in umd.dataList, so the two lists must
			// stay in the same order.
			blockList.get(index).setBlock(FileTools.unzip(MainActivity.umd.dataList.get(index)));
			blockList.get(index).setLoaded(true);
		}
	}
	
	/**
	 * 清除多余资源,避免内存溢出
	 */
	private void clearRes(List<Integer> list){
		// A null or empty keep-list frees nothing.
		if(list != null && list.size()>0){
			for(Block block : blockList){
				if(!list.contains(block.getIndex())){
					// 清除资源
					block.setLoaded(false);
					block.setBlock(null);
				}
			}
		}
	}
	
	/**
	 * 将二进制转换为String
	 * 
	 * @param b
	 * @return
	 * @throws Exception
	 */
	private String returnString(byte[] b) throws Exception {
		// Decodes with the ENCODING constant from IData; a page joined from two blocks is decoded
		// as two separate parts.
		return new String(b, ENCODING);
	}

	/**
	 * 浏览位置
	 * 
	 * @return
	 */
	public int getBrowsePos() {
		return browsePos;
	}

	/**
	 * 浏览位置
	 * 
	 * @param browsePos
	 */
	public void setBrowsePos(int browsePos) {
		this.browsePos = browsePos;
	}

	/**
	 * 获取
	 * @return contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * 设置
	 * @param contentLength contentLength
	 */
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * 获取
	 * @return realname
	 */
	public String getRealname() {
		return realname;
	}

	/**
	 * 设置
	 * @param realname realname
	 */
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	/**
	 * One block's byte range, startPos inclusive and endPos exclusive, its unpacked bytes while
	 * loaded, and its index into the packed data list.
	 */
	public static final class Block {
		private int index = -1;
		private int startPos;
		private int endPos;
		private byte[] block;
		private boolean loaded=false;
		public int getStartPos() {
			return startPos;
		}
		public void setStartPos(int startPos) {
			this.startPos = startPos;
		}
		public int getEndPos() {
			return endPos;
		}
		public void setEndPos(int endPos) {
			this.endPos = endPos;
		}
		public byte[] getBlock() {
			return block;
		}
		public void setBlock(byte[] block) {
			this.block = block;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public boolean isLoaded() {
			return loaded;
		}
		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
	}
	
}
