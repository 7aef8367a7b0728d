/*
 * Reads the current request's module header and wraps it as a ModulePermissionDto that holds only
 * the numeric id.
 */
package com.syrizo.wework.msg.common.utils;

import com.syrizo.wework.msg.common.dto.ModulePermissionDto;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的信息
 */
public final class RequestUtils {

    /** 请求所属功能模块（菜单编码的数字前缀）的请求头 */
    public static final String MODULE_HEADER = "module";

    private RequestUtils() {
    }

    /**
     * 当前请求所属的模块; 请求之外或请求没有给出（数字）模块时为 null
     */
    public static ModulePermissionDto getModule() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // instanceof also rejects null, so calls outside a servlet request return null.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String module = request.getHeader(MODULE_HEADER);
        // isDigits is false for null, empty, signed or spaced text, so such headers give null.
        // Example: header "12" gives id 12, while "-12" gives null.
        if (!NumberUtils.isDigits(module)) {
            return null;
        }
        ModulePermissionDto dto = new ModulePermissionDto();
        // parseInt throws for digit strings beyond the int range, such as anything above
        // 2147483647.
        dto.setId(Integer.parseInt(module));
        return dto;
    }
}
