/*
 * Registration screen with three third-party login buttons, a username form with a repeated
 * password, and a button back to login. Each button hands its work to RegisterPresenter, which
 * reports back through the RegisterView methods implemented here. A third-party login just returns
 * RESULT_OK. A form registration returns RESULT_OK with a "redirect_to_edit" flag and the new head
 * URL, under the same "headurl" key that MyProfileEditActivity reads, so the caller can continue
 * to profile editing.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.presenter.settting.RegisterPresenter;
import cn.j.guang.ui.presenter.settting.view.RegisterView;

public class MyRegisterActivity extends BaseFooterActivity implements View.OnClickListener,RegisterView {

    private Button                              qqLoginButton;
    private Button                              wxLoginButton;
    private Button                              sinaLoginButton;
    private Button                              loginButton;
    private Button                              registerButton;
    private EditText                            pwdEdit;
    private EditText                            usernameEdit;
    private EditText                            pwdConfirmEdit;

    private RegisterPresenter presenter;

    public MyRegisterActivity() {}
    @Override
    protected void initBeforeView() {
        setTitleText("注册");
        setLeftClickListener(new RegisterLeftClickListener(this));
    }

    @Override
    protected void initLayoutFlags() {
        qqLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromqq);
        wxLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromwx);
        sinaLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromsina);
        loginButton = (Button) findViewById(R.id.btn_my_login_login);
        registerButton = (Button) findViewById(R.id.btn_my_login_register);
        pwdEdit = (EditText) findViewById(R.id.edt_my_login_pwd);
        usernameEdit = (EditText) findViewById(R.id.edt_my_login_username);
        pwdConfirmEdit = (EditText) findViewById(R.id.edt_my_login_pwd2);
    }

    @Override
    protected void initData() {
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_register);
        // The presenter is created with this activity as its view, so its callbacks arrive in the
        // methods below.
        presenter = new RegisterPresenter(this);
    }

    @Override
    public void onThirdPartyLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterSuccess(String headUrl) {
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("redirect_to_edit", true);
        intent.putExtra("headurl", headUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // The switch has no default branch, so a click from any id not listed is ignored.
        switch (v.getId()) {
            case R.id.btn_my_login_loginfromqq:
                presenter.loginWithQQ();
                break;
            case R.id.btn_my_login_loginfromwx:
                presenter.loginWithWeixin();
                break;
            case R.id.btn_my_login_loginfromsina:
                presenter.loginWithSina();
                break;
            case R.id.btn_my_login_login:// 登录
                // Going back to login only closes this screen; no result is set, so the caller
                // receives RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_my_login_register://注册
                // All three fields are trimmed, so surrounding spaces never reach the presenter,
                // and any comparison of the two passwords sees the trimmed values.
                String username = usernameEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                String pwdConfirm = pwdConfirmEdit.getText().toString().trim();
                presenter.register(username, pwd, pwdConfirm);
                break;
        }
    }

    /**
     * The left title-bar button closes the screen without a result, the same as the login button.
     */
    static final class RegisterLeftClickListener implements View.OnClickListener {
        private final MyRegisterActivity activity;

        RegisterLeftClickListener(MyRegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
