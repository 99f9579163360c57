package cn.j.guang.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;

import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LinkUtils;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.text.LinkDraweeTextView;

/**
 * A post's or reply's body: its text (emoji shown, web links clickable) followed by its pictures.
 */
public class PostContentView extends LinearLayout {

	private EmojiTextView textView;

	public PostContentView(Context context) {
		super(context);
		init();
	}

	public PostContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		textView = new EmojiTextView(getContext());
	}

	/**
	 * The paint the body text is drawn with.
	 */
	public TextPaint getPaint() {
		return textView.getPaint();
	}

	/**
	 * Shows the item's text and pictures. Each web link in the text is reported to the listener
	 * when shown and when clicked.
	 */
	public void setContent(Activity activity, ItemGroupDetailEntity item, final LinkUtils.LinkEventListener listener) {
		removeAllViews();
		if (!TextUtils.isEmpty(item.contentWithoutPics)) {
			SpannableStringBuilder text = new SpannableStringBuilder(item.contentWithoutPics);
			Matcher matcher = Patterns.WEB_URL.matcher(text);
			while (matcher.find()) {
				final String url = matcher.group();
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (listener != null)
							listener.onLinkClick(url);
					}
				}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (listener != null)
					listener.onLinkShow(url);
			}
			textView.setText(text);
			textView.setMovementMethod(LinkDraweeTextView.ClickableMovementMethod.getInstance());
			addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		if (item.newPicUrls != null) {
			int width = activity.getResources().getDisplayMetrics().widthPixels;
			int gap = (int) (8 * activity.getResources().getDisplayMetrics().density);
			final String[] urls = new String[item.newPicUrls.size()];
			for (int i = 0; i < urls.length; i++) {
				urls[i] = item.newPicUrls.get(i).pic_url;
			}
			for (ItemGroupDetailEntity.NewPicUrlsEntity pic : item.newPicUrls) {
				SimpleDraweeView picture = new SimpleDraweeView(activity);
				// A picture on the post page opens the post's pictures, swiping from this one.
				if (activity instanceof GroupDetailActivity) {
					final GroupDetailActivity page = (GroupDetailActivity) activity;
					final int index = item.newPicUrls.indexOf(pic);
					picture.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							page.openGallery(urls, index);
						}
					});
				}
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (width * ratio(pic)));
				lp.topMargin = gap;
				addView(picture, lp);
				ImageLoader.load(picture, pic.pic_url);
			}
		}
	}

	/**
	 * Height over width of a picture; 3/4 when its size is unknown.
	 */
	private static float ratio(ItemGroupDetailEntity.NewPicUrlsEntity pic) {
		try {
			float w = Float.parseFloat(pic.width), h = Float.parseFloat(pic.height);
			if (w > 0 && h > 0)
				return h / w;
		} catch (RuntimeException e) {
			// size missing or not a number
		}
		return 0.75f;
	}
}
