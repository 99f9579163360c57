/*
 * Edits one link of a post being composed (a description, a URL, and a label saying whether the
 * URL's host is allowed), all bound to one PostLinkItemEntity. setPros installs the watchers and
 * the focus listener before it fills the fields, so its own setText calls already pass through the
 * watchers. The watchers copy each edit back into the entity and recheck the URL. A URL too wide
 * for the field is shown shortened with "…" while the entity keeps the full one, and focusing the
 * field restores it. The delete buttons and startHighlightAnimation read the entity, so they do
 * nothing until setPros has run.
 */
package cn.j.guang.ui.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.image.guang.utils.ToastUtils2;

import java.util.ArrayList;

/**
 * 创建帖子 链接item
 */
public class LinkItemView extends LinearLayout {
    public EditText descEdit;
    public TextView titleView;
    public EditText urlEdit;
    /**
     * Keeps the result of its last checkUrl call, and refreshStatus draws from that result, so a
     * check must come before each refresh.
     */
    public UrlFliterTextview checkStatusView;

    public ImageView descDeleteButton;
    public ImageView urlDeleteButton;
    public View contentView;
    public LinearLayout animView;
    public LinearLayout animDescView;

    PostLinkItemEntity linkEntity;
    /**
     * True while urlEdit holds the shortened URL rather than entity.url; it is cleared the first
     * time the field gains focus and the full URL is put back.
     */
    boolean urlEllipsized = false;

    public LinkItemView(Context context) {
        super(context);
        initViews();
    }

    public LinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public int checkUrlStatus(String url, ArrayList<String> fliter) {
        return checkStatusView.checkUrl(url, fliter);
    }

