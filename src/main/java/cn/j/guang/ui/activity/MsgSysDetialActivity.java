/*
 * Shows one system notice and lets the user delete it or, for notices whose typeClass is 11, read
 * a paged list of replies and post a reply with optional pictures. onCreate reads the notice
 * entity from the intent, and initLayoutFlags binds it to the views, wires the buttons and, for
 * type 11, builds the list through initReplyList. Sending goes from sendMessage to uploadPicture,
 * which uploads one picture at a time, chained through its success callback, and then to
 * submitReply; with no pictures, sendMessage posts directly. A successful reply calls
 * reloadLastPage, which trims the last partial page and fetches it again through loadMessages.
 * loadMessages shares pageNo, isLoading and noMoreData with the scroll listener and
 * switchFooterState.
 */
package cn.j.guang.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsLetterEntity;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.upload.LvjingManager;
import cn.j.guang.net.upload.task.UploadTask;
import cn.j.guang.ui.postdetail.SysMsgAdapter;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PictureGridView;
import cn.j.guang.ui.view.ResizeLayout;
import cn.image.guang.utils.ChecksumUtils;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LinkSpanUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils;
import cn.j.guang.DailyNew;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息：系统通知回复页面
 */

public class MsgSysDetialActivity extends BaseFooterActivity {
    /**
     * Hidden once the photo selector is opened, when sendButton is shown in its place.
     */
    private ImageButton addPictureButton;
    EditText inputEditText;
    /**
     * True while a loadMessages request is in flight; the scroll listener starts no load while it
     * is set.
     */
    boolean isLoading = false;
    /**
     * Set by footer state 2 and cleared when page 1 starts loading; the scroll listener starts no
     * load while it is set.
     */
    boolean noMoreData = false;
    ProgressDialog progressDialog;
    /**
     * Upload paths after UrlUtils.convertPaths; uploadPicture takes the next one by uploadIndex.
     */
    List<String> picturePaths;
    /**
     * The grid's upload paths as returned for the last send, cleared after a reply succeeds.
     */
    List<String> selectedPicturePaths = new ArrayList<>();
    /**
     * Number of pictures in the current send; the upload chain submits the reply once uploadIndex
     * reaches it.
     */
    int uploadCount = 0;
    /**
     * Position of the next picture to upload. It is reset to 0 when a send starts and after a reply
     * succeeds.
     */
    int uploadIndex = 0;
    /**
     * Part of the vkey checksum input of every reply, but not added to the request URL or body.
     */
    String replyId = "0";
    /**
     * Comma-separated URLs of the pictures uploaded so far in this send, e.g. "a" after one upload
     * and "a,b" after two; it is posted as the picUrl field and ends the checksum input.
     */
    String picUrl = "";
    /**
     * Next page to request from /api/instation, starting at 1, with 10 rows per page.
     */
    int pageNo = 1;
    List<String> previewPaths = new ArrayList<>();
    /**
     * Tapping it hides the picture grid; it is shown after photos come back and by the handler
     * when arg1 is not 1.
     */
    LinearLayout hideView;
    /**
     * The notice being shown, read from the intent extra "bean"; the view setup and every request
     * read it.
     */
    private SnsMsgSysEntity sysMsg;
    private ScrollView commonScrollView;
    private RelativeLayout letterLayout;
    ListView sysMsgListView;
    /**
     * Holds every loaded reply in page order, 10 per full page, which reloadLastPage relies on to
     * find where the last page starts.
     */
    ArrayList<SnsMsgSysEntity> msgList;
    SysMsgAdapter adapter;
    private LinearLayout refreshLayout;
    private TextView noMoreText;
    private TextView clickToAddMoreText;
    SnsMsgSysEntity selectedMsg;
    LinearLayout uploadLayout;
    NumberProgressBar uploadBar;
    TextView uploadTip;
    private UploadTask request;
    /**
     * Handles what 1 messages that toggle BaseActivity.isAppInBackground and the hide_view
     * overlay.
     */
    SysMsgHandler handler = new SysMsgHandler();
    private Button sendButton;
    /**
     * Holds the chosen pictures; sendMessage reads its upload paths and openPhotoSelector hands
     * its current selection to the selector.
     */
    PictureGridView pictureGridView;

