// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize, not served by any registry): no share
// is ever started through it, so there is no share result to take.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Takes a share platform's result; none is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
