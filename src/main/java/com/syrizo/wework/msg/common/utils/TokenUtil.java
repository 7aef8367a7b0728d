/*
 * Finds the app token a request carries.
 */
package com.syrizo.wework.msg.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求所带的 app token: 请求头 token, 没有时取同名参数
 */
public class TokenUtil {

    public static final String TOKEN = "token";

    public static String getReqToken(HttpServletRequest req) {
        String token = req.getHeader(TOKEN);
        // A blank header falls back to the parameter, which may itself be null.
        return StringUtils.isNotBlank(token) ? token : req.getParameter(TOKEN);
    }

    public static boolean hasAppReqToken(HttpServletRequest req) {
        // Blank tokens count as absent.
        return StringUtils.isNotBlank(getReqToken(req));
    }
}
