package cn.j.guang.entity.sns.postsend;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.BaseEntity;

import java.util.LinkedHashMap;

/**
 * 蘑菇表情。正文中写作 "[:蘑菇名称:]"，如 "[:蘑菇开心:]"；map 以名称为键，按面板顺序排列。
 * 图片为 drawable emoji_mogu_01 到 emoji_mogu_08。
 */
public class EmojiMogu extends BaseEntity {
	private static final long serialVersionUID = 1L;

	public static final LinkedHashMap<String, EmojiMogu> map = new LinkedHashMap<String, EmojiMogu>();

	static {
		put("开心", "emoji_mogu_01");
		put("大笑", "emoji_mogu_02");
		put("害羞", "emoji_mogu_03");
		put("哭", "emoji_mogu_04");
		put("生气", "emoji_mogu_05");
		put("惊讶", "emoji_mogu_06");
		put("亲亲", "emoji_mogu_07");
		put("无语", "emoji_mogu_08");
	}

	/** 名称，"[:蘑菇" 与 ":]" 之间去掉前缀的部分 */
	public String name;
	/** drawable 资源名 */
	public String drawableName;

	private EmojiMogu(String name, String drawableName) {
		this.name = name;
		this.drawableName = drawableName;
	}

	private static void put(String name, String drawableName) {
		map.put(name, new EmojiMogu(name, drawableName));
	}

	/**
	 * The drawable's resource id, looked up by name in the app's package; 0 when it is missing.
	 */
	public int getResourseID() {
		return DailyNew.appContext.getResources().getIdentifier(drawableName, "drawable", DailyNew.appContext.getPackageName());
	}
}
