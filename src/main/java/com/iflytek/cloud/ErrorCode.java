package com.iflytek.cloud;

/**
 * 错误码定义。
 */
public class ErrorCode {

	/**
	 * 成功。
	 * <p>
	 */
	public static final int SUCCESS = 0;

	/**
	 * 成功结束
	 * <p>
	 * 成功请求服务,并且服务正常结束
	 */
	public static final int MSP_ERROR_LOGIN_SUCCESS = 11000;

	/**
	 * 服务器授权未经允许
	 * <p>
	 * 所要使用的服务器授权还没允许使用
	 */
	public static final int MSP_ERROR_LOGIN_NO_LICENSE = 11001;

	/**
	 * 当前info中会话标识无效
	 * <p>
	 * 客户端私自修改info生成的会话标识
	 */
	public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;

	/**
	 * 没有合法的会话标识
	 * <p>
	 * 客户端没有port会话标识,应重新唤醒服务(或用户没有权限使用所请求的服务)
	 */
	public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;

	/**
	 * 没有登录
	 * <p>
	 * 当前session状态为没有登录
	 */
	public static final int MSP_ERROR_LOGIN_UNLOGIN = 11004;

	/**
	 * 用户名非法
	 * <p>
	 * 当前登录的用户名不存在
	 */
	public static final int MSP_ERROR_LOGIN_INVALID_USER = 11005;

	/**
	 * 口令非法
	 * <p>
	 * 当前登录用户的口令错误
	 */
	public static final int MSP_ERROR_LOGIN_INVALID_PWD = 11006;

	/**
	 * 服务器严重错误,需要用户重新登录一次
	 * <p>
	 * 服务器下次严重错误，需要用户重新登录一次
	 */
	public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR = 11099;

	/**
	 * 授权错误的起始位置：没有授权
	 */
	public static final int MSP_ERROR_AUTH_NO_LICENSE = 11200;

	/**
	 * 授权数量不足
	 */
	public static final int MSP_ERROR_AUTH_NO_ENOUGH_LICENSE = 11201;

	/**
	 * 授权无效
	 */
	public static final int MSP_ERROR_AUTH_INVALID_LICENSE = 11202;

	/**
	 * 授权已过期
	 */
	public static final int MSP_ERROR_AUTH_LICENSE_EXPIRED = 11203;

	/**
	 * 授权需要更多数据
	 */
	public static final int MSP_ERROR_AUTH_NEED_MORE_DATA = 11204;

	/**
	 * 授权即将过期
	 */
	public static final int MSP_ERROR_AUTH_LICENSE_TO_BE_EXPIRED = 11205;

	/**
	 * 无效的机器码
	 */
	public static final int MSP_ERROR_AUTH_INVALID_MACHINE_ID = 11206;

	/**
	 * 本地ASR被禁止
	 */
	public static final int MSP_ERROR_AUTH_LOCAL_ASR_FORBIDDEN = 11207;

	/**
	 * 本地TTS被禁止
	 */
	public static final int MSP_ERROR_AUTH_LOCAL_TTS_FORBIDDEN = 11208;

	/**
	 * 本地IVW被禁止
	 */
	public static final int MSP_ERROR_AUTH_LOCAL_IVW_FORBIDDEN = 11209;

	/**
	 * 授权错误的结束位置
	 */
	public static final int MSP_ERROR_AUTH_ERROR_END = 11250;

	/**
	 * 手写识别通用错误
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_HCR_GENERAL = 11100;

	/**
	 * 资源文件未找到
	 * <p>
	 * 手写识别的资源文件未找到
	 */
	public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101;

	/**
	 * 创建手写识别引擎失败
	 * <p>
	 * 手写识别引擎创建失败
	 */
	public static final int MSP_ERROR_HCR_CREATE = 11102;

	/**
	 * 销毁手写识别引擎失败
	 * <p>
	 * 手写识别引擎销毁失败
	 */
	public static final int MSP_ERROR_HCR_DESTROY = 11103;

	/**
	 * 启动识别器失败
	 * <p>
	 * 手写识别启动引擎失败
	 */
	public static final int MSP_ERROR_HCR_START = 11104;

	/**
	 * 添加笔画时的内部错误
	 * <p>
	 * 仅供内部调试使用
	 */
	public static final int MSP_ERROR_HCR_APPEND_STROKES = 11105;

	/**
	 * 初始化识别引擎失败
	 * <p>
	 * 手写识别的初始化引擎错误
	 */
	public static final int MSP_ERROR_HCR_INIT = 11106;

	/**
	 * 点阵编码失败
	 * <p>
	 * 所做的点阵编码失败
	 */
	public static final int MSP_ERROR_HCR_POINT_DECODE = 11107;

	/**
	 * 分发错误
	 * <p>
	 * 手写识别的分发数据错误
	 */
	public static final int MSP_ERROR_HCR_DISPATCH = 11108;

	/**
	 * 获取识别结果失败
	 * <p>
	 * 未能成功完成手写识别
	 */
	public static final int MSP_ERROR_HCR_GETRESULT = 11109;

	/**
	 * 获取数据资源出错
	 * <p>
	 * 手写识别的资源没找到
	 */
	public static final int MSP_ERROR_HCR_RESOURCE = 11110;

	// 通用错误
	/**
	 * 通用错误
	 * <p>
	 * 请重启服务请求,如果仍旧不能正常和服务器交互(或用户没有权限使用所请求的服务)
	 */
	public static final int MSP_ERROR_GENERAL = 10100;

	/**
	 * 系统资源不足,内存分配失败
	 */
	public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;

