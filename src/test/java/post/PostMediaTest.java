/*
 * Opens voice and video posts made on the test server and drives their players under Robolectric's
 * shadow MediaPlayer. Each media url is registered with the shadow before playback. The video test
 * follows one background player from the inline view into full screen and then through the page's
 * pause, resume and destroy.
 */
package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.image.guang.utils.AudioPlayer;
import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.view.FloatPullToRefreshListView;
import cn.j.guang.ui.view.PlayerView;
import cn.j.guang.ui.view.mediaplayer.BackgroudMediaPlayerView;

/** B4: a voice or video post shows its player on the post page and plays. */
public class PostMediaTest extends PostTestBase {

    /** The video view's play and full-screen buttons, by their place among its children. */
    private static final int PLAY = 2;
    private static final int FULL_SCREEN = 3;

    /** The main post's row, the list laid out on a phone-sized screen. */
    private static View mainRow(GroupDetailActivity activity) {
        ListView list = (ListView) ((FloatPullToRefreshListView) activity.findViewById(R.id.list_view_activity_group_detail))
                .getRefreshableView();
        // Laying the list out first gives it child views; child 0 is the top row shown.
        layOut(list);
        return list.getChildAt(0);
    }

    @Test
    public void voicePostShowsAndPlaysItsVoice() throws Exception {
        String owner = account("singer");
        String g = group();
        String voice = server.url() + "/voice/1.amr";
        // recordDuration is in milliseconds, and the item reports it as lengthInMillis 12000L.
        String postId = post(owner, g, "listen to this", "recordUrl", voice, "recordDuration", "12000");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 1);
        assertEquals(voice, a.items.get(0).voices.get(0).content);
        assertEquals(12000L, a.items.get(0).voices.get(0).lengthInMillis);

        PlayerView player = (PlayerView) mainRow(a).findViewById(R.id.player);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The shadow MediaPlayer plays only the sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Child 0 of the player view is the one tapped to start the voice.
        player.getChildAt(0).performClick();
        assertTrue(AudioPlayer.getInstance().isCurrent(voice));
        // Runs the tasks posted to the main looper, after which the play state is read.
        ShadowLooper.idleMainLooper();
        assertTrue(AudioPlayer.getInstance().getPlayButton());
        // Stops the player reached through getInstance, so the test leaves it idle.
        AudioPlayer.getInstance().stop();
    }

    @Test
    public void videoPlaysGoesFullScreenAndStopsWithThePage() throws Exception {
        String owner = account("filmer");
        String g = group();
        String video = server.url() + "/video/1.mp4";
        // Registered before the post is made and opened: 20000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(20000, 0));
        String postId = post(owner, g, "watch this", "videoUrl", video, "videoThumbUrl", "");

        ActivityController<GroupDetailActivity> page = open(postId);
        final GroupDetailActivity a = page.get();
        waitFor(() -> a.items.size() == 1);
        BackgroudMediaPlayerView inline = (BackgroudMediaPlayerView) mainRow(a).findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, inline.getVisibility());
        // Idling the looper after the tap lets the player reach the playing state checked next.
        inline.getChildAt(PLAY).performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayer player = inline.getBackgroundMediaPlayer().getMediaPlayer();
        assertTrue(player.isPlaying());

        inline.getChildAt(FULL_SCREEN).performClick();
        BackgroudMediaPlayerView full = (BackgroudMediaPlayerView) a.findViewById(R.id.fullscreen_mediaplayer);
        // Full screen reuses the same background player, so the player read above is still the one
        // being checked.
        assertSame(inline.getBackgroundMediaPlayer(), full.getBackgroundMediaPlayer());
        assertTrue(full.isShown());
        assertFalse(a.findViewById(R.id.root_layout).isShown());
        // The full-screen view's own full-screen button is tapped before the lifecycle checks.
        full.getChildAt(FULL_SCREEN).performClick();
        // The page's pause and resume drive playback, checked each time on the same player.
        page.pause();
        assertFalse(player.isPlaying());
        page.resume();
        assertTrue(player.isPlaying());
        page.pause().stop().destroy();
        // After destroy the shadow reports END, the state a released MediaPlayer enters.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
    }
}
