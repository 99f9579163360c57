/*
 * Shows one received message in a list and lets the signed-in user reply to it, with optional
 * images and @-mentions. The message arrives as a serialized "entity" extra, read in
 * shouldContinueWithIntent. onViewReady wires the views and the SendContentFragment, and
 * onContentReady seeds the list with that message and creates the PostSettings presenter with this
 * activity as its PostSendCallback. A send request goes through sendReply to the presenter. The
 * activity supplies the post through buildPostEntity, getInputView and getPostType, and receives
 * progress and results through the onSend/onUpload callbacks. A successful reply is appended
 * locally and sets hasReply, which returnResult reports back to the caller when the screen exits.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.j.guang.ui.postdetail.BaseNewsAdapter;
import cn.j.guang.ui.adapter.holder.EntityViewHolder;
import cn.j.guang.ui.fragment.InputPanelListener;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.j.guang.ui.post.InputEditable;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.post.PostSendCallback;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.view.BasePostEditText;
import cn.j.guang.ui.view.InputPanel;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PostEditText;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.j.guang.DailyNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MsgReplyDetailActivity extends BaseActivity implements View.OnClickListener, PostSendCallback {
    /**
     * Assigned only in onContentReady; the intents, the loading dialog and the keyboard hiding all
     * use it, so it is null until that method has run.
     */
    private Context context;
    private PullToRefreshListView listView;

    LinearLayout maskView;
    InputPanel inputPanel;

    LinearLayout goldViewLayout;

    //回复内容布局
    private LinearLayout uploadLayout;
    private NumberProgressBar uploadBar;
    private TextView uploadTip;
    private Button sendButton;
    private PostEditText inputEditText;
    SendContentFragment sendContentFragment;

    /**
     * Backs the adapter and starts with exactly one element, the opened message; replies sent from
     * this screen are added through adapter.addItem.
     */
    private List<SnsMsgMyEntity> msgList;
    private BaseNewsAdapter<SnsMsgMyEntity, EntityViewHolder> adapter;

    /**
     * Supplies the group, root and parent ids for every reply, and its hasReply flag decides what
     * returnResult hands back.
     */
    SnsMsgMyEntity msgEntity;

    /**
     * Created in onContentReady and released in onDestroy, so a send is possible only between
     * those two calls.
     */
    private PostSettings presenter;

    /**
     * 回复
     */
    private long lastSendTime = 0;

    /**
     * Throttles sends to one per 3000 ms, measured from the last attempt that got through. The
     * timestamp is stored before presenter.send(), so a failed attempt still blocks the next 3 s.
     * Example: an attempt at t=10000 passes; one at 12500 gives 2500, which is not > 3000, so a
     * toast is shown; one at 13001 passes. Because lastSendTime starts at 0, the first call always
     * passes.
     */
    final void sendReply() {
        if (System.currentTimeMillis() - lastSendTime > 3000) {
            lastSendTime = System.currentTimeMillis();
            presenter.send();
        } else {
            ToastUtils.show(DailyNew.appContext, "您回复频率过快，请稍后再试");
        }
    }

    /**
     * Triggered when the user types @. The login state is checked in order: not logged in opens
     * login, needing interests opens profile edit, and only a complete account opens the following
     * list for a pick, handled under request code 1001 in onActivityResult.
     */
    private BasePostEditText.AtListener atListener = new BasePostEditText.AtListener() {

        @Override
        public void onAtInput() {
            if (UserAccountDao.getIsLogin() == UserAccountDao.ISLOGIN_NOT) {
                Intent intent = new Intent(context, MyLoginActivity.class);
                startActivity(intent);
                return;
            }
            if (UserAccountDao.getIsLogin() == UserAccountDao.ISLOGIN_NEEDINTEREST) {
                Intent intent = new Intent(context, MyProfileEditActivity.class);
                startActivity(intent);
                return;
            }
            Intent intent = new Intent(context, MyFollowingListActivity.class);
            intent.putExtra("instantSelection", true);
            startActivityForResult(intent, 1001);
        }
    };

    private void bindSendContent() {
        // Bridges panel events to this screen. A common-button send type restyles the send button
        // and then clicks it programmatically, so the send still goes through onClick and
        // sendReply and is subject to the 3 s throttle. Other send types and onEmpty do nothing.
        sendContentFragment.setPanelListener(new InputPanelListener() {

            @Override
            public void onSendTypeChange(int type) {
                final Drawable drawable = getResources()
                        .getDrawable(R.drawable.send_button_background_day);
                if (type == InputPanelListener.SEND_TYPE_COMMON_BUTTON) {
                    sendButton.setBackgroundDrawable(drawable);
                    sendButton.performClick();
                    return;
                }
            }

            @Override
            public void onSendButtonClick() {
                sendReply();
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onEditTextFocus() {
                inputEditText.requestFocus();
            }
        });
    }

    /** 准备要返回的结果 */
    private void returnResult() {
        // Returns the post id only when hasReply is set, either by a successful send here or by
        // group detail reporting the same post; otherwise it returns 0, so the caller can tell
        // that nothing was replied.
        long msgPostId = msgEntity.hasReply ? msgEntity.msgPostId : 0;
        Intent intent = new Intent();
        intent.putExtra("msgPostId", msgPostId);
        setResult(RESULT_OK, intent);
    }

    /** 启动方法 */
    public static void start(Fragment fragment, SnsMsgMyEntity msgEntity, int requestCode) {
        // The caller's fragment receives the result under requestCode; the entity is read back
        // with getSerializableExtra, so it travels as a Serializable.
        Intent intent = new Intent(fragment.getActivity(), MsgReplyDetailActivity.class);
        intent.putExtra("entity", msgEntity);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** 跳转群组详情 */
    private void openGroupDetail(SnsMsgMyEntity msg) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("request_from", "message_detail");
        intent.putExtra("tbsignin", msg.isSignin);
        // The main post id is sent as "id"; request code 500 brings the result back to
        // onActivityResult, where a matching msgPostId marks this message as replied.
        intent.putExtra("id", msg.msgMainPostId);
        ((Activity) context).startActivityForResult(intent, 500);
    }

    private void appendReply(SnsPostEntity post) {
        //生成回帖实体，加入适配器列表
        SnsMsgMyEntity entity = new SnsMsgMyEntity();
        entity.userId = UserAccountDao.getUserId();
        entity.headUrl = UserAccountDao.getUserheadurl();
        entity.nickName = UserAccountDao.getUserNickname();
        entity.msgPostContent = post.contentWithoutPics;
        if (adapter.getCount() > 0) {
            SnsMsgMyEntity first = adapter.getEntity(0);
            if (first != null) entity.msgGroupTitle = first.msgGroupTitle;
        }
        // Each image becomes a pic entry with width "1" and height "0"; when the post has no
        // images, replyPicUrls is left unset.
        if (post.imagePaths.size() > 0) {
            entity.replyPicUrls = new ArrayList<>();
            for (String url : post.imagePaths) {
                ItemGroupDetailEntity.NewPicUrlsEntity ent = new ItemGroupDetailEntity.NewPicUrlsEntity();
                ent.pic_url = url;
                ent.width = "1";
                ent.height = "0";
                entity.replyPicUrls.add(ent);
            }
        }
        adapter.addItem(entity);
        adapter.notifyDataSetChanged();
        // Scrolls toward the end of the list so that the newly added reply comes into view.
        listView.getRefreshableView().smoothScrollToPosition(msgList.size());
    }

    /** 标识回复成功 */
    private void markReplied(boolean sameGroup) {
        // One-way: it can set hasReply to true but never clears it, so once a reply is recorded it
        // stays for the life of the screen.
        if (!sameGroup) return;
        msgEntity.hasReply = true;
    }

    private void initTitleBar() {
        //顶部布局
        setTitleText(getString(R.string.msg_detail_title));
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitReply();
            }
        });
        //查看帖子
        setRightTextButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGroupDetail(msgEntity);
            }
        }, getString(R.string.msg_detail_look_topic));
    }

    @Override
    public void onSendStart() {
        // The dialog shown here is dismissed as the first step of onSendResult, whatever the
        // result code.
        dialog = DialogHelper.showLoading(context);
    }

    @Override
    public void onUploadProgress(int uploadType, float progress, String tip) {
        // progress is scaled to 0–100 and truncated, so 0.457 becomes 45.
        uploadBar.setProgress((int) (progress * 100));
        // The tip text comes from the presenter unchanged.
        uploadTip.setText(tip);
    }

    @Override
    public void onSendResult(int resultCode, String message, SnsPostEntity post, JSONObject json) {
        DialogHelper.dismiss(dialog);
        switch (resultCode) {
            // Success order: reset the fragment panels, record the reply, clear the draft and hide
            // the input, then append the returned post to the list.
            case 0:
                //回复成功
                ToastUtils.show(context, message);
                sendContentFragment.resetPanels();
                markReplied(true);
                clearAndHideInput();
                appendReply(post);
                break;
            // Shows the server message and hides hide_view only if the layout contains it.
            case 1:
                ToastUtils.show(context, message);
                View v = findViewById(R.id.hide_view);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                break;
            // Code 4 is a network error and code 5 an unknown error; any other code is ignored
            // without feedback.
            case 4:
                showNetError();
                break;
            case 5:
                showToast(R.string.common_alert_unknownerror);
                break;
            default:

                break;
        }
    }

    @Override
    public void onGoldenEgg(GroupDetailEntity.GoldenEgg goldEgg) {
        if (goldEgg != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 1000);
        }
    }

    public void showImageGallery(String[] urls, int item) {
        // Request code 300 has no case in onActivityResult, so its result falls to the default
        // branch.
        Intent intent = new Intent(this, GalleryUrlActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("item", item);
        startActivityForResult(intent, 300);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected boolean shouldContinueWithIntent(Intent intent) {
        // Reads from getIntent() rather than the parameter and always returns true, so a missing
        // extra leaves msgEntity null.
        msgEntity = (SnsMsgMyEntity) getIntent().getSerializableExtra("entity");
        return true;
    }

    @Override
    public void onUploadResult(int uploadType, int event, String message) {
        // Event 13 only shows the message; event 14 hides the upload progress area that
        // onUploadStart revealed.
        switch (event) {
            case 13:
                ToastUtils.show(DailyNew.appContext, message);
                break;
            case 14:
                // 隐藏上传进度条
                uploadLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        // The layout is inflated here; every findViewById in onViewReady depends on it.
        setContentView(R.layout.activity_msg_reply_detail);
    }

    @Override
    public void onPostValidation(int code, String message) {
        // Code 6 opens login. Code 7 opens profile edit and installs a static listener that
        // retries sendReply afterwards, so the retry still obeys the 3 s throttle. Code 9 means
        // empty content.
        switch (code) {
            case 6:
                Intent intent = new Intent(context, MyLoginActivity.class);
                context.startActivity(intent);
                break;
            case 7:
                MyProfileEditActivity.profileUpdateListener = new LoginListener() {
                    @Override
                    public void onResult(int type) {
                        sendReply();
                    }
                };
                Intent intent1 = new Intent(context, MyProfileEditActivity.class);
                context.startActivity(intent1);
                break;
            case 9:
                ToastUtils.show(DailyNew.appContext, "请输入内容");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewReady() {
        initTitleBar();
        //消息列表
        listView = (PullToRefreshListView) findViewById(R.id.msg_reply_detail_lv_main);
        // The list only displays the message and its replies, so pull-to-refresh is turned off.
        listView.setPullToRefreshEnabled(false);

        sendButton = (Button) findViewById(R.id.msg_reply_detail_btn_send);
        sendButton.setOnClickListener(this);
        inputEditText = (PostEditText) findViewById(R.id.msg_reply_detail_et_input);
        // Limits the input field to 4000 characters.
        ToastUtils2.setMaxLength(inputEditText, 4000);
        inputEditText.setAtListener(atListener);

        maskView = (LinearLayout) findViewById(R.id.msg_reply_detail_mask_view);
        maskView.setOnClickListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        sendContentFragment = (SendContentFragment) fragmentManager
                .findFragmentById(R.id.sendcontent_fragment);
        // The fragment is tied to this input and mask, then its input area is hidden until the
        // user opens it.
        sendContentFragment.bindInput(inputEditText, maskView, false);
        sendContentFragment.setInputVisibility(View.GONE);
        bindSendContent();

        uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
        // The bar is looked up inside uploadLayout, while the tip is looked up in the whole
        // window.
        uploadBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
        uploadTip = (TextView) findViewById(R.id.uploadtip);

        goldViewLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
    }

    /**
     * 隐藏输入用的View，清空输入的内容
     */
    public void clearAndHideInput() {
        // The saved draft is cleared first, so a successful reply is not restored the next time
        // the panel opens.
        PostDraftCache.getInstance().clear(this);
        sendContentFragment.clearAll();
        hideInputPanel();
    }

    @Override
    public void onUploadStart(int uploadType) {
        // When an upload starts, the soft keyboard is hidden and the upload progress area is
        // revealed.
        EncodeUtil.hideSoftInput(inputEditText, MsgReplyDetailActivity.this);
        uploadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public InputEditable getInputView() {
        return inputEditText;
    }

    public void hideInputPanel() {
        // Closes the keyboard, the content panel, the input row and the mask together, so that
        // none stays visible on its own.
        EncodeUtil.hideSoftInput(inputEditText, context);
        sendContentFragment.setContentVisibility(View.GONE);
        sendContentFragment.setInputVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onUploadFinish(int uploadType) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    /** 退出回复 */
    public void exitReply() {
        // The result is set before finish(), because setResult must come before finishing for the
        // caller to receive it; the draft cache is saved with false after the fragment has been
        // cleared.
        EncodeUtil.hideSoftInput(inputEditText, context);
        sendContentFragment.clearAll();
        sendContentFragment.setInputVisibility(View.GONE);
        returnResult();
        PostDraftCache.getInstance().save(this, false);
        finish();
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // context must be assigned here before the adapter and presenter are built, because both
        // are handed this activity.
        context = this;
        //消息列表填充数据
        msgList = new ArrayList<>();
        msgList.add(msgEntity);
        adapter = new BaseNewsAdapter<>(this, msgList);
        listView.getRefreshableView().setAdapter(adapter);
        // The presenter is given this activity as its callback, so it reports through the onSend,
        // onUpload and onPostValidation methods above.
        presenter = new PostSettings(this);
    }

    @Override
    public int getPostType() {
        return 102;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 500:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing extra reads as 0, and only an id equal to this message's msgPostId
                    // marks it replied; a mismatch leaves hasReply unchanged.
                    boolean same = data.getLongExtra("msgPostId", 0) == msgEntity.msgPostId;
                    markReplied(same);
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked user comes back as "exo_user"; refreshInput runs after addAtUser
                    // so the panel reflects the new mention.
                    ItemGroupDetailEntity.User user = (ItemGroupDetailEntity.User) data.getSerializableExtra("exo_user");
                    inputEditText.addAtUser(user);
                    sendContentFragment.refreshInput();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_reply_detail_mask_view:
                hideInputPanel();
                break;
            case R.id.msg_reply_detail_btn_send:
                sendReply();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after super.onDestroy(); it was created in onContentReady.
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of a held back key. It closes one layer per press: an open
        // panel (picture grid and input), then a visible input, then the screen itself through
        // exitReply. Every branch returns true, so the system's default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (sendContentFragment.getPanelVisibility() == View.VISIBLE) {
                sendContentFragment.hidePictureGrid();
                sendContentFragment.setInputVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                return true;
            } else if (sendContentFragment.getVisibilityState() == View.VISIBLE) {
                sendContentFragment.setInputVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                return true;
            } else {
                exitReply();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public SnsPostEntity buildPostEntity() {
        // The trimmed text plus image tags forms the full body, while the plain text and image
        // paths are kept separately. The ids are sent as decimal strings (msgGroupId 42 becomes
        // "42"), and isSignin is sent as "1" or "0".
        String content = inputEditText.getContent().trim();
        ArrayList<String> imagePaths = sendContentFragment.getImagePaths();
        SnsPostEntity post = new SnsPostEntity(content + SnsPostEntity.buildImgTags(imagePaths),
                content, imagePaths);
        post.params.put("groupId", msgEntity.msgGroupId + "");
        post.params.put("rootId", msgEntity.msgMainPostId + "");
        post.params.put("parentId", msgEntity.msgPostId + "");
        post.params.put("isSignin", (msgEntity.isSignin ? 1 : 0) + "");
        post.params.put("request_from", "message_detail");
        post.params.put("request_sessionData", "");
        return post;
    }
}
