/*
 * Takes a feedback text and an optional contact, sends them in one request and closes the screen
 * once the server answers. A second button opens a chat link. A failure leaves the typed text in
 * place so the user can try again.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class MyFeedbackActivity extends BaseFooterActivity {
	EditText contentEdit = null;
	EditText qqEdit = null;
	private Button commitButton = null;
	RelativeLayout loadingLayout;
	String feedbackContent;
	String contact;
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_my_feedback_commit) {
				// Only the content is required: a blank or whitespace-only entry stops with a
				// prompt, while an empty contact is sent as is.
				String content = contentEdit.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(MyFeedbackActivity.this, "请输入您的建议！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The trimmed values are kept in fields because sendFeedback reads them rather
				// than taking arguments.
				feedbackContent = content;
				contact = qqEdit.getText().toString().trim();
				sendFeedback();
			} else if (id == R.id.contactqq) {
				try {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
					// The chat link is parsed as an intent URI. If parsing fails or no installed
					// app can handle it, the exception leads to a toast saying the app is missing.
					startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
				} catch (Exception e) {
					Toast.makeText(MyFeedbackActivity.this, "没有安装QQ", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
	}

	@Override
	protected void initBeforeView() {
		setTitleText(getString(R.string.my_feedback_feed));
		setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initLayoutFlags() {
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
		// The loading overlay starts hidden and is shown only while a feedback request runs.
		loadingLayout.setVisibility(View.GONE);

		qqEdit = (EditText) findViewById(R.id.edt_my_feedback_qq);
		contentEdit = (EditText) findViewById(R.id.edt_my_feedback_content);
		commitButton = (Button) findViewById(R.id.btn_my_feedback_commit);
	}

	@Override
	protected void initData() {
		commitButton.setOnClickListener(clickListener);
		findViewById(R.id.contactqq).setOnClickListener(clickListener);
	}

	/* 显示等待对话框并提交反馈 */
	public void sendFeedback() {
		loadingLayout.setVisibility(View.VISIBLE);
		// Content and contact are URI-encoded into the query, then the whole URL passes through
		// EncodeUtil.encode and UrlUtils.buildUrl before sending.
		String requestBody = String.format("%s/?method=comment&uid=%s&content=%s&contact=%s", AppConfig.API_HOST,
				PrefUtil.get("Member-miei", ""), Uri.encode(feedbackContent), Uri.encode(contact));
		String url = UrlUtils.buildUrl(EncodeUtil.encode(requestBody), "", "");
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Any successful response closes the screen; its body is not read.
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(MyFeedbackActivity.this, "成功,谢谢您的建议。", Toast.LENGTH_SHORT).show();
				finish();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				Toast.makeText(MyFeedbackActivity.this, "提交失败，请稍后重试。", Toast.LENGTH_SHORT).show();
			}

		}, this);
	}

}
