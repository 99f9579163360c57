/*
 * Login screen offering username and password, three third-party login buttons, registration and a
 * forgotten-password page. LoginPresenter runs the login and reports back through the LoginView
 * callbacks. showSexResult may show a timed result dialog before continueLogin, and onLoginSuccess
 * sends a new account to profile editing or returns RESULT_OK. Leaving by the back button or the
 * back key reports 0 to the static loginListener, if one is set.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.social.ThirdPartyLogin;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.setting.MyRegisterActivity;
import cn.j.guang.ui.presenter.login.LoginPresenter;
import cn.j.guang.ui.presenter.login.view.LoginView;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.ToastUtils2;

public class MyLoginActivity extends BaseFooterActivity implements OnClickListener,LoginView{
	/**
	 * Static, so one listener is shared by every instance and stays set until other code changes
	 * it.
	 */
	public static LoginListener loginListener = null;
	private ImageView qqLoginBtn;
	private ImageView wxLoginBtn;
	private ImageView sinaLoginBtn;
	private Button loginBtn;
	private Button registerBtn;
	private Button forgetPwdBtn;
	private EditText pwdEdit;
	private EditText usernameEdit;
	private ImageView backBtn;
	
	/**
	 * Read from the starting intent and passed on with each presenter login call.
	 */
	String groupId;//记录从哪个圈子来登录的

	
	public static LinkBtnStatusCallback linkBtnCallback;
	public interface LinkBtnStatusCallback {
		void onLinkBtnStatus(CircleListEntity.LinkBtnStatus status);
	}
	LoginPresenter presenter = new LoginPresenter(this);

	/**
	 * "unknown" skips the dialog. Any other result shows a spinning animation for 2 s, then the
	 * result image for 2 s more, then dismisses the dialog and calls continueLogin. "woman" picks
	 * the female picture and any other value the male one.
	 */
	@Override
	public void showSexResult(final String result, final int code, final String headUrl,
			final String connectedUsers) {
		if("unknown".equals(result)){//不需要弹出分析界面了 直接登录
			presenter.continueLogin(code, headUrl, connectedUsers, groupId);
		}else{
			// No dialog is shown once the activity is finishing.
			if(isFinishing()){
				return;
			}
			View view = View.inflate(MyLoginActivity.this, R.layout.dialog_sex, null);
			final Dialog dialog = ToastUtils2.createDialog(MyLoginActivity.this, view, Gravity.CENTER, R.style.FadeDialogAnimation, true);
			ImageView animImage = (ImageView) view.findViewById(R.id.img_anim);
			//设置动画
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_login_sex_rotate);
			animation.setInterpolator(new LinearInterpolator());
		    animImage.startAnimation(animation);
		    
		    final View layoutAll = view.findViewById(R.id.layoutall);
			final ImageView resultImage = (ImageView) view.findViewById(R.id.img_jiance_result);
			if ("woman".equals(result)) {
				resultImage.setImageResource(R.drawable.ltj_xingbiepanduan_nv);// 女
			} else {
				resultImage.setImageResource(R.drawable.ltj_xingbiepanduan_nan);// 男
			} 
			resultImage.setVisibility(View.GONE);
			
			final View layoutJiance = view.findViewById(R.id.layout_jiance);
			// The dialog content is stretched to the screen size so a tap anywhere lands on
			// layoutAll.
			layoutAll.getLayoutParams().width = (int) DensityUtils.getScreenWidth();
			layoutAll.getLayoutParams().height = (int) DensityUtils.getScreenHeight();
			final Handler handler = new Handler();
			layoutAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing every pending callback on this handler keeps the timers from
					// calling continueLogin a second time after the tap already has.
					handler.removeCallbacksAndMessages(null);
					dialog.dismiss();
					presenter.continueLogin(code, headUrl, connectedUsers, groupId);
				}
			});
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The first delayed step stops if the activity finished during the wait.
					if(isFinishing()){
						return;
					}
					layoutJiance.setVisibility(View.GONE);
					resultImage.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							presenter.continueLogin(code, headUrl, connectedUsers, groupId);
						}
					}, 2000);
				}
			},2000);//停留2s
		}
	}

	@Override
	public void onLoginSuccess(String code, String headUrl, String connectedUsers) {
		// Code "0" leads to profile editing with the head image URL and, when given, the connected
		// users; any other code ends with RESULT_OK.
		if ("0".equals(code)) {// 注册流程直接跳转
			Intent intent = new Intent(MyLoginActivity.this, MyProfileEditActivity.class);
			intent.putExtra("headurl", headUrl);
			if(connectedUsers!=null){
				intent.putExtra("meiXinConnectedUsers", connectedUsers);
			}
			startActivity(intent);
			finish();
		} else {// 直接登录
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// When bundle "tb" has "tbrfc" set to true, RESULT_OK is set up front, so the caller gets
		// OK even if the user leaves without logging in. The intent is always accepted.
		groupId = intent.getStringExtra("exs_group_id");
		Bundle bundle = intent.getBundleExtra("tb");
		if (bundle != null) {
			boolean rfc = bundle.getBoolean("tbrfc");
			if (rfc) {
				setResult(RESULT_OK);
			}
		}
		return true;
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_my_login);
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		setFooterVisible(false);

		backBtn = (ImageView) findViewById(R.id.my_login_btn_back);
		backBtn.setOnClickListener(this);

		qqLoginBtn = (ImageView) findViewById(R.id.btn_my_login_loginfromqq);
		wxLoginBtn = (ImageView) findViewById(R.id.btn_my_login_loginfromwx);
		sinaLoginBtn = (ImageView) findViewById(R.id.btn_my_login_loginfromsina);
		loginBtn = (Button) findViewById(R.id.btn_my_login_login);
		registerBtn = (Button) findViewById(R.id.btn_my_login_register);
		forgetPwdBtn = (Button) findViewById(R.id.btn_my_login_forget_pwd);
		pwdEdit = (EditText) findViewById(R.id.edt_my_login_pwd);
		usernameEdit = (EditText) findViewById(R.id.edt_my_login_username);

		qqLoginBtn.setOnClickListener(this);
		wxLoginBtn.setOnClickListener(this);
		sinaLoginBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetPwdBtn.setOnClickListener(this);
	}

	@Override
	public void showLoadingDialog() {
		// Keeps the dialog so dismissLoadingDialog can close it.
		dialog = DialogHelper.showLoading(this);
	}

	@Override
	public void dismissLoadingDialog() {
		DialogHelper.dismiss(dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 3 is the one used when the register screen is started. On OK, a result
			// carrying redirect_to_edit is reused as the intent for profile editing; without it
			// the login screen just closes. Other result codes keep this screen open.
			switch (requestCode) {
			case 3:
				if (data == null || !data.getBooleanExtra("redirect_to_edit", false)) {
					finish();
				} else {
					data.setClass(this, MyProfileEditActivity.class);
					startActivity(data);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.my_login_btn_back) {
			// Reports 0 to the listener before closing, the same as the back key does.
			if (loginListener != null) {
				loginListener.onResult(0);
			}
			finish();
		} else if (id == R.id.btn_my_login_loginfromqq) {
			// Each third-party login reports to the presenter's login callback.
			ThirdPartyLogin.loginWithQQ(this, null, null, presenter.getLoginCallback());
		} else if (id == R.id.btn_my_login_loginfromwx) {
			ThirdPartyLogin.loginWithWeixin(this, null, null, presenter.getLoginCallback());
		} else if (id == R.id.btn_my_login_loginfromsina) {
			ThirdPartyLogin.loginWithSina(this, null, null, presenter.getLoginCallback());
		} else if (id == R.id.btn_my_login_login) {
			// The trimmed values are passed as they are, empty or not.
			String username = usernameEdit.getText().toString().trim();
			String pwd = pwdEdit.getText().toString().trim();
			presenter.login(username, pwd, groupId);
		} else if (id == R.id.btn_my_login_register) {
			Intent intent = new Intent(MyLoginActivity.this, MyRegisterActivity.class);
			startActivityForResult(intent, 3);
		} else if (id == R.id.btn_my_login_forget_pwd) {
			this.openWebView(5, AppConfig.baseUrl
					+ "/html/uistatic/forget_pwd.html", getString(R.string.login_forget_pwd));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back reports 0 and finishes; the event still goes on to the base
		// handler afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginListener != null) {
				loginListener.onResult(0);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
