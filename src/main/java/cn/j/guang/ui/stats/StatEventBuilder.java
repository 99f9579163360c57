package cn.j.guang.ui.stats;

import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.ui.event.ActionEvent;

/**
 * Builds the playback events of a post page: how far the post's voice or video was played.
 * The event's type is the group, its item the post and its template the played percent.
 */
public class StatEventBuilder {

    public static ActionEvent buildVoiceEvent(String groupId, ItemGroupDetailEntity post, String percent) {
        return new ActionEvent("voice_play", groupId, null, String.valueOf(post.id), percent, ActionFrom.Detail.toString());
    }

    public static ActionEvent buildVideoEvent(String groupId, ItemGroupDetailEntity post, String percent) {
        return new ActionEvent("video_play", groupId, null, String.valueOf(post.id), percent, ActionFrom.Detail.toString());
    }
}
