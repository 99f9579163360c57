/*
 * Models the post page response that Gson fills from JSON: status and error flags, the main post
 * as Root, the floors of the current page, hot replies, share data, and the lists behind the owner
 * menu, report reasons and move targets. Root adds counters and vote state that the page changes
 * in place after the viewer votes, sends a flower or collects, so the shown numbers update without
 * a new request. Each small nested class maps one nested JSON object.
 */
package cn.j.guang.entity.sns.group;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.sns.message.PostDetialMenuEntity;
import cn.j.guang.entity.sns.message.ReasonEntity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子页
 * 【JSONObject】 {"status_code":200,"pic_url":"url","rootExists":1,
 * "root":Root,"group":Group,"pagesLen":[{"pageNo":1,"count":10}],"rows":[ItemGroupDetailEntity],
 * "hotReplies":[ItemGroupDetailEntity],"hasSendFlower":false,"egg":GoldenEgg,
 * "hotPosts":CircleListEntity.HotPosts,"shareUrl":"url","shareInfo":ShareInfoEntity.ShareInfo,
 * "isGroupOwner":0,"attention":0,"allowAddToFirst":false,"reasonList":[ReasonEntity],
 * "myGroupList":[GroupListEntity],"groupList":[GroupListEntity],
 * "groupOwnerMenu":[PostDetialMenuEntity],"globalInfo":{"links":[{"title":"","link":"url"}]}}
 * 打卡帖（签到圈子）把 root、pagesLen、rows、hasSendFlower 放在 "detail" 对象里，其余同上。
 * status_code 404 显示 pic_url 空页；error 非空为出错；rootExists 0 为已删除。
 */
public class GroupDetailEntity extends BaseEntity {
	private static final long serialVersionUID = -2010305047659221575L;
	public int status_code;
	public String pic_url;
	/** 出错时的提示 */
	public String error;
	/** 0 为主帖已删除 */
	public int rootExists;
	public Root root;
	public Group group;
	public List<PagesLen> pagesLen;
	/** 本页的楼 */
	@SerializedName("rows")
	public List<ItemGroupDetailEntity> listInfo;
	public List<ItemGroupDetailEntity> hotReplies;
	public boolean hasSendFlower;
	/**
	 * Gson fills this field from the JSON key egg, so the annotation must stay when the field is
	 * renamed.
	 */
	@SerializedName("egg")
	public GoldenEgg goldenEgg;
	public CircleListEntity.HotPosts hotPosts;
	public String shareUrl;
	public ShareInfoEntity.ShareInfo shareInfo;
	/** 1 为圈主 */
	public int isGroupOwner;
	/** 1 为已收藏 */
	public int attention;
	public boolean allowAddToFirst;
	/** 举报理由 */
	public List<ReasonEntity> reasonList;
	/** 我的圈子（可转入） */
	public List<GroupListEntity> myGroupList;
	public List<GroupListEntity> groupList;
	/** 圈主菜单 */
	public List<PostDetialMenuEntity> groupOwnerMenu;
	/**
	 * The field is private and has only a getter; Gson still fills it by reflection, so callers
	 * can read it but not replace it.
	 */
	private GlobalInfo globalInfo;

	public boolean isError() {
		// Both null and "" count as no error.
		return error != null && error.length() > 0;
	}

	/**
	 * 匿名圈子不显示楼主 tab，也不能回复
	 */
	public boolean isAnonymous() {
		// A response without a group object yields false.
		return group != null && group.anonymous;
	}

	public GlobalInfo getGlobalInfo() {
		return globalInfo;
	}

	/**
	 * 主帖
	 * 【JSONObject】 ItemGroupDetailEntity 的字段，另有 {"collectCount":0,"readCount":0,"reply":0,
	 * "rewardFlowerCount":0,"isVote":0,"voted":false,"selectedOption":-1,
	 * "voteOptions":[{"id":1,"title":"","count":0,"percent":0}]}
	 */
	public static class Root extends ItemGroupDetailEntity {
		private static final long serialVersionUID = -3386106367719926787L;
		/** 收藏数 */
		public int collectCount;
		/** 阅读数 */
		public int readCount;
		/** 回复数 */
		public int reply;
		/** 投票帖的总票数 */
		public int totalVote;
		/** 收到的花 */
		public int rewardFlowerCount;
		/** 1 为投票帖 */
		public int isVote;
		/** 自己是否已投票 */
		public boolean voted;
		/** 自己投的选项下标，-1 为未投 */
		public int selectedOption = -1;
		public List<VoteOption> voteOptions;

