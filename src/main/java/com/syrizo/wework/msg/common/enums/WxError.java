/*
 * Maps integer error codes to reason strings through a static map keyed by the code's decimal
 * text. The map build and getReasonStr form keys the same way, by joining a one-element Integer
 * array with "##". Because the array has one element the separator never appears, so code 40001
 * yields the key "40001".
 */
package com.syrizo.wework.msg.common.enums;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>Description: [微信异常码信息]<p>
 */
public enum WxError {

    ;

    private int errCode;

    private String reason;

    WxError(int errCode, String reason) {
        this.errCode = errCode;
        this.reason = reason;
    }

    private static final Map<String,WxError> MAP = Maps.newHashMap();

    static {
        // toMap throws on two constants with the same code, which fails class initialization.
        MAP.putAll(Arrays.stream(WxError.values()).collect(Collectors.toMap(item -> StringUtils.join(new Integer[]{item.getErrCode()}, "##"), item -> item)));
    }

    public int getErrCode() {
        return errCode;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Returns null when no constant has the given code.
     */
    public static String getReasonStr(int errCode) {
        String key = StringUtils.join(new Integer[]{errCode}, "##");
        WxError error = MAP.get(key);
        return error == null ? null : error.getReason();
    }

}