	/**
	 * 文件未找到
	 * <p>
	 * 客户端本地配置文件无法找到
	 */
	public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;

	/**
	 * 不支持
	 */
	public static final int MSP_ERROR_NOT_SUPPORT = 10103;

	/**
	 * 未实施
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;

	/**
	 * 访问
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_ACCESS = 10105;

	/**
	 * 非法参数
	 * <p>
	 * QISR等各个会话的参数
	 */
	public static final int MSP_ERROR_INVALID_PARA = 10106;

	/**
	 * 非法的参数值
	 * <p>
	 * 参数的范围不合理或拼写错误
	 */
	public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;

	/**
	 * 非法句柄
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_INVALID_HANDLE = 10108;

	/**
	 * 非法数据
	 * <p>
	 * 音频数据异常
	 */
	public static final int MSP_ERROR_INVALID_DATA = 10109;

	/**
	 * 没有授权许可
	 * <p>
	 * appid/授权文件中的appid
	 */
	public static final int MSP_ERROR_NO_LICENSE = 10110;

	/**
	 * 未初始化
	 * <p>
	 * 引擎未初始化或引擎加载失败
	 */
	public static final int MSP_ERROR_NOT_INIT = 10111;

	/**
	 * 空句柄
	 */
	public static final int MSP_ERROR_NULL_HANDLE = 10112;

	/**
	 * 缓冲区溢出
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_OVERFLOW = 10113;

	/**
	 * 访问服务器超时
	 * <p>
	 * 由于客户端与服务器没有交互或者交互失败,导致错误
	 * <p>
	 */
	public static final int MSP_ERROR_TIME_OUT = 10114;

	/**
	 * 打开文件错误
	 * <p>
	 * Open系统调用失败
	 */
	public static final int MSP_ERROR_OPEN_FILE = 10115;

	/**
	 * 没有找到结果
	 * <p>
	 * QISRSearch, QISRQuery等操作失败
	 */
	public static final int MSP_ERROR_NOT_FOUND = 10116;

	/**
	 * 缓冲区太小
	 * <p>
	 * 传入缓冲区太小,无法完成操作
	 */
	public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;

	/**
	 * 没有数据
	 * <p>
	 * 会话中没用音频数据写入
	 */
	public static final int MSP_ERROR_NO_DATA = 10118;

	/**
	 * 没有更多数据
	 * <p>
	 * QISRGetResult时,所有识别结果已被取完
	 */
	public static final int MSP_ERROR_NO_MORE_DATA = 10119;

	/**
	 * 没有服务器响应数据
	 * <p>
	 * 没有得到服务器端返回的识别结果
	 */
	public static final int MSP_ERROR_NO_RESPONSE_DATA = 10120;

	/**
	 * 数据已经存在
	 * <p>
	 * 会话中已经写入过音频数据
	 */
	public static final int MSP_ERROR_ALREADY_EXIST = 10121;

	/**
	 * 模块载入失败
	 * <p>
	 * 模块载入失败,可能是服务器资源不足
	 */
	public static final int MSP_ERROR_LOAD_MODULE = 10122;

	/**
	 * 正处于BUSY状态
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_BUSY = 10123;

	/**
	 * 无效的配置参数
	 * <p>
	 * 在MSPLogin中选择hci_mode=offline属性时,对应的配置文件无法找到
	 */
	public static final int MSP_ERROR_INVALID_CONFIG = 10124;

	/**
	 * 版本检查错误
	 * <p>
	 * 自动升级版本检查失败
	 */
	public static final int MSP_ERROR_VERSION_CHECK = 10125;

	/**
	 * 操作被取消
	 * <p>
	 * QISRSessionBegin获取侦听句柄时用户点击取消
	 */
	public static final int MSP_ERROR_CANCELED = 10126;

	/**
	 * 无效的媒体资源格式
	 * <p>
	 * 传入的声音格式无效
	 */
	public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;

	/**
	 * 配置文件初始化失败
	 * <p>
	 * 配置文件初始化失败
	 */
	public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;

	/**
	 * 创建句柄失败
	 * <p>
	 * 获取侦听句柄失败
	 */
	public static final int MSP_ERROR_CREATE_HANDLE = 10129;

	/**
	 * 编码表未找到
	 * <p>
	 * codepage的资源文件未找到(仅嵌入SDK中有意义)
	 */
	public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;

	/**
	 * 操作被用户取消
	 * <p>
	 * QISRSessionBegin获取侦听句柄时用户点击取消
	 */
	public static final int MSP_ERROR_USER_CANCELLED = 10131;

	/**
	 * 无效的操作
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_INVALID_OPERATION = 10132;

	/**
	 * 缺少有效的数据
	 * <p>
	 * 语义理解未获取到有效的数据
	 */
	public static final int MSP_ERROR_MESSAGE_NOT_COMPLETE = 10133;

	/**
	 * 用户主动中止
	 */
	public static final int MSP_ERROR_USER_ACTIVE_ABORT = 10136;

	/**
	 * 正在编译语法
	 * <p>
	 * 编译语法时,已经存在一个存在的编译语法线程
	 */
	public static final int MSP_ERROR_BUSY_GRMBUILDING = 10137;

	/**
	 * 正在更新词典
	 * <p>
	 * 更新词典时,已经存在一个正在更新的线程
	 */
	public static final int MSP_ERROR_BUSY_LEXUPDATING = 10138;

	// 网络错误
	/**
	 * 网络错误的起始位置
	 */
	public static final int MSP_ERROR_NET_GENERAL = 10200;

