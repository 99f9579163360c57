/*
 * Header for a groups page: after XML inflation it finds its child views and makes itself the
 * click listener for search, followed, followed-user and found-group, and bind later fills it from
 * a GroupsV5Entity. Visited groups are laid out two per row, with one inflated row layout per pair
 * added to a container. Recommended groups go to a RecommendGroupView, whose callbacks are adapted
 * by BaseClickListener. Every tap is forwarded to the one GroupsHeaderListener set from outside,
 * and each forward is skipped while that listener is null. onFinishInflate must run before bind,
 * because bind writes into the views it finds.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageLoader;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.GroupsV5Entity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GroupsHeaderView extends LinearLayout implements View.OnClickListener {
    private View searchView;
    private ViewGroup visitedContainer;
    private View visitedArea;
    private View followedView;
    private View followedUserView;
    private TextView followedNumView;
    private TextView followedUserNumView;
    private RecommendGroupView recommendedGroupView;
    private View recommendTitleIcon;
    private TextView recommendTitleView;
    private View foundGroupView;

    /**
     * Receiver for every tap in the header; package-private and may be null, in which case clicks
     * are dropped.
     */
    GroupsHeaderListener groupsHeaderListener;

    public GroupsHeaderView(Context context) {
        super(context);
    }

    public GroupsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by the visited-group buttons: the tag set in createRow carries the
     * CircleDetailEntity, so a button with no tag reports nothing here.
     */
    private View.OnClickListener itemClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            CircleDetailEntity circleEntity= (CircleDetailEntity) v.getTag();
            if(circleEntity!=null&&groupsHeaderListener!=null){
                groupsHeaderListener.onGroupClick(circleEntity);
            }
        }
    };
    /**
     * Inflates one row with a left and a right group button. left must be non-null. When right is
     * null, the right slot becomes a 更多 button wired to onClickListener if showMore is set, and is
     * hidden otherwise. Each icon is shown only when its entity has an icon with a non-empty url.
     * Inflating with a null parent leaves the row's layout params to addView.
     */
    private View createRow(CircleDetailEntity left,CircleDetailEntity right,boolean showMore,OnClickListener leftListener,
                             OnClickListener onClickListener){
        View rowView=LayoutInflater.from(getContext()).inflate(R.layout.item_headview_layout, null);

        SimpleDraweeView ownerbtn_left = (SimpleDraweeView) rowView.findViewById(R.id.owner_btn_left);
        if (left.groupIcon != null && !TextUtils.isEmpty(left.groupIcon.url)) {
            ownerbtn_left.setVisibility(VISIBLE);
            ImageLoader.load(ownerbtn_left, left.groupIcon.url);
        } else {
            // 没有话题标志图标
            ownerbtn_left.setVisibility(GONE);
        }

        TextView headview_btn_left = (TextView) rowView.findViewById(R.id.headview_btn_left);
        headview_btn_left.setText(left.title + "");
        // The tag is how itemClickListener gets the entity back from the tapped button.
        headview_btn_left.setTag(left);
        headview_btn_left.setOnClickListener(leftListener);

        TextView headview_btn_right = (TextView) rowView.findViewById(R.id.headview_btn_right);
        SimpleDraweeView ownerbtn_right = (SimpleDraweeView) rowView.findViewById(R.id.owner_btn_right);
        if(right!=null){
            if (right.groupIcon != null && !TextUtils.isEmpty(right.groupIcon.url)) {
                ownerbtn_right.setVisibility(VISIBLE);
                ImageLoader.load(ownerbtn_right, right.groupIcon.url);
            } else {
                // 没有话题标志图标
                ownerbtn_right.setVisibility(GONE);
            }
            headview_btn_right.setText(right.title + "" + "");
            headview_btn_right.setTag(right);
            headview_btn_right.setOnClickListener(onClickListener);
        }else{
            ownerbtn_right.setVisibility(GONE);
            if(showMore){
                headview_btn_right.setText("更多");
                headview_btn_right.setOnClickListener(onClickListener);
            }else{
                headview_btn_right.setVisibility(GONE);
            }
        }
        return rowView;
    }
    /**
     * 设置访问过的圈子
     *
     */
    private void setVisitedGroups(List<CircleDetailEntity> visitedGroups) {
        if (CollectionUtils.isEmpty(visitedGroups)) {
            visitedArea.setVisibility(GONE);
        } else {
            visitedArea.setVisibility(VISIBLE);
            // 清理
            visitedContainer.removeAllViews();

            // At most 8 slots are shown. With more than 8 groups, the first 7 are kept and the
            // eighth slot becomes 更多. Example: 10 groups gives rowNum (8-1)/2 = 3 full rows
            // holding 6 groups, then the 7th group sits alone beside 更多. With 5 groups, rowNum is
            // 5/2 = 2 and isMore is false, so the 5th group gets a row with its right slot hidden.
            int maxNum=8;
            int rowNum=0;
            boolean isMore=false;
            if(visitedGroups.size()>maxNum){
                rowNum=(maxNum-1)/2;
                visitedGroups=visitedGroups.subList(0, maxNum-1);
                isMore=true;
            }else{
                rowNum=visitedGroups.size()/2;
            }
            for (int i = 0; i < rowNum; i++) {
                View createView=createRow(visitedGroups.get(i*2), visitedGroups.get(i*2+1),isMore, itemClickListener, itemClickListener);
                visitedContainer.addView(createView);
            }

            // An odd count leaves one group for a last row. Its right-slot listener reports
            // onVisitedClick, and that listener can only be tapped when isMore shows the 更多
            // button.
            if (visitedGroups.size()%2==1) {
                View createView=createRow(visitedGroups.get(visitedGroups.size()-1),null,isMore, itemClickListener, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(groupsHeaderListener!=null){
                            groupsHeaderListener.onVisitedClick(10);
                        }
                    }
                });
                visitedContainer.addView(createView);
            }
        }
    }

    /**
     * The unchecked cast lets callers assign the result to any View subtype; a mismatched type
     * throws ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked") public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Rebuilds the visited rows, replaces the recommended list and writes both follow counts as
     * text; entity must be non-null.
     */
    public void bind(GroupsV5Entity entity) {
        setVisitedGroups(entity.visitedGroups);
        setRecommendedGroups(entity.recommenditemList);
        // 关注信息
        followedNumView.setText(entity.attentionGroupCount + "");
        followedUserNumView.setText(entity.attentionPeopleCount + "");
    }

    /**
     * Dispatches by view id for the four views registered in onFinishInflate.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_search:
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onSearchClick();
            }
            break;
        case R.id.groups_header_followed:
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onFollowedClick();
            }
            break;
        case R.id.groups_header_followed_user:
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onFollowedUserClick();
            }
            break;
        case R.id.groups_header_found_group:
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onFoundGroupClick();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Looks up the children once after inflation and registers the click listeners. It sets the
     * starting text: both counts read 0 until bind, and the search box gets its hint.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchView = findView(R.id.common_search);
        visitedContainer = findView(R.id.groups_header_visited);
        visitedArea = findView(R.id.groups_header_visited_area);
        followedView = findView(R.id.groups_header_followed);
        followedUserView = findView(R.id.groups_header_followed_user);
        followedNumView = findView(R.id.groups_header_followed_num);
        followedUserNumView = findView(R.id.groups_header_followed_user_num);
        recommendedGroupView = findView(R.id.groups_header_recommended);
        recommendTitleIcon = findView(R.id.recommend_group_title_ic);
        recommendTitleView = findView(R.id.recommend_group_title);
        foundGroupView = findView(R.id.groups_header_found_group);
        searchView.setOnClickListener(this);
        followedView.setOnClickListener(this);
        followedUserView.setOnClickListener(this);
        foundGroupView.setOnClickListener(this);
        followedNumView.setText("0");
        followedUserNumView.setText("0");
        recommendTitleIcon.setVisibility(View.VISIBLE);
        recommendTitleView.setTextColor(getResources().getColor(R.color.text_topic));
        TextView searchHintTxt = (TextView) searchView.findViewById(R.id.search_hint_txt);
        searchHintTxt.setText("搜索圈子/用户/帖子");
    }

    /**
     * 圈子页头部点击监听器
     *
     */
    public interface GroupsHeaderListener {
        public void onSearchClick();
        /**
         * The visited area's 更多 button calls this with 10.
         */
        public void onVisitedClick(int index);
        public void onGroupClick(CircleDetailEntity e);

        public void onRecommendClick(StreamFavoriteItem item);

        public void onRecommendMoreClick();
        public void onRecommendFollowClick(StreamFavoriteItem item);

        public void onFollowedClick();

        public void onFollowedUserClick();

        public void onFoundGroupClick();
    }

    public void setGroupsHeaderListener(GroupsHeaderListener groupsHeaderListener) {
        this.groupsHeaderListener = groupsHeaderListener;
    }

    /**
     * A new click listener is installed on every call. Taps on a view whose id is item_greate are
     * not reported as onRecommendClick, and follow and more taps go through BaseClickListener's
     * own methods.
     */
    public void setRecommendedGroups(List<StreamFavoriteItem> recommenditemList) {
        recommendedGroupView.setProperties(recommenditemList);
        recommendedGroupView.setClickItemListener(new BaseClickListener<StreamFavoriteItem>() {
            @Override public void onItemClick(View v, StreamFavoriteItem item) {
                if (groupsHeaderListener != null && v.getId() != R.id.item_greate) {
                    groupsHeaderListener.onRecommendClick(item);
                }
            }
        });
    }

    /**
     * Turns a tap on a recommended row into one item click; the row's follow button and its
     * "换一换" go to the header listener as onRecommendFollowClick and onRecommendMoreClick.
     */
    abstract class BaseClickListener<T> implements RecommendGroupView.ClickItemListener {
        public abstract void onItemClick(View v, T item);

        @Override
        public void onFollowClicked(View v, int position, StreamFavoriteItem item) {
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onRecommendFollowClick(item);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClickedSimple(View v, StreamFavoriteItem item) {
            // Unchecked cast; with T as StreamFavoriteItem, as setRecommendedGroups uses it, it
            // always holds.
            onItemClick(v, (T) item);
        }

        @Override
        public void onMoreClicked(int type) {
            if (groupsHeaderListener != null) {
                groupsHeaderListener.onRecommendMoreClick();
            }
        }
    }
}
