/*
 * Turns an error code from an interface response into either true or a thrown unchecked exception,
 * reading descriptions from the message.WeworkErrorCode resource bundle. Every isSuccess overload
 * ends in the two-argument form, which treats null or 0 as success; any other code throws, using
 * the bundle text first, then the caller's fallback, then the default message.
 */
package com.syrizo.wework.sdk.exception;

import com.syrizo.wework.sdk.entity.ErrorCode;

import java.util.ResourceBundle;

import lombok.NonNull;

/**
 * 微信接口错误 异常
 *
 */
public class WeworkException extends RuntimeException {

    private static final long serialVersionUID = 3738216579645492071L;

    private static final String MESSAGE_FORMAT = "error(%d):%s";
    private static final String DEFAULT_ERROR_MESSAGE = "请求微信接口失败，未知错误。";

    /**
     * Loaded during class initialization, so a missing bundle makes getBundle throw and the class
     * fails to load.
     */
    private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("message.WeworkErrorCode");

    /**
     * 根据错误码获取错误描述
     *
     * @param errorCode 错误码
     * @return 错误描述，找不到时返回null
     */
    public static String getErrorMsg(Integer errorCode) {
        // Any lookup failure, such as a code with no key, is returned as null instead of thrown.
        try {
            return RESOURCE_BUNDLE.getString(String.valueOf(errorCode));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断是否成功
     *
     * @param errorCode 错误码
     * @return true，如果没有发生异常，返回true。
     * @throws WeworkException
     */
    public static boolean isSuccess(@NonNull Integer errorCode) throws WeworkException {
        // Lombok's @NonNull makes a null code throw NullPointerException here, although the
        // two-argument form treats null as success.
        return isSuccess(errorCode, DEFAULT_ERROR_MESSAGE);
    }

    /**
     * 判断是否成功
     *
     * @param error 错误码及错误信息
     * @return true，如果没有发生异常，返回true。
     * @throws WeworkException
     */
    public static boolean isSuccess(@NonNull ErrorCode error) throws WeworkException {
        return isSuccess(error.getErrCode(), error.getErrMsg());
    }

    /**
     * 判断是否成功
     *
     * @param errorCode       错误码
     * @param defaultErrorMsg 如果通过错误码没有找到相应错误描述，则使用此消息作为错误信息。
     * @return true，如果没有发生异常，返回true。
     * @throws WeworkException
     */
    public static boolean isSuccess(Integer errorCode, String defaultErrorMsg) throws WeworkException {

        // Example: code 7 with no bundle entry and a null fallback throws with
        // DEFAULT_ERROR_MESSAGE.
        if (errorCode != null && errorCode != 0) {
            String errorMsg = getErrorMsg(errorCode);
            if (errorMsg == null) {
                if (defaultErrorMsg != null) {
                    errorMsg = defaultErrorMsg;
                } else {
                    errorMsg = DEFAULT_ERROR_MESSAGE;
                }
            }
            throw new WeworkException(errorCode, errorMsg);
        }
        return true;
    }

    private Integer errorCode;
    private String errorMsg;

    public WeworkException(Integer errorCode, String errorMsg) {
        super(String.format(MESSAGE_FORMAT, errorCode, errorMsg));
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
