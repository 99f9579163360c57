/*
 * Lets the user change their nickname. The field is capped at 18 characters and prefilled from
 * UserAccountDao; a counter shows modCount when it is positive. Save trims the input, rejects
 * empty, too long or unchanged names, and shows a warning dialog. Its confirm button sends the
 * request, and NickSuccessListener stores the name locally and closes only when the server reports
 * success. Network errors go to showNetError.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 修改用户昵称
 * 
 */

public class ModifyNickActivity extends BaseActivity {

    private EditText nickEdit;
    private TextView countText;

    /**
     * From the "exi_mod_nick_count" extra, default 0; 0 or less hides the counter.
     */
    private int modCount;

    /**
     * Started with startActivity, so no result comes back to the caller.
     */
    public static void start(Activity context, int modifiedCount) {
        Intent i = new Intent(context, ModifyNickActivity.class);
        i.putExtra("exi_mod_nick_count", modifiedCount);
        context.startActivity(i);
    }

    private void setupTitleBar() {
        setTitleText(getString(R.string.profile_mod_nickname));
        setLeftClickListener(new ActionBarBackListener(this));
        setRightTextButton(new SaveClickListener(this), getString(R.string.common_save));
    }

    private void showConfirmDialog(String nickname) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.profile_mod_nickname_warn));
        // The confirm label sits on the BUTTON_NEGATIVE slot and the cancel label on
        // BUTTON_POSITIVE; each listener follows its label.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.pl_confirm), new NickConfirmListener(this, nickname));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_cancel), new NickCancelListener(this));
        dialog.show();
    }

    @Override
    protected boolean shouldContinueWithIntent(Intent i) {
        modCount = i.getIntExtra("exi_mod_nick_count", 0);
        // Reads the count, then leaves the decision to continue to the base class.
        return super.shouldContinueWithIntent(i);
    }

    @Override
    protected void initListeners() {
        setContentView(R.layout.activity_modify_nick);
    }

    @Override
    protected void onViewReady() {
        setupTitleBar();

        nickEdit = (EditText) findViewById(R.id.nick_et);
        // Limits typing to 18 characters; onSaveClicked checks the limit again with
        // UrlUtils.getCharLength.
        ToastUtils2.setMaxLength(nickEdit, 18);
        countText = (TextView) findViewById(R.id.mod_count_tv);
    }

    @Override
    protected void onContentReady() {
        String nick = UserAccountDao.getUserNickname();
        if (!TextUtils.isEmpty(nick)) {
            nickEdit.setText(nick);
            // Puts the cursor after the prefilled name; an empty stored name leaves the field
            // blank.
            nickEdit.setSelection(nick.length());
        }
        if (modCount > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.format(getString(R.string.profile_mod_nickname_posi), modCount));
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    final void hideKeyboardAndFinish() {
        DialogHelper.hideSoftInput(this, nickEdit);
        finish();
    }

    final void requestModifyNick(String nickname) {
        // The query is concatenated by hand: only the nickname is URL-encoded, and the two stored
        // preference values default to empty strings.
        String url = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/modifyNickName" + "?jcnappid=" + PrefUtil.get("Member-miei", "") + "&jcnuserid="
                + PrefUtil.get("Member-jcnuserid", "") + "&nickName=" + URLEncoder.encode(nickname), "my_setting", "");
        // No JSON body is sent; the outcome arrives through the success or error listener.
        HttpRequest.request(url, (JSONObject) null, new NickSuccessListener(this, nickname), new NickErrorListener(this), DailyNew.appContext);
    }

    final void onSaveClicked() {
        DialogHelper.hideSoftInput(this, nickEdit);
        // Surrounding spaces are dropped first, so "  ab " is checked and sent as "ab", and spaces
        // alone count as empty.
        String newNick = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newNick)) {
            showToast(getString(R.string.profile_nickname_empty));
            return;
        }
        if (UrlUtils.getCharLength(newNick) > 18) {
            showToast(getString(R.string.profile_nickname_limit));
            return;
        }
        String originNick = UserAccountDao.getUserNickname();

        // A null stored nickname never equals the input, so the dialog is still shown.
        if (newNick.equals(originNick)) {
            showToast(getString(R.string.profile_mod_nickname_duplicate));
            return;
        }
        showConfirmDialog(newNick);
    }

    /** The title bar's back button: closes the keyboard and the screen. */
    static final class ActionBarBackListener implements View.OnClickListener {
        private final ModifyNickActivity activity;

        ActionBarBackListener(ModifyNickActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.hideKeyboardAndFinish();
        }
    }

    static final class SaveClickListener implements View.OnClickListener {
        private final ModifyNickActivity activity;

        SaveClickListener(ModifyNickActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onSaveClicked();
        }
    }

    /** The confirm button of the warning: sends the new nickname. */
    static final class NickConfirmListener implements DialogInterface.OnClickListener {
        private final ModifyNickActivity activity;
        private final String nickname;

        NickConfirmListener(ModifyNickActivity activity, String nickname) {
            this.activity = activity;
            this.nickname = nickname;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.requestModifyNick(nickname);
        }
    }

    static final class NickCancelListener implements DialogInterface.OnClickListener {
        NickCancelListener(ModifyNickActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** The server's answer: on success the nickname is kept locally and the screen closes. */
    static final class NickSuccessListener implements Response.Listener<JSONObject> {
        private final ModifyNickActivity activity;
        private final String nickname;

        NickSuccessListener(ModifyNickActivity activity, String nickname) {
            this.activity = activity;
            this.nickname = nickname;
        }

        @Override
        public void onResponse(JSONObject response) {
            ResponseWrapper wrapper = new ResponseWrapper(response);
            // A failed answer shows the server's message and leaves the screen open for another
            // try.
            if (!wrapper.isSuccess()) {
                activity.showToast(wrapper.getMessage());
                return;
            }
            // The local copy is updated only after the server accepts the change.
            UserAccountDao.updateUserNickname(nickname);
            activity.showToast(activity.getString(R.string.operation_success));
            activity.hideKeyboardAndFinish();
        }
    }

    static final class NickErrorListener implements Response.ErrorListener {
        private final ModifyNickActivity activity;

        NickErrorListener(ModifyNickActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.showNetError();
        }
    }
}
