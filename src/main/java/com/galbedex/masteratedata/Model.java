/*
 * Plain holder for one list row: the list screens set only the fields their kind of file uses, so
 * the others stay null, 0 or false, and the adapter reads selected and showView to draw and track
 * each row's check box.
 */
package com.galbedex.masteratedata;

/**
 * One row of a file list: a local file (name, path, type, size) or a server file (name, url),
 * with its check box state. showView 0 hides the check box of a file that needs no transfer.
 */
public class Model {

	private String name;
	private String filePath;
	private String fileType;
	private long fileSize;
	private String url;
	/**
	 * True while the row's check box is ticked; it starts false, so a new row is unchecked.
	 */
	private boolean selected;
	private int showView;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getShowView() {
		return showView;
	}

	public void setShowView(int showView) {
		this.showView = showView;
	}
}
