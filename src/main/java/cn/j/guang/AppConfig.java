package cn.j.guang;

/**
 * 服务端地址。两个地址都从系统属性读取，启动脚本和测试把它们指向本机的接口替身。
 */
public class AppConfig {

	/** 接口地址：{baseUrl}/api/... */
	public static String baseUrl = System.getProperty("guang.api.host", "http://127.0.0.1:8866");

	/** 导购列表地址：{API_HOST}/?method=... */
	public static String API_HOST = System.getProperty("guang.method.host", baseUrl);
}
