package cn.j.guang.entity.sns.postsend;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 发帖图片：原图与滤镜处理后的图。id 是字符串，所以不继承 BaseEntity。
 */
public class LvjingImageEntity implements Serializable {
	private static final long serialVersionUID = -1583563906400227457L;
	/** 处理方式的标识（如水印 "YT"），为空表示未处理 */
	public String id;
	/** 原图路径 */
	public String origin_img_path;
	/** 处理后的图片路径，未处理时为空 */
	public String lvjing_img_path;
	/** 是否加了水印 */
	public boolean hasShuiyin;
	/** 是否已被删除 */
	public boolean deleted;

	public LvjingImageEntity(String originPath, String lvjingPath) {
		this.origin_img_path = originPath;
		this.lvjing_img_path = lvjingPath;
	}

	/**
	 * The processed picture when there is one, else the original.
	 */
	public String getPreferedPath() {
		return TextUtils.isEmpty(lvjing_img_path) ? origin_img_path : lvjing_img_path;
	}
}
