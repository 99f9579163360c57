package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.main.MainActivity;

/** The own page as the "My" tab opens it (the account logged in), and the screens its entries start. */
public final class MyPage {

    private MyPage() {
    }

    /** Taps "My" on a new main screen, builds the page it starts and waits for the server's menu there. */
    public static MyInfoCenterActivity open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rdo_tab_my).performClick();
        MyInfoCenterActivity page = started(main);
        ViewGroup menu = page.getHeaderView().findViewById(R.id.my_infocenter_layout_menu);
        ApiTestBase.waitFor(() -> menu.getChildCount() > 0);
        return page;
    }

    /** Taps the entry id on a newly opened own page and builds the screen it starts. */
    public static <T extends Activity> T entry(int id) throws InterruptedException {
        MyInfoCenterActivity page = open();
        page.getHeaderView().findViewById(id).performClick();
        return started(page);
    }

    /** Taps the "My" menu entry titled title. */
    public static void menuEntry(MyInfoCenterActivity page, String title) {
        ViewGroup menu = page.getHeaderView().findViewById(R.id.my_infocenter_layout_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (title.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Builds the screen that from started next (plainly or for a result), from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
