package cn.j.guang.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Sign-in with a QQ, WeChat or Weibo account. Those SDKs are not part of this build: every
 * sign-in answers "not signed in" through the callback's failure path, so the login screen stays
 * on its name-and-password form.
 */
public class ThirdPartyLogin {

    private static final String QQ = "qq";
    private static final String WEIXIN = "weixin";
    private static final String SINA = "sina";

    /** Answer of a sign-in. */
    public interface LoginCallback {
        /** The account was not signed in; message says why. */
        void onLoginFailed(String platform, String message);
    }

    /** Takes a screen result for a sign-in in progress. */
    public interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** The sign-in waiting for a screen result; none is ever started, so it stays null. */
    public static ResultHandler handler;

    /** openId and accessToken: a sign-in the platform already gave, or null to ask for one. */
    public static void loginWithQQ(Activity activity, String openId, String accessToken, LoginCallback callback) {
        notSignedIn(QQ, callback);
    }

    public static void loginWithWeixin(Activity activity, String openId, String accessToken, LoginCallback callback) {
        notSignedIn(WEIXIN, callback);
    }

    public static void loginWithSina(Activity activity, String openId, String accessToken, LoginCallback callback) {
        notSignedIn(SINA, callback);
    }

    private static void notSignedIn(String platform, LoginCallback callback) {
        if (callback != null) {
            callback.onLoginFailed(platform, "not signed in: " + platform + " sign-in is not available");
        }
    }
}
