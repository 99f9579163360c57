/*
 * Narrows SearchActivity to users. When exb_started_for_result is set, a tapped user is returned
 * to the caller as exo_user; otherwise the user's info page opens as usual.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;

import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.image.guang.utils.StatisticsUtils;

public class SearchUserActivity extends SearchActivity {

    private boolean startedForResult;

    private void returnUser(ItemGroupDetailEntity.User user) {
        Intent data = new Intent();
        data.putExtra("exo_user", user);
        setResult(RESULT_OK, data);
        finish();
        // After the result is set, a mention event is logged: "post_at_user" when the request came
        // from group_post or stream_post, and "reply_at_user" for any other origin.
        if ("group_post".equals(requestFrom) || "stream_post".equals(requestFrom)) {
            StatisticsUtils.onEvent(this, "post_at_user", "search");
        } else {
            StatisticsUtils.onEvent(this, "reply_at_user", "search");
        }
    }

    @Override
    public void openUserInfo(ItemGroupDetailEntity.User user) {
        if (startedForResult) {
            returnUser(user);
            return;
        }
        super.openUserInfo(user);
    }

    @Override
    protected boolean shouldContinueWithIntent(Intent intent) {
        // Forces search type 2 into the intent and records whether the caller expects a result,
        // false by default.
        intent.putExtra(SearchActivity.SEARCH_TYPE_EXTRA_KEY, 2);
        startedForResult = intent.getBooleanExtra("exb_started_for_result", false);
        return true;
    }

}
