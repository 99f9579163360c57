/*
 * Adds voice and video attachments to an entity. isVocal is a separate server flag. isVideo is
 * true only when the videos list is non-null and non-empty, so both null and an empty list read as
 * no video.
 */
package cn.j.guang.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 带音频/视频的实体
 */
public class BaseMediaEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/** 是否为语音 */
	public boolean isVocal;
	public List<VoiceEntity> voices;
	public List<Video> videos;

	public boolean isVideo() {
		return videos != null && !videos.isEmpty();
	}

	public static class VoiceEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 语音地址 */
		public String content;
		public long lengthInMillis;
	}

	public static class Video implements Serializable {
		private static final long serialVersionUID = 1L;
		public String url;
		public String thumbPic;
		public int width;
		public int height;
	}
}
