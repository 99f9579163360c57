/*
 * Profile editing screen: it sets a nickname, replaces the head image, links one of the accounts
 * passed in as JSON, and logs out. The launching intent supplies the head image URL and the
 * account list. onContentReady builds ProfileEditPresenter and ConnectPresenter, then fills the
 * account grid and preselects its first entry. Nickname, link and logout requests go through
 * ProfileEditPresenter. A head image goes from the photo picker (request 3) to the cropper
 * (request 5) and is then uploaded through ConnectPresenter. Success callbacks update
 * UserAccountDao, set RESULT_OK, notify the static profileUpdateListener where that applies, and
 * finish.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.MeixinAccount;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.ImageCropActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.postdetail.BaseNewsAdapter;
import cn.j.guang.ui.postdetail.holder.MeixinAccountItemView;
import cn.j.guang.ui.presenter.user.ConnectPresenter;
import cn.j.guang.ui.presenter.user.view.ConnectView;
import cn.j.guang.ui.presenter.settting.ProfileEditPresenter;
import cn.j.guang.ui.presenter.settting.view.ProfileEditView;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.UrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyProfileEditActivity extends BaseFooterActivity implements OnClickListener,ConnectView,ProfileEditView{

    private SimpleDraweeView                    headImage;                                // 头像
    private EditText                            nicknameEdit;
    private Button                              logoutButton;
    private Button                              confirmButton;
    private Button doneButton;
    /**
     * Set when a grid account is tapped and read only through getSelectedIndex.
     */
    private int                                 selectedIndex;
    private String                              headUrl;
    private String accountId;
    private String accountNickName;
    private String accountHeadUrl;
    /**
     * JSON array of linkable accounts taken from the "meiXinConnectedUsers" intent extra; null or
     * empty leaves the account section untouched.
     */
    private String connectedUsersJson;
    private LinearLayout meixinAccountLayout;
    private GridView meixinAccountGrid;
    BaseNewsAdapter<MeixinAccount, MeixinAccountItemView>       meixinAccountAdapter;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    private TextView uploadPortraitText;

    ProfileEditPresenter profilePresenter;
    ConnectPresenter connectPresenter;
    /**
     * Mirrors the terms checkbox through TermsCheckedListener; submitNickname refuses to send
     * while it is false.
     */
    boolean agreedToTerms;
    /**
     * The TypeToken subclass keeps the ArrayList<MeixinAccount> type argument available at
     * runtime, which Gson needs to build MeixinAccount elements instead of generic maps.
     */
    Type connectedUsersType = new MeixinAccountListTypeToken(this).getType();

    private OnCheckedChangeListener termsCheckedListener = new TermsCheckedListener(this);

    @Override
    protected boolean shouldContinueWithIntent(Intent intent) {
        // Reads the launch extras before any view exists; onViewReady later loads headUrl into the
        // head image.
        headUrl = intent.getStringExtra("headurl");
        connectedUsersJson = intent.getStringExtra("meiXinConnectedUsers");
        Bundle tb = intent.getBundleExtra("tb");
        // A "tb" bundle with "tbrfc" true marks the result OK up front, so even leaving by the
        // back button reports RESULT_OK.
        if (null != tb && tb.getBoolean("tbrfc")) {
            setResult(RESULT_OK);
        }
        // Always returns true, so the activity proceeds whatever extras were supplied.
        return true;
    }

    @Override
    protected void initListeners() {
        // The soft-input mode is set before the layout is inflated, so the keyboard does not open
        // on entry even though the nickname field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_my_profileedit);
    }

    @Override
    protected void onViewReady() {
        setupTitleBar();
        headImage = (SimpleDraweeView) findViewById(R.id.img_profileedt_myhead);
        ImageLoader.load(headImage, headUrl);
        nicknameEdit = (EditText) findViewById(R.id.edt_my_profileedit_nickname);
        // Limits typing to 18 at the input level; submitNickname checks UrlUtils.getCharLength
        // against the same 18 separately.
        ToastUtils2.setMaxLength(nicknameEdit, 18);
        logoutButton = (Button) findViewById(R.id.btn_profile_loginout);
        confirmButton = (Button) findViewById(R.id.btn_profile_confirm);
        doneButton = (Button) findViewById(R.id.my_profile_btn_done);
        uploadPortraitText= (TextView) findViewById(R.id.my_profile_btn_upload_portrait);
        uploadPortraitText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        termsTextView = (TextView) findViewById(R.id.tv_terms_and_conditions);
        termsTextView.setOnClickListener(this);
        termsCheckBox = (CheckBox) findViewById(R.id.cb_terms_and_conditions);
        termsCheckBox.setOnCheckedChangeListener(termsCheckedListener);
        meixinAccountLayout = (LinearLayout) findViewById(R.id.my_profile_layout_mx_acc);
        meixinAccountGrid = (GridView) findViewById(R.id.my_profile_view_meixin_account);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    protected void setupTitleBar() {
            setTitleText(getString(R.string.profile_edit));
            setLeftClickListener(new ProfileEditLeftClickListener(this));
    }

    @Override
    public void onHeadImageUpdated(String data) {
        showOkDialog(this);
        ImageLoader.load(headImage, data);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onError(String msg) {
        showFailDialog(this,msg);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs three checks in order and stops at the first failure with its own toast: empty
     * nickname, length over 18 by UrlUtils.getCharLength, and the terms box not ticked.
     */
    public void submitNickname() {//取得昵称
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            showToast(getString(R.string.profile_nickname_empty));
            return;
        }
        if (UrlUtils.getCharLength(nickname) > 18) {

            showToast(getString(R.string.profile_nickname_limit));
            return;

        } else if (!agreedToTerms) {
            showToast(getString(R.string.hers_terms_and_conditions_unread));
            return;
        }
        profilePresenter.updateNickname(nickname);

    }



    @Override
    public void onNicknameSaved(String nickname) {
        Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
        // The local account record is updated only after the server call has reported success, and
        // its status is set to "1".
        UserAccountDao.updateUserNickname(nickname);
        UserAccountDao.updateUserStatus("1");
        setResult(RESULT_OK);
        // The listener is static and shared, so it reaches whichever screen registered it; 1 is
        // the value passed on both nickname save and account link.
        if (MyProfileEditActivity.profileUpdateListener != null) {
            profileUpdateListener.onResult(1);
        }
        finish();
    }




    @Override
    protected void onContentReady() {
        // Both presenters are created here, before any click or result handler that calls them can
        // run.
        profilePresenter = new ProfileEditPresenter(this);
        connectPresenter = new ConnectPresenter(this);
        // Ticking the box fires TermsCheckedListener and sets agreedToTerms true, but only when
        // the box was unticked; an already ticked box fires no callback.
        termsCheckBox.setChecked(true);
        loadConnectedAccounts();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, ""+message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectSuccess() {
        // Links the account chosen through applyAccount. The stored head URL and nickname come
        // from that account's accountHeadUrl and accountNickName fields, not from the response.
        Toast.makeText(this,"关联成功！",Toast.LENGTH_SHORT).show();
        ImageLoader.load(headImage, accountHeadUrl);
        UserAccountDao.updateUserheadurl(accountHeadUrl);
        UserAccountDao.updateUserNickname(accountNickName);
        UserAccountDao.updateUserStatus("1");
        setResult(RESULT_OK);
        if(profileUpdateListener != null){
            profileUpdateListener.onResult(1);
        }
        finish();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the account grid from connectedUsersJson and sizes it to fit. Malformed JSON is caught
     * and printed, and the section is then left as the layout defined it.
     */
    private void loadConnectedAccounts(){
        try {
            if (TextUtils.isEmpty(connectedUsersJson)) {
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayList<MeixinAccount> accounts = new Gson().fromJson(connectedUsersJson,connectedUsersType);
            if (accounts.size() == 0) {
                return;
            }
            meixinAccountLayout.setVisibility(View.VISIBLE);
            meixinAccountAdapter = new BaseNewsAdapter(this, accounts);
            meixinAccountGrid.setAdapter(meixinAccountAdapter);
            // The first account is preselected, so the confirm button links it unless another cell
            // is tapped.
            applyAccount(accounts.get(0));
            int count = meixinAccountAdapter.getCount();
            // One account gives a single column 100dp wide; two give two columns; exactly three
            // keep the layout's own sizing.
            if(count == 1){
                meixinAccountGrid.setNumColumns(1);
                int px = DensityUtils.dpToPx(100.f);
                ViewGroup.LayoutParams lp = meixinAccountGrid.getLayoutParams();
                lp.width = px * count;
                meixinAccountGrid.setLayoutParams(lp);
            }else if(count == 2){
                meixinAccountGrid.setNumColumns(2);
            }else if(count > 3){
                int baseHeight = DensityUtils.dpToPx(85.f);
                if (count % 3 > 0) {
                    count = count / 3 + 1;
                } else {
                    count = count / 3;
                }
                int offsetY = DensityUtils.dpToPx(5.f);
                ViewGroup.LayoutParams lp = meixinAccountGrid.getLayoutParams();
                lp.height = (count - 1) * offsetY + baseHeight * count;
                meixinAccountGrid.setLayoutParams(lp);
            }
            meixinAccountGrid.setOnItemClickListener(new MeixinAccountClickListener(this));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fields the confirm and link-success handlers use; accountId stays null while no
     * account has been applied.
     */
    private void applyAccount(MeixinAccount account){
        accountId = account.id;
        accountNickName = account.nickName;
        accountHeadUrl = account.headUrl;
    }


    @Override
    public void onLogoutSuccess() {
        Toast.makeText(this,"退出登录成功",Toast.LENGTH_SHORT).show();
        // All local account rows are removed once the server has confirmed the logout.
        UserAccountDao.deleteAll();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showLogoutError(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the photo picker, which reports success with result code 200 rather than
        // RESULT_OK.
        if (resultCode == 200 && requestCode == 3) {//选择头像
            ArrayList<String> strings = data.getStringArrayListExtra("loadimagepath");
            // Only the first path is used, matching the maxCount of 1 sent to the picker.
            String path = strings.get(0);
            LogUtils.debug("-------------", "" + path);
            // The picture's stored rotation is read and, if nonzero, applied to the bitmap, so the
            // image is upright before it reaches the cropper.
            int degree = ImageUtils.readPictureDegree(path);
            Bitmap bitmap = ImageUtils.decodeFile(path);
            if (degree != 0) {
                bitmap = ImageUtils.rotateBitmap(bitmap, degree);
            }
            // The last argument is 1 for paths ending in "png" (case ignored) and 0 otherwise, and
            // the path is replaced by the saved copy's path.
            path = ImageUtils.saveBitmap(bitmap, "",  "hers/useravaster", false, path.toLowerCase().endsWith("png") ? 1 : 0);
            Intent intent = new Intent(this,ImageCropActivity.class);
            intent.putExtra("id", path);
            // The saved copy goes to the cropper under the "id" extra, and the cropper reports
            // back as request 5.
            startActivityForResult(intent, 5);
        } else if (resultCode == RESULT_OK && requestCode == 5) {//裁剪头像
            String path = data.getStringExtra("id");
            // The cropped file is decoded through decodeScaledBitmap with 500 and saved again in
            // the same folder before the upload.
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(path,500.f);
            path = ImageUtils.saveBitmap(bitmap, "", "hers/useravaster" ,
                    false, path.toLowerCase().endsWith("png") ? 1 : 0);
            connectPresenter.uploadHeadImage(path);
        }
    }

    /**
     * Static, so it outlives this activity and is shared across instances; it stays null unless
     * other code assigns it.
     */
    public static LoginListener profileUpdateListener = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_profile_btn_done:
                submitNickname();
                break;
            case R.id.img_profileedt_myhead:
            // Tapping the head image and tapping the upload text both open the same single-photo
            // picker.
            case R.id.my_profile_btn_upload_portrait://上传头像

                Intent intent = new Intent(this, SelectPhotoActivity.class);
                intent.putExtra("maxCount", 1);
                startActivityForResult(intent, 3);

                break;
            case R.id.btn_profile_confirm://绑定美信账号
                // Links the account chosen in the grid, the first one by default.
                profilePresenter.connectAccount(accountId);
                break;
            case R.id.btn_profile_loginout://退出登录
                profilePresenter.logout();
                break;
            case R.id.tv_terms_and_conditions:
                // Opening the agreement also ticks the box, which sets agreedToTerms through the
                // checkbox listener.
                openWebView(3,AppConfig.baseUrl + "/index.html#/agreement/_login", "");
                termsCheckBox.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only connectPresenter is released here; it was created in onContentReady.
        connectPresenter.release();
    }

    /** Picks the tapped account as the one the confirm button links. */
    static final class MeixinAccountClickListener implements AdapterView.OnItemClickListener {
        private final MyProfileEditActivity activity;

        MeixinAccountClickListener(MyProfileEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Changes the linked account without toggling any visual selection in the grid.
            activity.setSelectedIndex(position);
            activity.applyAccount(activity.meixinAccountAdapter.getEntity(position));
        }
    }

    /** The type of the "meiXinConnectedUsers" JSON list. */
    static final class MeixinAccountListTypeToken extends TypeToken<ArrayList<MeixinAccount>> {
        MeixinAccountListTypeToken(MyProfileEditActivity activity) {
        }
    }

    static final class ProfileEditLeftClickListener implements OnClickListener {
        private final MyProfileEditActivity activity;

        ProfileEditLeftClickListener(MyProfileEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** The terms box: the nickname is only sent while it is ticked. */
    static final class TermsCheckedListener implements OnCheckedChangeListener {
        private final MyProfileEditActivity activity;

        TermsCheckedListener(MyProfileEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The only place agreedToTerms is written, so the flag follows both user taps and
            // setChecked calls.
            activity.agreedToTerms = isChecked;
        }
    }
}
