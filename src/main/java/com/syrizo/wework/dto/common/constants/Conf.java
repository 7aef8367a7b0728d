/*
 * Central holder of shared constants that other code reads directly: storage key templates and
 * prefixes, request names, a global error text and code, message batch sizes, operation result
 * codes, callback and event type codes, fixed chat texts and failure remarks. It has no methods
 * and no state beyond these static final fields. The account set is final only as a reference; it
 * is a mutable HashSet, so any change made through it is seen by every reader.
 */
package com.syrizo.wework.dto.common.constants;

import com.google.common.collect.Sets;

import java.util.Set;

public class Conf {
    /**
     * 用户登录key
     */
    public static final String LOGIN_KEY = "skynet_LOGIN_KEY_%s";
    /**
     * 6 * 60 * 60 evaluates to 21600, which is six hours when read as seconds.
     */
    public static final long FRONT_SESSION_TIMEOUT = 6 * 60 * 60;
    public static final String FRONT_AES_KEY = "CHANGE_ME_16BYTE";
    /**
     * The values ending in a colon are prefixes; an id appended to one stays separated from the
     * prefix by that colon.
     */
    public static final String CONST_syrizo_JSESSION_ID = "CONST_syrizo_JSESSION_ID:";
    public static final String APP_USER_NAME = "APP_USER_NAME:";
    public static final String APP_REQ_TOKEN = "APP_REQ_TOKEN:";
    public static final String LOGIN_ACCOUNT_DTO = "LOGIN_ACCOUNT_DTO";
    public static final String SKY_NET_USER_SESSION = "SKY_NET_USER_SESSION:";
    public static final String xssAndSqlShield_excludeUrls = "_xssAndSqlShield_excludeUrls";
    public static final String xssAndSqlShield_trigger = "_xssAndSqlShield_trigger";
    public static final String user_login_fail_time = "user_login_fail_time";
    public static final int user_login_fail_time_num = 3;

    public static final String req_source = "req-source";
    public static final String req_token = "req-token";

    /**
     * 系统异常映射码 全局
     */
    public static final String system_error = "系统开小差了";
    public static final long system_error_code = 100301L;

    public static final String frequently_PushStr = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";
    public static final long no_tag_id = -1000L;
    /**
     * Membership is tested by exact string match, so lookups are case-sensitive: "WEWORK" matches
     * only in upper case, and "wework" does not.
     */
    public static final Set<String> FILTER_OFFICAL_ACCOUNT = Sets.newHashSet(
            "appbrandcustomerservicemsg",
            "downloaderapp",
            "facebookapp",
            "feedsapp",
            "filehelper",
            "floatbottle",
            "fmessag",
            "lbsapp",
            "linkedinplugin",
            "masssendapp",
            "medianote",
            "newsapp",
            "notifymessage",
            "officialaccounts",
            "qqfriend",
            "qqmail",
            "shakeapp",
            "voiceinputapp",
            "voicevoipapp",
            "voipapp",
            "weixin",
            "WEWORK",
            "wxid_1ytkcyvr0m0g11"
    );
    /**
     * 音频文件类型
     */
    public static final String FILE_TYPE_AMR = "amr";
    public static final String FILE_TYPE_MP3 = "mp3";
    public static final String FILE_TYPE_MP4 = "mp4";
    /**
     * Unlike the FILE_TYPE values, the suffix carries its leading dot, so it can be appended to a
     * base name directly, turning "a" into "a.mp4".
     */
    public static final String FILE_SUFFIX_MP4 = ".mp4";

    /**
     * 2047 equals 2^11 - 1; the field is a boxed Integer, so it unboxes when used in int
     * arithmetic.
     */
    public static final Integer MAX_BYTE_SIZE = 2047;


    /**
     * 僵尸粉添加好友欢迎语
     */
    public static final String ZOMBIE_FANS_WORD = "请先发送联系人验证请求，对方验证通过后，才能聊天";

    public static final String INITIATIVE_ADD_FRIEND_WORD = "我通过了你的朋友验证请求，现在我们可以开始聊天了";

    /**
     * Prefix and suffix wrap a contact name: for name X the full text is "你已添加了X，现在可以开始聊天了。".
     */
    public static final String ADD_FRIEND_MSG_PREFIX = "你已添加了";
    public static final String ADD_FRIEND_MSG_SUFFIX = "，现在可以开始聊天了。";
    public static final String ADD_FRIEND_PASSED_MSG_SUFFIX = "刚刚把你添加到通讯录，现在可以开始聊天了";

