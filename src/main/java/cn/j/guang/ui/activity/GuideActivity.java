/*
 * Runs a first-launch walkthrough: prebuilt pages are shown in a ViewPager, a row of dots mirrors
 * the current page, and tapping the image on the last page closes the activity. A promotional page
 * with an install checkbox is included only when the device is on Wi-Fi and a particular package
 * is not installed; otherwise installType records why it was left out and a preference is set to
 * -1. onCreate builds pageViews and pointViews in the same order, so dot i always matches page i,
 * and ViewPagerAdapter serves views straight from pageViews.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.image.guang.utils.EncodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 引导新用户的界面
 */
public class GuideActivity extends BaseActivity {

    /**
     * These three base hooks stay empty; all setup happens in onCreate.
     */
    @Override
    protected void initBeforeView() {

    }

    @Override
    protected void initLayoutFlags() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Matches the loop below, which marks only dot 0 as selected at the start.
     */
    private final int initialPage = 0;

    List<View> pageViews = new ArrayList<View>();
    /**
     * One indicator per page, built after pageViews is complete, so it has 4 or 5 entries.
     */
    List<ImageView> pointViews;

    TextView meritView;
    TextView addScoreView;
    TextView adRankView;
    TextView adNameView;

    HashMap<String, String> extras = new HashMap<String, String>();

    boolean hasAd = false;

    String apkUrl = "http://image.appcdn.example/apk/CleanMaster-2010002452.apk";
    String appName = "猎豹清理大师";
    CheckBox installCheckBox;
    /**
     * Stays "Download" when the promotional page is shown; otherwise it is replaced with the
     * reason the page was skipped.
     */
    String installType = "Download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout pointcon = (LinearLayout) findViewById(R.id.curpoint);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View pageone = mInflater.inflate(R.layout.pageone, null);
        View pageTwo = mInflater.inflate(R.layout.pagetwo, null);
        View pageThree = mInflater.inflate(R.layout.pagethree, null);
        View pageFour = mInflater.inflate(R.layout.pagefour, null);

        meritView = (TextView) pageFour.findViewById(R.id.admerit);
        addScoreView = (TextView) pageFour.findViewById(R.id.addsc);
        adRankView = (TextView) pageFour.findViewById(R.id.adrank);
        adNameView = (TextView) pageFour.findViewById(R.id.adname);
        installCheckBox = (CheckBox) pageFour.findViewById(R.id.installad);
        // The install checkbox starts checked.
        installCheckBox.setChecked(true);
        // setPadding takes pixels: screens 480 wide or narrower get 30 px of left padding, wider
        // ones get 15.
        if (DensityUtils.getScreenWidth() <= 480) {
            installCheckBox.setPadding(30, 0, 0, 0);
        } else {
            installCheckBox.setPadding(15, 0, 0, 0);
        }

        // The closing page is always the last one added, whichever branch runs.
        View pageFive = mInflater.inflate(R.layout.pagefive, null);
        ImageView gotoapp = (ImageView) pageFive.findViewById(R.id.gotoapp);
        gotoapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }

        });
        pageViews.add(pageone);
        pageViews.add(pageTwo);
        pageViews.add(pageThree);

        // Checks by package name whether that app is installed.
        final boolean isInstallSougou = EncodeUtil.isAppInstalled(this, "com.sohu.inputmethod.sogou");
        final boolean isWiFi = NetworkUtils.isWifi(this);
        // The promotional page needs both Wi-Fi and the app being absent.
        if (!isInstallSougou && isWiFi) {
            // 如果WiFi可用且没有安装搜狗, 显示搜狗广告页
            pageViews.add(pageFour);
        } else {
            if (!isWiFi) {
                installType = "notWifi";
            }
            // When both reasons apply, "Installed" wins because it is assigned last.
            if (isInstallSougou) {
                installType = "Installed";
            }

            // The preference is written with -1 only when the promotional page is skipped.
            PrefUtil.put("adinstallType", -1);
        }
        pageViews.add(pageFive);

        pointViews = new ArrayList<ImageView>();
        // One dot per page, with margins given in pixels.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            point.setLayoutParams(params);
            // Only the first dot starts selected, matching initialPage.
            if (i == 0) {
                point.setImageDrawable(getResources().getDrawable(R.drawable.selectpoint));
            } else {
                point.setImageDrawable(getResources().getDrawable(R.drawable.unselectpoint));
            }
            pointcon.addView(point);
            pointViews.add(point);

        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Every dot is redrawn on each selection, so exactly one shows the selected image.
            public void onPageSelected(int position) {
                for (int i = 0; i < pointViews.size(); i++) {

                    if (i == position) {
                        pointViews.get(i).setImageDrawable(
                                getResources().getDrawable(R.drawable.selectpoint));
                    } else {
                        pointViews.get(i).setImageDrawable(
                                getResources().getDrawable(R.drawable.unselectpoint));
                    }
                }

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });

        ViewPagerAdapter vpa = new ViewPagerAdapter();
        pager.setAdapter(vpa);
        pager.setCurrentItem(initialPage);
    }

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Uses the older View-based PagerAdapter methods and removes the same prebuilt view that
         * instantiateItem added.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return pageViews.get(position);
        }

        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returning null means the adapter saves no state of its own.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View arg0) {

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Written on every start of this activity, not only the first.
        PrefUtil.put("app_start_times", 1);
        PrefUtil.put("app_running", true);
    }
}
