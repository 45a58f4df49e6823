package com.cysato.entity;

import android.graphics.Bitmap;

/** A local picture or video file shown in the album and playback lists (not JSON). */
public class VideoEntity {
	/**
	 * There is no equals or hashCode, so lists match entries by identity, not by filePath.
	 */
	private String filePath;
	private String fileName;
	private String thumbnailPath;
	private long date;
	private long firstDay; // time of the first item of its month: the sticky header id
	/**
	 * duration is held as display text, not as a number.
	 */
	private String duration;
	/**
	 * The bitmap is held by the entity, so a list keeps every loaded bitmap in memory for as long
	 * as it keeps the entity.
	 */
	private Bitmap bitmap;
	private boolean visible; // edit mode on
	private boolean checked;
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getThumbnailPath() { return thumbnailPath; }
	public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public long getFirstDay() { return firstDay; }
	public void setFirstDay(long firstDay) { this.firstDay = firstDay; }
	public void setDuration(String duration) { this.duration = duration; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