	/**
	 * 打开套接字失败
	 */
	public static final int MSP_ERROR_NET_OPENSOCK = 10201;

	/**
	 * 套接字连接失败
	 */
	public static final int MSP_ERROR_NET_CONNECTSOCK = 10202;

	/**
	 * 套接字接收连接失败
	 */
	public static final int MSP_ERROR_NET_ACCEPTSOCK = 10203;

	/**
	 * 套接字发送失败
	 */
	public static final int MSP_ERROR_NET_SENDSOCK = 10204;

	/**
	 * 套接字接收失败
	 */
	public static final int MSP_ERROR_NET_RECVSOCK = 10205;

	/**
	 * 无效的套接字
	 */
	public static final int MSP_ERROR_NET_INVALIDSOCK = 10206;

	/**
	 * 无效的地址
	 */
	public static final int MSP_ERROR_NET_BADADDRESS = 10207;

	/**
	 * 绑定顺序错误
	 */
	public static final int MSP_ERROR_NET_BINDSEQUENCE = 10208;

	/**
	 * 套接字未打开
	 */
	public static final int MSP_ERROR_NET_NOTOPENSOCK = 10209;

	/**
	 * 未绑定
	 */
	public static final int MSP_ERROR_NET_NOTBIND = 10210;

	/**
	 * 未监听
	 */
	public static final int MSP_ERROR_NET_NOTLISTEN = 10211;

	/**
	 * 连接已关闭
	 */
	public static final int MSP_ERROR_NET_CONNECTCLOSE = 10212;

	/**
	 * 非数据报套接字
	 */
	public static final int MSP_ERROR_NET_NOTDGRAMSOCK = 10213;

	/**
	 * DNS解析错误
	 */
	public static final int MSP_ERROR_NET_DNS = 10214;

	/**
	 * 网络初始化失败
	 */
	public static final int MSP_ERROR_NET_INIT = 10215;

	/**
	 * DB错误的系统起始位置
	 * <p>
	 * 已知错误：数据库初始化失败,数据库连接失败
	 */
	public static final int MSP_ERROR_DB_GENERAL = 10400;

	/**
	 * 出现异常
	 * <p>
	 * 错误代码不在之前的已明确流程之内
	 */
	public static final int MSP_ERROR_DB_EXCEPTION = 10401;

	/**
	 * 没检索到结果
	 * <p>
	 * sql无法检索到数据库结果
	 */
	public static final int MSP_ERROR_DB_NO_RESULT = 10402;

	/**
	 * 非法用户
	 * <p>
	 * 数据库访问时，接入的用户非法
	 */
	public static final int MSP_ERROR_DB_INVALID_USER = 10403;

	/**
	 * 密码错误
	 * <p>
	 * 数据库访问时，接入的密码错误
	 */
	public static final int MSP_ERROR_DB_INVALID_PWD = 10404;

	/**
	 * 连接数据库错误
	 * <p>
	 * 数据库访问时，接入的服务连接错误
	 */
	public static final int MSP_ERROR_DB_CONNECT = 10405;

	/**
	 * SQL语句错误
	 * <p>
	 * SQL语句错误
	 */
	public static final int MSP_ERROR_DB_INVALID_SQL = 10406;

	/**
	 * APPID非法
	 * <p>
	 * 用户无权用APPID
	 */
	public static final int MSP_ERROR_DB_INVALID_APPID = 10407;

	/**
	 * ASR错误的起始位置
	 * <p>
	 * 处理MSPSearch错误的系统起始位置
	 */
	public static final int MSP_ERROR_REC_GENERAL = 10700;

	/**
	 * 会话状态错误
	 */
	public static final int MSP_ERROR_REC_INACTIVE = 10701;

	/**
	 * 语法格式错误
	 * <p>
	 * 用户传入语法格式错误
	 */
	public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;

	/**
	 * 没有活动语法
	 * <p>
	 * QISRSearch参数错误,无法找到侦听句柄
	 */
	public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;

	/**
	 * 重复语法
	 * <p>
	 * 语法编译错误
	 */
	public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;

	/**
	 * 无效的媒体类型
	 */
	public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;

	/**
	 * 无效的语言类型
	 * <p>
	 * 设置参数language时的，参数值错误
	 */
	public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;

	/**
	 * URI未找到
	 * <p>
	 * 无效语法
	 */
	public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;

	/**
	 * URI超时
	 * <p>
	 * 获取语法路径超时
	 */
	public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;

	/**
	 * URI读取错误
	 * <p>
	 * 获取语法路径错误
	 */
	public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;

	// TTS错误
	/**
	 * TTS错误的起始位置
	 */
	public static final int MSP_ERROR_TTS_GENERAL = 10600;

	/**
	 * text overflow
	 * <p>
	 * 支持的最大文本长度为4096个字节
	 */
	public static final int MSP_ERROR_TTS_TEXTEND = 10601;

	/**
	 * text 为空
	 * <p>
	 * 传入的参数值有误,text段数据为空值
	 */
	public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;

	/**
	 * 合成时服务器内部错误
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_TTS_LTTS_ERROR = 10603;

	// MSG错误
	/**
	 * 系统起始位置
	 * <p>
	 * 无法判断函数运行状态，可能原因 是SDK被修改
	 */
	public static final int MSP_ERROR_MSG_GENERAL = 10300;

	/**
	 * MSG解析错误
	 * <p>
	 * 发送的消息不满足消息格式要求，可能原因传入的数据非xml或json格式
	 */
	public static final int MSP_ERROR_MSG_PARSE_ERROR = 10301;

