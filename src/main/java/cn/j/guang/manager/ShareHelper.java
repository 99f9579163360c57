package cn.j.guang.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.library.util.PrefUtil;

/**
 * Shares a page or a picture. The share SDK (WeChat, QQ, Weibo …) is not part of this build: the
 * content goes to the system share sheet instead, and a share counts as done once it has been
 * handed to it, since the sheet reports no outcome.
 */
public class ShareHelper {

    /** Outcome of the last share for the screen to read on return: 1 done, -1 failed, 0 none. */
    public static int shareResult = 0;
    /** 1 while a share started here is out; a new screen sets it back to 0. */
    public static int state = 0;

    /**
     * Shares a page: its title, text and link. contentType, withLink, platform and friendsOnly
     * are the share SDK's choices and have no meaning for the share sheet. purpose 2 is a share
     * that unlocks a dress-up item: once it is handed on, the theme list unlocks the item when
     * it is shown again.
     */
    public static void share(Activity activity, ShareInfoEntity info, int contentType, boolean withLink, int platform,
            boolean friendsOnly, int purpose) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] { info.shareTitle, info.shareDesc, info.shareUrl }) {
            if (!TextUtils.isEmpty(part) && text.indexOf(part) < 0) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(info.shareTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, info.shareTitle);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (start(activity, intent) && purpose == 2) {
            PrefUtil.put("unlock_nomatter_sharesucc", 1);
        }
    }

    /**
     * Shares a picture file. platform (1 WeChat friend, 2 WeChat moments, 3 QQ, 4 Qzone, 5 Weibo)
     * and the item the picture was made for are the share SDK's; the share sheet needs neither.
     */
    public static void share(Activity activity, int platform, File picture, Object item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        start(activity, intent);
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            shareResult = 1;
            state = 1;
            return true;
        } catch (ActivityNotFoundException e) {
            shareResult = -1;
            return false;
        }
    }
}
