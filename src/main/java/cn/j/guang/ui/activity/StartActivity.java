package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;

/**
 * 启动页：首次启动先看引导页，再选兴趣标签（之后进入主页）；标签未选好时再选；以后启动经广告页进入主页
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GuideActivity sets app_start_times; its last page only finishes, so the tag screen is
		// started first and the guide on top of it.
		if (PrefUtil.get("app_start_times", 0) == 0) {
			startActivity(new Intent(this, TagOptionsActivity.class));
			startActivity(new Intent(this, GuideActivity.class));
		} else if (PrefUtil.get("key_tag_set", 0) != 1) {
			// The tags were not chosen on the first run (TagOptionsActivity keeps key_tag_set): asked again.
			startActivity(new Intent(this, TagOptionsActivity.class));
		} else {
			startActivity(new Intent(this, ADSplashActivity.class));
		}
		finish();
	}
}