	/**
	 * MSG构造错误
	 * <p>
	 * 构造的消息不满足消息格式要求
	 */
	public static final int MSP_ERROR_MSG_BUILD_ERROR = 10302;

	/**
	 * MSG参数错误
	 * <p>
	 * 传入的参数不满足格式要求
	 */
	public static final int MSP_ERROR_MSG_PARAM_ERROR = 10303;

	/**
	 * MSG中消息体为空
	 * <p>
	 * 消息中需要的content字段为空，出现于调用MsgProcessor.updateMsgSpecContent、
	 * MsgProcessor.getMsgSpecContent
	 */
	public static final int MSP_ERROR_MSG_CONTENT_EMPTY = 10304;

	/**
	 * MSG中消息content-type非法
	 * <p>
	 * 消息中需要的content—type字段非法，出现于调用updateMsgSpecContent、
	 * getMsgSpecContent、buildMsgByContent
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE = 10305;

	/**
	 * MSG中消息content-length非法
	 * <p>
	 * 消息中需要的content-length字段非法，出现于调用buildMsgByContent、
	 * buildMsgByParams
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;

	/**
	 * MSG中消息content-encode非法
	 * <p>
	 * 消息中需要的content-encode字段非法，出现于调用getMsgSpecContent、
	 * getMsgByContent
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;

	/**
	 * MSG中消息非法key
	 * <p>
	 * 消息中需要的key字段非法，出现于调用getMsgSpecContent
	 */
	public static final int MSP_ERROR_MSG_INVALID_KEY = 10308;

	/**
	 * MSG中消息key为空
	 * <p>
	 * 消息中需要的key字段为空，出现于调用updateMsgSpecContent、getMsgSpecContent
	 */
	public static final int MSP_ERROR_MSG_KEY_EMPTY = 10309;

	/**
	 * MSG中消息session-id为空
	 * <p>
	 * 消息中需要的session-id字段为空
	 */
	public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY = 10310;

	/**
	 * MSG中消息login-id为空
	 * <p>
	 * 消息中需要的login-id字段为空，出现于调用auth
	 */
	public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY = 10311;

	/**
	 * MSG中消息sync-id为空
	 * <p>
	 * 消息中需要的sync-id字段为空
	 */
	public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY = 10312;

	/**
	 * MSG中消息app-id为空
	 * <p>
	 * 消息中需要的app-id字段为空
	 */
	public static final int MSP_ERROR_MSG_APP_ID_EMPTY = 10313;

	/**
	 * MSG中消息extern-id为空
	 * <p>
	 * 消息中需要的extern-id字段为空
	 */
	public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY = 10314;

	/**
	 * MSG中cmd值非法
	 * <p>
	 * 消息中cmd字段非法，出现于调用updateMsgSpecContent、getMsgSpecContent、
	 * getMsgByContent、buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_INVALID_CMD = 10315;

	/**
	 * MSG中subject值非法
	 * <p>
	 * 消息中subject字段非法，出现于调用updateMsgSpecContent、getMsgSpecContent、
	 * getMsgByContent、buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_INVALID_SUBJECT = 10316;

	/**
	 * MSG中version值非法
	 * <p>
	 * 消息中version字段非法，出现于调用updateMsgSpecContent、getMsgSpecContent、
	 * getMsgByContent、buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_INVALID_VERSION = 10317;

	/**
	 * MSG中没有cmd字段
	 * <p>
	 * 消息中需要的cmd字段为空，出现于调用updateMsgSpecContent、getMsgSpecContent、
	 * buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_NO_CMD = 10318;

	/**
	 * MSG中没有subject字段
	 * <p>
	 * 消息中需要的subject字段为空，出现于调用updateMsgSpecContent、
	 * getMsgSpecContent、buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_NO_SUBJECT = 10319;

	/**
	 * MSG中没有version字段
	 * <p>
	 * 消息中需要的version字段为空，出现于调用updateMsgSpecContent、getMsgSpecContent、
	 * buildMsgByContent、buildMsgByParams、auth
	 */
	public static final int MSP_ERROR_MSG_NO_VERSION = 10320;

	/**
	 * MSG中没有MSSP
	 * <p>
	 * 出现于调用updateMsgSpecContent、getMsgSpecContent、buildMsgByContent
	 */
	public static final int MSP_ERROR_MSG_MSSP_EMPTY = 10321;

	/**
	 * MSG中结果无response
	 * <p>
	 * 请求结果中无MSSP的response字段
	 */
	public static final int MSP_ERROR_MSG_NEW_RESPONSE = 10322;

	/**
	 * MSG中cmd值非newcontent
	 * <p>
	 * 要改变msg的content时，消息中cmd字段非法
	 */
	public static final int MSP_ERROR_MSG_NEW_CONTENT = 10323;

	/**
	 * MSG中session-id非法
	 * <p>
	 * 消息中需要的session-id字段非法
	 */
	public static final int MSP_ERROR_MSG_INVALID_SESSION_ID = 10324;

