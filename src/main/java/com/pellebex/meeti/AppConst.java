/*
 * Named constants shared across the app, kept in one place so other classes use the same values.
 * There are three kinds: int codes for edit pages and input widgets, small int codes for share
 * targets, and String endpoint paths for server calls. Each int group sits in its own numeric
 * range so codes from different groups can be told apart. The only other value is the cache
 * directory name. Nothing here holds state or runs logic.
 */
package com.pellebex.meeti;

/**
 * Every member is a static final int or String set from a literal, so Java treats it as a
 * compile-time constant and copies its value into each class that uses it; changing a value means
 * recompiling every class that refers to it, not just this one.
 */
public class AppConst {

	/**
	 * A bare directory name with no path separators, so whoever uses it must supply the parent
	 * directory it is joined to.
	 */
	public static final String CACHEDIRNAME = "meeti";

	// 通用CHECKBOX编辑页面宏定义
	public static final int COMMON_EDIT_STYLE1_INFO = 0;
	/**
	 * The STYLE1 codes run without gaps from 0, which is COMMON_EDIT_STYLE1_INFO just above, up to
	 * 11; a new STYLE1 code should take 12 so it stays unique within the group.
	 */
	public static final int COMMON_EDIT_STYLE1_SIGNATURE = 1;
	public static final int COMMON_EDIT_STYLE1_NICKNAME = 2;
	public static final int COMMON_EDIT_STYLE1_PASSWORD = 3;
	public static final int COMMON_EDIT_STYLE1_TAKEPHOTO = 4;
	public static final int COMMON_EDIT_STYLE1_OPENALBUM = 5;
	public static final int COMMON_EDIT_STYLE1_BEIZHUMING = 6;
	public static final int COMMON_EDIT_STYLE1_TOUXIANG = 7;
	public static final int COMMON_EDIT_STYLE1_TENCENT = 8;
	public static final int COMMON_EDIT_STYLE1_FILITERUSER = 9;
	public static final int COMMON_EDIT_STYLE1_MAP = 10;
	/**
	 * This is the highest STYLE1 code, so the whole group fits in 0 to 11 and stays below the
	 * STYLE2 range that starts at 100.
	 */
	public static final int COMMON_EDIT_STYLE1_CROPPHOTO = 11;

	// 个人信息编辑页面宏定义
	public static final int COMMON_EDIT_STYLE2_NICKNAME = 100;
	/**
	 * STYLE2 codes start at 100, so one int can hold either a STYLE1 or a STYLE2 code and a single
	 * switch can still tell which was meant.
	 */
	public static final int COMMON_EDIT_STYLE2_BIRTHDAY = 101;
	public static final int COMMON_EDIT_STYLE2_CITY = 102;
	public static final int COMMON_EDIT_STYLE2_SHENGAO = 103;
	public static final int COMMON_EDIT_STYLE2_TIZHONG = 104;
	public static final int COMMON_EDIT_STYLE2_XUEXING = 105;
	public static final int COMMON_EDIT_STYLE2_XINGXIANG = 106;
	public static final int COMMON_EDIT_STYLE2_XIONGWEI = 107;
	public static final int COMMON_EDIT_STYLE2_YAOWEI = 108;
	public static final int COMMON_EDIT_STYLE2_TUNWEI = 109;
	public static final int COMMON_EDIT_STYLE2_JINGWEI = 110;
	public static final int COMMON_EDIT_STYLE2_JIANGKUAN = 111;
	public static final int COMMON_EDIT_STYLE2_BICHANG = 112;
	public static final int COMMON_EDIT_STYLE2_TUICHANG = 113;
	public static final int COMMON_EDIT_STYLE2_XIAOTUIWEI = 114;
	public static final int COMMON_EDIT_STYLE2_DATUIWEI = 115;
	public static final int COMMON_EDIT_STYLE2_XIEHAO = 116;
	public static final int COMMON_EDIT_STYLE2_FASE = 117;
	public static final int COMMON_EDIT_STYLE2_FUSE = 118;
	public static final int COMMON_EDIT_STYLE2_TONGSE = 119;
	public static final int COMMON_EDIT_STYLE2_TECHANG = 120;
	public static final int COMMON_EDIT_STYLE2_HOBBY = 121;
	public static final int COMMON_EDIT_STYLE2_LOCATIONS = 122;
	public static final int COMMON_EDIT_STYLE2_YIMING = 123;
	public static final int COMMON_EDIT_STYLE2_SCHOOL = 124;
	public static final int COMMON_EDIT_STYLE2_XUELI = 125;
	public static final int COMMON_EDIT_STYLE2_COMPANY = 126;
	public static final int COMMON_EDIT_STYLE2_OCUPATION = 127;
	public static final int COMMON_EDIT_STYLE2_WORKYEARS = 128;
	public static final int COMMON_EDIT_STYLE2_NIANSHOURU = 129;
	public static final int COMMON_EDIT_STYLE2_JIANLI = 130;
	/**
	 * This is the last code in the personal-info block, at 131; the group block below carries on
	 * from 132 in the same sequence, so both blocks share one number space and no value repeats.
	 */
	public static final int COMMON_EDIT_STYLE2_XINGZUO = 131;

