package cn.image.guang.utils;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.library.util.PrefUtil;

/**
 * Request addresses with the common parameters, deep-link parsing, and the number, size and
 * length texts the screens show.
 */
public class UrlUtils {

	/**
	 * The address with the common parameters appended: the account ids (jcnappid, jcnuserid) when
	 * the address has none, the screen the request comes from (from) and its session (sessionData)
	 * when given, and the app version. Values are URL-encoded.
	 */
	public static String buildUrl(CharSequence url, String requestFrom, String sessionData) {
		StringBuilder sb = new StringBuilder(url);
		String text = sb.toString();
		if (text.indexOf('?') < 0) {
			sb.append('?');
		}
		if (!hasParam(text, "jcnappid")) {
			appendParam(sb, "jcnappid", (String) PrefUtil.get("Member-miei", ""));
		}
		if (!hasParam(text, "jcnuserid")) {
			appendParam(sb, "jcnuserid", (String) PrefUtil.get("Member-jcnuserid", ""));
		}
		if (!TextUtils.isEmpty(requestFrom)) {
			appendParam(sb, "from", requestFrom);
		}
		if (!TextUtils.isEmpty(sessionData)) {
			appendParam(sb, "sessionData", sessionData);
		}
		appendParam(sb, "version", getAppVersion());
		return sb.toString();
	}

	private static boolean hasParam(String url, String name) {
		return url.contains("?" + name + "=") || url.contains("&" + name + "=");
	}

	private static void appendParam(StringBuilder sb, String name, String value) {
		char last = sb.charAt(sb.length() - 1);
		if (last != '?' && last != '&') {
			sb.append('&');
		}
		sb.append(name).append('=').append(value == null ? "" : Uri.encode(value));
	}

	private static String getAppVersion() {
		try {
			String name = DailyNew.appContext.getPackageManager()
					.getPackageInfo(DailyNew.appContext.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 9999 and below as they are, above as ten-thousands with one decimal: 12345 gives "1.2万". */
	public static String formatCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format(Locale.US, "%.1f万", count / 10000f);
	}

	/** Minutes and seconds, "mm:ss": 75000 ms gives "01:15". */
	public static String formatDuration(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Bytes as "512B", "12.5K" or "3.4M". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
	}

	/** The display length of a nickname: ASCII characters count 1, all others (Chinese) 2. */
	public static int getCharLength(String text) {
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			length += text.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/** The last path segment of the address, without query or fragment. */
	public static String getFileNameFromUrl(String url) {
		String name = url;
		int end = indexOfAny(name, "?#");
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	private static int indexOfAny(String text, String chars) {
		for (int i = 0; i < text.length(); i++) {
			if (chars.indexOf(text.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/** File paths for upload: "file://" addresses become plain paths, other entries stay. */
	public static List<String> convertPaths(List<String> paths) {
		List<String> result = new ArrayList<String>();
		for (String path : paths) {
			result.add(path != null && path.startsWith("file://") ? Uri.parse(path).getPath() : path);
		}
		return result;
	}

	public static String getHost(String url) {
		return Uri.parse(url).getHost();
	}

	/**
	 * Parses a deep link like "guang://detail_post/a/b?postId=5&type=signin": requestHost
	 * "detail_post", list ["a", "b"], requestUri "&postId=5&type=signin" (kept as written, so it
	 * can be appended to a request address). The scheme comes first, as SchemeActivity passes it
	 * (through BaseActivity.getSchemeInfo).
	 */
	public static SchemeInfoEntity getSchemeInfo(String schemeName, String link) {
		SchemeInfoEntity entity = new SchemeInfoEntity();
		String rest = link;
		String prefix = schemeName + "://";
		if (rest.regionMatches(true, 0, prefix, 0, prefix.length())) {
			rest = rest.substring(prefix.length());
		}
		String query = "";
		int q = rest.indexOf('?');
		if (q >= 0) {
			query = rest.substring(q + 1);
			rest = rest.substring(0, q);
		}
		List<String> segments = new ArrayList<String>();
		for (String part : rest.split("/")) {
			if (part.length() > 0) {
				segments.add(part);
			}
		}
		entity.requestHost = segments.isEmpty() ? "" : segments.remove(0);
		entity.list = segments;
		StringBuilder uri = new StringBuilder();
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				uri.append('&').append(pair);
			}
		}
		entity.requestUri = uri.toString();
		return entity;
	}

	/**
	 * The decoded value of parameter name in a parameter string ("&k=v&k2=v2", or a whole link),
	 * or "" when it is absent.
	 */
	public static String getSchemeString(String link, String name) {
		if (link == null) {
			return "";
		}
		String query = link.startsWith("&") ? link : link.substring(link.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return Uri.decode(pair.substring(eq + 1));
			}
		}
		return "";
	}

	/** Label of the sign-in period (week) shown first: this week's Monday, as "M.d". */
	public static String getFirstPeriodText() {
		return weekStartText(0);
	}

	/** The week before the first period. */
	public static String getSecondPeriodText() {
		return weekStartText(1);
	}

	/** Two weeks before the first period. */
	public static String getThirdPeriodText() {
		return weekStartText(2);
	}

	private static String weekStartText(int weeksAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
		return new SimpleDateFormat("M.d", Locale.US).format(calendar.getTime());
	}
}
