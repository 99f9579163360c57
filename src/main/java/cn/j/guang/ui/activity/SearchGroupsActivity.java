/*
 * Narrows SearchActivity to groups. When the caller sets exb_started_for_result, a tapped group is
 * returned as the exo_group_entity result and the screen finishes instead of opening the group's
 * list.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;

import cn.j.guang.entity.sns.group.CircleDetailEntity;

public class SearchGroupsActivity extends SearchActivity {
    private boolean startedForResult;

    @Override
    public void openCircleList(CircleDetailEntity group) {
        if (!startedForResult) {
            super.openCircleList(group);
            return;
        }
        Intent data = new Intent();
        data.putExtra("exo_group_entity", group);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean shouldContinueWithIntent(Intent intent) {
        // Forces search type 1 into the intent and records the result flag, which defaults to
        // false.
        intent.putExtra(SearchActivity.SEARCH_TYPE_EXTRA_KEY, 1);
        startedForResult = intent.getBooleanExtra("exb_started_for_result", false);
        return true;
    }

}
