/*
 * Builds the rows of a post detail list from the host GroupDetailActivity's items, an optional
 * hot-reply list and state read from that activity, such as its root entity, group list, counts
 * and recommendation map. getCount, getItem and getItemViewType share one position scheme. With a
 * main post, row 0 is the post, row 1 a reply tab, and later rows are hot replies followed by
 * ordinary replies; without one, row 0 is the tab. getView inflates or reuses a view per type,
 * fills a ViewHolder and hands off to bind methods that reset visibility, text and listeners on
 * recycled rows. Clicks go to small static listener classes that call back into the adapter or the
 * activity, and each notifyDataSetChanged refreshes the list twice, the second time 100 ms later.
 */
package cn.j.guang.ui.postdetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.ad.AdItem;
import cn.j.guang.manager.EventStats;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.BaseMediaEntity;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.widget.MostListView;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.SearchActivity;
import cn.j.guang.ui.activity.SearchUserActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.dialog.ActionDialog;
import cn.j.guang.ui.view.AtUserTextView;
import cn.j.guang.ui.view.EllipTextView;
import cn.j.guang.ui.view.EmojiTextView;
import cn.j.guang.ui.view.LinkLayout;
import cn.j.guang.ui.view.NativeAdView;
import cn.j.guang.ui.view.PlayerView;
import cn.j.guang.ui.view.PostContentView;
import cn.j.guang.ui.view.UserLabelsView;
import cn.j.guang.ui.view.VoteOptionLinearLayout;
import cn.j.guang.ui.view.mediaplayer.BackgroudMediaPlayerView;
import cn.j.guang.ui.view.mediaplayer.VideoPlaybackController;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.LinkUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情列表adapter，包括：主贴 post_detail_item_root；评论tab post_detail_item_reply_tab；
 * 评论 post_detail_item_reply
 */
public class PostDetailAdapter extends BaseAdapter
{
    /**
     * The host activity. Most bind methods read and write its public fields, so it must be fully
     * set up before the first getView.
     */
    private GroupDetailActivity activity;
    /**
     * Becomes the same list object as the activity's items in the constructor, so changes the
     * activity makes to it appear after a refresh. Index 0 is the main post when its level is 1.
     */
    private List<ItemGroupDetailEntity> postList = new ArrayList<>();
    /**
     * Owned by the adapter: setHotReplies copies into it, and its size shifts the position of
     * every ordinary reply row.
     */
    private List<ItemGroupDetailEntity> hotReplyList = new ArrayList<ItemGroupDetailEntity>();
    /**
     * When this or hideHotList is true, hot replies drop out of the row scheme and reply rows map
     * straight to postList at position - 1.
     */
    private boolean hideReplyList;
    private boolean hideHotList;
    /**
     * Read-only mode hides user labels and the group chips, and skips the user click handlers.
     */
    private boolean readOnly;
    LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Must equal the number of distinct values getItemViewType returns, so that ListView only
     * hands back a recycled view of the same layout.
     */
    private static final int VIEW_TYPE_COUNT = 3;
    private static final int TYPE_MAIN_POST = 0;
    private static final int TYPE_REPLY_TAB = 1;
    private static final int TYPE_REPLY = 2;
    /**
     * Set by bindMedia after the first video setup. Later binds of the main post skip that setup,
     * which also keeps the notifyDataSetChanged in that path from starting it again.
     */
    boolean videoInitialized = false;

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Created anew by ReplyActionsClickListener on each tap. startReply and onReportClick dismiss
     * it first, so they expect it to be set.
     */
    ActionDialog dialog;
    /**
     * Passed to the audio player on each bind and, when non-zero, to the video view.
     */
    private int playMode;
    private VideoPlaybackController mediaPlayer;

    /**
     * Takes effect the next time the main post row is bound.
     */
    public void setPlayMode(int playMode)
    {
        this.playMode = playMode;
    }

    private boolean isOwnerView;
    /**
     * Optional; every call site here checks it for null.
     */
    VideoCallback videoCallback;

    /**
     * Hooks the activity uses to follow the video and the reply tab. Within this adapter,
     * onReplyTabBind, onVideoBind and onVideoProgress are the ones called.
     */
    public interface VideoCallback
    {
        void onVideoPrepared();

        void onReplyTabBind(ViewGroup replyTab);

        void onVideoBind(BaseMediaEntity media, final BackgroudMediaPlayerView contextView);

        void onVideoReset();

        void onVideoProgress(int bottom);

        void onVideoItemReady(ItemGroupDetailEntity mainP);
    }

    /**
     * The owner flag goes to isOwnerView. userId is read once here, so a later login or logout
     * does not change what bindAddToTop or the front-row adapter see until a new adapter is built.
     */
    public PostDetailAdapter(GroupDetailActivity groupDetail, boolean isOwner, VideoPlaybackController mediaPlayer)
    {
        this.postList = groupDetail.items;
        this.activity = groupDetail;
        this.userId = UserAccountDao.getUserId();
        this.isOwnerView = isOwner;
        // Fixed row parameters: wrap-content width and 20dp height.
        this.itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPx(20.0F));
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * One holder class serves both the post and the reply rows. findHolderViews fills the shared
     * fields and getView the type-specific ones, so fields that belong to the other row type stay
     * null.
     */
    static class ViewHolder
    {
        RelativeLayout userLayout;
        SimpleDraweeView userPortrait;
        TextView userName;
        UserLabelsView userLabels;
        ImageView ownerIcon;
        ImageView vestIcon;
        TextView floorText;
        TextView timeText;
        TextView likesText;
        CheckBox likeButton;
        TextView accDescText;
        PostContentView contentView;
        SimpleDraweeView jinghuaIcon;

        /* 推荐列表 */
        LinearLayout recommendLayout, recommendRootView, recommendMoreView;
        TextView recommendMoreTitle, jiaochaTitle;
        NativeAdView adView;

        MostListView refeedbackList;
        // 小组列表
        LinearLayout littleGroupLayout;
        LinearLayout referenceLayout;
        TextView referenceUserName;
        TextView referenceTime;
        EmojiTextView referenceContent;

        LinearLayout landlordBottomLayout;
        LinearLayout reportButton, jubaoLayout;
        TextView sortsShowText;
        ImageView sortsIcon;
        TextView reportStatusText;
        TextView reportReportStatusText;
        TextView replyButton;

        TextView addTopButton;
        LinearLayout addTopLayout;

        LinearLayout hotReplySeparator;
        LinearLayout allReplySeparator;

        // 内容title
        RelativeLayout replyTopLayout;
        SimpleDraweeView hotJinghuaIcon;
        ImageView replyTopIcon;
        TextView replyTopText;
        // title下的分割线
        View dividerLine;
        /* 评论位置 */
        EllipTextView hotReplyContent;

        LinearLayout moreButton;
        LinearLayout centerClickLayout;
        /* 音视频 */
        PlayerView playerView;
        BackgroudMediaPlayerView videoView;

        // 评论thumb和count
        TextView seeCountText;
        TextView replyCountText;

        RelativeLayout dakaLayout;
        TextView dakaTimesText;
        TextView huoche1Times;
        TextView huoche2Times;
        TextView huoche3Times;
        TextView huoche4Times;
        TextView huoche1Data;
        TextView huoche2Data;
        TextView huoche3Data;
        TextView huoche4Data;
        ImageView heartIcon;
        RelativeLayout huoche1Layout;
        RelativeLayout huoche2Layout;
        RelativeLayout huoche3Layout;

        /* 投票 */
        VoteOptionLinearLayout multiOptionLayout;
        LinkLayout linkLayout;
        LinkLayout bottomLinkLayout;

