/*
 * Models a selectable user tag with an int selected flag and optional view resources. Static
 * helpers count and collect selected tags across grouped lists and build the URLs for allUserTags,
 * recordSelectedTags and closeUserTags. The view methods fall back to 0 when no TagViewAttr has
 * been set.
 */
package cn.j.guang.entity.sns.stream;

import android.content.res.Resources;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.BaseEntity;
import cn.image.guang.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户tag实体
 *
 */
public class UserTag extends BaseEntity {
	private static final long serialVersionUID = 1310637376541389760L;
	public String name;
	public int selected;
	public TagViewAttr tagViewAttr;
	
	/**
	 * Resource ids for the tag's text color and for its normal and selected backgrounds, read by
	 * getBackgroudDrawableId and getTextColorId.
	 */
	public static class TagViewAttr {
		private int txtColorId;
		private int drawableNormalId;
		private int drawableSelectedId;
		
		public TagViewAttr(int txtColorId, int drawableNormalId, int drawableSelectedId) {
			super();
			this.txtColorId = txtColorId;
			this.drawableNormalId = drawableNormalId;
			this.drawableSelectedId = drawableSelectedId;
		}
	}
	
	public static String buildGetUserTagsUrl(String channelId) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
							.append("/api/allUserTags?")
							.append("channelid=").append(channelId);
		return UrlUtils.buildUrl(url, "", "");
	}
	
	/**
	 * Ids come from getStrIdsWithTags and are joined by commas, e.g. tags with ids 4 and 9 give
	 * tagIds=4,9. A null or empty list gives tagIds= with nothing after it.
	 */
	public static String buildRecordSelectedTagsUrl(List<UserTag> tags) {
		ArrayList<Long> tagIdList = getStrIdsWithTags(tags);
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
									.append("/api/recordSelectedTags?")
									.append("tagIds=");
		int size = tagIdList.size();
		for (int i = 0; i < size; i++) {
			url.append(tagIdList.get(i));
			if (size != i + 1) {
				url.append(",");
			}
		}
		return UrlUtils.buildUrl(url, "", "");
	}
	
	public static String buildCloseUserTagsUrl() {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl)
							.append("/api/closeUserTags");
		return UrlUtils.buildUrl(url, "", "");
	}
	
	/**
	 * Counts across every inner list, and a tag counts only when selected is 1; e.g. groups [[1,
	 * 0], [1]] give 2.
	 */
	public static int getSelectedCount(List<List<UserTag>> dataList) {
		int size = dataList.size();
		int selectCount = 0;
		for (int i = 0; i < size; i++) {
			List<UserTag> userTags = dataList.get(i);
			int usertagCount = userTags.size();
			for (int j = 0; j < usertagCount; j++) {
				UserTag tag = userTags.get(j);
				if (tag.isSelected()) {
					selectCount++;
				}
			}
		}
		return selectCount;
	}

    /**
     * Same walk as getSelectedCount, but returns the selected tags themselves in group order and
     * then list order. The result is a new list, empty when nothing is selected.
     */
    public static List<UserTag> getSelectedTag(List<List<UserTag>> dataList) {
        List<UserTag> selectedTags = new ArrayList<UserTag>();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            List<UserTag> userTags = dataList.get(i);
            int usertagCount = userTags.size();
            for (int j = 0; j < usertagCount; j++) {
                UserTag tag = userTags.get(j);
                if (tag.isSelected()) {
                    selectedTags.add(tag);
                }
            }
        }
        return selectedTags;
    }
	
	/**
	 * Collects each tag's id in list order. A null list gives an empty result rather than null.
	 */
	public static ArrayList<Long> getStrIdsWithTags(List<UserTag> tags) {
		ArrayList<Long> tagIds = new ArrayList<Long>();
		if (tags == null) return tagIds;
		int size = tags.size();
		for (int i = 0; i < size; i++) {
			UserTag tag = tags.get(i);
			tagIds.add(tag.id);
		}
		return tagIds;
	}
	
	/**
	 * Only the value 1 counts as selected; 0 or any other value does not.
	 */
	public boolean isSelected() {
		return this.selected == 1;
	}
	
	/**
	 * Flips between 1 and 0. A tag holding some other value becomes 1, because it is not selected.
	 */
	public void toggle() {
		if (isSelected()) {
			selected = 0;
		} else {
			selected = 1;
		}
	}
	
	/**
	 * Returns 0 when no TagViewAttr is set; otherwise returns the selected or normal background id
	 * to match the current state.
	 */
	public int getBackgroudDrawableId() {
		if (tagViewAttr == null) {
			return 0;
		} 
		return isSelected() ? tagViewAttr.drawableSelectedId : tagViewAttr.drawableNormalId;
	}
	
	/**
	 * Returns 0 without a TagViewAttr. A selected tag gets the white color resolved from
	 * resources, and an unselected one gets the stored txtColorId.
	 */
	public int getTextColorId(Resources resources) {
		if(tagViewAttr == null){
			return 0;
		} 
		return isSelected() ? resources.getColor(android.R.color.white) : tagViewAttr.txtColorId;
	}
	
	public void setTagViewAttr(TagViewAttr tagViewAttr){
		this.tagViewAttr = tagViewAttr;
	}

	public TagViewAttr getTagViewAttr() {
		return tagViewAttr;
	}
	
}
