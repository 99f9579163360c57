/*
 * Shows up to five user tags as buttons over two rows, two on the first and three on the second.
 * Callers pass the tags with setUserTags and then call updateTags, which only reads the stored
 * list. Each bound button reports its fixed index to the OnTagClickListener.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.UserTag;
import cn.image.guang.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TagOptionsRelativeLayout extends LinearLayout {

	/** 最多5个标签 */
	private ArrayList<Button> tagButtons = new ArrayList<Button>();

	private List<UserTag> userTags;

	private LinearLayout firstLine, secondLine;

	public TagOptionsRelativeLayout(Context context) {
		this(context, null);
	}

	public TagOptionsRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and added with wrap-content params; the two row layouts are
		// looked up inside it.
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.tag_options_layout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(rootView, lp);
		firstLine = (LinearLayout) rootView.findViewById(R.id.tag_options_firstline_layout);
		secondLine = (LinearLayout) rootView.findViewById(R.id.tag_options_twoline_layout);

		Button btn;
		btn = (Button) firstLine.findViewById(R.id.tag_options_11_btn);
		btn.setTag(0);
		tagButtons.add(btn);
		btn = (Button) firstLine.findViewById(R.id.tag_options_12_btn);
		btn.setTag(1);
		tagButtons.add(btn);
		btn = (Button) secondLine.findViewById(R.id.tag_options_21_btn);
		btn.setTag(2);
		tagButtons.add(btn);
		btn = (Button) secondLine.findViewById(R.id.tag_options_22_btn);
		btn.setTag(3);
		tagButtons.add(btn);
		btn = (Button) secondLine.findViewById(R.id.tag_options_23_btn);
		btn.setTag(4);
		tagButtons.add(btn);
	}

	/**
	 * Each tag supplies its own background and text color. A null button is ignored.
	 */
	private void bindTag(Button btn, UserTag ut) {
		if (btn == null) {
			return;
		}
		btn.setBackgroundResource(ut.getBackgroudDrawableId());
		btn.setText(ut.name);
		btn.setVisibility(View.VISIBLE);
		btn.setTextColor(ut.getTextColorId(getResources()));
		btn.setOnClickListener(tagClickListener);
	}

	public void updateTags() {
		// Null or empty tags hide both rows.
		if (CollectionUtils.isEmpty(userTags)) {
			firstLine.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
		} else {

			int tagsSize = userTags.size();
			List<UserTag> tempTags = new ArrayList<>();
			if (tagsSize > 5) {
				while (tempTags.size() > 5) {
					tempTags.remove(5);
				}
				tagsSize = 5;
			}

			// Up to two tags fit on the first row; three or more also need the second, so three
			// tags show both rows.
			if (tagsSize <= 2) {
				firstLine.setVisibility(View.VISIBLE);
				secondLine.setVisibility(View.GONE);
			} else {
				firstLine.setVisibility(View.VISIBLE);
				secondLine.setVisibility(View.VISIBLE);
			}

			int usersize = userTags.size();
			// Walks all five buttons. The tag at index i binds to button i. Buttons past the tag
			// count turn INVISIBLE, which keeps their space, and lose their click listener, so
			// tags left from an earlier call cannot fire. A list longer than five binds only its
			// first five.
			for (int i = 0; i < 5; ++i) {
				if (i < usersize) {
					bindTag(tagButtons.get(i), userTags.get(i));
				} else {
					Button btn = tagButtons.get(i);
					btn.setVisibility(View.INVISIBLE);
					btn.setOnClickListener(null);
				}
			}
		}

	}

	private OnClickListener tagClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onTagClick((Integer) v.getTag());
			}
		}
	};

	public void setOnItemClickListener(OnTagClickListener listener) {
		itemClickListener = listener;
	}

	OnTagClickListener itemClickListener;

	public interface OnTagClickListener {
		void onTagClick(int index);
	}

	/**
	 * Only stores the list; updateTags must be called to redraw.
	 */
	public void setUserTags(List<UserTag> tags) {
		userTags = tags;
	}
}
