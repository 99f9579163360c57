/*
 * Shows banner pages in a ViewPager that has no end. The adapter reports Integer.MAX_VALUE pages
 * and maps each position to an item by the list size, and setBannerData starts at ten times that
 * size so there is room to swipe back. A Handler message 0 advances one page per interval and
 * reschedules itself, while the page listener stores the shown position and updates the dot row.
 * Attaching and detaching start and stop that message, and setBannerData clears it before loading
 * new data.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.postdetail.BannerFragmentFactory;
import cn.image.guang.utils.CollectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播条
 */
public class LoopBannerView extends LinearLayout {

    List<CommListEntity> bannerItems;
    List<ImageView> pointViews = new ArrayList<ImageView>();
    ViewPager viewPager;
    int currentPosition;
    /** ms单位 */
    int intervalMs = 5 * 1000;
    private BannerPagerAdapter pagerAdapter;
    /**
     * Incremented by each new BannerPagerAdapter to give it its own item-id range.
     */
    private int adapterGeneration;
    private Context context;
    /**
     * The Handler uses the looper of the thread that creates the view, so ticks run there.
     */
    Handler autoScrollHandler = new Handler(new BannerHandlerCallback(this));
    private LinearLayout pointContainer;
    View rootView;
    private FragmentManager fragmentManager;
    String sourceTag;
    /**
     * A single LayoutParams, 4 dp square, shared by every dot; setBannerData sets its margins.
     */
    LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(4f), DensityUtils.dpToPx(4f));

    public LoopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LoopBannerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * 初始化View
     */
    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.banner_layout, null);
        addView(rootView);
        pointContainer = (LinearLayout) rootView.findViewById(R.id.pointview);
        viewPager = (ViewPager) rootView.findViewById(R.id.banner_viewpager);
        bannerItems = new ArrayList<CommListEntity>();
        // The context must be a BaseActivity, because the pages are fragments added through its
        // support fragment manager.
        fragmentManager = ((BaseActivity) context).getSupportFragmentManager();

        viewPager.setOnPageChangeListener(new BannerPageChangeListener(this));
    }

    /**
     * viewPager的adapter
     * 
     */
    public class BannerPagerAdapter extends FragmentPagerAdapter {
        private final long idBase;

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
            // The generation goes in the upper 32 bits: the first adapter's ids start at 1<<32 and
            // the second's at 2<<32, and positions up to Integer.MAX_VALUE fit below.
            idBase = (long) (++adapterGeneration) << 32;
        }

        @Override
        public long getItemId(int position) {
            // Each adapter has its own id range, so pages of an earlier list are not found again.
            return idBase + position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Pages that leave the pager are removed, so their fragments are not kept.
            fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        }

        @Override
        public int getCount() {
            if (bannerItems.size() == 0) {
                return 0;
            }
            // Any non-empty list reports Integer.MAX_VALUE pages, so swiping never reaches an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public Fragment getItem(int position) {
            if (bannerItems.size() == 0) {
                return null;
            }
            // For example, with 3 items, position 31 shows item 1, and the factory receives index
            // 1 rather than 31.
            position = position % bannerItems.size();
            CommListEntity entity = bannerItems.get(position);
            return BannerFragmentFactory.create(entity, position, sourceTag);
        }
    }

    /**
     * 更新轮播指示器
     */
    public void updatePointIndicator(int current) {
        for (int i = 0; i < pointViews.size(); i++) {
            ImageView bannerView = pointViews.get(i);
            bannerView.setImageResource(R.drawable.ltj_tzlb_hsd);
        }
        // current is reduced by the item count, so a raw pager position of 31 with 3 items marks
        // dot 1.
        pointViews.get(current % bannerItems.size()).setImageResource(R.drawable.ltj_tzlb_hd);

    }

    /**
     * 设置轮播数据
     */
    public void setBannerData(List<CommListEntity> list, int duration, String sourceTag) {
        if (autoScrollHandler != null) {
            // Drops a pending tick so that loading new data never leaves two ticks queued.
            autoScrollHandler.removeMessages(0);
        }
        if (CollectionUtils.isEmpty(list)) {
            setVisibility(View.GONE);
            return;
        }
        this.sourceTag = sourceTag;
        setVisibility(View.VISIBLE);
        // A duration of 0 keeps the current interval, which is 5000 ms unless it was set earlier.
        if (duration != 0) {
            intervalMs = duration;
        }
        int pointMargin = DensityUtils.dpToPx(2.5f);
        bannerItems.clear();
        bannerItems.addAll(list);
        // A new adapter each time gets fresh item ids, so fragments from the previous list are not
        // reused.
        pagerAdapter = new BannerPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        pointContainer.setVisibility(VISIBLE);

        // 添加轮播圆点
        pointContainer.removeAllViews();
        pointViews.clear();

        for (int i = 0; i < bannerItems.size(); i++) {
            ImageView bannerPoint = new ImageView(context);
            pointParams.setMargins(pointMargin, pointMargin, pointMargin, pointMargin);
            bannerPoint.setLayoutParams(pointParams);
            pointViews.add(bannerPoint);
            pointContainer.addView(bannerPoint);
        }

        // For example, 3 items start at position 30, which is item 0 and dot 0, leaving thirty
        // pages to swipe back through.
        currentPosition = bannerItems.size() * 10;
        viewPager.setCurrentItem(currentPosition);
        updatePointIndicator(currentPosition % bannerItems.size());

        autoScrollHandler.sendEmptyMessageDelayed(0, intervalMs);
    }

    /**
     * 通过反射清空mChildFragmentManager
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No ticks run while the view is detached; onAttachedToWindow schedules them again.
        autoScrollHandler.removeMessages(0);
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE && !bannerItems.isEmpty()) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, intervalMs);
        }
    }


    /**
     * Each tick moves to the next page and schedules the next tick.
     */
    private static class BannerHandlerCallback implements Handler.Callback {
        private final LoopBannerView banner;

        BannerHandlerCallback(LoopBannerView banner) {
            this.banner = banner;
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what != 0)
                return false;
            // Only asks for the next page; currentPosition changes when onPageSelected reports it.
            banner.viewPager.setCurrentItem(banner.currentPosition + 1);
            // Clearing first keeps a single tick pending even if another was already queued.
            banner.autoScrollHandler.removeMessages(0);
            banner.autoScrollHandler.sendEmptyMessageDelayed(0, banner.intervalMs);
            return true;
        }
    }

    /**
     * Keeps the position and the dots in step with the shown page.
     */
    private static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private final LoopBannerView banner;

        BannerPageChangeListener(LoopBannerView banner) {
            this.banner = banner;
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the raw position, which the next tick adds one to.
            banner.currentPosition = position;
            banner.updatePointIndicator(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
