/*
 * Shows a column of link rows, one per LinkModel, built from link_layout_item with the icon, title
 * and arrow sized from XML attributes, and hands a tapped row's model to the
 * OnLinkItemClickListener. setLayoutDatas rebuilds the rows only when the new list differs from
 * the one shown. Unless layoutMode is 1 or no first-row arrow drawable was given, the rows start
 * collapsed: only the first shows, and its arrow toggles the rest. linkModels and linkViews are
 * filled together, so row i always shows model i.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.image.guang.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 链接导航栏
 */
public class LinkLayout extends LinearLayout {

    /** title和URL的封装 */
    public class LinkModel {
        private String title;
        private String link;

        public LinkModel(String title, String link) {
            this.title = title;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        /** title和URL同时相等才判定为相等 */
        @Override
        public boolean equals(Object o) {
            // Equal only when the other model's title and link are both non-null and match. A
            // model with a null title or link therefore never equals anything, so a list holding
            // one is always rebuilt.
            LinkModel data = (LinkModel) o;
            if (data != null && data.title != null && data.link != null && data.title.equals(this.title) && data.link.equals(this.link))
                return true;
            else
                return false;
        }
    }

    private List<LinkModel> linkModels;
    private int layoutMode;
    private int itemHeight;
    private int itemPaddingLeft;
    private Drawable iconDrawable;
    private Drawable navDrawable;
    Drawable firstNavDrawable;
    private List<ViewGroup> linkViews;

    public LinkLayout(Context context) {
        this(context, null);
    }