    /**
     * 上传图片
     */
    private void uploadPicture(final String filePath, final String baseUrl, final String rootId, final String groupId) {
        // Shows the progress overlay, then uploads filePath with type 3; each success starts the
        // next upload, so pictures go up one after another in list order.
        uploadLayout.setVisibility(View.VISIBLE);
        LvjingManager.getInstance().upload(3, filePath, new LvjingManager.lvJingCallback() {
            @Override
            public void onSuccess(String lvjingImg) {
                // Appends this picture's URL, adding a comma only after the first.
                picUrl = picUrl.length() == 0 ? "" + lvjingImg : picUrl + "," + lvjingImg;
                uploadIndex++;
                uploadBar.setProgress(uploadIndex);
                uploadTip.setText("上传图片中(" + uploadIndex + "/" + uploadCount + ")");
                // With uploadCount 3, the third success makes uploadIndex 3, which ends the chain
                // and hands the joined picUrl to submitReply.
                if (uploadIndex < uploadCount) {
                    uploadPicture(picturePaths.get(uploadIndex), baseUrl, rootId, groupId);
                } else {
                    uploadLayout.setVisibility(View.GONE);
                    submitReply(baseUrl, rootId, groupId);
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failure ends the chain; pictures already uploaded stay in picUrl until the
                // next sendMessage resets it.
                uploadLayout.setVisibility(View.GONE);
                progressDialog.cancel();
                ToastUtils.show(DailyNew.appContext, "上传图片失败");
            }
        });
    }

    /**
     * 发送消息
     */
    private void sendMessage(String baseUrl, String rootId, String groupId) {
        // Text that is blank after trimming is rejected only when there are also no pictures; text
        // alone or pictures alone are enough.
        if (inputEditText.getText().toString().trim().equals("") && pictureGridView.getPicturePathsUpload().isEmpty()) {
            ToastUtils.show(DailyNew.appContext, "请输入内容");
            return;
        }
        progressDialog.setMessage("正在发送...");
        // The grid paths are converted for upload, while selectedPicturePaths keeps the list as
        // the grid returned it.
        picturePaths = pictureGridView.getPicturePathsUpload();
        picturePaths = UrlUtils.convertPaths(picturePaths);
        selectedPicturePaths = pictureGridView.getPicturePathsUpload();
        uploadCount = picturePaths.size(); //上传图片数量
        // Counters and picUrl are reset so each send starts its chain from the first picture with
        // an empty picUrl.
        uploadIndex = 0;
        picUrl = "";
        // With pictures, the post is made by submitReply after the last upload; without them, the
        // text is posted directly below.
        if (picturePaths.size() > 0) {
            //有图片先上传图片
            uploadPicture(picturePaths.get(uploadIndex), baseUrl, rootId, groupId);
        } else {
            progressDialog.show();
            Map<String, String> map = new HashMap<>();
            // Content is posted untrimmed here, and the same untrimmed text goes into the checksum
            // input, so the two match.
            map.put("content", inputEditText.getText().toString());
            map.put("picUrl", picUrl + "");
            Log.e("----map----", map.toString() + "");
            StringBuffer sb = new StringBuffer();
            // Checksum input order is app id, user id (the app id again when the user id is
            // empty), groupId, rootId, replyId, the sign-in flag 0, content and picUrl; changing
            // any part or its order changes vkey.
            sb.append(PrefUtil.get("Member-miei", ""))
                    .append(TextUtils.isEmpty(PrefUtil.get("Member-jcnuserid", ""))
                            ? PrefUtil.get("Member-miei", "")
                            : PrefUtil.get("Member-jcnuserid", ""))
                    .append(groupId)
                    .append(rootId)
                    .append(replyId)
                    .append(0) //0-非签到 1-签到
                    .append(inputEditText.getText().toString())
                    .append(picUrl);
            int vkey = ChecksumUtils.checksum(sb.toString());
            // The query carries the ids also used in the checksum plus the stored longitude and
            // latitude; replyId, content and picUrl go only into the checksum or the POST body.
            StringBuffer urlSb = new StringBuffer();
            urlSb.append("?jcnappid=")
                    .append(PrefUtil.get("Member-miei", ""))
                    .append("&jcnuserid=")
                    .append(PrefUtil.get("Member-jcnuserid", ""))
                    .append("&rootId=")
                    .append(rootId)
                    .append("&groupId=")
                    .append(groupId)
                    .append("&longitude=")
                    .append(PrefUtil.get("Location_Longitude", ""))
                    .append("&latitude=")
                    .append(PrefUtil.get("Location_Latitude", ""))
                    .append("&isSignin=0")
                    .append("&vkey=")
                    .append(vkey);
            baseUrl = baseUrl + urlSb.toString();
            baseUrl = UrlUtils.buildUrl(baseUrl, "message", "");
            HttpRequest.post(baseUrl + "", map, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.debug("----submitReply---", response + "");
                            progressDialog.cancel();
                            // An empty body only closes the dialog; a body without errcode, or one
                            // that is not valid JSON, is ignored without a toast.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("errcode")) {
                                    int errorCode = object.optInt("errcode");
                                    // On success the input and picture state are cleared and the
                                    // last page is fetched again, so the list can pick up the new
                                    // reply.
                                    if (errorCode == 0) {
                                        ToastUtils.show(DailyNew.appContext, "回复成功");
                                        selectedPicturePaths.clear();
                                        inputEditText.setText("");
                                        picUrl = "";
                                        uploadIndex = 0;
                                        reloadLastPage();
                                    } else {
                                        String msg = object.optString("errMessage");
                                        ToastUtils.show(DailyNew.appContext, TextUtils.isEmpty(msg) ? "回复帖子失败" : msg);
                                    }
                                }
                            } catch (JSONException e) {
                                //Json格式错误
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtils.debug("----submitReply--error--", volleyError + "");
                            ToastUtils.show(DailyNew.appContext, "回复帖子失败");
                            progressDialog.cancel();
                        }
                    },
                    MsgSysDetialActivity.this);
        }
    }

    /**
     * 打开圈子详情
     */
    final void openGroupDetail(String groupId) {
        // bindReplyContent passes the notice's ref_main_post_id here; an empty id opens nothing.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(MsgSysDetialActivity.this, GroupDetailActivity.class);
        intent.putExtra("request_from", "sysmessage");
        intent.putExtra("tbsignin", false);
        try {
            // If parsing fails, the exception is swallowed and neither id nor sessionData is
            // added, but the detail screen is still started.
            intent.putExtra("id", Long.parseLong(groupId));
            intent.putExtra("sessionData", URLEncoder.encode(sessionData, "UTF-8"));
        } catch (Exception e) {
        }
        MsgSysDetialActivity.this.startActivity(intent);
    }

    /**
     * Shows the reply block and its arrow only when the notice has content, and inside it the
     * look-post link only when hasRefMainPost is set and ref_main_post_id is non-empty.
     */
    private void bindReplyContent() {
        TextView replyContent = (TextView) this.findViewById(R.id.replycontent_sns_msg_my);
        RelativeLayout replyContentLl = (RelativeLayout) this.findViewById(R.id.sys_msg_reply_content);
        ImageView replyArrow = (ImageView) this.findViewById(R.id.sys_msg_reply_arrow);
        if (TextUtils.isEmpty(sysMsg.content)) {
            replyContentLl.setVisibility(View.GONE);
            replyArrow.setVisibility(View.GONE);
        } else {
            replyArrow.setVisibility(View.VISIBLE);
            replyContentLl.setVisibility(View.VISIBLE);
            replyContent.setText(this.sysMsg.content);
            TextView lookPostTv = (TextView) this.findViewById(R.id.sys_msg_reply_lookpost);
            // Copied to a final local so the click listener captures the value read now.
            final String refPostId = sysMsg.ref_main_post_id;
            if (sysMsg.hasRefMainPost && !TextUtils.isEmpty(refPostId)) {
                lookPostTv.setVisibility(View.VISIBLE);
                lookPostTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGroupDetail(refPostId);
                    }
                });
            } else {
                lookPostTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择图片
     */
    final void openPhotoSelector() {
        // Nothing opens until initLayoutFlags has bound the grid.
        if (pictureGridView == null) {
            return;
        }
        // The grid's current selection, filter entities and previews are passed so the selector
        // starts from what the grid holds, with at most 8 pictures; request code 15 is matched in
        // onActivityResult.
        Intent picVideoSelector = new Intent(this, SelectPhotoActivity.class);
        picVideoSelector.putExtra("issns", true);
        picVideoSelector.putExtra("maxCount", 8);
        picVideoSelector.putExtra("lvjingimgentitylist", pictureGridView.getLvjingImgList());
        picVideoSelector.putStringArrayListExtra("loadimagepath", pictureGridView.getPicturePaths());
        picVideoSelector.putStringArrayListExtra("selectItemsPreview", pictureGridView.getPreviewPicturePath());
        startActivityForResult(picVideoSelector, 15);
    }

    /**
     * 隐藏图片
     */
    final void hidePictureGrid() {
        pictureGridView.hide();
    }

    /**
     * 显示图片
     */
    private void showPictureGrid() {
        pictureGridView.show();
    }

    @Override
    protected void initBeforeView() {
        // The right-hand title area is shown only to host the delete button; its standard button
        // stays hidden.
        findViewById(R.id.common_title_right_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.common_right_button).setVisibility(View.GONE);
        final ImageButton deleteButton = (ImageButton) findViewById(R.id.msg_sys_detail_dell);
        deleteButton.setVisibility(View.VISIBLE);
        setTitleText(getString(R.string.message_detail_title));
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage();
            }
        });
    }

    /**
     * Called by the upload chain once all pictures are up; it posts the trimmed content with the
     * joined picUrl and puts the same trimmed text into the checksum input.
     */
    public void submitReply(final String baseUrl, final String rootId, final String groupId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", inputEditText.getText().toString().trim());
        map.put("picUrl", picUrl + "");
        Log.e("----map----", map.toString() + "");
        // Same parameters as the direct path in sendMessage, but vkey is appended only after the
        // checksum below is computed.
        String url = baseUrl
                + "?jcnappid="
                + PrefUtil.get("Member-miei", "")
                + "&jcnuserid="
                + PrefUtil.get("Member-jcnuserid", "")
                + "&rootId="
                + rootId
                + "&groupId="
                + groupId
                + "&isSignin=0"
                + "&longitude="
                + PrefUtil.get("Location_Longitude", "")
                + "&latitude="
                + PrefUtil.get("Location_Latitude", "");
        StringBuffer sb = new StringBuffer();
        sb.append(PrefUtil.get("Member-miei", ""))
                .append(TextUtils.isEmpty(PrefUtil.get("Member-jcnuserid", ""))
                        ? PrefUtil.get("Member-miei", "")
                        : PrefUtil.get("Member-jcnuserid", ""))
                .append(groupId)
                .append(rootId)
                .append(replyId)
                .append(0) //0-非签到 1-签到
                .append(inputEditText.getText().toString().trim())
                .append(picUrl);
        // vkey covers replyId, content and picUrl, though only content and picUrl travel in the
        // body.
        int vkeyVal = ChecksumUtils.checksum(sb.toString());
        url = url + "&vkey=" + vkeyVal;
        url = UrlUtils.buildUrl(url, "message", "");
        HttpRequest.post(url + "", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug("----submitReply---", response + "");
                        // The dialog is closed on every response, before any parsing.
                        progressDialog.cancel();
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("errcode")) {
                                int errorCode = object.optInt("errcode");
                                if (errorCode == 0) {
                                    ToastUtils.show(DailyNew.appContext, "回复成功");
                                    selectedPicturePaths.clear();
                                    inputEditText.setText("");
                                    picUrl = "";
                                    uploadIndex = 0;
                                    reloadLastPage();
                                } else {
                                    String msg = object.optString("errMessage");
                                    ToastUtils.show(DailyNew.appContext, TextUtils.isEmpty(msg) ? "回复帖子失败" : msg);
                                }
                            }
                        } catch (JSONException e) {
                            //Json格式错误
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.debug("----submitReply--error--", volleyError + "");
                        ToastUtils.show(DailyNew.appContext, "回复帖子失败");
                        progressDialog.cancel();
                    }
                },
                this);
    }

    @Override
    protected void initLayoutFlags() {
        SimpleDraweeView typeImage = (SimpleDraweeView) findViewById(R.id.type_sns_msg_sys);
        TextView title = (TextView) findViewById(R.id.title_sns_msg_sys);
        TextView time = (TextView) findViewById(R.id.time_sns_msg_sys);
        TextView content = (TextView) this.findViewById(R.id.content_sns_msg_sys);
        // Each header field is set only when the notice has a value, so missing values leave the
        // layout's defaults.
        if (!TextUtils.isEmpty(sysMsg.messageSignImgUrl)) {
            ImageLoader.load(typeImage, sysMsg.messageSignImgUrl);
        }
        if (!TextUtils.isEmpty(sysMsg.typeName)) {
            title.setText(sysMsg.typeName + "");
        }
        if (!TextUtils.isEmpty(sysMsg.dealTimeInfo)) {
            time.setText(sysMsg.dealTimeInfo);
        }
        if (!TextUtils.isEmpty(sysMsg.groupName)) {
            // Links are added to the group name text, and LinkMovementMethod is needed for those
            // spans to react to taps.
            SpannableStringBuilder groupName = new SpannableStringBuilder(sysMsg.groupName);
            LinkSpanUtils.addLinks(this, groupName);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(groupName);
        }
        bindReplyContent();
        uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
        // A click listener makes the overlay consume taps, so controls beneath it can't be used
        // during an upload.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //过滤触发
            }
        });
        hideView = (LinearLayout) findViewById(R.id.hide_view);
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePictureGrid();
            }
        });
        ((ResizeLayout) findViewById(R.id.layout_sys_detial_letter)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
            }
        });
        uploadBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
        uploadTip = (TextView) findViewById(R.id.uploadtip);
        // Created with the delete message; sendMessage and deleteMessage each set their own
        // message before use.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍后");
        progressDialog.setMessage("正在删除...");
        commonScrollView = (ScrollView) findViewById(R.id.layout_sys_detial_common);
        letterLayout = (RelativeLayout) findViewById(R.id.layout_sys_detial_letter);
        sysMsgListView = (ListView) findViewById(R.id.circle_list_view_sys);
        // Only type 11 shows the reply list. initReplyList creates msgList, adapter and the
        // footer views, so the paging methods assume this type.
        if (this.sysMsg.typeClass == 11) {
            letterLayout.setVisibility(View.VISIBLE);
            commonScrollView.setVisibility(View.GONE);
            this.initReplyList();
        } else {
            letterLayout.setVisibility(View.GONE);
            commonScrollView.setVisibility(View.VISIBLE);
        }
        pictureGridView = (PictureGridView) findViewById(R.id.add_picture_view);
        // The grid starts hidden and is shown after the photo selector returns.
        pictureGridView.setVisibility(View.GONE);
        inputEditText = (EditText) findViewById(R.id.input_editText_activity_group_detail);
        addPictureButton = (ImageButton) findViewById(R.id.add_picture_button_activity_group_detail);
        addPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSelector();
                // After the selector opens, the add button is replaced by the send button.
                addPictureButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        });
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling, focus and typing to the EditText.
                return false;
            }
        });
        sendButton = (Button) findViewById(R.id.send_button_activity_group_detail);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies go to /api/replyPost, with the notice's main post id as rootId and its
                // group id as groupId.
                String url = AppConfig.baseUrl + "/api/replyPost";
                sendMessage(url, sysMsg.main_post_id + "", sysMsg.group_id + "");
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Requests page pageNo of 10 replies for the notice's main post; isLoading is set first and
     * cleared once the response or error is handled.
     */
    public void loadMessages(final boolean isSkipCache) {
        isLoading = true;
        switchFooterState(0);
        String url_format = String.format("%s/api/instation?jcnappid=%s&jcnuserid=%s&page_no=%d&page_size=10&id=%s&from=%s",
                AppConfig.baseUrl,
                PrefUtil.get("Member-miei", ""),
                PrefUtil.get("Member-jcnuserid", ""),
                Integer.valueOf(pageNo),
                sysMsg.main_post_id,
                requestFrom);
        String url = UrlUtils.buildUrl(url_format, "", "");
        HttpRequest.get(url, SnsLetterEntity.class,
                new Response.Listener<SnsLetterEntity>() {
                    @Override
                    public void onResponse(SnsLetterEntity response) {
                        // errcode 0 with no data or no rows ends paging (state 2); rows are
                        // appended and pageNo advances; any other errcode or a network error
                        // leaves the tap-to-load footer (state 1), so the same page can be
                        // retried.
                        if (response.errcode == 0) {
                            if (response.data == null) {
                                switchFooterState(2);
                                ToastUtils.show(DailyNew.appContext, "暂无消息");
                            } else {
                                List<SnsMsgSysEntity> rows = response.data.lists;
                                if (rows != null && !rows.isEmpty()) {
                                    switchFooterState(1);
                                    msgList.addAll(rows);
                                    adapter.notifyDataSetChanged();
                                    // Only a page that brought rows counts as loaded, so pageNo
                                    // stays the page after the last one with rows.
                                    ++pageNo;
                                } else {
                                    switchFooterState(2);
                                }
                            }
                        } else {
                            switchFooterState(1);
                            ToastUtils.show(DailyNew.appContext, getString(R.string.net_error));
                        }
                        isLoading = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        switchFooterState(1);
                        ToastUtils.show(DailyNew.appContext, getString(R.string.net_error));
                        isLoading = false;
                    }
                },
                this);
    }

    /**
     * State 0 means loading. State 1 means more can be loaded by tapping. State 2 means no more
     * data: all footer views are hidden, and noMoreData stops scrolling from triggering loads.
     */
    public void switchFooterState(int state) {
        switch (state) {
            case 0:
                // Starting page 1 again re-enables scroll loading after an earlier state 2.
                if (pageNo == 1) {
                    noMoreData = false;
                }
                refreshLayout.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 1:
                refreshLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 2:
                noMoreData = true;
                refreshLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                break;
        }
    }

    public void initReplyList() {
        this.msgList = new ArrayList<>();
        this.adapter = new SysMsgAdapter(this, this.msgList);
        // The footer is inflated without a parent and added before setAdapter, so the list's item
        // counts include it.
        View view = LayoutInflater.from(this).inflate(R.layout.common_footer, null);
        this.refreshLayout = (LinearLayout) view.findViewById(R.id.layout_refresh_date);
        this.noMoreText = (TextView) view.findViewById(R.id.layout_refresh_no_more);
        this.noMoreText.setText("已无更多数据");
        this.clickToAddMoreText = (TextView) view.findViewById(R.id.layout_refresh_click_to_add_more);
        this.clickToAddMoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMessages(false);
            }
        });
        sysMsgListView.addFooterView(view);
        sysMsgListView.setAdapter(adapter);
        sysMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible item is the last item, i.e. the footer is on screen;
                // with 10 rows plus the footer, firstVisibleItem 5 plus visibleItemCount 6 equals
                // totalItemCount 11 and triggers a load.
                if (!isLoading && !noMoreData && visibleItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        loadMessages(false);
                    }
                }
            }
        });
        this.loadMessages(false);
    }

    public void deleteMessage() {
        progressDialog.setMessage("正在删除...");
        progressDialog.show();
        // The notice to delete is named by its user_id, replay_post_id, main_post_id and
        // typeClass.
        String url_format = String.format("%s/api/deleteSysMsg?jcnappid=%s&jcnuserid=%s&msgUserId=%s&postId=%s&mainPostId=%s&type=%s",
                AppConfig.baseUrl,
                PrefUtil.get("Member-miei", ""),
                PrefUtil.get("Member-jcnuserid", ""),
                sysMsg.user_id + "",
                sysMsg.replay_post_id + "",
                sysMsg.main_post_id + "",
                sysMsg.typeClass);
        url_format = UrlUtils.buildUrl(url_format, "", "");
        HttpRequest.addRequest(new StringRequest(Request.Method.GET, url_format,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.cancel();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.has("errcode")) {
                                        int errorCode = object.optInt("errcode");
                                        // Success returns RESULT_OK to the caller and closes the
                                        // screen; on failure the server's errMessage is shown when
                                        // present.
                                        if (errorCode == 0) {
                                            ToastUtils.show(DailyNew.appContext, "删除成功");
                                            MsgSysDetialActivity.this.setResult(RESULT_OK);
                                            MsgSysDetialActivity.this.finish();
                                        } else {
                                            String msg = object.optString("errMessage");
                                            ToastUtils.show(DailyNew.appContext, TextUtils.isEmpty(msg) ? "删除失败" : msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Unparseable JSON counts as a failed delete here, while the
                                    // reply callbacks ignore it.
                                    ToastUtils.show(DailyNew.appContext, "删除失败");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progressDialog.cancel();
                                ToastUtils.show(DailyNew.appContext, "删除失败");
                            }
                        }),
                this);
    }

    /**
     * 移除最后一页已加载的数据后重新加载该页
     */
    public void reloadLastPage() {
        // A size that is a multiple of 10 means every loaded page was full, so pageNo is fetched
        // as it is; e.g. 20 rows with pageNo 3 requests page 3.
        if ((msgList.size() % 10) == 0) {
            loadMessages(true);
        } else {
            // Otherwise the last page was partial and pageNo is one past it, so that page starts
            // at (pageNo - 2) * 10; e.g. 23 rows with pageNo 4 removes rows 22, 21 and 20, sets
            // pageNo to 3 and requests page 3 again.
            int maxIndex = (pageNo - 2) * 10;
            for (int i = msgList.size() - 1; i >= maxIndex; i--) {
                msgList.remove(i);
            }
            adapter.notifyDataSetChanged();
            --pageNo;
            loadMessages(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("----->", "onActivityResult");
        switch (requestCode) {
            case 15:
                // Results for request 15 go to the grid whatever resultCode is; the tap-to-hide
                // overlay is shown only if the grid ends up visible.
                pictureGridView.onPhotoResult(resultCode, data);
                showPictureGrid();
                if (pictureGridView.getVisibility() == View.VISIBLE) {
                    hideView.setVisibility(View.VISIBLE);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For what 1, arg1 equal to 1 marks the app as foreground and hides hide_view unless the
     * picture grid is showing; any other arg1 marks it as background and shows hide_view.
     */
    class SysMsgHandler extends Handler {
        private SysMsgHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.debug("-------------->", "-------------->" + msg.arg1);
                    if (msg.arg1 == 1) {
                        BaseActivity.isAppInBackground = false;
                        if (pictureGridView.getVisibility() == View.GONE) {
                            findViewById(R.id.hide_view).setVisibility(View.GONE);
                        }
                        break;
                    }
                    BaseActivity.isAppInBackground = true;
                    findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, a toast is shown and finish is requested.
        sysMsg = (SnsMsgSysEntity) this.getIntent().getSerializableExtra("bean");
        if (sysMsg == null) {
            Toast.makeText(this, "帖子不存在", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        setContentView(R.layout.activity_sns_msg_sys_detial);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the held upload task, if there is one, and drops the reference.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
