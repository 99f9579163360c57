/*
 * Shows a seven-column grid holding every emoji from the EmojiGril map and then every emoji from
 * the EmojiMogu map. Clicking one replaces the current selection of the EditText given through
 * setEditText with that emoji's text code. EmojiTextView.addEmojiSpans then runs over the whole
 * text. Nothing happens on click until an editor has been set.
 */
package cn.j.guang.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.j.guang.entity.sns.postsend.EmojiGril;
import cn.j.guang.entity.sns.postsend.EmojiMogu;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.view.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：点击表情把 "[:女孩名称:]" / "[:蘑菇名称:]" 插入到当前输入框的光标处
 */
public class EmojiFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * codes and drawableIds are parallel: entry i of each belongs to the same emoji, and a grid
	 * position indexes both.
	 */
	private final List<String> codes = new ArrayList<String>();
	private final List<Integer> drawableIds = new ArrayList<Integer>();
	private EditText editText;

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared because onCreateView runs again each time the view is recreated for the same
		// fragment instance; without this, every emoji would be added twice.
		codes.clear();
		drawableIds.clear();
		for (String name : EmojiGril.map.keySet()) {
			codes.add("[:女孩" + name + ":]");
			drawableIds.add(EmojiGril.map.get(name).getResourseID());
		}
		for (String name : EmojiMogu.map.keySet()) {
			codes.add("[:蘑菇" + name + ":]");
			drawableIds.add(EmojiMogu.map.get(name).getResourseID());
		}
		GridView grid = new GridView(inflater.getContext());
		grid.setNumColumns(7);
		int spacing = DensityUtils.dpToPx(6f);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing, spacing, spacing);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(this);
		return grid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editText == null) {
			return;
		}
		Editable editable = editText.getText();
		// A selection of -1 (no cursor) is clamped to 0, so the code is inserted at the start of
		// the text.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// min/max handle a backward selection: start 5 and end 2 replace the range 2 to 5, and
		// equal ends simply insert at the cursor.
		editable.replace(Math.min(start, end), Math.max(start, end), codes.get(position));
		// Spans are applied to the whole editable, with the editor's line height passed in, so
		// existing codes are processed again along with the new one.
		EmojiTextView.addEmojiSpans(getActivity(), editable, editText.getLineHeight());
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused and only their image is swapped; new cells get a fixed
			// 32dp square.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(parent.getContext());
				int size = DensityUtils.dpToPx(32f);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			imageView.setImageResource(drawableIds.get(position));
			return imageView;
		}
	}
}
