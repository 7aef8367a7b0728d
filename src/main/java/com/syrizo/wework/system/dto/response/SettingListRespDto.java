/*
 * Response entry for one setting: name, value and description. Both from factories build it, the
 * Setting overload delegating to the three-string one after a null check.
 */
package com.syrizo.wework.system.dto.response;

import com.syrizo.wework.dal.setting.entity.Setting;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 商户设置列表响应dto
 */
@Data
public class SettingListRespDto implements Serializable {

    private static final long serialVersionUID = 6478391047263554186L;

    /**
     * 配置参数名称
     */
    private String paramName;

    /**
     * 配置参数值
     */
    private String paramValue;

    /**
     * 配置参数描述
     */
    private String paramDesc;

    /**
     * Copies the three strings as given; null arguments pass through unchanged.
     */
    public static SettingListRespDto from(String paramName, String paramValue, String paramDesc) {
        SettingListRespDto dto = new SettingListRespDto();
        dto.setParamName(paramName);
        dto.setParamValue(paramValue);
        dto.setParamDesc(paramDesc);
        return dto;
    }

    /**
     * The stored description becomes paramDesc. A null setting gives null.
     */
    public static SettingListRespDto from(Setting setting) {
        // A null setting short-circuits here, so callers get null back and must check for it
        // rather than receive an empty dto.
        if (setting == null) {
            return null;
        }
        return from(setting.getParamName(), setting.getParamValue(), setting.getDescription());
    }
}
