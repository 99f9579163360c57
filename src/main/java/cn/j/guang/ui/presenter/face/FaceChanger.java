/*
 * Each start runs one compose on a new worker thread. It fetches the template JSON for the current
 * index, downloads the template image to a file, and calls the native composer with the photo's
 * first six landmark values and the template's six points. It then decodes the output and hands it
 * to the view, whose callbacks run on that worker thread. index only advances when the view calls
 * the FaceResultCallback, so a result that is never shown is asked for again next time. release
 * blocks new starts and turns a compose that is still running into an error.
 */
package cn.j.guang.ui.presenter.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.UrlUtils;
import cn.j.guang.AppConfig;
import cn.j.guang.jnilib.Myjni;

/**
 * 变脸：取下一张变脸模板（GET /api/faceTemplate?itemId=&type=&index=，答复
 * {"errcode":0,"index":n,"imgUrl":"url","points":[6 ints]}），下载模板图，把照片的脸按 landmarks
 * 前 6 个值（双眼、嘴）合到模板上，把结果交给 view。每次 start 取下一张，模板轮完从头再来。
 */
public class FaceChanger {

	/** Told by the view once the result is on screen; the next start then takes the next template. */
	public interface FaceResultCallback {
		void onResultShown();
	}

	private final String photoPath;
	private final String faceImagePath;
	private final float[] landmarks;
	private final FaceContract.BaseView view;
	private final int type;
	private final String itemId;
	/**
	 * The template index the next run asks for; the FaceResultCallback writes it and the next
	 * worker reads it.
	 */
	private int index;
	/**
	 * Volatile so that the worker sees a release made from another thread.
	 */
	private volatile boolean released;
	private Thread worker;

	public FaceChanger(String photoPath, String faceImagePath, float[] landmarks, FaceContract.BaseView view, int type,
			String itemId) {
		this.photoPath = photoPath;
		this.faceImagePath = faceImagePath;
		this.landmarks = landmarks;
		this.view = view;
		this.type = type;
		this.itemId = itemId;
	}

	/** Composes the next template on a worker thread; a start while one runs is ignored. */
	public synchronized void start() {
		// start is synchronized, so two quick calls cannot both find no live worker and both start
		// one.
		if (released || (worker != null && worker.isAlive())) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				change();
			}
		});
		worker.start();
	}

	public void release() {
		released = true;
	}

	private void change() {
		try {
			String url = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/faceTemplate?itemId="
					+ android.net.Uri.encode(itemId == null ? "" : itemId) + "&type=" + type + "&index=" + index, "", "");
			JSONObject template = new JSONObject(new String(read(url), "UTF-8"));
			JSONArray points = template.optJSONArray("points");
			String imgUrl = template.optString("imgUrl");
			// An error code, fewer than six points or no image URL ends the run with the server's
			// errMessage, or "no template". A missing errcode defaults to -1 and so counts as an
			// error.
			if (template.optInt("errcode", -1) != 0 || points == null || points.length() < 6 || TextUtils.isEmpty(imgUrl)) {
				view.onChangeError(template.optString("errMessage", "no template"));
				return;
			}
			String templatePath = ImageUtils.buildFilePath("", "hers/takephoto", true, 0);
			write(read(imgUrl), templatePath);
			int[] bodyPoints = new int[6];
			int[] facePoints = new int[6];
			// Only the first six values are used, and the float landmarks are truncated, so 120.7
			// becomes 120. Fewer than six landmarks throws, and the catch below turns that into
			// onChangeError.
			for (int i = 0; i < 6; i++) {
				bodyPoints[i] = points.getInt(i);
				facePoints[i] = (int) landmarks[i];
			}
			// An empty faceImagePath falls back to the original photo.
			String facePath = TextUtils.isEmpty(faceImagePath) ? photoPath : faceImagePath;
			String outPath = ImageUtils.buildFilePath("", "hers/takephoto", true, 0);
			new Myjni().getPicForChangeFace(facePath, templatePath, outPath, facePoints, bodyPoints);
			Bitmap result = BitmapFactory.decodeFile(outPath);
			// A failed decode, or a release that happens during the compose, is reported as an
			// error instead of a result.
			if (result == null || released) {
				view.onChangeError("compose failed");
				return;
			}
			// The server's index, when present, names the template that was used; index 3 makes
			// the next request ask for 4. Without it, the index that was requested is used.
			final int shown = template.optInt("index", index);
			view.onFaceResult(outPath, result, new FaceResultCallback() {
				@Override
				public void onResultShown() {
					index = shown + 1;
				}
			});
		} catch (Exception e) {
			// Network, JSON, file and native-call failures all end here, and the message may be
			// "null".
			view.onChangeError(String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Reads a whole response body into memory, with 10-second connect and read timeouts. Any
	 * status other than 200 throws, and the connection is closed in finally either way.
	 */
	private static byte[] read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static void write(byte[] data, String path) throws IOException {
		File file = new File(path);
		// Creates the folder on first use. Its result is ignored, because opening the stream below
		// fails anyway if the folder is missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
