/*
 * Mirrors the response shape directly, so readers reach the notices through data.lists and must
 * check data for null first.
 */
package cn.j.guang.entity.sns.message;

import cn.j.guang.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 系统通知会话（一页，10 条）
 * 【JSONObject】 {"errcode":0,"data":{"lists":[SnsMsgSysEntity]}}，没有消息时 data 为 null
 */
public class SnsLetterEntity extends BaseEntity {
	private static final long serialVersionUID = -8419541413337577451L;
	public int errcode;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 4497981012908432590L;
		public List<SnsMsgSysEntity> lists;
	}
}
