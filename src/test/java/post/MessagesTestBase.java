package post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.image.guang.utils.ChecksumUtils;
import cn.j.guang.R;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import testutil.MyPage;

/**
 * The messages as the owner of a post finds them: another user replied to the post, voted on it and
 * sent it flowers, and the server sent a notice about it; the owner opens the `message` link.
 */
public abstract class MessagesTestBase extends PostTestBase {
    protected String other;
    protected String groupId;
    protected String postId;
    protected ProxyMainActivity messages;
    private ListView list;
    private Intent started;

    /** Opens the messages from the `message` link, or from the "My" page's entry; returns once the list shows the four. */
    protected void openMessages(boolean fromMyPage) throws Exception {
        String owner = account("owner");
        other = account("other");
        groupId = group();
        postId = post(owner, groupId, "哪件好看", "postType", "2", "voteOptions", "[\"红\",\"蓝\"]");
        reply(other, groupId, postId, "红的好看");
        int vkey = ChecksumUtils.checksum("dev1" + other + groupId + postId + "0" + "0");
        call("/api/replyVoteTopic?jcnappid=dev1&jcnuserid=" + other + "&groupId=" + groupId + "&rootId=" + postId
                + "&parentId=0&isSignin=0&optionId=1&vkey=" + vkey);
        call("/api/sendFlower?jcnappid=dev1&jcnuserid=" + other + "&postId=" + postId + "&userId=" + owner + "&count=1");
        call("/api/sendSysMsg", "toUserId", owner, "typeClass", "11", "typeName", "系统通知",
                "content", "你的帖子被设为精华", "mainPostId", postId, "groupId", groupId);
        logIn(owner, "owner");
        if (fromMyPage) {
            messages = MyPage.entry(R.id.my_infocenter_entry_message);
        } else {
            SchemeActivity link = Robolectric.buildActivity(SchemeActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("guang://message"))).setup().get();
            messages = Robolectric.buildActivity(ProxyMainActivity.class, shadowOf(link).getNextStartedActivity()).setup().get();
        }
        list = ((PullToRefreshListView) messages.findViewById(R.id.msg_list_view)).getRefreshableView();
        waitFor(() -> rows() == 4);
        assertEquals(4, rows());
    }

    protected int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The visible text of the first row that contains text, or null. */
    protected String row(String text) {
        for (int i = 0; i < rows(); i++) {
            String shown = text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
            if (shown.contains(text)) {
                return shown;
            }
        }
        return null;
    }

    /** Taps the row that contains text and starts the screen it opens, as Android delivers it. */
    protected <T extends Activity> T open(String text, Class<T> screen) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (text(view).contains(text)) {
                list.performItemClick(view, i, adapter.getItemId(i));
                break;
            }
        }
        started = shadowOf(messages).getNextStartedActivityForResult().intent;
        // Across processes the screen gets its own copy of the message, not the list's.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The screen has finished: the list gets its result. */
    protected void back(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(messages).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
