package cn.image.guang.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text open when tapped (the view needs LinkMovementMethod).
 */
public class LinkSpanUtils {

	public static void addLinks(final Activity activity, Spannable text) {
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			String link = matcher.group();
			final String url = link.contains("://") ? link : "http://" + link;
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