	// group编辑页面宏定义
	public static final int COMMON_EDIT_STYLE2_GROUPNAME = 132;
	/**
	 * These are group-page codes, numbered straight on from GROUPNAME at 132 and named with the
	 * same STYLE2 prefix as the personal-info codes.
	 */
	public static final int COMMON_EDIT_STYLE2_GROUPTYPE = 133;
	public static final int COMMON_EDIT_STYLE2_GROUPAREA = 134;
	public static final int COMMON_EDIT_STYLE2_GROUPINTRO = 135;
	public static final int COMMON_EDIT_STYLE2_GROUPSTARTTIME = 136;
	public static final int COMMON_EDIT_STYLE2_GROUPENDTIME = 137;
	public static final int COMMON_EDIT_STYLE2_REPLY_WENWEN = 138;
	public static final int COMMON_EDIT_STYLE2_GET_LOCATION = 139;
	public static final int COMMON_EDIT_STYLE2_TRADE = 140;
	public static final int COMMON_EDIT_STYLE2_SIGNATURE = 141;
	public static final int COMMON_EDIT_STYLE2_ATTENTION = 142;
	public static final int COMMON_EDIT_STYLE2_SKILL = 143;
	/**
	 * The value jumps to 145 and no constant in this class uses 144; a new STYLE2 code must not
	 * reuse any value from 100 to 143 or 145.
	 */
	public static final int COMMON_EDIT_STYLE2_LEVEL = 145;

	// 输入框宏定义
	public static final int INPUT_TYPE_EDITVIEW_SINGLELINE = 0;//单行
	/**
	 * INPUT_TYPE values 0 to 8 are the same numbers as STYLE1 codes 0 to 8, so an input type and a
	 * STYLE1 page code cannot be told apart by value and belong in separate variables.
	 */
	public static final int INPUT_TYPE_EDITVIEW_MULTPLELINE =1; //多行
	public static final int INPUT_TYPE_EDITVIEW_SINGLE_NUMBER_LINE = 2;//数字
	public static final int INPUT_TYPE_EDITVIEW_DATE=3;  //日期
	public static final int INPUT_TYPE_EDITVIEW_ONE_WHEEL = 4; //单轮
	public static final int INPUT_TYPE_EDITVIEW_ADDRESS_WHEEL = 5; //地址选择
	public static final int INPUT_TYPE_EDITVIEW_LISTVIEW = 6; //列表
	public static final int INPUT_TYPE_EDITVIEW_DATETIME = 7; //日期+时间
	/**
	 * This is the highest input type, so valid input types run from 0 to 8 without gaps.
	 */
	public static final int INPUT_TYPE_EDITVIEW_MULTPLELINE_RETSUB = 8; // 输入框，回车输出Server
	
	// 图标圆角大小
	public static final int ICON_CORNER_SIZE = 15;

	// 分享到第三方微博使用：第三方微博的类型
	public final static int WEIBO_SINA = 1;
	/**
	 * The share-target codes start at 1 with WEIBO_SINA, so 0 matches no platform here.
	 */
	public final static int WEIBO_TENCENT = 2;
	public final static int WEIBO_RENREN = 3;

	// 个人信息修改页面宏定义
	public final static int CHANGE_MY_INFO = 801; // 修改我的基本信息

	// 接口宏定义
	public final static String LOGIN = "login.php";
	/**
	 * Each endpoint is a relative path with no scheme, host or leading slash. Top-level calls like
	 * this one are bare file names, and the others sit under folders such as user/, group/, chat/
	 * or msgcenter/.
	 */
	public final static String CHECKMAIL = "checkmail.php";
	public final static String GETMEIYUNO = "getMeiYuNo.php";
	public final static String REGISTER = "register.php";
	public final static String HOME = "home.php";
	/**
	 * This string is the same as GUANZHU further down, so both constants lead to one endpoint.
	 */
	public final static String GUAN_ZHU = "user/guanzhu.php"; // 关注
	/**
	 * Each cancel endpoint is its action's path with _cancel added before .php, as in guanzhu and
	 * guanzhu_cancel or lahei and lahei_cancel.
	 */
	public final static String CANCEL_GUANZHU = "user/guanzhu_cancel.php"; // 取消关注
	public final static String LAHEI = "user/lahei.php"; // 拉黑
	public final static String CANCALLAHEI = "user/lahei_cancel.php"; // 取消拉黑
	public final static String JUBAO = "user/jubao.php"; // 举报
	/**
	 * This ranking path is separate from RANK and RANK2 below, which live under user/rank/.
	 */
	public final static String RANKLIST = "user/user_ranklist.php"; // 排行榜
	public static final String AUTOLOGIN = "autologin.php"; // 自动登录
	public static final String FEEDBACK = "feedback/index.php"; // 意见反馈,提交
	public static final String SEND_EMS = "sendEms.php"; // 意见反馈
	public static final String GET_USER_DETAIL = "user/user_detail.php"; // 个人详细信息
	public static final String USER_CHECK = "user/user_check.php"; // 获取sid
	public static final String GET_HOMEPAGE = "user/homepage.php"; // 个人页面
	public static final String GET_USER_RECORD = "user/record.php"; // 他人黑名单状态,他人被自己关注状态等状态
	/**
	 * This path is not the same as EDIT_USER_INFO, which points to user/user_data.php.
	 */
	public static final String MODIFY_DETAIL = "user/modify.php"; // 修改个人信息

