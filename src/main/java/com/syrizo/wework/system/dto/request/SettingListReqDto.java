/*
 * Merchant setting request holding a merchant id plus an optional parameter name and value.
 * validateBCId leaves the name optional, while validate requires both name and value. Both check
 * any given name against the SystemParamName enum constants.
 */
package com.syrizo.wework.system.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.dto.common.enums.SystemParamName;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 商户设置列表请求dto
 */
@Data
public class SettingListReqDto implements Serializable {

    private static final long serialVersionUID = -5024243672451658555L;

    /**
     * bcId
     */
    private Long bizId;

    /**
     * 配置参数名称
     */
    private String paramName;

    /**
     * 配置参数值
     */
    private String paramValue;

    public void validateBCId() {
        // Preconditions failures surface as IllegalArgumentException, while a bad name surfaces as
        // BusinessException, so callers can see two exception types.
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户ID不能为空");
        // An empty or null name skips the enum check, so a request carrying only bizId passes.
        if(StringUtils.isNotEmpty(paramName)){
            checkParamName();
        }
    }

    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户ID不能为空");
        // isNotEmpty accepts a whitespace-only name or value, unlike isNotBlank.
        Preconditions.checkArgument(StringUtils.isNotEmpty(paramName), "配置参数名称为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(paramValue), "配置参数值为空");
        checkParamName();
    }

    /**
     * 效验 paramName  是否在 SystemParamName 范围内
     */
    private void checkParamName(){
        // valueOf needs the exact, case-sensitive constant name; any mismatch throws and is
        // rethrown as a BusinessException.
        try {
            SystemParamName.valueOf(paramName);
        }catch (Exception e){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"参数名不在给定范围内");
        }
    }
}