	/**
	 * MSG中content非法值
	 * <p>
	 * 消息中需要的content字段非法，出现于调用updateMsgSpecContent、
	 * getMsgSpecContent、getMsgByContent、buildMsgByContent、buildMsgByParams
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT = 10325;

	// RES错误
	/**
	 * RES错误的起始位置
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_GENERAL = 10500;

	/**
	 * RES加载资源失败
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_LOAD = 10501;

	/**
	 * RES释放资源失败
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_FREE = 10502;

	/**
	 * RES资源丢失
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_MISSING = 10503;

	/**
	 * RES资源无效的名称
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_INVALID_NAME = 10504;

	/**
	 * RES资源无效的ID
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_INVALID_ID = 10505;

	/**
	 * RES资源无效的图片
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_INVALID_IMG = 10506;

	/**
	 * RES资源写入失败
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_WRITE = 10507;

	/**
	 * RES资源泄露
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_LEAK = 10508;

	/**
	 * RES资源头无效
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_HEAD = 10509;

	/**
	 * RES资源无效的数据
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_DATA = 10510;

	/**
	 * RES资源跳过
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_RES_SKIP = 10511;

	// TUV错误
	/**
	 * TUV错误的起始位置
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_GENERAL = 10900;

	/**
	 * TUV获取隐藏参数失败
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_GETHIDPARAM = 10901;

	/**
	 * TUV令牌错误
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_TOKEN = 10902;

	/**
	 * TUV配置文件错误
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_CFGFILE = 10903;

	/**
	 * TUV接收内容错误
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_RECV_CONTENT = 10904;

	/**
	 * TUV验证失败
	 * <p>
	 * 仅供内部调试，客户端不用考虑
	 */
	public static final int MSP_ERROR_TUV_VERFAIL = 10905;

	/**
	 * IVP模型未在HBase中找到
	 * <p>
	 * 在服务器端失败，客户端不用考虑
	 */
	public static final int MSS_ERROR_IVP_MODEL_NOT_FOUND_IN_HBASE = 11610;

	// EP错误
	/**
	 * EP系统错误的起始位置
	 * <p>
	 * 客户端调用EP接口未知异常
	 */
	public static final int MSP_ERROR_EP_GENERAL = 10800;

	/**
	 * Session没有指定
	 * <p>
	 * SessonName参数错误
	 */
	public static final int MSP_ERROR_EP_NO_SESSION_NAME = 10801;

	/**
	 * EP没有activite
	 * <p>
	 * 内部错误
	 */
	public static final int MSP_ERROR_EP_INACTIVE = 10802;

	/**
	 * EP没有初始化
	 * <p>
	 * MSPLogin中参数错误
	 */
	public static final int MSP_ERROR_EP_INITIALIZED = 10803;

	// HTTP错误
	/**
	 * HTTP错误的起始位置
	 */
	public static final int MSP_ERROR_HTTP_BASE = 12000;

	/**
	 * 异常
	 */
	public static final int MSP_ERROR_EXCEPTION = -2;

	/**
	 * 通用错误
	 * <p>
	 * 已知错误：服务未请求或者未返回有效结果
	 */
	public static final int MSP_ERROR_FAIL = -1;

	/**
	 * LMOD错误的起始位置
	 */
	public static final int MSP_ERROR_LMOD_BASE = 16000;

	/**
	 * 没有发现要使用的so库
	 */
	public static final int MSP_ERROR_LMOD_NOT_FOUND = 16001;

	/**
	 * 系统中要使用的so库与当前进程所使用的so库版本号不一致
	 */
	public static final int MSP_ERROR_LMOD_UNEXPECTED_BIN = 16002;

	/**
	 * 初始化讯飞业务库没有开始
	 */
	public static final int MSP_ERROR_LMOD_LOADCODE = 16003;

	/**
	 * 讯飞语音业务函数没有初始化
	 */
	public static final int MSP_ERROR_LMOD_PRECALL = 16004;

	/**
	 * 讯飞语音运行时库动态加载模块时出现异常
	 */
	public static final int MSP_ERROR_LMOD_RUNTIME_EXCEPTION = 16005;

	/**
	 * 讯飞语音运行时库中已经加载过业务库，不能动态加载另一个相同的业务库
	 */
	public static final int MSP_ERROR_LMOD_ALREADY_LOADED = 16006;

	/**
	 * 业务引擎错误的起始位置
	 */
	public static final int MSP_ERROR_BIZ_BASE = 17000;

	/**
	 * BIZ引擎错误：一次上传日志更新的总字节数超过限制
	 */
	public static final int MSP_ERROR_NGX_LOG_MORE_TOTEL_SIZE = 18000;

	/**
	 * ISV错误的起始位置
	 */
	public static final int MSP_ERROR_ISV_NO_USER = 13000;

	/**
	 * LUA错误的起始位置
	 */
	public static final int MSP_ERROR_LUA_BASE = 14000;

	/**
	 * LUA YIELD
	 */
	public static final int MSP_ERROR_LUA_YIELD = 14001;

	/**
	 * LUA RUN ERROR
	 */
	public static final int MSP_ERROR_LUA_ERRRUN = 14002;

	/**
	 * LUA SYNTAX ERROR
	 */
	public static final int MSP_ERROR_LUA_ERRSYNTAX = 14003;

	/**
	 * LUA MEMORY ERROR
	 */
	public static final int MSP_ERROR_LUA_ERRMEM = 14004;

	/**
	 * LUA ERROR HANDLER ERROR
	 */
	public static final int MSP_ERROR_LUA_ERRERR = 14005;

	/**
	 * LUA INVALID SCRIPT PARAM
	 */
	public static final int MSP_ERROR_LUA_INVALID_PARAM = 14006;

