/*
 * Spring component giving static access to the logged-in user. The constructor stores a lazily
 * resolved LoginService in a static field. getCurrentUser asks it at most once per request and
 * caches a non-null result as a request-scoped attribute; getCurrentUserId reads through that.
 * Outside a request every getter returns null, and setCurrentUserBusinessCustomerId does nothing.
 */
package com.syrizo.wework.msg.common.utils;

import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.permission.service.LoginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前登录用户: 由 LoginService 按当前请求解析, 同一请求内只解析一次; 请求之外为 null
 */
@Component
public class LoginUtils {

    /**
     * Attribute names are prefixed with the class name so they do not clash with other request
     * attributes.
     */
    private static final String CURRENT_USER = LoginUtils.class.getName() + ".currentUser";

    private static final String BUSINESS_CUSTOMER_ID = LoginUtils.class.getName() + ".businessCustomerId";

    private static LoginService loginService;

    @Autowired
    public LoginUtils(@Lazy LoginService loginService) {
        LoginUtils.loginService = loginService;
    }

    public static CurrentUserInfo getCurrentUser() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            return null;
        }
        CurrentUserInfo user = (CurrentUserInfo) attributes.getAttribute(CURRENT_USER, RequestAttributes.SCOPE_REQUEST);
        // A null user is not cached, so a request without a logged-in user calls LoginService on
        // every lookup.
        if (user == null) {
            user = loginService.getCurrentUserInfo();
            if (user != null) {
                attributes.setAttribute(CURRENT_USER, user, RequestAttributes.SCOPE_REQUEST);
            }
        }
        return user;
    }

    public static Long getCurrentUserId() {
        CurrentUserInfo user = getCurrentUser();
        return user == null ? null : user.getId();
    }

    public static void setCurrentUserBusinessCustomerId(Long businessCustomerId) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            attributes.setAttribute(BUSINESS_CUSTOMER_ID, businessCustomerId, RequestAttributes.SCOPE_REQUEST);
        }
    }

    /**
     * 登录系统以 app token 存放账号信息的 Redis key
     */
    public static String buildAppReqTokenKey(String prefix, String token) {
        // Example: prefix "dev:" and token "abc" give "dev:APP_REQ_TOKEN_abc".
        return prefix + "APP_REQ_TOKEN_" + token;
    }
}
