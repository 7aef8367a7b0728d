package com.syrizo.wework.dto.common.dto.system;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 商户参数变更事件：哪个商户的哪些参数改成了什么值。
 * Sent as the JSON content of a SystemEventMessage of type SYSTEM_PARAM_UPDATE.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SystemParamChangeEvent implements Serializable {

    /**
     * The value is fixed so serialized forms stay compatible across field changes.
     */
    private static final long serialVersionUID = -2519873064451375724L;

    /**
     * 商户id
     */
    private Long bizId;

    /**
     * 变更后的参数
     */
    private List<SystemParamDto> params;
}
