/*
 * Static readers for the login account stored in the HTTP session under LOCAL_ACCOUNT, its login
 * name, and the session id.
 */
package com.syrizo.wework.msg.common.utils;

import com.syrizo.skynet.manager.common.dto.LocalAccountDto;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录系统放在会话中的账号
 */
public class SessionUtil {

    public static final String ACCOUNT = "LOCAL_ACCOUNT";

    private static HttpSession getSession() {
        // getSession(false) never creates a session, so outside a request or without a session
        // every getter returns null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : attributes.getRequest().getSession(false);
    }

    public static LocalAccountDto getAccountDto() {
        HttpSession session = getSession();
        return session == null ? null : (LocalAccountDto) session.getAttribute(ACCOUNT);
    }

    public static String getLoginAccountName() {
        LocalAccountDto account = getAccountDto();
        return account == null ? null : account.getLoginName();
    }

    /**
     * The servlet session id, which is the value the session cookie carries.
     */
    public static String getSessionCookie() {
        HttpSession session = getSession();
        return session == null ? null : session.getId();
    }
}
