package cn.j.guang.entity.sns.message;

import cn.j.guang.R;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子页“更多”菜单的一项。圈主菜单由服务端下发：
 * 【JSONObject】 {"code":"essence","title":"","status":"Enabled"|"Disabled"|"Invisible","iconUrl":"url"}
 */
public class PostDetialMenuEntity extends BaseEntity {
	private static final long serialVersionUID = 3412497853244394218L;
	/** 操作编码 */
	public String code;
	public String title;
	/** "Enabled"、"Disabled"（占位、不可点）、"Invisible"（不显示） */
	public String status;
	public String iconUrl;
	/** 本地图标，0 时用 iconUrl */
	public int icon;

	public PostDetialMenuEntity(String code, String title, String status, String iconUrl) {
		this.code = code;
		this.title = title;
		this.status = status;
		this.iconUrl = iconUrl;
	}

	private PostDetialMenuEntity(String code, String title, int icon) {
		this(code, title, "Enabled", null);
		this.icon = icon;
	}

	/**
	 * The four fixed entries, in the order the activity addresses them by index: favourite,
	 * flower, order, report. The activity sets their live titles and icons afterwards.
	 */
	public static List<PostDetialMenuEntity> getFixedList(GroupDetailActivity activity) {
		List<PostDetialMenuEntity> list = new ArrayList<PostDetialMenuEntity>();
		list.add(new PostDetialMenuEntity("favorite", "喜欢", R.drawable.ltj_tzxq_xihuan));
		list.add(new PostDetialMenuEntity("flower", "送花", R.drawable.ltj_tzxq_songhua));
		list.add(new PostDetialMenuEntity("order", "倒序", R.drawable.ltj_tzxq_daoxu_h));
		list.add(new PostDetialMenuEntity("report", "举报", R.drawable.ltj_tzxq_jubao));
		return list;
	}
}
