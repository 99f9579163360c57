package cn.j.guang.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Account authorisation through a platform's own app (single sign-on), whose answer comes back
 * through the screen's onActivityResult. The platform SDKs are not part of this build, so no
 * authorisation is ever started and isActive stays false.
 */
public class AuthHelper {

    /** True while an authorisation waits for its result. */
    public static boolean isActive = false;

    private static AuthHelper instance;

    private Activity activity;

    private AuthHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized AuthHelper getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new AuthHelper(activity);
        }
        return instance;
    }

    /** Takes the platform app's answer; with no authorisation started there is none to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isActive = false;
    }

    /** Lets go of the screen once its result has been handled. */
    public static synchronized void release() {
        instance = null;
        isActive = false;
    }
}