    public void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_addpostlink, null);
        addView(contentView, -1, -1);
        titleView = (TextView) contentView.findViewById(R.id.postlink_title);
        descEdit = (EditText) contentView.findViewById(R.id.postlink_desc);
        ToastUtils2.setMaxLength(descEdit, 40);
        urlEdit = (EditText) contentView.findViewById(R.id.postlink_url);
        checkStatusView = (UrlFliterTextview) contentView.findViewById(R.id.postlink_checkstatus);
        animView = (LinearLayout) contentView.findViewById(R.id.animview);
        animDescView = (LinearLayout) contentView.findViewById(R.id.animview_desc);
        descDeleteButton = (ImageView) contentView.findViewById(R.id.postlink_desc_delete);
        descDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linkEntity == null)
                    return;
                // Emptying the field runs DescTextWatcher, which also hides this button;
                // animDescView, the row flashed when the description is empty, is then shown.
                descEdit.setText("");
                linkEntity.desctrition = "";
                animDescView.setVisibility(View.VISIBLE);
            }
        });
        urlDeleteButton = (ImageView) contentView.findViewById(R.id.postlink_url_delete);
        urlDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linkEntity == null)
                    return;
                // Emptying the field runs UrlTextWatcher, which hides this button and sets the
                // entity's checkStatus to 0 without calling checkUrl.
                urlEdit.setText("");
                linkEntity.url = "";
                animView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 启动动画 进行高亮显示 设置背景色
     */
    public void startHighlightAnimation() {
        if (linkEntity == null)
            return;
        LinearLayout mylayout = null;
        // An empty description is the row that gets flashed; only when it is filled is the URL row
        // flashed.
        if (TextUtils.isEmpty(linkEntity.desctrition)) {
            mylayout = animDescView;
        } else {
            mylayout = animView;
        }
        // ofInt would step the packed colour as a plain number; the ArgbEvaluator set below blends
        // each channel instead, so every frame is a colour between white and red.
        ObjectAnimator coloranim = ObjectAnimator.ofInt(mylayout, "backgroundColor", new int[] { getResources().getColor(R.color.white_normal), getResources().getColor(R.color.url_link_red) });
        coloranim.setDuration(500);
        coloranim.setEvaluator(new ArgbEvaluator());
        // One repeat in REVERSE mode gives 500 ms from white to red and then 500 ms back, ending
        // white.
        coloranim.setRepeatCount(1);
        coloranim.setRepeatMode(ValueAnimator.REVERSE);
        coloranim.start();
    }

    /**
     * 初始化链接评论内容
     */
    public void setPros(PostLinkItemEntity linkItemEntity) {
        // The URL watcher must be in place before the text is set, because it is what stops the
        // shortened URL below from replacing entity.url.
        descEdit.addTextChangedListener(new DescTextWatcher(this, linkItemEntity));
        urlEdit.addTextChangedListener(new UrlTextWatcher(this, linkItemEntity));
        urlEdit.setOnFocusChangeListener(new UrlFocusChangeListener(this, linkItemEntity));
        this.linkEntity = linkItemEntity;
        titleView.setText(linkEntity.title);
        descEdit.setText(linkItemEntity.desctrition);
        // Fits the URL into the screen width minus 95 dp, measured with the field's paint, and
        // cuts the end with "…" if it is too wide. For example, "abcdefgh" with room for four
        // characters becomes "abcd…".
        String substring = (String) TextUtils.ellipsize(linkItemEntity.url, urlEdit.getPaint(), DensityUtils.getScreenWidth() - DensityUtils.dpToPx(95f), TextUtils.TruncateAt.END);
        // Only a result containing "…" counts as shortened. UrlTextWatcher then sees "abcd…",
        // finds "abcd" at the start of entity.url, and leaves the entity alone.
        if (!TextUtils.isEmpty(substring) && substring.contains("…")) {
            urlEdit.setText(substring);
            urlEllipsized = true;
        } else {
            urlEdit.setText(linkItemEntity.url);
        }
        // Checks the full URL here, which matters for a shortened URL because the watcher skipped
        // it.
        if (!TextUtils.isEmpty(linkEntity.url)) {
            linkEntity.checkStatus = checkUrlStatus(linkEntity.url, linkEntity.fliter);
        }
        checkStatusView.refreshStatus();
    }

    /**
     * Keeps the entity's description in step with the field.
     */
    private static class DescTextWatcher implements android.text.TextWatcher {
        private final LinkItemView view;
        private final PostLinkItemEntity entity;

        DescTextWatcher(LinkItemView view, PostLinkItemEntity entity) {
            this.view = view;
            this.entity = entity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // Every edit, including the one setPros makes, overwrites the entity's description;
            // the delete button shows only while the field has text.
            entity.desctrition = s.toString();
            view.descDeleteButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps the entity's URL and its check in step with the field. The shortened URL that setPros
     * shows is not taken as a new URL.
     */
    private static class UrlTextWatcher implements android.text.TextWatcher {
        private final LinkItemView view;
        private final PostLinkItemEntity entity;

        UrlTextWatcher(LinkItemView view, PostLinkItemEntity entity) {
            this.view = view;
            this.entity = entity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            String text = s.toString();
            view.urlDeleteButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            // Text that ends in "…" and whose part before it begins entity.url is the shortened
            // display from setPros, so the full URL and its status are kept.
            if (text.endsWith("…") && entity.url != null && entity.url.startsWith(text.substring(0, text.length() - 1)))
                return;
            entity.url = text;
            // An empty URL gets status 0 without a check; anything else is checked against the
            // entity's domain list.
            entity.checkStatus = TextUtils.isEmpty(text) ? 0 : view.checkUrlStatus(text, entity.fliter);
            view.checkStatusView.refreshStatus();
        }
    }

    /**
     * Shows the whole URL again when the field gets focus.
     */
    private static class UrlFocusChangeListener implements OnFocusChangeListener {
        private final LinkItemView view;
        private final PostLinkItemEntity entity;

        UrlFocusChangeListener(LinkItemView view, PostLinkItemEntity entity) {
            this.view = view;
            this.entity = entity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The flag is cleared before setText, and that setText runs UrlTextWatcher with the
            // full URL, which checks it again.
            if (hasFocus && view.urlEllipsized) {
                view.urlEllipsized = false;
                view.urlEdit.setText(entity.url);
                view.urlEdit.setSelection(view.urlEdit.length());
            }
        }
    }

    /**
     * Checks a URL against the allowed domains and shows the result: 0 nothing to check, 1 allowed,
     * 2 not allowed.
     */
    public static class UrlFliterTextview extends TextView {
        private int status;

        public UrlFliterTextview(Context context) {
            super(context);
        }

        public UrlFliterTextview(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int checkUrl(String url, ArrayList<String> fliter) {
            if (TextUtils.isEmpty(url)) {
                status = 0;
            } else {
                // Adds an http scheme when the text has none, so that Uri.parse sees an authority;
                // "dom/page" alone would parse with no host.
                String host = android.net.Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
                status = 2;
                if (host != null && fliter != null) {
                    for (String domain : fliter) {
                        // A host matches a domain exactly or as a subdomain. With domain "dom",
                        // the hosts "dom" and "a.dom" give 1, but "xdom" does not because of the
                        // leading dot. Empty domains are skipped, and a missing host or list
                        // leaves 2.
                        if (!TextUtils.isEmpty(domain) && (host.equals(domain) || host.endsWith("." + domain))) {
                            status = 1;
                            break;
                        }
                    }
                }
            }
            return status;
        }

        public void refreshStatus() {
            switch (status) {
                case 1:
                    setVisibility(View.VISIBLE);
                    setText("链接可用");
                    setTextColor(0xff4caf50);
                    break;
                case 2:
                    setVisibility(View.VISIBLE);
                    setText("暂不支持该链接");
                    setTextColor(0xffff5a7e);
                    break;
                default:
                    setVisibility(View.GONE);
                    break;
            }
        }
    }

}
