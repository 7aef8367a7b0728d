/*
 * Defines the login-facing operations: resolve the current user's cached profile, read a per-user
 * cache entry, switch the active role, and recheck that the cached user still exists.
 */
package com.syrizo.wework.permission.service;

import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginService {

    CurrentUserInfo getCurrentUserInfo();

    Object getRedisValue(String key);

    CurrentUserInfo changeRole(Long roleId, HttpServletRequest request) throws Exception;


    CurrentUserInfo getUserCombinationInfo(HttpServletRequest request, HttpServletResponse response);

}
