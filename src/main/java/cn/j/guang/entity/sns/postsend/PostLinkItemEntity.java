package cn.j.guang.entity.sns.postsend;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;

/**
 * 帖子中的购买链接
 */
public class PostLinkItemEntity extends BaseEntity {
	private static final long serialVersionUID = 2436508637309223224L;
	/** 显示的标题，如“链接1” */
	public String title;
	public String desctrition;
	/** Empty, not null, until typed: LinkItemView ellipsizes it when bound. */
	public String url = "";
	/** 链接检查结果，1 为通过 */
	public int checkStatus;
	/** 允许的域名 */
	public ArrayList<String> fliter;

	public PostLinkItemEntity(ArrayList<String> fliter) {
		this.fliter = fliter;
	}

	/**
	 * Position 0 is titled "链接1".
	 */
	public void setPosition(int position) {
		title = "链接" + (position + 1);
	}
}
