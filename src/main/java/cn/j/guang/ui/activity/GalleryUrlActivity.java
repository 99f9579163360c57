/*
 * Pages through images given by address, one full-screen image per page, with a position label
 * built from the 1-based index and the count. The pager adapter builds each page's image view on
 * demand and removes it when the pager drops that page. Both page changes and the start index go
 * through showPosition.
 */
package cn.j.guang.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.j.guang.R;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 按地址浏览帖子的图片，左右滑动切换；extras：urls（String[]），item（起始下标）。点击图片关闭。
 */
public class GalleryUrlActivity extends BaseActivity {

	private String[] urls;
	private TextView positionView;

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_gallery_url);
	}

	@Override
	protected void onViewReady() {
		urls = getIntent().getStringArrayExtra("urls");
		if (urls == null) {
			// Missing urls become an empty array, so getCount is 0 and no page is built.
			urls = new String[0];
		}
		positionView = (TextView) findViewById(R.id.gallery_url_position);
		ViewPager pager = (ViewPager) findViewById(R.id.gallery_url_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				SimpleDraweeView image = new SimpleDraweeView(GalleryUrlActivity.this);
				ImageLoader.load(image, urls[position]);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// Clamps the start index into range: item 7 with 5 urls starts at 4, and a negative item
		// starts at 0. With no urls, the min gives -1 and the max lifts it to 0.
		int item = Math.max(0, Math.min(getIntent().getIntExtra("item", 0), urls.length - 1));
		pager.setCurrentItem(item);
		showPosition(item);
	}

	private void showPosition(int position) {
		positionView.setText(getString(R.string.gallery_url_position, position + 1, urls.length));
	}
}
