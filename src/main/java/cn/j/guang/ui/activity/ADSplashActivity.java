/*
 * Shows a splash screen that may offer to download a third-party app, then opens MainActivity.
 * onCreate decides whether the download checkbox is shown, based on whether that app is already
 * installed and whether the device is on Wi-Fi, and records the outcome in downloadStatus and the
 * adinstallType preference. Each onStart launches a PreloadThread that sleeps and then messages
 * the main-looper SplashHandler, which calls continueToMain unless the activity is finishing.
 * proceedToMain starts the download when the box is checked, forwards the launch intent when it
 * carries a notify-intent action, and finishes the splash.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.download.DownloadRequest;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.LogUtils;

import java.util.HashMap;

public class ADSplashActivity extends BaseActivity{

    private static final String TAG = ADSplashActivity.class.getSimpleName();
    private   String downloadUrl = "http://cdn.example/apk/SogouInput_setup.apk";
    private   String appName = "搜狗输入法";

    private final int downloadRequestCode = 100;
    private final int permissionRequestCode = 101;
    /**
     * Starts as "Download". onCreate overwrites it when the offer is hidden, and proceedToMain
     * overwrites it when the offer is left unchecked. Its final value is copied into statusMap
     * just before leaving.
     */
    private String downloadStatus = "Download";
    private CheckBox downloadCheckBox;

    HashMap<String,String> statusMap=new HashMap<String,String>();
    private final int installState = 0;



	@Override
	protected void initBeforeView() {
	}



    @Override
    protected void initLayoutFlags() {
    }


	final void continueToMain() {
		proceedToMain();
	}


	final void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Message");

		builder.setMessage(msg);
		
		builder.setPositiveButton("OK", new DialogOkListener(this));
		AlertDialog alert = builder.create();
		alert.show();

	}
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even though PreloadThread
     * sends its message from a background thread.
     */
    Handler handler = new SplashHandler(ADSplashActivity.this);

	public void proceedToMain() {
        // The download is considered only when onCreate left the offer visible. When the offer is
        // hidden, the status set in onCreate stands.
        if(downloadCheckBox.getVisibility() == View.VISIBLE) {
            if(downloadCheckBox.isChecked()) {
            	long downId = DownloadRequest.with(ADSplashActivity.this).showNotification(false).setTitle(appName+".apk").setDestination("", appName+".apk").start(downloadUrl);
                // A negative stored value is reset to 0 first. One example is the -1 that onCreate
                // writes on a launch where the offer was hidden. The next line then stores 0 - 2 =
                // -2 rather than -1 - 2 = -3.
                if(PrefUtil.get("adinstallType", 0) < 0){
                	PrefUtil.put("adinstallType", 0);
                }
                int installType = PrefUtil.get("adinstallType", 0) - 2;
                PrefUtil.put("adinstallType", installType);
                // The download id is persisted because the splash finishes right after this, and
                // the local value is gone once it does.
                PrefUtil.put("addownid", downId);
                downloadStatus = "Download";
            }else {
            	downloadStatus = "notSelected";
            }
        }
        statusMap.put("downloadStatus", downloadStatus);
        String action = getIntent().getStringExtra("notify-intent");
        Intent intent;
        if (null != action && !"".equals(action)) // 如果call action不为空,则传入,以保存信息
            intent = getIntent();
        else
            intent = new Intent();
		// Reusing getIntent() carries its extras through to MainActivity. setClass points either
		// intent at MainActivity.
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}


    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsplash);
        downloadCheckBox = (CheckBox)findViewById(R.id.addownload);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.adbg);
        // Screens 480 px wide or narrower get double the checkbox left padding: 30 instead of 15
        // pixels.
        if(DensityUtils.getScreenWidth() <= 480){
        downloadCheckBox.setPadding(30, 0, 0, 0);
        }else{
        downloadCheckBox.setPadding(15, 0, 0, 0);
        }

        // Builds one debug line from the OS release and several device identifiers. It is only
        // logged.
        String dev = Build.VERSION.RELEASE+"--"+Build.BOARD+"---"+ Build.MODEL +"----"+ Build.MANUFACTURER+"---"+Build.BRAND+"---"+ Build.DEVICE+"---" + Build.HARDWARE+"---"+ Build.PRODUCT+"---"+System.getProperty("ro.miui.ui.version.name");
        LogUtils.debug("dev", dev);
        boolean isInstall = EncodeUtil.isAppInstalled(ADSplashActivity.this, "com.sohu.inputmethod.sogou");
    
        boolean isWifi = NetworkUtils.isWifi(ADSplashActivity.this);
        // Either an installed app or a non-Wi-Fi connection hides the offer. When both hold,
        // "Installed" wins because it is assigned after "notWifi". adinstallType is set to -1 in
        // both cases.
        if(isInstall || !isWifi){
        	linearLayout.setVisibility(View.GONE);
        	downloadCheckBox.setVisibility(View.GONE);
        	if(!isWifi){
        		downloadStatus = "notWifi";
        	}
        	if(isInstall){
        		downloadStatus = "Installed";
        	}
        	PrefUtil.put("adinstallType", -1);
        }else{
        	linearLayout.setVisibility(View.VISIBLE);
        	downloadCheckBox.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下back键时拦截，不退出启动页
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	@Override
	protected void onStart() {
		// A new thread starts on every onStart, so returning to a stopped splash schedules another
		// message. The isFinishing check in SplashHandler keeps a later message from opening
		// MainActivity a second time once finish has been called.
		PreloadThread preloadThread = new PreloadThread(this);
		preloadThread.start();
		super.onStart();
	}


    /** Goes on to the main screen when PreloadThread reports; once only. */
    static class SplashHandler extends Handler {
        private final ADSplashActivity activity;

        SplashHandler(ADSplashActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (!activity.isFinishing()) {
                activity.continueToMain();
            }
        }
    }

    /** The message dialog's OK goes on to the main screen. */
    static class DialogOkListener implements DialogInterface.OnClickListener {
        private final ADSplashActivity activity;

        DialogOkListener(ADSplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.continueToMain();
        }
    }

    /** Keeps the splash on screen for SPLASH_MILLIS, then tells the handler. */
    static class PreloadThread extends Thread {
        /** How long the splash shows before the app goes on. */
        private static final long SPLASH_MILLIS = 1000;

        private final ADSplashActivity activity;

        PreloadThread(ADSplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(SPLASH_MILLIS);
            } catch (InterruptedException e) {
                // An interrupted sleep returns without sending the message, so that thread never
                // advances the splash.
                return;
            }
            activity.handler.sendEmptyMessage(0);
        }
    }
}