		/**
		 * Only the exact value 1 marks a vote post; 0 and every other number do not.
		 */
		public boolean isVote() {
			return isVote == 1;
		}

		public boolean alreadyVoted() {
			return voted;
		}

		/**
		 * This sets only the flag; counts and percents change through refreshVotePercent.
		 */
		public void setVoted() {
			voted = true;
		}

		public List<VoteOption> getVoteOptionList() {
			return voteOptions;
		}

		public int getVoteOptionsSize() {
			// A missing list gives 0, so callers can size the option views without a null check.
			return voteOptions == null ? 0 : voteOptions.size();
		}

		/**
		 * Counts one vote for the option at index and recomputes every option's percent.
		 */
		public void refreshVotePercent(int index) {
			// A missing list or an out-of-range index leaves selectedOption, counts and percents
			// untouched.
			if (voteOptions == null || index < 0 || index >= voteOptions.size()) {
				return;
			}
			selectedOption = index;
			voteOptions.get(index).count++;
			int total = 0;
			for (VoteOption option : voteOptions) {
				total += option.count;
			}
			// Percents use truncating integer division, so they can sum below 100. For example,
			// two options at 1 and 1, with a vote added to index 0, become 2 and 1; the total is
			// 3, and the percents are 200/3 = 66 and 100/3 = 33.
			for (VoteOption option : voteOptions) {
				option.percent = option.count * 100 / total;
			}
		}

		/**
		 * 送花成功后加一
		 */
		public void refreshFlowerCount() {
			rewardFlowerCount++;
		}

		public void setCollectCount(int collectCount) {
			this.collectCount = collectCount;
		}
	}

	/**
	 * 投票选项
	 */
	public static class VoteOption implements Serializable {
		private static final long serialVersionUID = 1896826950244011711L;
		public int id;
		public String title;
		public int count;
		/** 0 到 100 */
		public int percent;
	}

	/**
	 * 帖子所在圈子
	 * 【JSONObject】 {"id":1,"title":"","picUrl":"url","anonymous":false,"kind":0}
	 */
	public static class Group extends BaseEntity {
		private static final long serialVersionUID = 4604009047813656062L;
		public String title;
		public String picUrl;
		/**
		 * isAnonymous reads this flag; when the key is absent it stays false.
		 */
		public boolean anonymous;
		/** 圈子类型（发帖类型），圈子帖子列表（CircleListEntity）带它 */
		public int kind;
	}

	/**
	 * 圈子列表项（转入我的圈子）
	 */
	public static class GroupListEntity extends BaseEntity {
		private static final long serialVersionUID = -6606045580006154962L;
		public String title;
		public String picUrl;
		public boolean isSignin;
	}

	/**
	 * 分页：回复的第几页及其条数
	 */
	public static class PagesLen implements Serializable {
		private static final long serialVersionUID = -2009434002431359599L;
		public int pageNo;
		public int count;
	}

	/**
	 * 金蛋：发帖或回复砸中的奖励
	 * 【JSONObject】 {"eggId":"1"}
	 */
	public static class GoldenEgg implements Serializable {
		private static final long serialVersionUID = 6139062187919651233L;
		public String eggId;
	}

	/**
	 * 圈子的全局链接
	 */
	public static class GlobalInfo implements Serializable {
		private static final long serialVersionUID = 1117018744930367000L;
		/**
		 * Only Gson fills this list; the class has getters and no setters, so callers can only
		 * read the entries.
		 */
		private List<Link> links;

		public List<Link> getLinks() {
			return links;
		}

		/**
		 * One titled link from the links array of globalInfo.
		 */
		public static class Link implements Serializable {
			private static final long serialVersionUID = 8463722312838318302L;
			private String title;
			private String link;

			public String getTitle() {
				return title;
			}

			public String getLink() {
				return link;
			}
		}
	}
}
