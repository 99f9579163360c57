/*
 * Builds the pages of a banner: each page is a full-size image of an entity's first picture, and a
 * tap opens GroupDetailActivity for that entity. create puts the entity and source tag into the
 * fragment arguments; the fragment reads them back in onCreateView.
 */
package cn.j.guang.ui.postdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;

/**
 * 轮播条的页面：显示帖子的第一张图片，点击打开帖子
 */
public class BannerFragmentFactory {

	private BannerFragmentFactory() {
	}

	public static Fragment create(CommListEntity entity, int position, String sourceTag) {
		// The entity travels as a Serializable argument, so each page gets it back from its own
		// arguments.
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putSerializable("entity", entity);
		args.putString("sourceTag", sourceTag);
		fragment.setArguments(args);
		return fragment;
	}

	public static class BannerFragment extends Fragment implements View.OnClickListener {

		private CommListEntity entity;
		private String sourceTag;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			entity = (CommListEntity) getArguments().getSerializable("entity");
			sourceTag = getArguments().getString("sourceTag");
			SimpleDraweeView imageView = new SimpleDraweeView(inflater.getContext());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setContentDescription(entity.title);
			// The banner shows the post's first picture.
			if (entity.picUrls != null && !entity.picUrls.isEmpty()) {
				ImageLoader.load(imageView, entity.picUrls.get(0));
			}
			imageView.setOnClickListener(this);
			return imageView;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
			intent.putExtra("id", entity.id);
			intent.putExtra("request_from", sourceTag);
			// sessionData is passed URL-encoded as UTF-8. If encoding throws, the extra is left
			// out and the page still opens.
			try {
				intent.putExtra("sessionData", URLEncoder.encode(entity.sessionData, "UTF-8"));
			} catch (Exception e) {
			}
			startActivity(intent);
		}
	}
}