	// MMP错误
	/**
	 * MMP错误的起始位置
	 */
	public static final int MSP_ERROR_MMP_BASE = 15000;
	/**
	 * MMP codes count up from MSP_ERROR_MMP_BASE (15000) and stay below MSP_ERROR_LMOD_BASE
	 * (16000), so the thousands block of a code tells which group it belongs to. These are
	 * compile-time constants, so code compiled against this class holds the literal numbers. A
	 * changed value here reaches a caller only after that caller is recompiled.
	 */
	public static final int MSP_ERROR_MMP_MYSQL_INITFAIL = 15001;
	public static final int MSP_ERROR_MMP_REDIS_INITFAIL = 15002;
	public static final int MSP_ERROR_MMP_NETDSS_INITFAIL = 15003;
	public static final int MSP_ERROR_MMP_TAIR_INITFAIL = 15004;
	/**
	 * No constant in this class has the value 15005; the numbering jumps from 15004 to 15006. A
	 * lookup by value against this class finds nothing for 15005.
	 */
	public static final int MSP_ERROR_MMP_MAIL_SESSION_FAIL = 15006;
	public static final int MSP_ERROR_MMP_MAIL_LOGON_FAIL = 15007;
	public static final int MSP_ERROR_MMP_MAIL_USER_ILLEGAL = 15008;
	public static final int MSP_ERROR_MMP_MAIL_PWD_ERR = 15009;
	public static final int MSP_ERROR_MMP_MAIL_SOCKET_ERR = 15010;
	public static final int MSP_ERROR_MMP_MAIL_INIT_FAIL = 15011;
	public static final int MSP_ERROR_MMP_STORE_MNR_NO_INIT = 15012;
	public static final int MSP_ERROR_MMP_STORE_MNR_POOL_FULL = 15013;
	public static final int MSP_ERROR_MMP_STRATGY_PARAM_ILLEGAL = 15014;
	public static final int MSP_ERROR_MMP_STRATGY_PARAM_TOOLOOG = 15015;
	public static final int MSP_ERROR_MMP_PARAM_NULL = 15016;
	public static final int MSP_ERROR_MMP_ERR_MORE_TOTAL = 15017;
	public static final int MSP_ERROR_MMP_PROC_THRESHOLD = 15018;
	public static final int MSP_ERROR_MMP_SERVER_THRESHOLD = 15019;
	public static final int MSP_ERROR_MMP_PYTHON_NO_EXIST = 15020;
	public static final int MSP_ERROR_MMP_PYTHON_IMPORT_FAILED = 15021;
	public static final int MSP_ERROR_MMP_PYTHON_BAD_FUNC = 15022;
	public static final int MSP_ERROR_MMP_DB_DATA_ILLEGAL = 15023;
	public static final int MSP_ERROR_MMP_REDIS_NOT_CONN = 15024;
	public static final int MSP_ERROR_MMP_PMA_NOT_FOUND_STRATEGY = 15025;
	public static final int MSP_ERROR_MMP_TAIR_CONNECT = 15026;
	public static final int MSP_ERROR_MMP_PMC_SERVINFO_INVALID = 15027;
	public static final int MSP_ERROR_MMP_ALARM_GROUP_NULL = 15028;
	/**
	 * This is the highest MMP value, 15029. The next constant above it in this class is
	 * MSP_ERROR_LMOD_BASE at 16000, so a new MMP code from 15030 to 15999 will not collide with
	 * another group.
	 */
	public static final int MSP_ERROR_MMP_ALARM_CONTXT_NULL = 15029;

	// *********************************************客户端错误码***************************************************//
	/**
	 * 无可用的网络连接
	 * <p>
	 * 无法检测网络连接，请检查网络设置
	 */
	public static final int ERROR_NO_NETWORK = 20001;

	/**
	 * 网络连接超时
	 * <p>
	 * 请检查您的互联网连接是否正常
	 */
	public static final int ERROR_NETWORK_TIMEOUT = 20002;

	/**
	 * 网络连接异常
	 * <p>
	 * 请检查您的互联网连接是否正常
	 */
	public static final int ERROR_NET_EXPECTION = 20003;

	/**
	 * 无效的结果
	 * <p>
	 * IAT等功能服务器返回错误，请检查您的网络或更换其它网络重试
	 */
	public static final int ERROR_INVALID_RESULT = 20004;

	/**
	 * 听写无匹配结果
	 * <p>
	 * 没有说话或音频格式存在问题
	 */
	public static final int ERROR_NO_MATCH = 20005;

	/**
	 * 音频录制出现错误
	 * <p>
	 * 录音机未授权,或正被其它应用占用
	 */
	public static final int ERROR_AUDIO_RECORD = 20006;

	/**
	 * 语音听写输入超时
	 * <p>
	 * 无音频数据输入
	 */
	public static final int ERROR_NO_SPPECH = 20007;

	/**
	 * 无有效的语音输入超时
	 * <p>
	 * 无音频数据输入
	 */
	public static final int ERROR_SPEECH_TIMEOUT = 20008;

	/**
	 * 无法识别的语音输入
	 * <p>
	 * 识别的音频中无匹配的语音内容
	 */
	public static final int ERROR_EMPTY_UTTERANCE = 20009;

	/**
	 * 文件存储失败
	 * <p>
	 * 保存音频数据或者识别结果时发生错误
	 */
	public static final int ERROR_FILE_ACCESS = 20010;

	/**
	 * 调用播放器失败
	 * <p>
	 * 播放音频数据时发生错误
	 */
	public static final int ERROR_PLAY_MEDIA = 20011;

	/**
	 * 无效的参数
	 * <p>
	 * 服务参数设置的范围不合理或拼写错误
	 */
	public static final int ERROR_INVALID_PARAM = 20012;

	/**
	 * 文本溢出
	 */
	public static final int ERROR_TEXT_OVERFLOW = 20013;

	/**
	 * 无效的数据
	 * <p>
	 * 输入的数据为空或者数据不能识别
	 */
	public static final int ERROR_INVALID_DATA = 20014;