    public LinkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors land here. Without an AttributeSet nothing is read, so the
     * drawables stay null and itemHeight and itemPaddingLeft stay 0.
     */
    public LinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);// 解析xml布局里设置的属性
    }

    OnLinkItemClickListener itemClickListener;

    /** 点击链接的事件回传 */
    public interface OnLinkItemClickListener {
        void onItemClick(LinkModel data);
    }

    /**
     * 点击导航箭头时的事件处理
     */
    private View.OnClickListener firstNavClickListener = new FirstNavClickListener(this);

    /**
     * 点击链接时的事件处理
     */
    private View.OnClickListener groupClickListener = new LinkGroupClickListener(this);

    private ViewGroup addLinkView(ViewGroup view) {
        getLinkViews().add(view);
        return view;
    }

    private ViewGroup createLinkView(LinkModel data) {
        // Inflated without a parent. The known parts are found by id among the row's direct
        // children only, and any other child keeps its layout.
        ViewGroup linkView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.link_layout_item, null);
        int count = linkView.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = linkView.getChildAt(i);
            switch (child.getId()) {
            case R.id.link_layout_item_icon:
                ImageView icon = (ImageView) child;
                icon.setImageDrawable(iconDrawable);
                // Every part takes itemHeight, so the icon, title and arrow share one row height.
                icon.getLayoutParams().height = itemHeight;
                break;
            case R.id.link_layout_item_txt:
                TextView txt = (TextView) child;
                txt.setText(data.title == null ? "" : data.title);
                txt.getLayoutParams().height = itemHeight;
                // Only the left padding comes from the attribute; the other sides keep the
                // layout's values.
                txt.setPadding(itemPaddingLeft, txt.getPaddingTop(), txt.getPaddingRight(), txt.getPaddingBottom());
                break;
            case R.id.link_layout_item_nav:
                ImageView nav = (ImageView) child;
                nav.setImageDrawable(navDrawable);
                nav.getLayoutParams().height = itemHeight;
                break;
            default:
                break;
            }
        }
        // The model is stored on the row as its tag, which LinkGroupClickListener reads back on a
        // click.
        linkView.setTag(data);
        linkView.setOnClickListener(groupClickListener);// 点击链接后的效果
        return linkView;
    }

    /**
     * 解析自定义属性
     * 
     * @param context 上下文
     * @param attrs xml里设置的属性集
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Attributes are read by their position in R.styleable.LinkLayout; the icon and nav
        // drawables are required, and a missing one throws.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.LinkLayout);
        iconDrawable = t.getDrawable(0);
        navDrawable = t.getDrawable(1);
        firstNavDrawable = t.getDrawable(2);
        layoutMode = t.getInt(5, 0);
        itemHeight = t.getDimensionPixelOffset(3, 0);
        itemPaddingLeft = t.getDimensionPixelOffset(4, 0);
        if (iconDrawable == null || navDrawable == null) {
            throw new IllegalArgumentException();
        }
        t.recycle();// 使用完TypedArray后一定要调用recycle以避免出错
    }

    /**
     * 新数据是否与当前已经存在的链接相同
     */
    private boolean isSameLinks(List<LinkModel> newLinks) {
        List<LinkModel> self = getLinkModels();
        int length = self.size();
        // An empty current list never counts as the same, so the first call always builds rows.
        if (length <= 0) {
            return false;
        }
        if (newLinks.size() != length) {
            return false;
        }
        // Compares position by position, so the same links in another order count as different.
        for (int i = 0; i < length; i++) {
            if (!newLinks.get(i).equals(self.get(i))) {
                return false;
            }
        }
        return true;
    }

    private List<LinkModel> getLinkModels() {
        if (linkModels == null) {
            linkModels = new ArrayList<LinkModel>();
        }
        return linkModels;
    }

    final List<ViewGroup> getLinkViews() {
        if (linkViews == null) {
            linkViews = new ArrayList<ViewGroup>();
        }
        return linkViews;
    }

    /**
     * Needs at least one built row. Only the child with the nav id is changed, and the row's click
     * listener is set again inside that branch.
     */
    final void setFirstLinkViewProperties(boolean onlyOne) {
        ViewGroup linkView = getLinkViews().get(0);
        linkView.setVisibility(View.VISIBLE);
        int count = linkView.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = linkView.getChildAt(i);
            if (child.getId() == R.id.link_layout_item_nav) {
                ImageView nav = (ImageView) child;
                if (onlyOne || firstNavDrawable == null) {// 只有一个链接时，第一个链接使用普通箭头icon
                    nav.setImageDrawable(navDrawable);
                    nav.setOnClickListener(null);
                } else {
                    nav.setImageDrawable(firstNavDrawable);
                    nav.setOnClickListener(firstNavClickListener);
                }
                nav.getLayoutParams().height = itemHeight;
                linkView.setOnClickListener(groupClickListener);
            }
        }
    }

    public OnLinkItemClickListener getLinkItemClickLinstener() {
        return itemClickListener;
    }

    /**
     * 设置单个链接的layout数据
     * 
     * @param data
     */
    public void setLayoutData(LinkModel data) {
        if (data == null) {
            return;
        }
        // Wraps the one model in a single-element list so it goes through the same rebuild check.
        setLayoutDatas(Collections.singletonList(data));
    }

    /**
     * 处理要显示的链接数据
     * 
     * @param linkModels 链接数据
     */
    public void setLayoutDatas(List<LinkModel> linkModels) {
        // A list that CollectionUtils.isEmpty rejects, or one equal to what is shown, leaves the
        // current rows and their state untouched.
        if (CollectionUtils.isEmpty(linkModels) || isSameLinks(linkModels)) {
            return;
        }
        List<LinkModel> self = getLinkModels();
        // The models are copied into this view's own list, so later changes to the caller's list
        // do not affect isSameLinks.
        self.clear();
        self.addAll(linkModels);
        getLinkViews().clear();
        removeAllViews();
        int count = linkModels.size();
        for (int i = 0; i < count; i++) {
            // addLinkView records the row in linkViews and returns it, keeping rows and models in
            // the same order.
            addView(addLinkView(createLinkView(linkModels.get(i))));
        }
        // With layoutMode 1 or no first-row drawable, all rows stay visible and no toggle is set
        // up.
        if (layoutMode == 1 || firstNavDrawable == null) {
            return;
        }
        // For example, three links give onlyOne false, so row 0 gets the toggle arrow and rows 1
        // and 2 are hidden; one link gets the plain arrow and nothing is hidden.
        boolean onlyOne = count > 1 ? false : true;
        setFirstLinkViewProperties(onlyOne);
        for (int i = 1, length = getLinkViews().size(); i < length; i++) {
            getLinkViews().get(i).setVisibility(View.GONE);
        }
    }

    /**
     * 执行组圈详情设置链接
     * 
     * @param links
     */
    public void setLayoutLinks(List<GroupDetailEntity.GlobalInfo.Link> links) {
        List<LinkModel> linkModels = new ArrayList<LinkModel>();
        // Each group link becomes a LinkModel with the same title and link; an empty list leaves
        // the layout unchanged.
        for (GroupDetailEntity.GlobalInfo.Link link : links) {
            linkModels.add(new LinkModel(link.getTitle(), link.getLink()));
        }
        setLayoutDatas(linkModels);
    }

    public void setLinkItemClickLinstener(OnLinkItemClickListener itemClickLinstener) {
        this.itemClickListener = itemClickLinstener;
    }

    /**
     * The first link's arrow opens or closes the other links.
     */
    private static class FirstNavClickListener implements View.OnClickListener {
        private final LinkLayout layout;

        FirstNavClickListener(LinkLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            List<ViewGroup> views = layout.getLinkViews();
            if (views.size() < 2)
                return;
            // The state is read from the second row: if it is hidden, all other rows open and the
            // arrow turns 180 degrees; if it is visible, they close and the arrow turns back.
            boolean open = views.get(1).getVisibility() != View.VISIBLE;
            for (int i = 1; i < views.size(); i++)
                views.get(i).setVisibility(open ? View.VISIBLE : View.GONE);
            v.setRotation(open ? 180f : 0f);
        }
    }

    /**
     * A link row's click hands its LinkModel (the row's tag) to the listener.
     */
    private static class LinkGroupClickListener implements View.OnClickListener {
        private final LinkLayout layout;

        LinkGroupClickListener(LinkLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // The click does nothing when no listener is set or the row's tag is not a LinkModel.
            if (layout.itemClickListener != null && v.getTag() instanceof LinkModel)
                layout.itemClickListener.onItemClick((LinkModel) v.getTag());
        }
    }
}
