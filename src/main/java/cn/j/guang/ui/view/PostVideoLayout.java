/*
 * Lets a user attach at most one video to a post: the add button opens a chooser, and the
 * thumbnail or play icon opens a preview. setVideoEntiy fills in the thumbnail, duration and size
 * and swaps the add button for the thumbnail area, while the delete icon reverses this and drops
 * the entity. getVideoNum reports 0 or 1 from whether an entity is held. setFragment must be
 * called before the add button is tapped, since the chooser is launched through that fragment.
 */
package cn.j.guang.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.FileCacheUtils;
import cn.j.guang.ui.activity.video.VideoChooserActivity;
import cn.j.guang.ui.activity.video.VideoEntity;
import cn.j.guang.ui.activity.video.VideoPreviewActivity;
import cn.j.guang.ui.fragment.BaseFragment;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.UrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

public class PostVideoLayout extends LinearLayout implements View.OnClickListener {
    private ImageView addButton;
    private ImageView deleteButton;
    private ImageView playButton;
    private SimpleDraweeView thumbView;
    private TextView timeText;
    private TextView sizeText;
    /**
     * The attached video, or null when none; getVideoNum and getVideoEntiy read it.
     */
    private VideoEntity videoEntity;
    private View thumbContainer;
    private BaseFragment fragment;

    public PostVideoLayout(Context context) {
        super(context);
        initViews(context);
    }

    public PostVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.post_video_layout, this);
        addButton = (ImageView) contentView.findViewById(R.id.post_video_add);
        deleteButton = (ImageView) contentView.findViewById(R.id.post_video_del_ic);
        playButton = (ImageView) contentView.findViewById(R.id.post_video_play_ic);
        thumbView = (SimpleDraweeView) contentView.findViewById(R.id.post_video_thumb_iv);
        sizeText = (TextView) contentView.findViewById(R.id.post_video_size_tv);
        timeText = (TextView) contentView.findViewById(R.id.post_video_time_tv);
        thumbContainer = contentView.findViewById(R.id.post_video_thumb);

        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        thumbView.setOnClickListener(this);
    }

    private void openChooser() {
        // Launches with request code 5001; the chosen video is not read here, and this view shows
        // one only after setVideoEntiy is called.
        VideoChooserActivity.startForResult(fragment.getLauncher(), 5001);
    }

    private void clearVideo() {
        thumbContainer.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        // Dropping the entity makes getVideoNum return 0 and getVideoEntiy return null.
        videoEntity = null;
    }

    private void openPreview() {
        Intent intent = new Intent(getContext(), VideoPreviewActivity.class);
        // Needs a held video; the preview controls are revealed only by setVideoEntiy, and
        // clearVideo hides them again along with the entity.
        intent.putExtra("KEY_VIDEO_URL", videoEntity.videoUrl);
        intent.putExtra("exo_video_entity", videoEntity);
        // Starts for a result with request code 0 from the hosting Activity, so the view's context
        // must be an Activity or the cast fails.
        intent.putExtra("KEY_UI_TYPE", 2);
        ((Activity) getContext()).startActivityForResult(intent, 0);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public VideoEntity getVideoEntiy() {
        return videoEntity;
    }

    public int getVideoNum() {
        return videoEntity != null ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        // The play icon and the thumbnail share one action; only the four views registered in
        // initViews are routed here.
        switch (v.getId()) {
            case R.id.post_video_add:
                openChooser();
                break;

            case R.id.post_video_play_ic:
            case R.id.post_video_thumb_iv:
                openPreview();
                break;

            case R.id.post_video_del_ic:
                clearVideo();
                break;
        }
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setVideoEntiy(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
        thumbContainer.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        // The thumbnail path is turned into a file URI; videoEntity must be non-null here.
        ImageLoader.load(thumbView, FileCacheUtils.toFileUri(videoEntity.thumbPath));
        timeText.setText(UrlUtils.formatDuration(videoEntity.duration));
        sizeText.setText(UrlUtils.formatSize(videoEntity.size));
    }
}
