/*
 * Defines response codes, each with an int code, a short message and a description. Static maps
 * index all codes, the Android-side codes, and the link codes, which are every code not in the
 * Android map. getInstance resolves a code with UNKNOWN as the fallback, while isAndroid and
 * isLink test membership.
 */
package com.syrizo.wework.link.common_dto.dto;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ResponseCodeType {
	UNKNOWN(-1,"unknown","未知code"),

    SUCCESS(0, "success", "成功"),
     /** android错误码 */
    AndroidProcessError(102,"androidProcessError","移动端处理异常"),

    /** 微信离线 */
    WeworkOffline(400, "Offline", "微信号不在线"),
    /** 请求参数校验异常 */
    RequestParamNotInvalid(401, "RequestParamNotInvalid", "参数校验异常"),
	/** 额度超限 */
    ThresholdExceeded(430, "Threshold Exceeded", "额度超限"),
	/** 内部服务器错误 */
    INTERNAL_SERVER_ERROR(500,"Internal Server Error","内部服务器错误"),
    ///
    /// 并发修改定义 start
    ///
    
    /** 并发修改,重试 */
    ConcurrentModify(511, "ConcurrentModify", "并发修改,请稍后再试"),
    /** 消息群发并发修改,等待上一个修改完成 */
    BatchPushConcurrentModify(512, "BatchPushConcurrentModify", "消息群发并发修改,请等待上一个修改完成后再继续"),
    ///
    /// 并发修改定义 end
    /// 
    
    /** 微信请求过于频繁*/
    WeworkRequestFrequenly(513,"weworkRequestFrequenly","微信请求过于频繁"),
    
    /** 不在运营时间段内*/
    SendTimeOver24(514,"SendTimeOver24","不在运营时间段内"),

    /** 取消 */
    CANCEL(515, "CANCEL", "取消"),

    /** 请求超时 */
    REQUEST_TIMEOUT(2000,"REQUEST_TIMEOUT","请求超时"),

    /**未知cmd*/
    UnKnown_CMD(516,"unknownCMD","未知cmd"),
    ;
	int code;
	String msg;
	String desc;

    /**
     * toMap throws on a repeated code, so codes must be unique. They need not be in ascending
     * order, and 2000 comes before 516.
     */
    static final Map<Integer, ResponseCodeType> MAP = Arrays.stream(ResponseCodeType.values()).collect(Collectors.toMap(ResponseCodeType::getCode, a -> a));
    static final Map<Integer, ResponseCodeType> AndroidCodeMap = Maps.newHashMap();
    static {
        // This static block runs before the LinkCodeMap initializer because static initializers
        // run in textual order. If LinkCodeMap were moved above this block, its filter would see
        // an empty map and 102 would land in the link codes.
        AndroidCodeMap.put(AndroidProcessError.code,AndroidProcessError);
    }
    /**
     * These are all codes except the Android ones, including -1 and 0, so isLink(0) is true and
     * isLink(102) is false.
     */
    static final Map<Integer, ResponseCodeType> LinkCodeMap = Arrays.stream(ResponseCodeType.values())
            .filter(a -> !AndroidCodeMap.containsKey(a.getCode()))
            .collect(Collectors.toMap(ResponseCodeType::getCode, a -> a));

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getMsg() {
		return msg;
	}

	private ResponseCodeType(int code, String msg, String desc) {
		this.code = code;
		this.msg = msg;
		this.desc = desc;
	}

    public static ResponseCodeType getInstance(int code) {
        // Any unmatched code, such as 999, returns UNKNOWN, which is the same result as -1.
        return MAP.getOrDefault(code, UNKNOWN);
    }

    /**
     * Only 102 is in the Android map, so isAndroid(102) is true and isAndroid(500) is false.
     */
    public static boolean isAndroid(int code){
        if(AndroidCodeMap.containsKey(code)){
            return true;
        }
        return false;
    }
    public static boolean isLink(int code){
        if(LinkCodeMap.containsKey(code)){
            return true;
        }
        return false;
    }
}
