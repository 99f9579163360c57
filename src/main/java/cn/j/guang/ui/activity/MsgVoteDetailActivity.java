/*
 * Lists the vote or reward details of one message in a pull-to-refresh list that pages as the user
 * scrolls. start packs the message entity into a Bundle under the extra "tb", onBundleReceived
 * reads it from key "msgBean", and onContentReady loads the first page through loadReplies. Each
 * request sends pageRecord as the page id; handleDetailResponse stores the server's next value,
 * counts loaded rows and sets noMoreData when a page brings fewer than 10. isRequesting, set by
 * requestReplyDetail and cleared by onLoadFinished, keeps scroll paging from firing twice.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.MsgVoteDetailEntity;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.BaseNewsAdapter;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.CollectionUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgVoteDetailActivity extends BasePullToRefreshListActivity {
    /*--- Public Methods ---*/

    public static void start(Fragment activity, SnsMsgMyEntity msgBean, int requestCode) {
        // The key "msgBean" must match the one read in onBundleReceived.
        Intent intent = new Intent(activity.getActivity(), MsgVoteDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgBean", msgBean);
        intent.putExtra("tb", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initListeners() {
        setContentView(R.layout.activity_msg_reply_vote_detail);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Starts with an empty list that handleDetailResponse fills and clears.
        return new BaseNewsAdapter<>(MsgVoteDetailActivity.this, new ArrayList<>());
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        initTitleBar();
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
        super.onBundleReceived(bundle);
        msgEntity = (SnsMsgMyEntity) bundle.getSerializable("msgBean");
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        loadReplies(false);
    }

    @Override
    protected PullToRefreshListView createListView() {
        return (PullToRefreshListView) findViewById(R.id.msg_reply_vote_detail_lv_main);
    }

    @Override
    public BaseAdapter getAdapter() {
        return getVoteAdapter();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onScrollChanged(AbsListView listView, int viewPosition, int visibleCount, int totalCount) {
        // Paging needs the list scrolled off the top, its last item visible, no request running,
        // paging not exhausted and at least one loaded row.
        if (totalCount > 0 && visibleCount > 0 && viewPosition > 0) {
            if (viewPosition + visibleCount == totalCount) {
                // 滑到底部
                BaseNewsAdapter adapter = getVoteAdapter();
                if (!isRequesting && !noMoreData && adapter != null && !CollectionUtils.isEmpty(adapter.getList())) {
                    requestReplyDetail(false, pageRecord);
                }
            }
        }
    }

    @Override
    protected void onRefreshTriggered(PullToRefreshBase refreshView) {
        loadReplies(true);
    }

    /**
     * 请求成功或者网络请求失败后，都调用该方法
     */
    final void onLoadFinished() {
        // Called on both success and error so the next request and the pull gesture are unblocked.
        isRequesting = false;
        completeRefresh();
    }

    /**
     * 打开圈子详情
     */
    private void openGroupDetail(SnsMsgMyEntity msgBean) {
        Intent intent = new Intent(MsgVoteDetailActivity.this, GroupDetailActivity.class);
        intent.putExtra("request_from", "message");
        intent.putExtra("tbsignin", msgBean.isSignin);
        intent.putExtra("id", msgBean.msgMainPostId);
        MsgVoteDetailActivity.this.startActivityForResult(intent, 4001);
    }

    private void handleDetailResponse(JSONObject response, boolean isRefresh) {
        // Runs first so the early returns below still leave the screen ready for another request.
        onLoadFinished();
        BaseNewsAdapter voteAdapter = getVoteAdapter();
        if (voteAdapter != null) {
            try {
                if (response.has("errcode") && response.getInt("errcode") != 0) {
                    ToastUtils.show(MsgVoteDetailActivity.this, response.getString("errMessage"));
                    return;
                }
                if (!response.has("data")) {
                    return;
                }
                MsgVoteDetailEntity entity = MsgVoteDetailEntity.fromJson(response.getJSONObject("data").toString());
                // The server's pageRecord becomes the page id for the next scroll request.
                setPageRecord(entity.pageRecord);
                ArrayList rewards = entity.rewardDatilMessageList;
                List list = voteAdapter.getList();
                if (list == null) {
                    showFooterState(1);
                    // Thrown only to reach the "data error" toast below, after the footer is set
                    // to state 1.
                    throw new IllegalStateException();
                }
                boolean hasData = !CollectionUtils.isEmpty(rewards);
                int count = hasData ? rewards.size() : 0;
                // A short page means the end: with page size 10, a response of 7 rows sets
                // noMoreData and shows footer state 3.
                if (count < 10) {
                    // 已经加载完成了
                    noMoreData = true;
                }
                // A refresh replaces the rows and restarts loadedCount at this page's size; a
                // scroll load adds to it, e.g. 10 plus 7 gives 17.
                if (isRefresh) {
                    list.clear();
                    setLoadedCount(count);
                } else {
                    setLoadedCount(count + loadedCount);
                }
                if (hasData) {
                    list.addAll(rewards);
                }
                // An empty refresh still notifies, so the cleared list is redrawn.
                if (hasData || isRefresh) {
                    notifyDataChanged();
                }
                if (noMoreData) {
                    showFooterState(3);
                }
            } catch (JSONException e) {
                ToastUtils.show(MsgVoteDetailActivity.this, "json parse error!");
            } catch (IllegalStateException e) {
                ToastUtils.show(MsgVoteDetailActivity.this, "data error!");
            }
        }
    }

    private void requestReplyDetail(final boolean isRefresh, long pageId) {
        isRequesting = true;
        // Only scroll loads show the loading footer.
        if (!isRefresh) {
            showFooterStateWithText(0, null);
        }
        int rewardType = msgEntity.messageType;
        long targetId = 0;
        // Types 1 and 2 target the main post, type 3 the post itself; any other type sends 0.
        switch (rewardType) {
            case 1:
                targetId = msgEntity.msgMainPostId;
                break;
            case 2:
                targetId = msgEntity.msgMainPostId;
                break;
            case 3:
                targetId = msgEntity.msgPostId;
                break;
        }
        String url = MsgVoteDetailEntity.buildGetDetailReplyMsgUrl(rewardType, targetId, pageId + "", 10);
        HttpRequest.request(url,
                (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleDetailResponse(response, isRefresh);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only clears the loading state, with no toast, so the
                        // next scroll can retry.
                        onLoadFinished();
                    }
                },
                (Object) null);
    }

    private void loadReplies(boolean isRefresh) {
        // Resets the cursor, count and end flag before requesting the first page, both on start
        // and on pull to refresh.
        setLoadedCount(0);
        setPageRecord(0L);
        noMoreData = false;
        requestReplyDetail(isRefresh, pageRecord);
    }

    public BaseNewsAdapter getVoteAdapter() {
        return (BaseNewsAdapter) super.getAdapter();
    }

    private void initTitleBar() {
        setTitleText(getString(R.string.msg_detail_title));
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button opens the group detail for the message's main post with request
        // code 4001.
        setRightTextButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupDetail(msgEntity);
            }
        }, getString(R.string.msg_detail_look_topic));
    }

    /**
     * 设置加载的页码
     *
     * @param pageCount
     */
    public void setPageRecord(long pageCount) {
        pageRecord = pageCount;
    }

    /**
     * 设置已经加载的项数
     *
     * @param count
     */
    public void setLoadedCount(int count) {
        loadedCount = count;
    }

    /*--- Instance Fields ---*/

    private volatile long pageRecord;
    /**
     * 已经加载的项数
     */
    private int loadedCount = 0;
    /**
     * 是否正在加载处理
     */
    private volatile boolean isRequesting = false;
    /**
     * 是否暂无更多数据
     */
    private volatile boolean noMoreData = false;

    /**
     * Set in onBundleReceived; requestReplyDetail and the title button read it.
     */
    SnsMsgMyEntity msgEntity; //数据源
}
