package cn.j.guang.ui.postdetail;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.FileCacheUtils;
import cn.j.guang.ui.activity.ImageEditActivity;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.j.guang.ui.view.BasePostEditText;
import cn.j.guang.ui.view.PostEditText;
import cn.j.guang.ui.view.PostEditView;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of the multi-content editor (PostEditView): text blocks and picture blocks in order.
 * A picture is followed by a text block, so the user can write on after it. Tapping a picture opens
 * the picture editor (request code 600); its answer comes back through addImages.
 */
public class MultiContentAdapter extends BaseAdapter {

	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;

	/** One block; text blocks keep their own input so the typed text survives list layout. */
	private static class Block {
		LvjingImageEntity image;
		PostEditText input;
		SimpleDraweeView imageView;
	}

	private final Activity activity;
	private final PostEditView listView;
	private final SendContentFragment sendFragment;
	private final Handler handler;
	private final ArrayList<Block> blocks = new ArrayList<Block>();
	private BasePostEditText.AtListener atListener;
	private PostEditText focusedInput;
	private boolean active;

	public MultiContentAdapter(Activity activity, PostEditView listView, SendContentFragment sendFragment, Handler handler) {
		this.activity = activity;
		this.listView = listView;
		this.sendFragment = sendFragment;
		sendFragment.multiContent = this;
		this.handler = handler;
		blocks.add(newTextBlock(""));
	}

	/** While active the input panel types into the focused text block. */
	public void setActive(boolean active) {
		this.active = active;
		if (active) {
			final PostEditText input = focusedInput != null ? focusedInput : lastTextBlock().input;
			bindInput(input);
			handler.post(new Runnable() {
				@Override
				public void run() {
					input.requestFocus();
				}
			});
		}
	}

	public void setAtListener(BasePostEditText.AtListener atListener) {
		this.atListener = atListener;
		for (Block block : blocks) {
			if (block.input != null) {
				block.input.setAtListener(atListener);
			}
		}
	}

	/** Puts "@nickname " into the focused (else the last) text block. */
	public void insertUser(ItemGroupDetailEntity.User user) {
		PostEditText input = focusedInput != null ? focusedInput : lastTextBlock().input;
		input.addAtUser(user);
	}

	/**
	 * The picker's or picture editor's answer: a picture already in the editor is replaced by its
	 * edited version, or removed when it was deleted; a new one is added at the end.
	 */
	public void addImages(List<LvjingImageEntity> images) {
		if (images == null) {
			return;
		}
		for (LvjingImageEntity image : images) {
			int index = indexOfImage(image.origin_img_path);
			if (index >= 0) {
				if (image.deleted) {
					removeImageAt(index);
				} else {
					blocks.get(index).image = image;
				}
			} else if (!image.deleted) {
				Block block = new Block();
				block.image = image;
				blocks.add(block);
				blocks.add(newTextBlock(""));
			}
		}
		notifyDataSetChanged();
	}

	private int indexOfImage(String originPath) {
		for (int i = 0; i < blocks.size(); i++) {
			LvjingImageEntity image = blocks.get(i).image;
			if (image != null && image.origin_img_path != null && image.origin_img_path.equals(originPath)) {
				return i;
			}
		}
		return -1;
	}

	/** Removes the picture; an empty text block after it goes too, else it joins the one before. */
	private void removeImageAt(int index) {
		blocks.remove(index);
		if (index < blocks.size() && index > 0 && blocks.get(index).input != null
				&& blocks.get(index - 1).input != null) {
			Block after = blocks.remove(index);
			String rest = after.input.getText().toString();
			if (rest.length() > 0) {
				blocks.get(index - 1).input.append("\n" + rest);
			}
			if (focusedInput == after.input) {
				focusedInput = null;
			}
		}
	}

	/** The post body: each text block as typed, each picture as an img tag with its path. */
	public String getHtmlContent() {
		StringBuilder html = new StringBuilder();
		for (Block block : blocks) {
			if (block.image != null) {
				ArrayList<String> one = new ArrayList<String>();
				one.add(block.image.getPreferedPath());
				html.append(SnsPostEntity.buildImgTags(one));
			} else {
				html.append(block.input.getText().toString());
			}
		}
		return html.toString();
	}

	/** The text blocks' text, one block a line, trimmed. */
	public String getPlainText() {
		StringBuilder text = new StringBuilder();
		for (Block block : blocks) {
			if (block.input != null && block.input.length() > 0) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(block.input.getText().toString());
			}
		}
		return text.toString().trim();
	}

	public int getTextCount() {
		return getPlainText().length();
	}

	/** The pictures' paths (the edited version where there is one), in order. */
	public ArrayList<String> getImageList() {
		ArrayList<String> paths = new ArrayList<String>();
		for (LvjingImageEntity image : getImageItems()) {
			paths.add(image.getPreferedPath());
		}
		return paths;
	}

	public ArrayList<LvjingImageEntity> getImageItems() {
		ArrayList<LvjingImageEntity> images = new ArrayList<LvjingImageEntity>();
		for (Block block : blocks) {
			if (block.image != null) {
				images.add(block.image);
			}
		}
		return images;
	}

	private Block lastTextBlock() {
		for (int i = blocks.size() - 1; i >= 0; i--) {
			if (blocks.get(i).input != null) {
				return blocks.get(i);
			}
		}
		Block block = newTextBlock("");
		blocks.add(block);
		return block;
	}

	private Block newTextBlock(String text) {
		final Block block = new Block();
		final PostEditText input = new PostEditText(activity);
		input.setBackgroundColor(0);
		input.setMinHeight(DensityUtils.dpToPx(48f));
		input.setText(text);
		input.setAtListener(atListener);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusedInput = input;
					if (active) {
						bindInput(input);
					}
				}
			}
		});
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list has no way to measure a growing input, so it is laid out again.
				listView.requestLayout();
			}
		});
		block.input = input;
		return block;
	}

	private void bindInput(PostEditText input) {
		if (sendFragment != null) {
			sendFragment.bindInput(input, null, true);
		}
	}

	@Override
	public int getCount() {
		return blocks.size();
	}

	@Override
	public Object getItem(int position) {
		Block block = blocks.get(position);
		return block.image != null ? block.image : block.input.getText().toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return blocks.get(position).image != null ? TYPE_IMAGE : TYPE_TEXT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Block block = blocks.get(position);
		if (block.input != null) {
			return block.input;
		}
		if (block.imageView == null) {
			block.imageView = new SimpleDraweeView(activity);
			block.imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtils.dpToPx(200f)));
		}
		final LvjingImageEntity image = block.image;
		ImageLoader.load(block.imageView, FileCacheUtils.toFileUri(image.getPreferedPath()));
		block.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<LvjingImageEntity> one = new ArrayList<LvjingImageEntity>();
				one.add(image);
				ImageEditActivity.startWithList(activity, one, 0, false, 600);
			}
		});
		return block.imageView;
	}
}