	/**
	 * 登录失败
	 * <p>
	 * 用户名、密码或appid错误，或者是调用超过限制。
	 */
	public static final int ERROR_LOGIN = 20015;

	/**
	 * 无访问权限
	 * <p>
	 * 用户权限受限，请在平台控制台查看用户权限
	 */
	public static final int ERROR_PERMISSION_DENIED = 20016;

	/**
	 * 被中断
	 * <p>
	 * 调用过程中，重复调用了引擎取消或sdk析构方法
	 */
	public static final int ERROR_INTERRUPT = 20017;

	/**
	 * 版本过低
	 */
	public static final int ERROR_VERSION_LOWER = 20018;

	/**
	 * 未知错误
	 */
	public static final int ERROR_UNKNOWN = 20999;

	// 组件错误
	/**
	 * 组件未安装
	 */
	public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

	/**
	 * 引擎服务不支持
	 * <p>
	 * 此引擎服务不支持
	 */
	public static final int ERROR_ENGINE_NOT_SUPPORTED = 21002;

	/**
	 * 服务初始化错误
	 * <p>
	 * 服务初始化失败，请检查网络，更换网络后重试
	 */
	public static final int ERROR_ENGINE_INIT_FAIL = 21003;

	/**
	 * 引擎调用失败
	 * <p>
	 * 引擎调用失败，请重新开始听写过程
	 */
	public static final int ERROR_ENGINE_CALL_FAIL = 21004;

	/**
	 * 引擎忙
	 * <p>
	 * 引擎忙，请重新开始听写过程
	 */
	public static final int ERROR_ENGINE_BUSY = 21005;

	// ***************************************ASR的错误码*********************************************//
	/**
	 * ASR错误的起始位置
	 */
	public static final int ERROR_ASR_CLIENT = 23000;

	/**
	 * 无效的参数 提供的参数中存在非法值
	 */
	public static final int ERROR_ASR_INVALID_PARA = 23001;

	/**
	 * 无效的参数值 提供的参数其值不在取值范围之内
	 */
	public static final int ERROR_ASR_INVALID_PARA_VALUE = 23002;

	/**
	 * 内存不足
	 */
	public static final int ERROR_ASR_OUT_OF_MEMORY = 23003;

	/**
	 * 创建ASR句柄失败
	 */
	public static final int ERROR_ASR_CREATE_HANDLE_FAILED = 23004;

	/**
	 * ASR引擎初始化失败
	 */
	public static final int ERROR_ASR_ENGINE_INIT_FAILED = 23005;

	/**
	 * ASR引擎已启动
	 */
	public static final int ERROR_ASR_ENGINE_STARTED = 23006;

	/**
	 * ASR引擎未初始化
	 */
	public static final int ERROR_ASR_ENGINE_UNINIT = 23007;

	/**
	 * ASR引擎识别超时
	 * <p>
	 * 请检查网络或重试
	 */
	public static final int ERROR_ASR_SPEECH_TIMEOUT = 23008;

	/**
	 * ASR引擎未获得识别结果
	 */
	public static final int ERROR_ASR_NO_RECOGNIZED_RESULT = 23009;

	/**
	 * 无效的ASR句柄
	 */
	public static final int ERROR_ASR_INVALID_HANDLE = 23010;

	/**
	 * 音频文件访问失败
	 */
	public static final int ERROR_ASR_FILE_ACCESS = 23011;

	// ***************************************TTS的错误码*********************************************//
	/**
	 * 无效的参数
	 */
	public static final int ERROR_TTS_INVALID_PARA = 24000;

	/**
	 * 无效的参数值 提供的参数其值不在取值范围之内
	 */
	public static final int ERROR_TTS_INVALID_PARA_VALUE = 24001;

	/**
	 * 内存不足
	 */
	public static final int ERROR_TTS_OUT_OF_MEMORY = 24002;

	/**
	 * 无效的TTS句柄
	 */
	public static final int ERROR_TTS_INVALID_HANDLE = 24003;

	/**
	 * 创建TTS句柄失败
	 */
	public static final int ERROR_TTS_CREATE_HANDLE_FAILED = 24004;

	/**
	 * 无效的TTS资源
	 */
	public static final int ERROR_TTS_INVALID_RESOURCE = 24005;

	/**
	 * 无效的发音人名字
	 */
	public static final int ERROR_TTS_INVALID_VOICE_NAME = 24006;

	/**
	 * TTS引擎未初始化
	 */
	public static final int ERROR_TTS_ENGINE_UNINIT = 24007;

	/**
	 * TTS引擎初始化失败
	 */
	public static final int ERROR_TTS_ENGINE_INIT_FAILED = 24008;

	/**
	 * TTS引擎忙
	 */
	public static final int ERROR_TTS_ENGINE_BUSY = 24009;

	/**
	 * AISound错误的起始位置
	 */
	public static final int ERROR_AISOUND_BASE = 24100;

	/**
	 * 未实现的功能
	 */
	public static final int ERROR_AISOUND_UNIMPEMENTED = 24100;

	/**
	 * AISound不支持的功能
	 */
	public static final int ERROR_AISOUND_UNSUPPORTED = 24101;

	/**
	 * AISound无效的句柄
	 */
	public static final int ERROR_AISOUND_INVALID_HANDLE = 24102;

	/**
	 * 无效的参数
	 */
	public static final int ERROR_AISOUND_INVALID_PARA = 24103;

	/**
	 * 内存不足
	 */
	public static final int ERROR_AISOUND_INSUFFICIENT_HEAP = 24104;

