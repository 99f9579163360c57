package cn.j.guang.action.share;

import android.app.Activity;
import android.util.Log;

import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.manager.ShareHelper;

/**
 * One share of a page (a post, a profile) to the platform that its ShareInfoEntity names.
 * recordOnShare: the share is counted as soon as it has been handed on; otherwise the screen
 * calls onShared when it learns the outcome.
 */
public class ShareAction {

    private Activity activity;
    private ShareInfoEntity shareInfo;
    private boolean recordOnShare;

    public ShareAction(Activity activity, ShareInfoEntity shareInfo, boolean recordOnShare) {
        this.activity = activity;
        this.shareInfo = shareInfo;
        this.recordOnShare = recordOnShare;
    }

    public int getPlatform() {
        return shareInfo.platform;
    }

    /** Hands the page to the share sheet (ShareHelper). */
    public void share() {
        ShareHelper.share(activity, shareInfo, 1, true, getPlatform(), false, 0);
        if (recordOnShare && ShareHelper.shareResult == 1) {
            onShared();
        }
    }

    /** Counts a completed share; the statistics service is a log here (see EventStats). */
    public void onShared() {
        Log.i("EventStats", "shared " + shareInfo.shareUrl + " platform=" + getPlatform());
    }
}
