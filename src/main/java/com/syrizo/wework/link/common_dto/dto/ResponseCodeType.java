/*
 * Enumerates response codes, each with a numeric code, a short message and a readable description,
 * and indexes them by code. Maps built at class load turn a received integer back into a constant,
 * falling back to UNKNOWN, and split the codes into an android group and a link group, where link
 * holds every code not in the android group.
 */
package com.syrizo.wework.link.common_dto.dto;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ResponseCodeType {

    UNKNOWN(-1, "unknown", "未知code"),

    SUCCESS(0, "success", "成功"),
    AndroidProcessError(102, "androidProcessError", "移动端处理异常"),
    
    WeworkOffline(400, "Offline", "企微号不在线"),
    RequestParamNotInvalid(401, "RequestParamNotInvalid", "参数校验异常"),
    BizIdNotExists(402, "BizIdNotExists", "商户不存在"),
    ThresholdExceeded(430, "Threshold Exceeded", "额度超限"),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error", "内部服务器错误"),
    ConcurrentModify(511, "ConcurrentModify", "并发修改,请稍后再试"),
    BatchPushConcurrentModify(512, "BatchPushConcurrentModify", "消息群发并发修改,请等待上一个修改完成后再继续"),
    WeworkRequestFrequenly(513, "weworkRequestFrequenly", "企微请求过于频繁"),
    SendTimeOver24(514, "SendTimeOver24", "不在运营时间段内"),
    CANCEL(515, "CANCEL", "取消"),
    REQUEST_TIMEOUT(2000, "REQUEST_TIMEOUT", "请求超时"),
    UnKnown_CMD(516, "unknownCMD", "未知cmd"),
    EXPIRE(517,"expire","超过终止时间");



    int code;
    String msg;
    String desc;

    /**
     * Collectors.toMap throws IllegalStateException on duplicate keys, so each constant's code
     * must stay unique or class initialization fails.
     */
    final static Map<Integer, ResponseCodeType> MAP =
            Arrays.stream(ResponseCodeType.values()).collect(Collectors.toMap(ResponseCodeType::getCode, a -> a));

    final static Map<Integer, ResponseCodeType> AndroidCodeMap = Maps.newHashMap();
    
    final static Map<Integer, ResponseCodeType> LinkCodeMap;

    static {
        // The android map must be filled before LinkCodeMap is built, because the filter reads it;
        // with only 102 here, isLink(102) is false while isLink(0) is true.
        AndroidCodeMap.put(AndroidProcessError.code, AndroidProcessError);
        LinkCodeMap = Arrays.stream(ResponseCodeType.values())
                .filter(a -> !AndroidCodeMap.containsKey(a.getCode()))
                .collect(Collectors.toMap(ResponseCodeType::getCode, a -> a));
    }
    
    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getMsg() {
        return msg;
    }

    ResponseCodeType(int code, String msg, String desc) {
        this.code = code;
        this.msg = msg;
        this.desc = desc;
    }

    /**
     * An unmapped code such as 999 yields UNKNOWN rather than null.
     */
    public static ResponseCodeType getInstance(int code) {
        return MAP.getOrDefault(code, UNKNOWN);
    }

    public static boolean isAndroid(int code){
        if (AndroidCodeMap.containsKey(code)){
            return true;
        }
        return false;
    }

    public static boolean isLink(int code){
        if (LinkCodeMap.containsKey(code)){
            return true;
        }
        return false;
    }

}
