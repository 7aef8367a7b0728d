/*
 * Carries a merchant id plus a list of system parameter DTOs as one serializable request; Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.syrizo.wework.system.dto.request;

import com.syrizo.wework.dto.common.dto.system.SystemParamDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 商户批量修改设置请求dto
 */
@Data
public class BatchModSettingReqDto implements Serializable {

    private static final long serialVersionUID = 3910872763813473369L;

    /**
     * bcId
     */
    private Long bizId;

    /**
     * 系统参数集合
     */
    private List<SystemParamDto> paramDtoList;
}