	/**
	 * 状态拒绝操作
	 */
	public static final int ERROR_AISOUND_STATE_REFUSE = 24105;

	/**
	 * 错误的参数ID
	 */
	public static final int ERROR_AISOUND_INVALID_PARA_ID = 24106;

	/**
	 * 错误的参数
	 */
	public static final int ERROR_AISOUND_INVALID_PARA_VALUE = 24107;

	/**
	 * 资源错误
	 */
	public static final int ERROR_AISOUND_RESOURCE = 24108;

	/**
	 * 读取资源错误
	 */
	public static final int ERROR_AISOUND_RESOURCE_READ = 24109;

	/**
	 * 大/小端错误
	 */
	public static final int ERROR_AISOUND_LBENDIAN = 24110;

	/**
	 * 资源头错误
	 */
	public static final int ERROR_AISOUND_HEADFILE = 24111;

	/**
	 * 缓存不足
	 */
	public static final int ERROR_AISOUND_BUFFER_OVERFLOW = 24112;

	/**
	 * 无效的ISAMPA
	 */
	public static final int ERROR_AISOUND_INVALID_ISAMPA = 24113;

	/**
	 * 无效的CSSML
	 */
	public static final int ERROR_AISOUND_INVALID_CSSML = 24114;

	/**
	 * AITALK codes begin at 23100. That is inside the block opened by ERROR_ASR_CLIENT (23000) and
	 * above the last ASR code, ERROR_ASR_FILE_ACCESS (23011). Any check that treats 23000–23999 as
	 * one block therefore also covers these. From 23100 to 23135 the values run one apart. None of
	 * them is shared with another constant in this class, so they can all serve as case labels in
	 * one switch.
	 */
	public static final int ERROR_AITALK_FALSE = 23100;
	public static final int ERROR_AITALK_PERMISSION_DENIED = 23101;
	public static final int ERROR_AITALK_INVALID_PARA = 23102;
	public static final int ERROR_AITALK_BUFFER_OVERFLOW = 23103;
	public static final int ERROR_AITALK_FAILED = 23104;
	public static final int ERROR_AITALK_NOT_SUPPORTED = 23105;
	public static final int ERROR_AITALK_OUT_OF_MEMORY = 23106;
	public static final int ERROR_AITALK_INVALID_RESOURCE = 23107;
	public static final int ERROR_AITALK_NOT_FOUND = 23108;
	public static final int ERROR_AITALK_INVALID_GRAMMAR = 23109;
	public static final int ERROR_AITALK_INVALID_CALL = 23110;
	public static final int ERROR_AITALK_SYNTAX_ERROR = 23111;
	public static final int ERROR_AITALK_RESET = 23112;
	public static final int ERROR_AITALK_ENDED = 23113;
	public static final int ERROR_AITALK_IDLE = 23114;
	public static final int ERROR_AITALK_CANNOT_SAVE_FILE = 23115;
	public static final int ERROR_AITALK_INVALID_GRAMMAR_NAME = 23116;
	public static final int ERROR_AITALK_BUFFER_EMPTY = 23117;
	public static final int ERROR_AITALK_GET_RESULT = 23118;
	public static final int ERROR_AITALK_REACT_OUT_TIME = 23119;
	public static final int ERROR_AITALK_SPEECH_OUT_TIME = 23120;
	public static final int ERROR_AITALK_AUDIO_CUT = 23121;
	public static final int ERROR_AITALK_AUDIO_LOWER = 23122;
	public static final int ERROR_AITALK_INSUFFICIENT_PERMISSIONS = 23123;
	public static final int ERROR_AITALK_RESULT_ERROR = 23124;
	public static final int ERROR_AITALK_SHORT_PAUSE = 23125;
	public static final int ERROR_AITALK_BUSY = 23126;
	public static final int ERROR_AITALK_GRM_NOT_UPDATE = 23127;
	public static final int ERROR_AITALK_STARTED = 23128;
	public static final int ERROR_AITALK_STOPPED = 23129;
	public static final int ERROR_AITALK_ALREADY_STARTED = 23130;
	public static final int ERROR_AITALK_ALREADY_STOPPED = 23131;
	public static final int ERROR_AITALK_TOO_MANY_COMMAND = 23132;
	public static final int ERROR_AITALK_WAIT = 23133;
	public static final int ERROR_AITALK_MAE_RIGHT = 23134;
	public static final int ERROR_AITALK_MAE_WRONG = 23135;
	/**
	 * ERROR_AITALK_GRM_ERR jumps to 23300, so 23136–23299 has no constant here. It still lies in
	 * the 23000 block and below ERROR_TTS_INVALID_PARA (24000).
	 */
	public static final int ERROR_AITALK_GRM_ERR = 23300;

	/**
	 * 本地引擎错误
	 */
	public static final int ERROR_LOCAL_NO_INIT = 22001;
	/**
	 * These continue from ERROR_LOCAL_NO_INIT (22001) in the 22000 block, which sits between the
	 * component codes (21001–21005) and ERROR_ASR_CLIENT (23000). The javadoc above
	 * ERROR_LOCAL_NO_INIT belongs to that constant only, so these carry no doc text of their own.
	 */
	public static final int ERROR_LOCAL_RESOURCE = 22002;
	public static final int ERROR_LOCAL_ENGINE = 22003;
	/**
	 * ERROR_IVW_INTERRUPT has a different prefix but shares the 22000 block with the ERROR_LOCAL
	 * codes, so grouping by number puts it with them rather than with the 20000 client codes.
	 */
	public static final int ERROR_IVW_INTERRUPT = 22004;

}