	public static final String SETTINGS = "settings.php"; // 推送设置 ， 接收,查看推送设置
	public static final String LOCATION = "location.php"; // 上报地理位置 
	/**
	 * This string is the same as LOCATION. Because both are compile-time String constants they are
	 * interned, so equals and == both report them as identical.
	 */
	public static final String NEW_LOCATION = "location.php"; // 新地理位置接口 
	public static final String MAP = "map.php";	//searchlist
	/**
	 * This path differs from MAP by the trailing 2 in the file name, so the two are separate
	 * endpoints.
	 */
	public static final String SEARCH_NUM = "map2.php";
	/**
	 * This one sits under group/, unlike the top-level map.php and map2.php.
	 */
	public static final String MAPGROUPS = "group/mapGroups.php"; // 附近活动接口 
	public static final String CHECK_REG = "checkReg.php"; // 检查注册
	/**
	 * This string is the same as CHECK_REG, so anything that sets the two calls apart has to come
	 * from what the caller sends, not from the path.
	 */
	public static final String SEND_CHECK_REG = "checkReg.php"; // 发送注册检查,检查注册收检查码
	/**
	 * This path is different from the plain follow path user/guanzhu.php, so it is a separate call
	 * from following a user.
	 */
	public static final String GUANZHU_PUSH = "user/guanzhu_push.php"; // 关注，取消关注 

	// 获取地址列表接口
	public static final String GET_CONFIG = "getConfig.php";

	// 照片详情接口
	public static final String USERINFO_PHOTOINFO = "user/photo_info.php";
	// 赞照片接口
	public static final String USERINFO_ZAN = "user/zan.php";
	// 上传照片接口
	public static final String USERINFO_UPLOADPHOTO = "user/photo/upload.php";

	// 群聊上传照片接口 新接口
	public static final String CHAT_UPLOADPHOTO = "chat/photo.php";

	// 删除照片接口
	public static final String USERINFO_DELETEPHOTO = "user/photo/delete.php";

	// 管理照片接口
	public static final String USERINFO_MANAGE = "user/manage.php";
	// 上传头像接口
	public static final String USERINFO_HEADIMAGE = "user/touxiang.php";

	// 推送赞我的
	public static final String ZAN = "msgcenter/zan.php";

	// 绑定手机
	public static final String BIND_CONTACT = "user/bind_contact.php";

	// 赠送美豆
	public static final String GET_MEIDOU = "meidou/loginday3.php";
	// 美豆
	public static final String MEIDOU = "user/meidou.php";
	// 绑定
	public static final String BIND_WEIBO = "user/bind.php";
	// 取消绑定
	public static final String UNBIND_WEIBO = "user/bind_cancel.php";
	// 检查绑定
	public static final String CHECK_BIND = "user/bind_check.php";
	// 好友页面互相关注的好友列表
	public static final String FRIEND_EACHOTHER = "user/friend/friend.php";

	// 好友页面美宇推荐的好友列表
	public final static String TUIJIAN = "tuijian.php";
	/**
	 * This path is under user/friend/ and is distinct from the top-level tuijian.php in TUIJIAN.
	 */
	public final static String TUIJIAN_FRIEND = "user/friend/tuijian.php";

	// 好友页面我关注好友列表
	public static final String My_FRIEND = "user/friend/guanzhu.php";
	/**
	 * This string is the same as My_FRIEND, so either name reaches the same endpoint.
	 */
	public static final String FRIEND_MY = "user/friend/guanzhu.php";

	// 好友页面我的聊天列表
	public static final String FRIEND_CHAT = "user/friend/chatusers.php";

	// 获取粉丝列表数据
	public static final String FANSI = "msgcenter/fensi.php";

	// 推送礼物
	public static final String GIFT = "msgcenter/gift.php";

	// 首页群发私信
	public final static String QUNFA = "chat/qunfa.php";

