/*
 * Shows the user's messages in a pull-to-refresh list and opens each one's detail screen.
 * onViewCreated sets up the list, footer and listeners once, then loads the first page. load asks
 * for one page starting at a cursor, and both of its callbacks run onLoaded before anything else.
 * On success the page is merged into messages, which the adapter shows. pageRecord, loading and
 * noMore are shared by the scroll listener and load, so the next page is asked for only when no
 * request is waiting and the last page was full. open remembers the tapped entry, so
 * onActivityResult can mark it or remove it when its screen returns RESULT_OK.
 */
package cn.j.guang.ui.activity.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.j.guang.R;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.sns.message.SnsMsgListEntity;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.MsgReplyDetailActivity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;
import cn.j.guang.ui.activity.MsgVoteDetailActivity;
import cn.j.guang.ui.postdetail.BaseNewsAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的消息：登录用户收到的回复、投票、送花与系统通知，新的在前，每页 10 条，滑到底部加载下一页，下拉刷新。
 * 点开一条按类型进入详情（回复 MsgReplyDetailActivity，投票、送花 MsgVoteDetailActivity，系统通知
 * MsgSysDetialActivity）；详情返回后，回复过的消息标为已回复，删除的通知从列表中移除。
 */
public class MsgFragment extends BaseFragment {
	/**
	 * Items asked for per request; a page with fewer items than this marks the end of the list.
	 */
	static final int PAGE_SIZE = 10;
	/**
	 * Request codes that tell onActivityResult which detail screen came back; each one picks one
	 * branch there.
	 */
	private static final int REQUEST_REPLY = 1;
	private static final int REQUEST_VOTE = 2;
	private static final int REQUEST_SYS = 3;

	private PullToRefreshListView listView;
	private View loadingView;
	private final ArrayList<BaseEntity> messages = new ArrayList<BaseEntity>();
	private BaseNewsAdapter<BaseEntity, Object> adapter;
	/** 下一页请求时带上 */
	private long pageRecord = 0;
	/**
	 * Set when load starts and cleared in onLoaded, so the scroll listener does not start a second
	 * page while one is waiting.
	 */
	private boolean loading = false;
	/**
	 * True once a page came back short; it stops scroll loading until a later reply is full again,
	 * since every reply sets it anew.
	 */
	private boolean noMore = false;
	/** The message whose detail screen is open. */
	private BaseEntity opened;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_msg;
	}

	@Override
	protected void onViewCreated(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.msg_list_view);
		listView.setEmptyView(view.findViewById(R.id.msg_list_empty));
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.common_footer, null);
		loadingView = footer.findViewById(R.id.layout_refresh_date);
		ListView list = listView.getRefreshableView();
		// The footer is added with isSelectable false and before setAdapter, as older ListView
		// versions require; load shows its loading row and onLoaded hides it.
		list.addFooterView(footer, null, false);
		adapter = new BaseNewsAdapter<BaseEntity, Object>(getActivity(), messages);
		list.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(0);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item comes from the parent's adapter rather than from messages, so the
				// position needs no offset; rows that give no BaseEntity, such as the footer, are
				// ignored.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof BaseEntity) {
					open((BaseEntity) item);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible, int total) {
				// The next page loads once the list was scrolled to its last row.
				if (first > 0 && first + visible == total && !loading && !noMore) {
					// first > 0 keeps a list that fits on one screen from paging by itself; with
					// rows 5 to 14 visible out of 15, 5 + 10 == 15 asks for the page after
					// pageRecord.
					load(pageRecord);
				}
			}
		});
		// A cursor of 0 starts from the top; the reply then replaces whatever the list held.
		load(0);
	}

	/** Loads the page that starts at from; 0 reloads the list. */
	private void load(final long from) {
		loading = true;
		loadingView.setVisibility(View.VISIBLE);
		HttpRequest.request(SnsMsgListEntity.buildMyMessagesUrl(from, PAGE_SIZE), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// onLoaded runs first on every answer, even an error body, so the refresh
						// spinner and footer never stay up.
						onLoaded();
						JSONObject data = response.optJSONObject("data");
						// A non-zero errcode, a missing errcode (read as -1) or no data object
						// shows the server's errMessage and leaves the list as it was.
						if (response.optInt("errcode", -1) != 0 || data == null) {
							showMessage(getActivity(), response.optString("errMessage"));
							return;
						}
						SnsMsgListEntity page = SnsMsgListEntity.fromJson(data);
						// The list is cleared only now, not when load(0) starts, so the old items
						// stay visible until the new first page arrives; any other cursor appends.
						if (from == 0) {
							messages.clear();
						}
						messages.addAll(page.lists);
						// The server's cursor for the page after this one, used by the next scroll
						// load.
						pageRecord = page.pageRecord;
						// With PAGE_SIZE 10, a page of 10 items lets scrolling load again, while a
						// page of 7 sets noMore.
						noMore = page.lists.size() < PAGE_SIZE;
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoaded();
						showMessage(getActivity(), R.string.netlinkerror);
					}
				}, getActivity());
	}

	private void onLoaded() {
		loading = false;
		listView.onRefreshComplete();
		loadingView.setVisibility(View.GONE);
	}

	private void open(BaseEntity item) {
		// Kept so onActivityResult knows which entry the returned result is about.
		opened = item;
		// System notices go to the notice screen; every other item is cast to a personal message,
		// where messageType 0 opens the reply screen and any other value opens the vote screen.
		if (item instanceof SnsMsgSysEntity) {
			Intent intent = new Intent(getActivity(), MsgSysDetialActivity.class);
			intent.putExtra("bean", item);
			startActivityForResult(intent, REQUEST_SYS);
		} else if (((SnsMsgMyEntity) item).messageType == 0) {
			MsgReplyDetailActivity.start(this, (SnsMsgMyEntity) item, REQUEST_REPLY);
		} else {
			MsgVoteDetailActivity.start(this, (SnsMsgMyEntity) item, REQUEST_VOTE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one with no tapped entry, changes nothing.
		if (resultCode != Activity.RESULT_OK || opened == null) {
			return;
		}
		if (requestCode == REQUEST_REPLY && data != null) {
			// The reply screen hands back the message's post id once it was replied to, else 0.
			SnsMsgMyEntity msg = (SnsMsgMyEntity) opened;
			// |= keeps hasReply true once it is set; it turns true only when the returned id
			// equals this message's msgPostId, and a missing extra reads as 0.
			msg.hasReply |= data.getLongExtra("msgPostId", 0) == msg.msgPostId;
		} else if (requestCode == REQUEST_SYS) {
			// The notice was deleted.
			messages.remove(opened);
		}
		// Runs for every RESULT_OK that passes the check above, including a vote result that
		// changed nothing.
		adapter.notifyDataSetChanged();
	}
}
