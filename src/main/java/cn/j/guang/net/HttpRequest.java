/*
 * Wraps Volley so each API call is built, tagged and added to the one shared queue from
 * RequestQueueHelper. The public methods differ in method, body and result type: JSON bodies use
 * JsonObjectRequest, while GETs and form POSTs use the private ApiRequest, which decodes the reply
 * as a String, an org.json object or a Gson-mapped class chosen by the type passed in. Parse
 * failures reach the error listener as ParseError instead of the success listener.
 */
package cn.j.guang.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 接口请求（Volley）。每个请求都以 tag 标记，页面销毁时用 RequestQueueHelper.cancelByTag 取消。
 */
public class HttpRequest {
	private static final Gson GSON = new Gson();

	/** body 为 null 时 GET，否则以 JSON 为 body 的 POST；返回 org.json 对象 */
	public static void request(String url, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		// JsonObjectRequest picks the method from the body: null means GET, otherwise a POST of
		// the body's JSON text.
		addRequest(new JsonObjectRequest(url, body, listener, errorListener), tag);
	}

	/** GET，返回 Gson 的 JsonObject */
	public static void request(String url, Response.Listener<JsonObject> listener,
			Response.ErrorListener errorListener, Object tag) {
		// Passing JsonObject.class sends the reply through Gson, giving Gson's tree rather than an
		// org.json object.
		addRequest(new ApiRequest<JsonObject>(Request.Method.GET, url, null, JsonObject.class,
				listener, errorListener), tag);
	}

	/** GET，返回按 Gson 解析的实体 */
	public static <T> void get(String url, Class<T> type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Object tag) {
		addRequest(new ApiRequest<T>(Request.Method.GET, url, null, type, listener, errorListener), tag);
	}

	/** 表单 POST，返回字符串 */
	public static void post(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Object tag) {
		addRequest(new ApiRequest<String>(Request.Method.POST, url, params, String.class, listener,
				errorListener), tag);
	}

	/** 表单 POST，返回 org.json 对象 */
	public static void requestWithParams(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object tag) {
		addRequest(new ApiRequest<JSONObject>(Request.Method.POST, url, params, JSONObject.class,
				listener, errorListener), tag);
	}

	/** 以 tag 标记后加入队列 */
	public static void addRequest(Request<?> request, Object tag) {
		// The tag is what RequestQueueHelper.cancelByTag matches, so a request added with a null
		// tag cannot be cancelled that way.
		request.setTag(tag);
		RequestQueueHelper.getRequestQueue().add(request);
	}

	/** 把答复解析为 String、org.json 对象或（用 Gson）其他类型 */
	private static class ApiRequest<T> extends Request<T> {
		private final Map<String, String> params;
		private final Class<T> type;
		private final Response.Listener<T> listener;

		ApiRequest(int method, String url, Map<String, String> params, Class<T> type,
				Response.Listener<T> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.params = params;
			this.type = type;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			// Volley form-encodes this map as the POST body; GET requests pass null.
			return params;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, UTF-8 when it names none.
				String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				Object result;
				// type is compared by identity, so only exactly String.class and JSONObject.class
				// take the special branches; every other class, JsonObject included, is parsed by
				// Gson.
				if (type == String.class) {
					result = text;
				} else if (type == JSONObject.class) {
					result = new JSONObject(text);
				} else {
					result = GSON.fromJson(text, type);
				}
				// cast checks the result against type; the parsed cache headers let Volley cache
				// the reply.
				return Response.success(type.cast(result), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (Exception e) {
				// Also catches JSONException and Gson's parse exceptions, so any malformed body
				// ends as a ParseError instead of an uncaught exception on the network thread.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// Volley's default queue delivers on the main thread, so the listener may touch views.
			listener.onResponse(response);
		}
	}
}
