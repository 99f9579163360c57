package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.ADSplashActivity;
import cn.j.guang.ui.activity.GuideActivity;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.main.fragment.StreamFragment;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;
import testutil.ApiTestBase;

/** A1: the launcher's first run, a start with the tags not yet chosen, and a later run, on to the main screen with its tabs and feed. */
public class StartTest extends ApiTestBase {

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Picks three tags on the tag screen and submits them. */
    public static void chooseTags(TagOptionsActivity tags) throws InterruptedException {
        ListView list = (ListView) tags.findViewById(R.id.tag_options_listview);
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tag_options_11_btn).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tag_options_21_btn).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tag_options_12_btn).performClick();
        tags.findViewById(R.id.tag_optoins_bottom_layout).performClick();
        waitFor(tags::isFinishing);
    }

    @Test
    public void firstRunGoesThroughGuideAndTags_laterRunsThroughSplashToMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Started in this order, the guide on top: the latest start comes first.
        assertEquals(GuideActivity.class.getName(), next(start));
        assertEquals(TagOptionsActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(1, (int) PrefUtil.get("app_start_times", 0));
        // The dots: one a page (three intro pages, the optional ad page, the last page).
        assertTrue(((LinearLayout) guide.findViewById(R.id.curpoint)).getChildCount() >= 4);

        // Left at the tag screen, the next start asks for the tags again; chosen, later starts go through the splash.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent again = shadowOf(start).getNextStartedActivity();
        assertEquals(TagOptionsActivity.class.getName(), again.getComponent().getClassName());
        chooseTags(Robolectric.buildActivity(TagOptionsActivity.class, again).setup().get());
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(ADSplashActivity.class.getName(), next(start));

        final ADSplashActivity splash = Robolectric.buildActivity(ADSplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next(splash));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.rdo_tab_new, ((RadioGroup) main.findViewById(R.id.rap_tab_radiogroup)).getCheckedRadioButtonId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof StreamFragment);
    }
}
