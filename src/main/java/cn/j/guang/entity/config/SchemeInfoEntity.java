package cn.j.guang.entity.config;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 应用内 scheme 链接解析结果，如 guang://detail_post?postId=5&type=signin
 */
public class SchemeInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 5126845097151447018L;
	/** 链接的 host，如 detail_post，决定打开哪个页面 */
	public String requestHost;
	/**
	 * 链接的参数串，每个参数前带 '&'，如 "&postId=5&type=signin"，可直接接在请求地址之后
	 */
	public String requestUri;
	/** 链接 path 的各段 */
	public List<String> list;
}
