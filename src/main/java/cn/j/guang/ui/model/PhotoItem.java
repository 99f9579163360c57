/*
 * A behaviour-free holder whose public fields callers fill and read directly.
 */
package cn.j.guang.ui.model;

/**
 * 相册中的一张照片：媒体库 id、原图路径与显示用（缩略图或原图）路径
 */
public class PhotoItem {
	public int id;
	public String originalPath;
	public String displayPath;
}