        private ViewHolder()
        {
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Stays null for the reply tab row, which has neither a holder nor a tag.
        ViewHolder holder = null;
        if (convertView == null)
        {
            switch (getItemViewType(position))
            {
                case TYPE_MAIN_POST:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.post_detail_item_root, null);
                    holder = new ViewHolder();
                    findHolderViews(holder, convertView);
                    // Media, group chips, the front-row list, the signin block, votes and link
                    // bars exist only in the main post layout.
                    holder.playerView = (PlayerView) convertView.findViewById(R.id.player);
                    holder.videoView = (BackgroudMediaPlayerView) convertView.findViewById(R.id.videoview);
                    holder.littleGroupLayout = (LinearLayout) convertView.findViewById(R.id.littlegroup_layout);
                    holder.refeedbackList = (MostListView) convertView
                            .findViewById(R.id.grupdetail_item_refeedback_list);
                    holder.landlordBottomLayout = (LinearLayout) convertView
                            .findViewById(R.id.land_lord_bottom_activity_group_detail);
                    holder.reportButton = (LinearLayout) convertView.findViewById(R.id.report_button_land_lord);
                    holder.sortsShowText = (TextView) convertView.findViewById(R.id.sorts_show);
                    holder.sortsIcon = (ImageView) convertView.findViewById(R.id.sorts_icon);

                    holder.dakaLayout = (RelativeLayout) convertView.findViewById(R.id.layout_daka_list_all);
                    holder.dakaTimesText = (TextView) convertView.findViewById(R.id.tv_daka_times);
                    holder.huoche1Times = (TextView) convertView.findViewById(R.id.huoche1_times);
                    holder.huoche1Data = (TextView) convertView.findViewById(R.id.huoche1_data);
                    holder.huoche2Times = (TextView) convertView.findViewById(R.id.huoche2_times);
                    holder.huoche2Data = (TextView) convertView.findViewById(R.id.huoche2_data);
                    holder.huoche3Times = (TextView) convertView.findViewById(R.id.huoche3_times);
                    holder.huoche3Data = (TextView) convertView.findViewById(R.id.huoche3_data);
                    holder.huoche4Times = (TextView) convertView.findViewById(R.id.huoche4_times);
                    holder.huoche4Data = (TextView) convertView.findViewById(R.id.huoche4_data);
                    holder.heartIcon = (ImageView) convertView.findViewById(R.id.donghua_heart);
                    holder.huoche1Layout = (RelativeLayout) convertView.findViewById(R.id.huoche_1);
                    holder.huoche2Layout = (RelativeLayout) convertView.findViewById(R.id.huoche_2);
                    holder.huoche3Layout = (RelativeLayout) convertView.findViewById(R.id.huoche_3);
                    holder.multiOptionLayout = (VoteOptionLinearLayout) convertView
                            .findViewById(R.id.groupsdetail_listitem_multioption);
                    holder.linkLayout = (LinkLayout) convertView.findViewById(R.id.groupsdetail_listitem_linkLayout);
                    holder.bottomLinkLayout = (LinkLayout) convertView.findViewById(R.id.groupsdetail_listitem_bottom_linkLayout);
                    holder.replyButton = (TextView) convertView.findViewById(R.id.reply_button_reply);
                    // The tag lets a reused view hand back its holder without repeating the
                    // findViewById calls.
                    convertView.setTag(holder);
                    break;
                case TYPE_REPLY_TAB:
                    // Inflating with a null parent drops the root layout's own size attributes,
                    // which is why explicit AbsListView parameters are set next.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.post_detail_item_reply_tab, null);
                    // The tab row is forced to 45dp high.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            DensityUtils.dpToPx(45.0F)));
                    break;
                case TYPE_REPLY:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.post_detail_item_reply, null);

                    holder = new ViewHolder();
                    findHolderViews(holder, convertView);

                    // The collapsible hot reply text, the header row, the quoted parent and the
                    // add-to-top controls exist only in the reply layout.
                    holder.hotReplyContent = (EllipTextView) convertView.findViewById(R.id.post_detail_hot_reply_content);
                    holder.hotJinghuaIcon = (SimpleDraweeView) convertView.findViewById(R.id.img_reply_jinghua_hotpost);
                    holder.moreButton = (LinearLayout) convertView.findViewById(R.id.btn_item_more);
                    holder.replyTopLayout = (RelativeLayout) convertView.findViewById(R.id.reply_item_top_layout);
                    holder.replyTopIcon = (ImageView) convertView.findViewById(R.id.reply_item_top_ic);
                    holder.replyTopText = (TextView) convertView.findViewById(R.id.reply_item_top_tv);
                    holder.referenceLayout = (LinearLayout) convertView.findViewById(R.id.reference_layout_activity_group_detail);
                    holder.referenceUserName = (TextView) convertView.findViewById(R.id.reference_user_name_activity_group_detail);
                    holder.referenceTime = (TextView) convertView.findViewById(R.id.reference_time_activity_group_detail);
                    holder.referenceContent = (EmojiTextView) convertView.findViewById(R.id.reference_content_activity_group_detail);
                    holder.jubaoLayout = (LinearLayout) convertView.findViewById(R.id.jubao_button_reply);
                    holder.reportStatusText = (TextView) convertView.findViewById(R.id.report_status);
                    holder.reportReportStatusText = (TextView) convertView.findViewById(R.id.report_report_status);
                    holder.replyButton = (TextView) convertView.findViewById(R.id.reply_button_reply);
                    holder.addTopButton = (TextView) convertView.findViewById(R.id.groupdetail_txt_addtop);
                    holder.addTopLayout = (LinearLayout) convertView.findViewById(R.id.groupdetail_layout_addtop);
                    holder.dividerLine = convertView.findViewById(R.id.item_divider_line);
                    holder.hotReplySeparator = (LinearLayout) convertView.findViewById(R.id.sep_hotreply);
                    holder.allReplySeparator = (LinearLayout) convertView.findViewById(R.id.sep_allreply);
                    holder.centerClickLayout = (LinearLayout) convertView.findViewById(R.id.center_layout_all_clickto_dialog);
                    convertView.setTag(holder);
                    break;
            }
        }
        else
        {
            // A reused view always has the same type as the position, because getViewTypeCount and
            // getItemViewType keep them apart, so the tag cast matches the row.
            switch (getItemViewType(position))
            {
                case TYPE_MAIN_POST:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_REPLY_TAB:
                    break;
                case TYPE_REPLY:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        final ItemGroupDetailEntity itemData;
        switch (getItemViewType(position))
        {
            case TYPE_MAIN_POST:
                int replyCounts = 0;
                itemData = (ItemGroupDetailEntity) getItem(position);
                // Passing true marks the main post, which gives the description its smaller left
                // margin.
                bindUserInfo(holder, itemData, true);
                {
                    Drawable drawable;
                    // For a vote post whose item is first-level, the counter shows the total votes
                    // with the vote icon. Otherwise it shows the activity's reply count with the
                    // reply icon.
                    if (activity.rootEntity != null && activity.rootEntity.isVote() && itemData.isFirstLevel())
                    {
                        replyCounts = activity.rootEntity.totalVote;
                        drawable = DialogHelper.getDrawable(activity, R.drawable.ltj_tzxq_toupiao);
                        // setCompoundDrawables draws nothing without bounds, so each drawable
                        // first gets its minimum size as bounds.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.replyCountText.setCompoundDrawables(drawable, null, null, null);
                    }
                    else
                    {
                        // 评论数
                        replyCounts = activity.getReplyCount();
                        // 设置drawable
                        drawable = DialogHelper.getDrawable(activity, R.drawable.ltj_tzxq_huifu);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.replyCountText.setCompoundDrawables(drawable, null, null, null);
                    }
                    // A count of zero or less hides the label instead of showing 0.
                    if (replyCounts > 0)
                    {
                        holder.replyCountText.setText(UrlUtils.formatCount(replyCounts));
                        holder.replyCountText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.replyCountText.setVisibility(View.GONE);
                    }
                    // 浏览数
                    if (activity.getReadCount() <= 0)
                    {
                        holder.seeCountText.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.seeCountText.setText(UrlUtils.formatCount(activity.getReadCount()));
                        holder.seeCountText.setVisibility(View.VISIBLE);
                    }
                }

                holder.floorText.setText("1楼");
                // The raw session data is copied to the activity and then URL-encoded. Because it
                // is reassigned from the item on each bind, repeated binds encode the raw value
                // once rather than encoding an already encoded string. If encoding throws, the raw
                // value stays.
                activity.sessionData = itemData.sessionData;
                try
                {
                    activity.sessionData = URLEncoder.encode(activity.sessionData, "utf-8");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 打卡控件
                holder.dakaLayout.setVisibility(View.GONE);
                // dakaLayout was just hidden, so a recycled row shows the signin block only when
                // bindSignin finds signin data for this item.
                if (itemData.isSignin)
                {
                    bindSignin(holder, itemData);
                }

                // 投票
                bindVoteOptions(holder.multiOptionLayout, itemData, position);

                // 音视频
                bindMedia(holder, itemData);

                // 标题&内容
                holder.jinghuaIcon.setVisibility(View.GONE);
                // A signin post shows no body content here even when content is set.
                if (!itemData.isSignin && !TextUtils.isEmpty(itemData.content))
                {
                    // 内容
                    holder.contentView.setVisibility(View.VISIBLE);
                    // The content view builds child views for each item, so the old children are
                    // removed before setContent adds new ones.
                    holder.contentView.removeAllViews();
                    holder.contentView.setContent(activity, itemData, new LinkStatsListener(itemData.id, activity.getGroupId()));

                }
                else
                {
                    // 内容
                    holder.contentView.setVisibility(View.GONE);
                    holder.contentView.removeAllViews();
                }

                // 小组
                if (readOnly || activity.groupList == null || activity.groupList.size() == 0)
                {
                    holder.littleGroupLayout.setVisibility(View.GONE);
                }
                else
                {
                    holder.littleGroupLayout.setVisibility(View.VISIBLE);
                    holder.littleGroupLayout.removeAllViews();
                    int loopSize = 0;
                    if (activity.groupList.size() <= 3)
                    {
                        loopSize = activity.groupList.size();
                    }
                    else
                    {
                        loopSize = 3;
                    }
                    int allTitleLength = 0;
                    for (int i = 0; i < loopSize; i++)
                    {
                        final GroupDetailEntity.GroupListEntity groupEntity = activity.groupList.get(i);
                        allTitleLength = allTitleLength + groupEntity.title.length();
                        if (allTitleLength > 18)
                            break;
                        LinearLayout groupItemView = (LinearLayout) LayoutInflater.from(activity).inflate(
                                R.layout.detail_littlegroup_item, null);
                        TextView groupButton = (TextView) groupItemView.findViewById(R.id.headview_btn);
                        groupButton.setText(groupEntity.title + "");
                        groupButton.setOnClickListener(new LittleGroupClickListener(this, groupEntity));
                        holder.littleGroupLayout.addView(groupItemView);
                    }
                }

                // Called on each bind of the main post so the activity can place its reply tab
                // again.
                activity.updateReplyTabPosition();
                bindReportButton(holder, itemData, position);
                bindRefeedbackList(holder.refeedbackList, position);
                bindReplyButton(holder.replyButton, itemData);
                bindLinks(holder.linkLayout,holder.bottomLinkLayout, itemData);
                break;
            case TYPE_REPLY_TAB:
                // The tab row has no holder; the callback fills it.
                ViewGroup tabContainer = (ViewGroup) convertView;
                if (videoCallback != null)
                {
                    videoCallback.onReplyTabBind(tabContainer);
                }

                break;

            case TYPE_REPLY:
                // getItem sets isHotReply on hot replies, and the content, label and reference
                // branches below rely on that flag.
                itemData = (ItemGroupDetailEntity) getItem(position);

                // bindTopLayout must run before bindAd, because bindAd may hide the divider that
                // bindTopLayout has just made visible.
                bindTopLayout(holder, position);
                bindUserInfo(holder, itemData, false);

                // 楼层
                holder.floorText.setText(itemData.level + "楼");
                holder.likesText.setVisibility(View.VISIBLE);
                holder.likeButton.setVisibility(View.VISIBLE);

                // 推荐列表
                bindRecommendPosts(holder, position);

                bindAd(holder, (AdItem) itemData);
                // 举报
                bindReplyActions(activity, holder, itemData);
                bindReplyButton(holder.replyButton, itemData);
                bindAddToTop(itemData, holder.addTopButton, holder.addTopLayout);

                // Three cases: with no content both content views are hidden; a hot reply uses the
                // collapsible hotReplyContent with its own icon; any other reply uses the full
                // content view with jinghuaIcon.
                if (TextUtils.isEmpty(itemData.content))
                {
                    holder.contentView.setVisibility(View.GONE);
                    holder.jinghuaIcon.setVisibility(View.GONE);
                    holder.contentView.removeAllViews();
                    holder.hotReplyContent.setVisibility(View.GONE);
                    holder.hotJinghuaIcon.setVisibility(View.GONE);
                }
                else if (itemData.isHotReply)
                {
                    holder.contentView.setVisibility(View.GONE);
                    holder.jinghuaIcon.setVisibility(View.GONE);
                    holder.contentView.removeAllViews();

                    holder.hotReplyContent.setVisibility(View.VISIBLE);
                    holder.hotJinghuaIcon.setVisibility(View.VISIBLE);

                    // Tells the collapsible view whether the reply had pictures, since
                    // contentWithoutPics leaves them out.
                    boolean isPic = (itemData.newPicUrls != null && itemData.newPicUrls.size() > 0) ? true : false;
                    holder.hotReplyContent.setOnAtClickListener(new AtClickListener(this));
                    holder.hotReplyContent.setContent(itemData.contentWithoutPics, isPic);
                    holder.hotReplyContent.setOnClickMoreListener(new HotReplyMoreListener(this, itemData, itemData.id, activity.getGroupId()));
                    bindPostIcon(holder.hotJinghuaIcon, itemData);
                }
                else
                {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.jinghuaIcon.setVisibility(View.VISIBLE);

                    holder.contentView.removeAllViews();

                    holder.hotReplyContent.setVisibility(View.GONE);
                    holder.hotJinghuaIcon.setVisibility(View.GONE);
                    holder.contentView.setContent(activity, itemData, new LinkStatsListener(itemData.id, activity.getGroupId()));
                    bindPostIcon(holder.jinghuaIcon, itemData);
                }

                //上面是main content，下面是引用评论
                if (itemData.parent != null && !itemData.isHotReply)
                {
                    holder.referenceLayout.setVisibility(View.VISIBLE);
                    holder.referenceUserName.setText(itemData.parent.user.nickName + "");
                    holder.referenceTime.setText(itemData.parent.dealTimeInfo + "");
                    // The quote is built against the target view's own paint, so the ellipsis is
                    // measured with the font it will be drawn in.
                    holder.referenceContent.setText(buildParentReference(itemData, holder.referenceContent));
                }
                else
                {
                    holder.referenceLayout.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    private void bindAd(ViewHolder holder, AdItem adItem)
    {
        // 广告位
        // 不显示的话则显示topdivider
        if (adItem != null && adItem.isExistAd())
        {
            holder.dividerLine.setVisibility(View.GONE);
        }
        // An ad hides the divider; otherwise the divider keeps the state bindTopLayout gave it.
        holder.adView.setAdData(adItem, 1);
    }

    /**
     * Builds one string "nickname : content   time" for the quoted parent, colored in three parts,
     * with the content shortened so the whole fits about two lines. item.parent, its user,
     * nickName and dealTimeInfo must be non-null.
     */
    public SpannableStringBuilder buildParentReference(ItemGroupDetailEntity item, TextView contentView)
    {
        String parentContentWithImgWord = "";
        if (item.parent.contentWithoutPics != null)
        {
            parentContentWithImgWord = item.parent.contentWithoutPics.trim();
        }
        // When the parent had pictures, the picture tag string is appended, unless the text
        // already ends with it, so it appears once.
        if (item.parent.newPicUrls != null && !item.parent.newPicUrls.isEmpty())
        {
            String imgTag = activity.getString(R.string.content_img_tag);
            if (!parentContentWithImgWord.endsWith(imgTag))
            {
                parentContentWithImgWord += imgTag;
            }
        }

        // The width budget is twice the screen width minus 93dp, less the width of the time suffix
        // measured at 12dp. Example, assuming dpToPx scales by a density of 3: on a 1080 px screen
        // 93dp is 279 px, so 2 × 801 = 1602 px, minus the time width, is left for name and
        // content.
        float maxWidth = DensityUtils.getScreenWidth();
        float emotionWidth = DensityUtils.dpToPx(93.0F);
        Paint p = new Paint();
        float fontSize = DensityUtils.dpToPx(12.0F);
        p.setTextSize(fontSize);
        float timeWidth = p.measureText("   " + item.parent.dealTimeInfo);
        String parentContentEllipsized = (String) TextUtils.ellipsize(
                item.parent.user.nickName + " : " + parentContentWithImgWord, contentView.getPaint(),
                2 * (maxWidth - emotionWidth) - timeWidth, TextUtils.TruncateAt.END);
        SpannableStringBuilder ssb = new SpannableStringBuilder(parentContentEllipsized + "   "
                + item.parent.dealTimeInfo);
        // Span bounds: the name span covers nickName plus the three characters of " : ", the
        // content span runs to the end of the shortened text, and the time span covers the three
        // spaces plus the time. Example: name "Ann", a 20-character shortened text and time "5m"
        // give 0–6, 6–20 and 20–25.
        int userNameEnd = item.parent.user.nickName.length() + 3;
        int contentEnd = parentContentEllipsized.length();
        int timeEnd = contentEnd + item.parent.dealTimeInfo.length() + 3;
        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.msg_text_light)), 0, userNameEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.reference_content)), userNameEnd,
                contentEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The time range gets both a fixed 12dp size and the time color.
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(12.0F)), contentEnd, timeEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.time)), contentEnd, timeEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Fills the portrait, name, time, like count and like state that both row types share. Each
     * call attaches listeners made for this item, so a recycled view does not act on its previous
     * item.
     */
    private void bindUserInfo(ViewHolder holder, ItemGroupDetailEntity itemData, boolean isLandlord)
    {
        // 用户icon
        ImageLoader.load(holder.userPortrait, itemData.user.headUrl);
        // 用户名
        holder.userName.setText(itemData.user.nickName + "");
        // 用户标签
        if (!readOnly)
        {
            bindUserLabels(holder, itemData, isLandlord);
        }
        else
        {
            holder.userLabels.setVisibility(View.GONE);
        }
        // 发帖时间
        holder.timeText.setText(itemData.dealTimeInfo + "");
        // 点击响应
        bindUserClick(holder, itemData);
        // 点赞数
        holder.likesText.setText((itemData.thumbsUpCount == 0) ? "" : itemData.thumbsUpCount + "");
        // 是否点赞
        int resId = itemData.givenThumbsUp ? R.color.post_red : R.color.msg_text_read;
        holder.likesText.setTextColor(activity.getResources().getColor(resId));
        //点赞按钮
        holder.likeButton.setOnClickListener(new LikeClickListener(this, holder, itemData));
        // setChecked does not fire the OnClickListener, so restoring the state here does not start
        // a like.
        holder.likeButton.setChecked(itemData.givenThumbsUp);
    }

    private void bindSignin(ViewHolder holder, ItemGroupDetailEntity itemData)
    {
        // With no signin data nothing changes, and dakaLayout stays hidden as getView left it.
        CommListEntity.Signin signin = itemData.signin;
        if (signin != null)
        {
            holder.dakaLayout.setVisibility(View.VISIBLE);
            // Each count is shown over signin.times; for example recent1 = 3 and times = 7 gives
            // "3/7".
            holder.huoche1Times.setText(signin.recent1 + "/" + signin.times);
            holder.huoche2Times.setText(signin.recent2 + "/" + signin.times);
            holder.huoche3Times.setText(signin.recent3 + "/" + signin.times);
            holder.huoche4Times.setText(signin.recent4 + "/" + signin.times);
            holder.huoche1Data.setText(UrlUtils.getFirstPeriodText());
            holder.huoche2Data.setText(UrlUtils.getSecondPeriodText());
            holder.huoche3Data.setText(UrlUtils.getThirdPeriodText());
            holder.dakaTimesText.setText("共打卡 " + signin.total + " 次");
            // A positive recent count gives that block the green background; zero or less gives
            // the grey one.
            if (signin.recent1 > 0)
                holder.huoche1Layout.setBackgroundResource(R.drawable.ic_daka_huoche_green);
            else
                holder.huoche1Layout.setBackgroundResource(R.drawable.ic_daka_list_huoche_grey);
            if (signin.recent2 > 0)
                holder.huoche2Layout.setBackgroundResource(R.drawable.ic_daka_huoche_green);
            else
                holder.huoche2Layout.setBackgroundResource(R.drawable.ic_daka_list_huoche_grey);
            if (signin.recent3 > 0)
                holder.huoche3Layout.setBackgroundResource(R.drawable.ic_daka_huoche_green);
            else
                holder.huoche3Layout.setBackgroundResource(R.drawable.ic_daka_list_huoche_grey);
        }
    }

    /**
     * 用户icon 用户名点击事件
     */
    private void bindUserClick(ViewHolder holder, ItemGroupDetailEntity item)
    {
        UserClickListener clickListener = new UserClickListener(this, item);

        // In read-only mode no listener is attached.
        if (!readOnly)
        {
            holder.userPortrait.setOnClickListener(clickListener);
            holder.userName.setOnClickListener(clickListener);
        }
    }

    private void bindUserLabels(ViewHolder holder, ItemGroupDetailEntity itemData, boolean isLandlord)
    {
        // The key joins id and level; for example id 42 at level 5 gives "42_5".
        holder.userLabels.setLabels(itemData.user.userLabels, itemData.id + "_" + itemData.level);
        if (itemData.user.vestAccount == 1)
        {
            holder.vestIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.vestIcon.setVisibility(View.GONE);
        }
        // Any admin value other than -1 hides both the labels and the vest icon, overriding the
        // vestAccount check above.
        if (itemData.user.admin != -1)
        {
            holder.userLabels.setVisibility(View.GONE);
            holder.vestIcon.setVisibility(View.GONE);
        }
        // Needs activity.rootEntity and its user to be set, since the owner icon compares against
        // the root author's id.
        if (itemData.user.id == activity.rootEntity.user.id)
        {
            holder.ownerIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ownerIcon.setVisibility(View.GONE);
        }
        // Hot replies hide the description here, as do users with an empty one.
        if (TextUtils.isEmpty(itemData.user.description) || itemData.isHotReply)
        {
            holder.accDescText.setVisibility(View.GONE);
        }
        else
        {
            holder.accDescText.setVisibility(View.VISIBLE);
            holder.accDescText.setText("\"" + itemData.user.description + "\"");
            // The cast assumes accDescText sits in a LinearLayout. Main post rows use a 15dp left
            // margin and reply rows 60dp.
            if (isLandlord)
            {
                ((android.widget.LinearLayout.LayoutParams) holder.accDescText.getLayoutParams()).leftMargin = DensityUtils
                        .dpToPx(15.0F);
            }
            else
            {
                ((android.widget.LinearLayout.LayoutParams) holder.accDescText.getLayoutParams()).leftMargin = DensityUtils
                        .dpToPx(60.0F);
            }
        }
    }

    public void bindPostIcon(SimpleDraweeView iconView, ItemGroupDetailEntity itemGroupDetailEntity)
    {
        // With no icon URLs, the view is cleared to transparent so a recycled row does not keep an
        // earlier icon. Otherwise only the first URL is loaded.
        if (itemGroupDetailEntity == null || itemGroupDetailEntity.postIconUrls == null
                || itemGroupDetailEntity.postIconUrls.size() <= 0)
        {
            iconView.setImageResource(R.color.transparent);
            return;
        }
        ImageLoader.load(iconView, itemGroupDetailEntity.postIconUrls.get(0));
    }

    public boolean hasHotReplies()
    {
        // True once setHotReplies has given at least one reply.
        return !hotReplyList.isEmpty();
    }

    public void setHotReplies(List<ItemGroupDetailEntity> replies)
    {
        // Replaces the contents, not the list object. replies must be non-null, since addAll
        // throws on null. Row positions shift by the new size, so the list needs a refresh
        // afterwards.
        this.hotReplyList.clear();
        this.hotReplyList.addAll(replies);
    }

    private String userId;

    /**
     * Changes the row count and the position mapping, so a refresh is needed afterwards.
     */
    public void setHideReplyList(boolean hideReplyList)
    {
        this.hideReplyList = hideReplyList;
    }

    private void findHolderViews(ViewHolder holder, View convertView)
    {
        // Finds the views both layouts share; any id missing from a layout leaves its field null.
        holder.userLayout = (RelativeLayout) convertView.findViewById(R.id.post_detail_user_layout);
        holder.userPortrait = (SimpleDraweeView) convertView.findViewById(R.id.post_detail_user_portrait);
        holder.userName = (TextView) convertView.findViewById(R.id.post_detail_user_name);
        holder.userLabels = (UserLabelsView) convertView.findViewById(R.id.post_detail_user_label);
        holder.vestIcon = (ImageView) convertView.findViewById(R.id.post_detail_user_vestaccount);
        holder.ownerIcon = (ImageView) convertView.findViewById(R.id.post_detail_user_owner_ic);
        holder.floorText = (TextView) convertView.findViewById(R.id.post_detail_user_floor);
        holder.timeText = (TextView) convertView.findViewById(R.id.post_detail_user_time);
        holder.likesText = (TextView) convertView.findViewById(R.id.post_detail_user_likes);
        holder.likeButton = (CheckBox) convertView.findViewById(R.id.post_detail_user_like_btn);
        holder.accDescText = (TextView) convertView.findViewById(R.id.post_detail_user_acc_desc);
        holder.contentView = (PostContentView) convertView.findViewById(R.id.post_detail_content_view);
        holder.jinghuaIcon = (SimpleDraweeView) convertView.findViewById(R.id.img_reply_jinghua);
        holder.seeCountText = (TextView) convertView.findViewById(R.id.post_detail_post_see);
        holder.replyCountText = (TextView) convertView.findViewById(R.id.post_detail_post_huifu);
        holder.recommendLayout =    (LinearLayout)convertView.findViewById(R.id.recommend_layout);
        holder.recommendRootView =    (LinearLayout)convertView.findViewById(R.id.recommend_root_view);
        holder.recommendMoreView =    (LinearLayout)convertView.findViewById(R.id.recommand_more_view);
        holder.recommendMoreTitle =    (TextView)convertView.findViewById(R.id.recommand_more_title);
        holder.jiaochaTitle =    (TextView)convertView.findViewById(R.id.item_jiaochatuijian_title);
        holder.adView = (NativeAdView) convertView.findViewById(R.id.gdtadview);
    }

    public void bindReplyActions(Context context, ViewHolder holder, ItemGroupDetailEntity item)
    {
        // A tap on the reply's center area opens the action dialog offering reply and report for
        // this item.
        holder.centerClickLayout.setOnClickListener(new ReplyActionsClickListener(this, context, item));
    }

    public void bindReplyButton(TextView replyButton, ItemGroupDetailEntity item)
    {
        // Vote posts and first-level items hide the button. Other items get the reply text and a
        // listener that forwards to replyListener.
        if (activity.rootEntity != null && activity.rootEntity.isVote() && item.isFirstLevel())
        {
            replyButton.setVisibility(View.GONE);
            return;
        }
        if (!item.isFirstLevel())
        {
            replyButton.setText(DialogHelper.getString(activity, R.string.reply));
            replyButton.setOnClickListener(new ReplyButtonListener(this, item));
        }
        else
        {
            replyButton.setVisibility(View.GONE);
        }
    }

    public void onReportClick(ItemGroupDetailEntity itemData)
    {
        // Called from the action dialog, which it dismisses first. Statuses -4 and 2 stop here
        // with a toast. Otherwise a logged-out user is sent to login, a user without a nickname to
        // profile editing, and anyone else gets the activity's report dialog.
        dialog.dismiss();

        int status = itemData.status;
        if (status == -4 || status == 2)
        {
            ToastUtils.show(DailyNew.appContext, "不能重复举报");
            return;
        }
        // Set before the login check, so it is also set when the flow leaves for login or profile
        // editing.
        activity.skipNextLoad = true;// 标志举报
        if (UserAccountDao.isCanWhere())// 判断是否登录
        {
            if (!UserAccountDao.isHaveNick())// 判断是否有昵称
            {
                // The listener goes into a static field of MyProfileEditActivity, for that screen
                // to use once it is opened.
                MyProfileEditActivity.profileUpdateListener = new ReportAfterNicknameListener(this, itemData);
                Intent intent = new Intent(activity, MyProfileEditActivity.class);
                // 跳转到编辑昵称界面
                activity.returningFromLogin = true;
                activity.startActivity(intent);
            }
            else
            {
                try
                {
                    // The session data is URL-encoded first. If that or the dialog throws, the
                    // exception is swallowed and nothing appears.
                    activity.showReportDialog(itemData.id, itemData.user.id,
                            java.net.URLEncoder.encode(itemData.sessionData, "utf-8"),
                            activity.rootEntity.id, itemData.curPageNo, itemData);
                }
                catch (Exception e)
                {
                }
            }

        }
        else
        {
            Intent intent = new Intent(activity, MyLoginActivity.class);
            activity.returningFromLogin = true;
            activity.startActivity(intent);
        }
    }

    /**
     * 以该条目为回复对象，打开回复输入
     */
    private void startReply(ItemGroupDetailEntity item)
    {
        dialog.dismiss();
        // The chosen item becomes the reply target. parentId is its id for a non-first-level item
        // and "0" for a first-level one; the input then switches to text mode.
        activity.replyTarget = item;
        activity.parentId = !item.isFirstLevel() ? String.valueOf(item.id) : "0";
        try
        {
            // Encodes the activity's current sessionId in place on each call; any failure leaves
            // it unchanged.
            activity.sessionId = URLEncoder.encode(activity.sessionId, "UTF-8");
        }
        catch (Exception e)
        {
        }
        activity.sendFragment.switchToText(true, false);
    }

    ReplyListener replyListener;

    public void bindAddToTop(final ItemGroupDetailEntity itemData, final TextView addTopView, LinearLayout bottomLayout)
    {
        // The button and its row show only when a user id exists, the item is not first-level, the
        // viewer owns the group, adding is allowed and the post is not a vote.
        if (!TextUtils.isEmpty(this.userId) && !itemData.isFirstLevel() && activity.isGroupOwner()
                && activity.allowAddToFirst && !activity.rootEntity.isVote())
        {
            addTopView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

        }
        else
        {
            addTopView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
        // Text and listener are set whether or not the button shows. Items already added get the
        // "added" text and a listener that only shows a toast; others get one that sends the
        // request.
        boolean addToFirst = itemData.isAddToFirst();
        int textRes = addToFirst ? R.string.groupdetail_addtoped : R.string.groupdetail_addtop;
        addTopView.setText(DialogHelper.getString(activity, textRes));
        if (addToFirst)
        {
            addTopView.setOnClickListener(new AddToTopDoneListener(this));
        }
        else
        {
            addTopView.setOnClickListener(new AddToTopListener(this, itemData));
        }
    }

    public void setVideoCallback(VideoCallback callback)
    {
        this.videoCallback = callback;
    }

    public void setReplyListener(ReplyListener replyListener)
    {
        this.replyListener = replyListener;
    }

    private void bindVoteOptions(VoteOptionLinearLayout voteOptionsLayout, ItemGroupDetailEntity itemData, int position)
    {
        // Options show only in row 0 of a vote post whose item is first-level and has at least one
        // option. Otherwise the layout is hidden and its listener cleared as well.
        if (position <= 0//第一个item
                && activity.rootEntity != null && activity.rootEntity.getVoteOptionsSize() > 0
                && activity.rootEntity.isVote() && itemData.isFirstLevel())
        {
            voteOptionsLayout.setVisibility(View.VISIBLE);
            GroupDetailEntity.Root root = activity.rootEntity;
            voteOptionsLayout.setVoteOptions(root.getVoteOptionList(), root.alreadyVoted(), root.selectedOption);
            voteOptionsLayout.setVoteOptionClickListener(new VoteClickListener(this));
        }
        else
        {
            voteOptionsLayout.setVisibility(View.GONE);
            voteOptionsLayout.setVoteOptionClickListener(null);
        }
    }

    public void bindMedia(ViewHolder holder, ItemGroupDetailEntity itemData)
    {
        // 音视频
        holder.playerView.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        if (itemData.isVocal)
        {
            holder.playerView.setVisibility(View.VISIBLE);
            holder.playerView.setAudio(itemData, String.valueOf(activity.getGroupId()),
                    this.playMode, mediaPlayer);
        }
        else if (itemData.isVideo())
        {
            holder.videoView.setVisibility(View.VISIBLE);
            // A play mode of 0 leaves the video view's own setting untouched.
            if (this.playMode != 0)
            {
                holder.videoView.setIs3Gplay(this.playMode);
            }
            // The video's bottom edge is reported on each bind once the view has been laid out; a
            // bottom of 0 means it has no layout yet.
            if (videoCallback != null && holder.videoView.getBottom() != 0)
            {
                videoCallback.onVideoProgress(holder.videoView.getBottom());
            }

            if (!videoInitialized)
            {
                // Size, path and thumbnail all come from the first entry in videos, which must
                // exist, with the width scaled to the screen width.
                holder.videoView.setVideoSize(itemData.videos.get(0).width,
                        itemData.videos.get(0).height,
                        (int) DensityUtils.getScreenWidth());
                holder.videoView.setvWidth(itemData.videos.get(0).width);
                holder.videoView.setvHeight(itemData.videos.get(0).height);
                LogUtils.debug("setMultiMedia", "initialize video");
                videoInitialized = true;
                holder.videoView.setPath(itemData.videos.get(0).url);

                String thumbUrl = itemData.videos.get(0).thumbPic;
                // An empty thumbnail URL is replaced by a fixed fallback string.
                if (TextUtils.isEmpty(thumbUrl))
                {
                    thumbUrl = "drawable://2130838128";
                }
                holder.videoView.setThumb(thumbUrl);
                holder.videoView.setUiType(BackgroudMediaPlayerView.UI_TYPE_DETAIL);
                holder.videoView.setFullScreenOnClickListener(new FullScreenListener(this));
                holder.videoView.setController(mediaPlayer);

                LogUtils.debug("bottom  ", holder.videoView.getBottom() + "");
                if (videoCallback != null)
                {
                    videoCallback.onVideoBind(itemData, holder.videoView);
                    // The refresh binds the row again, but videoInitialized is already true, so
                    // this block does not run a second time.
                    notifyDataSetChanged();
                }
            }
        }
    }

    private void bindReportButton(ViewHolder holder, final ItemGroupDetailEntity itemData, final int position)
    {
        // The main post's report button hands off to the activity's post report.
        holder.reportButton.setOnClickListener(new ReportPostClickListener(this, itemData));
    }

    private void bindLinks(LinkLayout topLinkLayout,LinkLayout bottomLinkLayout, ItemGroupDetailEntity itemData)
    {
        // Both bars show the same link list from the detail's global info. They are hidden when
        // the detail, the global info or the list is missing or empty.
        GroupDetailEntity root = activity.getDetail();
        if (root != null)
        {
            GroupDetailEntity.GlobalInfo globalInfo = root.getGlobalInfo();
            if (globalInfo != null)
            {
                List linkList = globalInfo.getLinks();
                if (!CollectionUtils.isEmpty(linkList))
                {
                    topLinkLayout.setVisibility(View.VISIBLE);
                    bottomLinkLayout.setVisibility(View.VISIBLE);
                    topLinkLayout.setLayoutLinks(linkList);
                    topLinkLayout.setLinkItemClickLinstener(new LinkItemClickListener(this,itemData));

                    bottomLinkLayout.setLayoutLinks(linkList);
                    bottomLinkLayout.setLinkItemClickLinstener(new BottomLinkClickListener(this,itemData));

                    return;
                }
            }
        }
        topLinkLayout.setVisibility(View.GONE);
        bottomLinkLayout.setVisibility(View.GONE);
    }

    /**
     * 点击帖子链接：统计并打开网页
     */
    private void onLinkItemClick(LinkLayout.LinkModel link, long postId)
    {
        // Sends a link-click report with the post and group ids and an event, then opens the link
        // in the web view screen. Nothing happens when the link or activity is null.
        if (activity != null && link != null)
        {
            EventStats.reportLinkClick(activity, 2, link.getLink(), String.valueOf(postId),
                    String.valueOf(activity.getGroupId()));
            StatisticsUtils.onEvent(activity, "post_link_click", "click");
            activity.returningFromLogin = true;
            WebViewActivity.start(activity, link.getLink(), link.getTitle(), 7);
        }
    }

    private void bindTopLayout(ViewHolder holder, int position)
    {
        // Reset to visible on each bind; the branches below or bindAd may hide it again.
        holder.dividerLine.setVisibility(View.VISIBLE);
        if (hasMainPost())
        {
            // With hot replies hidden, position 2 is the first ordinary reply and always gets the
            // "all replies" header.
            if (hideReplyList || hideHotList)
            {
                if (position == 2)
                {
                    holder.replyTopLayout.setVisibility(View.VISIBLE);
                    bindHotReplyHeader(holder, false);
                }
                else
                {
                    holder.replyTopLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // Position 2 gets the hot header when it holds a hot reply, or the "all replies"
                // header when there are no hot replies.
                ItemGroupDetailEntity itemData = (ItemGroupDetailEntity) getItem(position);
                if (position == 2)
                {
                    holder.replyTopLayout.setVisibility(View.VISIBLE);
                    bindHotReplyHeader(holder, itemData.isHotReply);
                }
                else if (hotReplyList.size() > 0 && position == hotReplyList.size() + 1)
                {
                    // hotReplyList.size()+1 is the last hot reply, which drops its divider. With a
                    // single hot reply this is position 2, where the branch above wins and the
                    // divider stays.
                    holder.replyTopLayout.setVisibility(View.GONE);
                    holder.dividerLine.setVisibility(View.GONE);
                }
                else if (hotReplyList.size() > 0 && position == hotReplyList.size() + 2)
                {
                    // hotReplyList.size()+2 is the first regular reply and gets the "all replies"
                    // header. Example: 3 hot replies occupy 2..4 and the header lands on 5.
                    holder.replyTopLayout.setVisibility(View.VISIBLE);
                    bindHotReplyHeader(holder, false);
                }
                else
                {
                    holder.replyTopLayout.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            holder.replyTopLayout.setVisibility(View.GONE);
        }
    }

    private void bindHotReplyHeader(ViewHolder holder, boolean isHot)
    {
        // Switches the icon, the label and which separator shows between the hot header and the
        // all-replies header.
        if (isHot)
        {
            holder.replyTopIcon.setImageResource(R.drawable.ltj_tzxq_ju);
            holder.replyTopText.setText(activity.getString(R.string.post_detail_label_hot_reply));
            holder.hotReplySeparator.setVisibility(View.VISIBLE);
            holder.allReplySeparator.setVisibility(View.GONE);
        }
        else
        {
            holder.replyTopIcon.setImageResource(R.drawable.ltj_tzxq_hong);
            holder.replyTopText.setText(activity.getString(R.string.post_detail_label_all_reply));
            holder.hotReplySeparator.setVisibility(View.GONE);
            holder.allReplySeparator.setVisibility(View.VISIBLE);
        }
    }

    private void bindRefeedbackList(MostListView refeedbackList, int position)
    {
        // Only the main post row shows the list of replies added to its front; every other row
        // clears that list's adapter.
        if (position == 0)
        {
            if (buildFirstListAdapter() != null)
            {
                refeedbackList.setVisibility(View.VISIBLE);
                // Builds a second adapter instead of reusing the one from the check, then wires
                // the activity's callback to it.
                FirstListAdapter firstListAdapter = buildFirstListAdapter();
                refeedbackList.setAdapter(firstListAdapter);
                firstListAdapter.setCallback(activity.getFirstListCallback());
            }
            else
            {
                refeedbackList.setVisibility(View.GONE);
                refeedbackList.setAdapter(null);
            }
        }
        else
        {
            refeedbackList.setVisibility(View.GONE);
            refeedbackList.setAdapter(null);
        }
    }

    private FirstListAdapter buildFirstListAdapter()
    {
        // Returns an adapter whenever postList is non-empty and the first item's add-to-first list
        // is non-null, even if that list is empty.
        if (postList != null && postList.size() > 0)
        {
            List addList = postList.get(0).getAddToFirstList();
            if (addList != null && addList.size() >= 0)
            {
                return new FirstListAdapter(activity, addList,
                        userId, activity.isGroupOwner());
            }
        }
        return null;
    }

    public interface ReplyListener
    {
        public void onReplyClick(ItemGroupDetailEntity replyItem);
    }

    private ItemGroupDetailEntity getMainPost()
    {
        // The first item counts as the main post only when its level is 1. Otherwise the list
        // holds replies only, and the tab takes row 0.
        if (postList != null && postList.size() > 0)
        {
            ItemGroupDetailEntity item = postList.get(0);
            if (item.level == 1)
            {
                return item;
            }
        }
        return null;
    }

    public boolean hasMainPost()
    {
        // Checked again on each call, so the row scheme follows the first item's level at that
        // moment.
        return getMainPost() != null;
    }

    /**
     * Marks every entry with a matching id as liked and increments its count. Hot replies are
     * looked up in postList, others in hotReplyList. Nothing here refreshes the views.
     */
    public void onThumbsUp(ItemGroupDetailEntity itemData)
    {
        // The caller has already updated itemData itself; this loop brings the copy held in the
        // other list into step.
        if (itemData.isHotReply)
        {
            for (ItemGroupDetailEntity item : postList)
            {
                if (item.id == itemData.id)
                {
                    item.givenThumbsUp = true;
                    item.thumbsUpCount++;
                }
            }
        }
        else
        {
            for (ItemGroupDetailEntity item : hotReplyList)
            {
                if (item.id == itemData.id)
                {
                    item.givenThumbsUp = true;
                    item.thumbsUpCount++;
                }
            }
        }
    }

    public void setHideHotList(boolean hideHotList)
    {
        // Like setHideReplyList, this changes the row count and the mapping, so a refresh is
        // needed afterwards.
        this.hideHotList = hideHotList;
    }

    public void setReadOnly(boolean readOnly)
    {
        // Affects the labels, the group chips and the user clicks on the next bind.
        this.readOnly = readOnly;
    }

    class LinkStatsListener implements LinkUtils.LinkEventListener
    {
        /**
         * Fixed when the listener is made in getView, from the item id and the activity's group
         * id.
         */
        private long postId;
        private long groupId;

        public LinkStatsListener(long postId, long groupId)
        {
            this.postId = postId;
            this.groupId = groupId;
        }

        @Override
        public void onLinkShow(String link)
        {
            StatisticsUtils.onEvent(DailyNew.appContext, "forum_detail_link", "show");
        }

        @Override
        public void onLinkClick(String url)
        {
            StatisticsUtils.onEvent(DailyNew.appContext, "forum_detail_link", "click");
            // The detailed click report is sent only when at least one id is positive; the event
            // counter fires every time.
            if (postId > 0 || groupId > 0)
            {
                EventStats.reportLinkClick(activity, 1, url, String.valueOf(postId), String.valueOf(groupId));
            }
        }

    }

    private void bindRecommendPosts(ViewHolder holder, int position)
    {
        // Maps a reply row to a key of the activity's hotPostsMap by subtracting the main post,
        // the tab and the hot replies. Example: with 2 hot replies, position 4 gives key 0. A
        // missing key, a null entry or an empty list hides the block.
        int index =  position - 2 - hotReplyList.size();
        if(activity.hotPostsMap.containsKey(index))
        {
            CircleListEntity.HotPosts hotPosts = activity.hotPostsMap.get(index);
            if (hotPosts == null || CollectionUtils.isEmpty(hotPosts.list))
            {
                holder.recommendLayout.setVisibility(View.GONE);
                return;
            }
            holder.recommendLayout.setVisibility(View.VISIBLE);
            // The children are rebuilt on each bind, and a show event is sent for every
            // recommended item each time.
            holder.recommendRootView.removeAllViews();
            for (int i = 0;i<hotPosts.list.size();i++)
            {
                CircleListEntity.HotPostsEntity p = hotPosts.list.get(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.recommend_item_view,null);
                TextView title = (TextView)view.findViewById(R.id.recomment_item_title);
                SimpleDraweeView icon = (SimpleDraweeView)view.findViewById(R.id.recomment_item_image);

                Resources res = activity.getResources();
                // Each item gets a new hierarchy with rounded 3dp corners and the same placeholder
                // and failure image.
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(res)
                        .setFadeDuration(30).setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dpToPx(3.0F)))
                        .setPlaceholderImage(res.getDrawable(R.drawable.ic_imgload_default))
                        .setFailureImage(res.getDrawable(R.drawable.ic_imgload_default))
                        .build();

                icon.setHierarchy(hierarchy);

                if(p.picUrls!=null&& p.picUrls.size()>0)
                {
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.load(icon, p.picUrls.get(0));
                }
                else
                {
                    icon.setVisibility(View.GONE);
                }

                title.setText(p.contentWithoutPics);
                view.setOnClickListener(new RecommendItemListener(this,p));
                Map<String, String> data = new HashMap<String, String>();
                data.put("type", "show");
                StatisticsUtils.onEvent(activity, "forum_inter_recommend", data);

                holder.recommendRootView.addView(view);
            }
            // Without a group the "more" row is hidden; with one, the title and the "more" text
            // use the group's title.
            if(hotPosts.group!=null)
            {
                holder.jiaochaTitle.setText(hotPosts.group.title);
                holder.recommendMoreView.setVisibility(View.VISIBLE);
                holder.recommendMoreTitle.setText("进入"+hotPosts.group.title+">>");
                holder.recommendMoreView.setOnClickListener(new RecommendMoreListener(this,hotPosts));
            }
            else
            {
                holder.recommendMoreView.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.recommendLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Row layout with a main post: 0 is the main post, 1 is the reply tab, then every hot reply
     * from hotReplyList, then postList from index 1 onward. Example: postList of 5 (main plus 4
     * replies) and 2 hot replies gives 5 + 1 + 2 = 8 rows.
     */
    @Override
    public int getCount()
    {
        if (hasMainPost())
        {
            if (postList.size() > 1)
            {
                // With hot replies hidden, the rows are the main post, the tab, then postList from
                // index 1; a postList of 5 gives 6 rows.
                if (hideReplyList || hideHotList)
                {
                    return postList.size() + 1;
                }
                else
                {
                    return postList.size() + 1 + hotReplyList.size();
                }
            }
            // A main post with no replies shows the tab only when hideReplyList is set, giving 2
            // rows instead of 1.
            if (postList.size() == 1 && hideReplyList)
            {
                return postList.size() + 1;
            }
            return postList.size();
        }
        else
        {
            // Without a main post, the tab plus each item makes the rows, so 3 replies give 4. An
            // empty list gives no rows, not even the tab.
            if (postList.size() == 0)
            {
                return 0;
            }
            return postList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position)
    {
        //如果存在主贴
        if (hasMainPost())
        {
            //第0个是主贴
            if (position == 0)
            {
                return postList.get(position);
            }
            //第1个是评论tab
            else if (position == 1)
            {
                // The tab row's item is a marker string, not an entity; callers check the view
                // type before casting.
                return "reply_tab";
            }
            else
            {
                if (hideReplyList || hideHotList)
                {
                    // Example: position 2 returns postList[1], the first reply after the main
                    // post.
                    return postList.get(position - 1);
                }
                else
                {
                    //如果加载过热门评论
                    if (hotReplyList.size() > 0)
                    {
                        // 从第2个位置开始是热门评论，之后是其余评论
                        if (position - 2 < hotReplyList.size())
                        {
                            ItemGroupDetailEntity item = hotReplyList.get(position - 2);
                            // The item is marked hot on each fetch, and getView and bindTopLayout
                            // read that flag.
                            item.isHotReply = true;
                            return item;
                        }
                        else
                        {
                            // Hot rows take positions 2 .. hotReplyList.size()+1. Example: with 2 hot
                            // replies, position 4 maps to postList.get(4 - 1 - 2) = postList[1].
                            return postList.get(position - 1 - hotReplyList.size());
                        }
                    }
                    else
                    {
                        // No hot replies loaded: position 2 gives postList[1], and so on.
                        return postList.get(position - 1);
                    }
                }
            }
        }
        else
        {
            if (position == 0)
            {
                return "reply_tab";
            }
            else
            {
                // Without a main post every reply moves down one row for the tab; position 3 gives
                // postList[2].
                return postList.get(position - 1);
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with getItem: with a main post it takes row 0 and the tab row 1; without one
        // the tab takes row 0, and every other row is a reply.
        if (hasMainPost())
        {
            if (position == 0)
            {
                return TYPE_MAIN_POST;
            }
            else if (position == 1)
            {
                return TYPE_REPLY_TAB;
            }
            return TYPE_REPLY;
        }
        else
        {
            if (position == 0)
            {
                return TYPE_REPLY_TAB;
            }
            return TYPE_REPLY;
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread. The task later calls the base method directly.
        new Handler().postDelayed(new DelayedNotifyTask(this), 100);
    }


    /** Opens one of the post's groups. */
    private static class LittleGroupClickListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final GroupDetailEntity.GroupListEntity group;

        LittleGroupClickListener(PostDetailAdapter adapter, GroupDetailEntity.GroupListEntity group)
        {
            this.adapter = adapter;
            this.group = group;
        }

        @Override
        public void onClick(View v)
        {
            // Uses the group's own signin flag.
            openGroup(adapter, group.id, group.isSignin);
        }

        static void openGroup(PostDetailAdapter adapter, long groupId, boolean isSignin)
        {
            // Shared with RecommendMoreListener. The group id is sent as a string, along with the
            // signin flag and a fixed source tag.
            Intent intent = new Intent(adapter.activity, CircleListActivity.class);
            intent.putExtra(CircleListActivity.CIRCLE_ID_EXTRA_KEY, String.valueOf(groupId));
            intent.putExtra("tbsignin", isSignin);
            intent.putExtra("request_from", "post");
            adapter.activity.returningFromLogin = true;
            adapter.activity.startActivity(intent);
        }
    }

    /** An @name in a hot reply: looks the user up by name. */
    private static class AtClickListener implements AtUserTextView.OnAtClickListener
    {
        private final PostDetailAdapter adapter;

        AtClickListener(PostDetailAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onAtClick(String nickName)
        {
            // The tapped @ name becomes the search keyword in the user search screen.
            Intent intent = new Intent(adapter.activity, SearchUserActivity.class);
            intent.putExtra(SearchActivity.KEY_WORD_EXTRA_KEY, nickName);
            adapter.activity.returningFromLogin = true;
            adapter.activity.startActivity(intent);
        }
    }

    /** "Full text" of a shortened hot reply: shows the whole reply. */
    private static class HotReplyMoreListener implements EllipTextView.OnClickMoreListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;
        private final long postId;
        private final long groupId;

        HotReplyMoreListener(PostDetailAdapter adapter, ItemGroupDetailEntity item, long postId, long groupId)
        {
            this.adapter = adapter;
            this.item = item;
            this.postId = postId;
            this.groupId = groupId;
        }

        @Override
        public void onClickMore(String text)
        {
            // The event value joins the ids with a comma, e.g. "42,7".
            StatisticsUtils.onEvent(adapter.activity, "post_hot_reply_more", postId + "," + groupId);
            // The full text comes from the collapsible view, and the dialog title is the reply
            // author's nickname.
            new AlertDialog.Builder(adapter.activity).setTitle(item.user.nickName).setMessage(text).show();
        }
    }

    /** Likes a floor once: counted here at once, then sent by the activity. */
    private static class LikeClickListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final ViewHolder holder;
        private final ItemGroupDetailEntity item;

        LikeClickListener(PostDetailAdapter adapter, ViewHolder holder, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // A CheckBox toggles itself before this listener runs, so each early exit sets the
            // checked state back to what it should be.
            if (!UserAccountDao.isCanWhere())
            {
                holder.likeButton.setChecked(false);
                adapter.activity.returningFromLogin = true;
                adapter.activity.gotoLogin();
                return;
            }
            if (item.givenThumbsUp)
            {
                holder.likeButton.setChecked(true);
                return;
            }
            // Updates the model and this row at once, then passes the like to the other list's
            // copy and to the activity's callback.
            item.givenThumbsUp = true;
            item.thumbsUpCount++;
            adapter.onThumbsUp(item);
            holder.likesText.setText(item.thumbsUpCount + "");
            holder.likesText.setTextColor(adapter.activity.getResources().getColor(R.color.post_red));
            adapter.activity.getFirstListCallback().onLike(item);
        }
    }

    /** Portrait or name: the user's profile. */
    private static class UserClickListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        UserClickListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            adapter.activity.returningFromLogin = true;
            // Opens the author's profile with a fixed source tag.
            MyInfoCenterActivity.launchForUser(String.valueOf(item.user.id), "post", adapter.activity);
        }
    }

    /** A reply's body: the action dialog with reply and report. */
    private static class ReplyActionsClickListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final Context context;
        private final ItemGroupDetailEntity item;

        ReplyActionsClickListener(PostDetailAdapter adapter, Context context, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.context = context;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // Builds two text rows, reply and report, and stores the dialog on the adapter so
            // either action can dismiss it.
            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.VERTICAL);
            addAction(actions, R.string.reply, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    adapter.startReply(item);
                }
            });
            addAction(actions, R.string.actionsheet_report, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    adapter.onReportClick(item);
                }
            });
            adapter.dialog = new ActionDialog(context);
            adapter.dialog.setContentView(actions);
            adapter.dialog.show();
        }

        private void addAction(LinearLayout actions, int text, View.OnClickListener listener)
        {
            // Each row is a plain TextView with 14dp padding on all sides.
            TextView row = new TextView(context);
            row.setText(text);
            int pad = DensityUtils.dpToPx(14.0F);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(listener);
            actions.addView(row);
        }
    }

    /** A reply's reply button. */
    private static class ReplyButtonListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        ReplyButtonListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // Nothing happens when no reply listener has been set.
            if (adapter.replyListener != null)
            {
                adapter.replyListener.onReplyClick(item);
            }
        }
    }

    /** After the nickname is set, the report goes on. */
    private static class ReportAfterNicknameListener implements LoginListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        ReportAfterNicknameListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onResult(int type)
        {
            GroupDetailActivity activity = adapter.activity;
            try
            {
                // Resumes the report with the same arguments onReportClick uses; the result type
                // is ignored, and any exception is swallowed.
                activity.showReportDialog(item.id, item.user.id, URLEncoder.encode(item.sessionData, "utf-8"),
                        activity.rootEntity.id, item.curPageNo, item);
            }
            catch (Exception e)
            {
            }
        }
    }

    private static class AddToTopDoneListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;

        AddToTopDoneListener(PostDetailAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v)
        {
            // A reply already added only shows a toast and sends nothing.
            ToastUtils.show(adapter.activity, R.string.groupdetail_addtoped);
        }
    }

    /** Puts a reply in the main post's front row; the page reloads after. */
    private static class AddToTopListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        AddToTopListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // The request carries the reply id and the root post id.
            adapter.activity.requestUrl(UrlUtils.buildUrl(new StringBuilder(AppConfig.baseUrl)
                    .append("/api/addToFirst?postId=").append(item.id)
                    .append("&rootId=").append(adapter.activity.rootEntity.id), "", ""));
        }
    }

    private static class VoteClickListener implements VoteOptionLinearLayout.VoteOptionClickListener
    {
        private final PostDetailAdapter adapter;

        VoteClickListener(PostDetailAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onVoteOptionClick(GroupDetailEntity.VoteOption option, int index)
        {
            // Further taps are ignored once the root post records a vote.
            if (adapter.activity.rootEntity.alreadyVoted())
            {
                return;
            }
            adapter.activity.vote(option.id, index);
        }
    }

    private static class FullScreenListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;

        FullScreenListener(PostDetailAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v)
        {
            // Hands off to the playback controller given to the constructor.
            adapter.mediaPlayer.onFullscreen();
        }
    }

    /** The main post's report button. */
    private static class ReportPostClickListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        ReportPostClickListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v)
        {
            // The activity reports the whole post; the stored item is not passed on.
            adapter.activity.reportPost();
        }
    }

    private static class LinkItemClickListener implements LinkLayout.OnLinkItemClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        LinkItemClickListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onItemClick(LinkLayout.LinkModel data)
        {
            // The top bar only runs the shared handling, without the extra bottom-bar event.
            adapter.onLinkItemClick(data, item.id);
        }
    }

    /** The bottom link bar: counted apart from the top one. */
    private static class BottomLinkClickListener implements LinkLayout.OnLinkItemClickListener
    {
        private final PostDetailAdapter adapter;
        private final ItemGroupDetailEntity item;

        BottomLinkClickListener(PostDetailAdapter adapter, ItemGroupDetailEntity item)
        {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onItemClick(LinkLayout.LinkModel data)
        {
            StatisticsUtils.onEvent(adapter.activity, "post_link_click", "bottom");
            adapter.onLinkItemClick(data, item.id);
        }
    }

    /** A recommended post: its own page. */
    private static class RecommendItemListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final CircleListEntity.HotPostsEntity post;

        RecommendItemListener(PostDetailAdapter adapter, CircleListEntity.HotPostsEntity post)
        {
            this.adapter = adapter;
            this.post = post;
        }

        @Override
        public void onClick(View v)
        {
            StatisticsUtils.onEvent(adapter.activity, "forum_inter_recommend", "click");
            Intent intent = new Intent(adapter.activity, GroupDetailActivity.class);
            // The new detail screen gets the recommended post's id and a fixed source tag.
            intent.putExtra("id", post.id);
            intent.putExtra("request_from", "post_recommend");
            adapter.activity.returningFromLogin = true;
            adapter.activity.startActivity(intent);
        }
    }

    /** "Enter group" under the recommendations. */
    private static class RecommendMoreListener implements View.OnClickListener
    {
        private final PostDetailAdapter adapter;
        private final CircleListEntity.HotPosts hotPosts;

        RecommendMoreListener(PostDetailAdapter adapter, CircleListEntity.HotPosts hotPosts)
        {
            this.adapter = adapter;
            this.hotPosts = hotPosts;
        }

        @Override
        public void onClick(View v)
        {
            // group is non-null here, since this listener is attached only when hotPosts.group
            // exists; the signin flag is always false.
            LittleGroupClickListener.openGroup(adapter, hotPosts.group.id, false);
        }
    }

    /** The second refresh, once the rows have their layout; it posts no further refresh. */
    private class DelayedNotifyTask implements Runnable
    {
        /**
         * The argument is ignored; as an inner class the task reaches the outer adapter directly.
         */
        DelayedNotifyTask(PostDetailAdapter adapter)
        {
        }

        @Override
        public void run()
        {
            // Calls the BaseAdapter version and skips the override, so no new task is posted.
            PostDetailAdapter.super.notifyDataSetChanged();
        }
    }
}