	// 美宇排行榜
	public final static String RANK = "user/rank/list.php";
	/**
	 * This path differs from RANK only in the file name list2.php, within the same folder.
	 */
	public final static String RANK2 = "user/rank/list2.php";
	// 编辑用户信息
	public final static String EDIT_USER_INFO = "user/user_data.php";

	/**
	 * This path sits next to the other user/ calls but is separate from the follow and ranking
	 * paths.
	 */
	public final static String OUYU = "user/ouyu.php"; // 欧羽量接口  

	//欧羽跳关注列表
	public final static String GUANZHU = "user/guanzhu.php";
	
	// 黑名单接口
	public final static String BLACKLIST = "user/lahei_users.php";

	// 群组接口
	// 查看我加入的群
	public static final String MYGROUP = "group/getGroups.php";
	// 创建活动群
	public static final String MYGROUP_CREATE = "group/creat.php";
	// 搜索群
	public static final String MYGROUP_JOIN_GROUP = "group/joinGroup.php";
	// 删除群
	public static final String MYGROUP_DELETE_GROUP = "group/delete_group_new.php";

	// 创建群成员列表
	public static final String MYGROUP_MEMBER2INVITED = "group/members2invited.php";
	// 默认群成员列表
	public static final String MYGROUP_MEMBERS = "group/members.php";
	// 更新并发布群
	public static final String MYGROUP_UPDATE_GROUP = "group/update_group.php";
	// 点击邀请好友
	public static final String MYGROUP_INVITEMEMBERS = "group/invitemembers_new.php";
	// 邀请加入群回复
	public static final String MYGROUP_AGREEINVITE = "group/agreeinvite.php";
	// 群详细信息
	public static final String MYGROUP_GROUPINFO = "group/groupInfo.php";
	/**
	 * This string is the same as MYGROUP_GROUPINFO above, so the two names cannot reach different
	 * endpoints.
	 */
	public static final String MYGROUP_GROUP_INFO = "group/groupInfo.php"; // 群组详情
																			// ,修改后的
	// 退出群
	public static final String MYGROUP_QUIT_GROUP = "group/quitGroup.php";
	// 删除成员
	public static final String MYGROUP_REMOVEMEMBERS = "group/removemembers.php";
	// 删除活动
	public static final String MYGROUP_DELETE_ACTIVE = "group/delete_activity.php";
	// 修改群活动
	public static final String MYGROUP_UPDATE_ACTIVE = "group/update_activity_new.php";
	// 创建活动
	public static final String MYGROUP_CREATE_ACTIVE = "group/creat_active_old.php";
	// 获取某一个活动
	public static final String MYGROUP_GET_ACTIVE = "group/getActive.php";
	// 管理员操作
	public static final String MYGROUP_ADMINMEMBERS = "group/adminmembers.php";
	// 报名加入通过
	public static final String MYGROUP_ENROLL_MEMBERS = "group/enrollmembers.php";
	// 新消息页,群申请我看到的信息
	public static final String MYGROUP_MESSAGE_MEMBERAPPLY = "group/membersapply.php";
	// 活动报名
	public static final String MYGROUP_CHECKIN = "group/Baoming.php";
	// 群组封面上传
	public static final String MYGROUP_UPLOADGROUPIMAGE = "group/uploadGroupImage.php";
	// 群文娱获取活动详情详情
	public static final String MYGROUP_GET_ACTIVE_DETAIL = "group/activityDetail.php";
	// 群文娱问问
	public static final String MYGROUP_GET_ACTIVE_WENWEN = "group/Wenwen.php";
	
	//检查是否可以创建群
	public static final String MYGROUP_CHECKGROUPNUMBER =  "group/checkGroupNumber.php";
	
	
	// 新群
	/**
	 * 上传图片
	 */
	
	public static final String MYGROUP_PHOTO_UPLOAD = "group/photo/upload.php";
	/**
	 * This path is separate from MYGROUP_PHOTO_UPLOAD, and both differ from USERINFO_UPLOADPHOTO
	 * only by their group/ versus user/ folder.
	 */
	public static final String MYGROUP_PHOTO_UPLOAD2 = "group/photo/upload2.php";
	/**
	 * 获取群图片列表
	 */
	public static final String MYGROUP_PHOTO_LIST = "group/photo/list.php";
	/**
	 * 删除群图片
	 */
	public static final String MYGROUP_PHOTO_DELETE = "group/photo/delete.php";
	/**
	 * This path is separate from MYGROUP_PHOTO_DELETE, though both are in group/photo/.
	 */
	public static final String MYGROUP_PHOTO_REMOVE_PHOTO = "group/photo/removephoto.php";
	/**
	 * 修改群描述
	 */
	public static final String MYGROUP_PHOTO_CHANGE_DESCRIPTION = "group/photo/dspt.php";
}
