package com.syrizo.wework.dto.common.dto.system;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.enums.SystemParamName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * 商户系统参数（参数名 + 参数值）。
 * Used in batch update requests and in the parameter-change event sent to Kafka, so it needs the
 * no-argument constructor for JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamDto implements Serializable {

    private static final long serialVersionUID = 4185903617253286011L;

    /**
     * 参数名，SystemParamName 的 key
     */
    private String paramName;

    /**
     * 参数值
     */
    private String paramValue;

    /**
     * The name must be a SystemParamName key and the value must not be empty; the batch update
     * compares values with equals, so a null value would otherwise fail there.
     */
    public void validate() {
        // An empty name is rejected here first, so contain never sees null or an empty string.
        Preconditions.checkArgument(StringUtils.isNotEmpty(paramName), "配置参数名称为空");
        Preconditions.checkArgument(SystemParamName.contain(paramName), "参数名不合法");
        // This checks for empty only, not blank, so a value made of spaces passes.
        Preconditions.checkArgument(StringUtils.isNotEmpty(paramValue), "配置参数值为空");
    }
}
