/*
 * Serializable, so it can travel as an Intent or Bundle extra; callers set its fields directly.
 */
package cn.j.guang.ui.model;

import java.io.Serializable;

/**
 * 录音发帖带给编辑页的数据
 */
public class OpenTypeData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 录音文件的本地路径 */
	public String audioPath;
	/** 录音时长，毫秒 */
	public long duration;
}