    /**
     * 不在线返回码
     */
    public static final long WEWORK_OP_ONT_ONLINE_CODE = 400L;
    /**
     * Together with 400 above and 0 below, these are the numeric operation result codes; 401 is
     * the threshold-reached case.
     */
    public static final long WEWORK_OP_REACH_THRESHOLD = 401L;

    public static final long WEWORK_OP_SUCCESS_CODE = 0L;


    public static final long PROCESS_TASK_TIMEOUT = 102L;
    public static final long PROCESS_TASK_TIMEOUT2 = 2000L;


    public static final int _PublishLinkFriendCircleResponseType = 85;

    /**
     * With these sizes, a list of 650 chat rooms split into fixed chunks gives 300, 300 and 50 in
     * production. With the dev size it gives 217 chunks of at most 3.
     */
    public static final int MESSAGE_SEND_CHATROOM_BATCH_SIZE_PROD = 300;
    public static final int MESSAGE_SEND_CONTACT_BATCH_SIZE_PROD = 200;
    public static final int MESSAGE_SEND_CHATROOM_BATCH_SIZE_DEV = 3;
    public static final int MESSAGE_SEND_CONTACT_BATCH_SIZE_DEV = 2;
    /**
     * Integer.MAX_VALUE - 1000 is 2147482647, large enough that a list is in practice never split.
     * Adding up to 1000 to it still stays within int range.
     */
    public static final int MESSAGE_SEND_NOT_BATCH_SIZE = Integer.MAX_VALUE - 1000;
    /**
     * Fallback text shown in place of a message type the system cannot display.
     */
    public static final String DEFAULT_NOT_SUPPORT_MESSAGE_HINT = "当前系统不支持查看此消息，请在手机上查看。";

    public static final int KEYWORD_INVITE_MAX_LENGTH = 20;
    /**
     * 设置项
     */
    public static final int CAN_ALTER_CHATROOM_NAME = 100;
    /**
     * 群验证开启开关
     */
    public static final int groupValidationOpen = 2;
    /**
     * 群人数
     */
    public static final int chatroom_memeber_count = 200;


    public static final int CHATROOM_VALIDATE_COUNT = 40;


    /**
     * 测试环境单任务最大选择数
     */
    public static final int DEV_WEWORK_MAX_SELECT_COUNT_PER_TASK = 2000;

    /**
     * 生产环境单任务最大选择数
     */
    public static final int PROD_WEWORK_MAX_SELECT_COUNT_PER_TASK = 20000;



    /**
     * 加人确认
     */
    public static final int _ADD_FRIEND_CONFIRM_RESPONSE_TYPE = -20;
    /**
     * 邀请入群确认
     */
    public static final int _INVITE_CHATROOM_CONFIRM_RESPONSE_TYPE = -21;

    /**
     * Revoke window in minutes: a message sent at 10:00 may be revoked until 10:02.
     */
    public static final int CAN_REVOKE_MESSAGE_DURATION_MINUTES = 2;
    /**
     * 刷新朋友圈回调类型
     */
    public static final int RERESH_MOMENT__RESPONSE_TYPE = 99;

    /**
     * 等待加好友回调类型
     */
    public static final int WAIT_JOIN_FRIEND_RESPONSE_TYPE = 54;

    /**
     * 通过微信好友
     */
    public static final int ACCEPT_WX_FRIEND_RESPONSE_TYPE = 1320;

    /**
     * 上下线
     */
    public static final int ON_OFF_LINE_EVENT_CMD=-26;

    /**
     * 同意用户申请成为好友事件
     */
    public static final int _WEWORK_ACCEPT_FRIEND_EVENT_TYPE = -32;


    /***
     * 备用群名称
     */
    public static final String STANDBY_DEFAULT_GROUPNAME="备用群（勿动勿删）X群";



    public static final String DEFAULT_SNS_ID = "0";

    public static final int MESSAGE_MAX_CONTENT_LENGTH = 8000;

    /***
     * 群成员上报类型
     */
    public static final int _CAHT_ROOM_MEMBER_REPORT_TYPE = -3001;

    /***
     * 群改名日志关键词
     */
    public static final String MOD_GROUP_NAME_WORD = "你修改群名为";


    /**
     * 任务禁止大类
     */
    public static final String TASK_BAND_REMARK = "任务禁止";

    /***
     * 微信号不在线备注
     */
    public static final String not_online_card = "微信号不在线（邀请卡片未发出）";

    /**
     * These remarks share the opening text of not_online_card and differ only in the reason inside
     * the full-width parentheses.
     */
    public static final String not_online_not_join_group = "微信号不在线（机器人未入群）";
    public static final String not_online__remark = "微信号不在线（修改昵称失败）";

    public static final String not_online_remind = "微信号不在线（开启免打扰失败）";
}
