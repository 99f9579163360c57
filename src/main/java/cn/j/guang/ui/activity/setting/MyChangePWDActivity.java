/*
 * Password-change screen. The confirm button reads the old, new and repeated passwords, trims them
 * and passes all three to ChangePwdPresenter, which was built with this activity as its view and
 * reports back through the ChangePwdView methods. The activity itself only shows or hides the
 * loading dialog and toasts messages; on success it returns RESULT_OK to its caller and closes.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.presenter.settting.ChangePwdPresenter;
import cn.j.guang.ui.presenter.settting.view.ChangePwdView;

public class MyChangePWDActivity extends BaseFooterActivity implements View
        .OnClickListener,ChangePwdView {

    private EditText                                        oldPwdEdit;
    private EditText                                        newPwdEdit;
    private EditText confirmPwdEdit;
    private Button                                          confirmButton;

    private ChangePwdPresenter                         presenter;

    public MyChangePWDActivity() {
    }

    @Override
    protected void initBeforeView() {
        setTitleText("修改密码");
        setLeftClickListener(new ChangePwdLeftClickListener(this));
    }

    @Override
    protected void initLayoutFlags() {
        oldPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdold);
        newPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdnew);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdnew2);
        confirmButton = (Button) findViewById(R.id.btn_profile_pwd_conform);

    }

    @Override
    protected void initData() {
        // Attaching the listener here assumes initLayoutFlags has already looked up confirmButton.
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_changepwd);
        presenter = new ChangePwdPresenter(this);
    }

    @Override
    public void onPasswordChanged() {
        Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
        // The result is set before finish so the calling activity's onActivityResult sees
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        // The dialog is kept in the shared dialog field so that hideLoading dismisses this same
        // instance.
        dialog = DialogHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        DialogHelper.dismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener; other ids fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.btn_profile_pwd_conform:
                // Surrounding whitespace is dropped from all three fields, so "  abc12 " reaches
                // the presenter as "abc12".
                String oldPassword = oldPwdEdit.getText().toString().trim();
                String newPassword = newPwdEdit.getText().toString().trim();
                String confirmPassword = confirmPwdEdit.getText().toString().trim();
                presenter.changePassword(oldPassword, newPassword, confirmPassword);
                break;
            default:
                break;
        }
    }

    /**
     * The left title-bar button closes the screen without setting a result, so the caller receives
     * the default RESULT_CANCELED.
     */
    static final class ChangePwdLeftClickListener implements View.OnClickListener {
        private final MyChangePWDActivity activity;

        ChangePwdLeftClickListener(MyChangePWDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
