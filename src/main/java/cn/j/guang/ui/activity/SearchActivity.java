/*
 * Runs a keyword search and shows the results in a list with pinned section headers.
 * onContentReady reads the search type and an optional keyword from the intent, wires the views
 * and starts a search at once if a keyword was given. SearchPresenter does the searching and
 * reports back through the SearchView callbacks, which swap the loading and empty views and fill
 * the adapter. A tap on a result is sent by its class to one of the open* methods; subclasses
 * override these to return a pick to their caller instead of opening it.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.search.SearchPost;
import cn.j.guang.entity.search.SearchResult;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.widget.ClickableEditText;
import cn.j.guang.ui.adapter.SearchResultAdapter;
import cn.j.guang.ui.dialog.EasterEggDialog;
import cn.j.guang.ui.presenter.search.SearchPresenter;
import cn.j.guang.ui.presenter.search.view.SearchView;
import cn.j.guang.ui.view.pinnedlistview.PinnedHeaderListView;
import cn.image.guang.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener, ClickableEditText.DrawableRightListener, SearchView {
    /**
     * search type key { 1 for groups, 2 for users, 3 for posts }
     */
    public static String SEARCH_TYPE_EXTRA_KEY = "SEACH_TYPE";
    public static String KEY_WORD_EXTRA_KEY = "KEY_WORD";
    SearchResultAdapter adapter;
    private LinearLayout emptyView, loadingView;
    private ClickableEditText searchEdit;
    private TextView emptyTipView;
    private PinnedHeaderListView resultList;

    /**
     * Holds the last keyword submitted; openMore reads it to start a narrower search, and
     * showSearchResults writes it back into the intent.
     */
    private volatile String keyWord;

    private SearchPresenter presenter = new SearchPresenter(this);

    private int searchType = 0;

    /**
     * Any typed search (type 1 to 3) reports itself to the screens it opens as "subtype_search";
     * the general search (type 0) reports "general_search".
     */
    private String getRequestFrom() {
        if (searchType > 0) {
            return "subtype_search";
        }
        return "general_search";
    }

    @Override
    protected void initListeners() {
        // This is the class's only setContentView call, so the views looked up in onContentReady
        // come from this layout.
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void onContentReady() {
        // Without the extra, the type is 0, the general search across all kinds.
        searchType = getIntent().getIntExtra(SEARCH_TYPE_EXTRA_KEY, 0);
        keyWord = getIntent().getStringExtra(KEY_WORD_EXTRA_KEY);
        searchEdit = (ClickableEditText) findViewById(R.id.search_groups_search_eidt);
        resultList = (PinnedHeaderListView) findViewById(R.id.search_groups_listview);
        emptyView = (LinearLayout) findViewById(R.id.search_groups_empty_view);
        loadingView = (LinearLayout) findViewById(R.id.search_groups_loading_view);
        // Only the general search passes true to the adapter.
        adapter = new SearchResultAdapter(this, searchType == 0);
        resultList.setAdapter(adapter);
        searchEdit.setDrawableRightListener(this);

        emptyTipView = (TextView) emptyView.findViewById(R.id.tv_no_data_tips);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        resultList.setOnTouchListener(this);

        if (!TextUtils.isEmpty(keyWord)) {
            searchEdit.setText(keyWord);
            searchEdit.setSelection(keyWord.length());
            // A keyword from the intent starts a search right away, trimmed, without the user
            // pressing search.
            presenter.search(keyWord.trim(), searchType, requestFrom);
            // A search opened from openMore arrives as "get_more"; after that first search,
            // requestFrom becomes "subtype_search", so later manual searches in the same screen
            // report that value.
            if (searchType > 0 && "get_more".equals(requestFrom)) {
                requestFrom = "subtype_search";
            }
        }

        if (searchType == 1) {
            searchEdit.setHint(R.string.search_group_hint);
            emptyTipView.setText(R.string.search_no_group);
        } else if (searchType == 2) {
            searchEdit.setHint(R.string.search_user_hint_);
            emptyTipView.setText(R.string.search_no_user);
        } else if (searchType == 3) {
            searchEdit.setHint(R.string.search_post_hint);
            emptyTipView.setText(R.string.search_no_post);
        } else {
            searchEdit.setHint(R.string.search_hint);
            emptyTipView.setText(R.string.search_no_match);
        }

        resultList.setOnItemClickListener(new SearchItemClickListener(this));
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onClickSearchButton(View view) {

        DialogHelper.hideSoftInput(this, searchEdit);

        // The input is trimmed first, so whitespace-only input counts as empty and only shows a
        // toast; the IME search action also ends up here.
        keyWord = searchEdit.getText().toString().trim();

        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.show(this, "请输入搜索内容");
        } else {
            presenter.search(keyWord, searchType, requestFrom);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the result list hides the keyboard; returning false leaves the touch to the
        // list so scrolling and item clicks still work.
        hideKeyboard();
        return false;
    }

    @Override
    public void onDrawableRightClick(View view) {
        // Clearing the text triggers afterTextChanged, whose empty branch removes the clear icon
        // again.
        searchEdit.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClickSearchButton(searchEdit);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The right-hand clear icon is shown only while the field holds text, so
        // onDrawableRightClick can fire only when there is something to clear.
        if (TextUtils.isEmpty(s.toString())) {
            searchEdit.setCompoundDrawables(null, null, null, null);
        } else {
            if (s.toString().equals("92926688911")) {// hidden code opens the easter egg dialog
                showEasterEggDialog();
            }
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ltj_quanzi_sousuokuang_quxiao, 0);
        }
    }

    @Override
    public void showSearchResults(ArrayList<SearchResult> results) {
        adapter.setResults(results);
        adapter.notifyDataSetChanged();
        // The keyword is stored back into the launching intent, so later reads of
        // KEY_WORD_EXTRA_KEY see the last searched word, not the first one.
        getIntent().putExtra(KEY_WORD_EXTRA_KEY, keyWord);
    }

    @Override
    public void showLoading() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        resultList.setEmptyView(loadingView);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        resultList.setEmptyView(emptyView);
    }

    @Override
    public void clearResults() {
        adapter.clearResults();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast2(String msg) {
        ToastUtils.show(this, msg);
    }

    private void showEasterEggDialog() {
        Dialog dialog = new EasterEggDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void openGroupDetail(SearchPost post) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("tbsignin", post.isSignin);
        intent.putExtra("request_from", getRequestFrom());
        try {
            // The session data is URL-encoded as UTF-8, which every Java platform must support, so
            // the catch is not reached in practice.
            intent.putExtra("sessionData", URLEncoder.encode(post.sessionData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intent.putExtra("id", post.id);
        startActivity(intent);
    }

    public void openCircleList(CircleDetailEntity group) {
        Intent intent = new Intent(this, CircleListActivity.class);
        // The group id goes out as a String under CircleListActivity's own extra key.
        intent.putExtra(CircleListActivity.CIRCLE_ID_EXTRA_KEY, String.valueOf(group.id));
        intent.putExtra("tbsignin", group.isSignin);
        intent.putExtra("request_from", getRequestFrom());
        intent.putExtra("tigfg", group.kind);
        try {
            intent.putExtra("sessionData", URLEncoder.encode(group.sessionData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        startActivity(intent);
    }

    public void openUserInfo(ItemGroupDetailEntity.User user) {
        MyInfoCenterActivity.launchForUser(user.id + "", getRequestFrom(), this);
    }

    /** Searches only the section's kind (groups 1, users 2, posts 3) for the same word. */
    public void openMore(SearchResult section) {
        Intent intent = new Intent(this, SearchActivity.class);
        // The section type maps to the search type: TYPE_GROUP gives 1, TYPE_USER gives 2, and any
        // other type gives 3, posts.
        intent.putExtra(SEARCH_TYPE_EXTRA_KEY, SearchResult.TYPE_GROUP.equals(section.type) ? 1
                : SearchResult.TYPE_USER.equals(section.type) ? 2 : 3);
        intent.putExtra(KEY_WORD_EXTRA_KEY, keyWord);
        intent.putExtra("request_from", "get_more");
        startActivity(intent);
    }

    /** Opens the tapped result: a post, a group or a user, or a section's "more"; section titles do nothing. */
    static class SearchItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * A static nested class holding an explicit reference, so clicks go through the activity's
         * public open* methods, which subclasses may override.
         */
        private final SearchActivity activity;

        SearchItemClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof SearchPost) {
                activity.openGroupDetail((SearchPost) item);
            } else if (item instanceof CircleDetailEntity) {
                activity.openCircleList((CircleDetailEntity) item);
            } else if (item instanceof ItemGroupDetailEntity.User) {
                activity.openUserInfo((ItemGroupDetailEntity.User) item);
            } else if (item instanceof SearchResult) {
                activity.openMore((SearchResult) item);
            }
        }
    }
}
