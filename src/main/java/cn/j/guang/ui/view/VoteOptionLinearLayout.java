package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.j.guang.entity.sns.group.GroupDetailEntity;

/**
 * A vote post's options, one row each. Before voting a row can be tapped; after voting each row
 * shows its share of the votes and the chosen one is marked.
 */
public class VoteOptionLinearLayout extends LinearLayout {

	public interface VoteOptionClickListener {
		/**
		 * @param index the tapped option's index
		 */
		public void onVoteOptionClick(GroupDetailEntity.VoteOption option, int index);
	}

	private VoteOptionClickListener voteOptionClickListener;

	public VoteOptionLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public VoteOptionLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVoteOptionClickListener(VoteOptionClickListener listener) {
		this.voteOptionClickListener = listener;
	}

	/**
	 * @param voted whether the user has voted already
	 * @param selected index of the user's option, -1 for none
	 */
	public void setVoteOptions(List<GroupDetailEntity.VoteOption> options, boolean voted, int selected) {
		removeAllViews();
		if (options == null)
			return;
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < options.size(); i++) {
			final int index = i;
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			boolean chosen = voted && i == selected;
			final GroupDetailEntity.VoteOption option = options.get(i);
			row.setText((chosen ? "✔ " : "") + option.title + (voted ? "  " + option.percent + "%（" + option.count + "票）" : ""));
			row.setTextColor(chosen ? Color.parseColor("#ff5a7e") : Color.DKGRAY);
			if (!voted) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (voteOptionClickListener != null)
							voteOptionClickListener.onVoteOptionClick(option, index);
					}
				});
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
