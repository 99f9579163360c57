package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.ADSplashActivity;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import testutil.ApiTestBase;
import testutil.MyPage;

/** A5: on Wi-Fi the splash of a later run offers the app; ticked, its download starts and the app goes on. */
public class ADSplashActivityTest extends ApiTestBase {

    @Test
    public void tickedOfferDownloadsAndGoesOnToMain() throws Exception {
        final AtomicInteger downloads = new AtomicInteger();
        server.register("/apk/SogouInput_setup.apk", req -> {
            downloads.incrementAndGet();
            return new byte[] {'P', 'K', 3, 4};
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // A later run: on the first run the guide was seen and the tags chosen; then the launcher opens the splash.
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        MyPage.started(first);
        StartTest.chooseTags(MyPage.started(first));
        final ADSplashActivity splash = MyPage.started(Robolectric.buildActivity(StartActivity.class).setup().get());
        // The offer's address is fixed in the screen; here it points at this machine.
        ReflectionHelpers.setField(splash, "downloadUrl", server.url() + "/apk/SogouInput_setup.apk");
        CheckBox offer = (CheckBox) splash.findViewById(R.id.addownload);
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();

        waitFor(() -> splash.isFinishing() && downloads.get() > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, downloads.get());
        assertTrue(PrefUtil.get("addownid", 0L) > 0);
    }
}
