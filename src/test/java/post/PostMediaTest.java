package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.image.guang.utils.AudioPlayer;
import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.view.PlayerView;

/** B4: a voice post shows its player on the post page and plays the voice. */
public class PostMediaTest extends PostTestBase {

    @Test
    public void voicePostShowsAndPlaysItsVoice() throws Exception {
        String owner = account("singer");
        String g = group();
        String voice = server.url() + "/voice/1.amr";
        String postId = post(owner, g, "listen to this", "recordUrl", voice, "recordDuration", "12");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 1);
        assertEquals(voice, a.items.get(0).voices.get(0).content);
        assertEquals(12000L, a.items.get(0).voices.get(0).lengthInMillis);

        ListView list = (ListView) a.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        if (list == null) {
            list = (ListView) ((cn.j.guang.ui.view.FloatPullToRefreshListView) a.findViewById(R.id.list_view_activity_group_detail))
                    .getRefreshableView();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        PlayerView player = (PlayerView) list.getChildAt(0).findViewById(R.id.player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The shadow MediaPlayer plays only the sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(12000, 0));
        player.onPlay();
        assertTrue(AudioPlayer.getInstance().isCurrent(voice));
        ShadowLooper.idleMainLooper();
        assertTrue(AudioPlayer.getInstance().getPlayButton());
        AudioPlayer.getInstance().stop();
    }
}
