package cn.j.guang.ui.activity.video;

import java.io.Serializable;

/**
 * A local video picked for a post.
 */
public class VideoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The video file's local path (uploaded when the post is sent). */
	public String videoUrl;
	/** A JPEG of the first frame, local path. */
	public String thumbPath;
	/** Milliseconds. */
	public long duration;
	/** Bytes. */
	public long size;
}
