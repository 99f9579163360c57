package cn.image.guang.utils;

/**
 * Web links in post text.
 */
public class LinkUtils {

	/** Told when a link in a post's text is shown and when it is tapped. */
	public interface LinkEventListener {
		void onLinkShow(String url);

		void onLinkClick(String url);
	}
}
