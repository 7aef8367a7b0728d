/*
 * Describes a new limit for one wework account's operation rule, checked and completed by
 * validate() before use.
 */
package com.syrizo.wework.link.service.operate.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.enums.OpType;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ModifyWeworkOpRuleReq implements Serializable {
    private static final long serialVersionUID = 3097965475378334295L;
    Long bizId;
    String weworkId;
    OpType opType;
    /**
     * 日期，默认今天
     */
    Date day;
    /**
     * 限额
     */
    int newTotal;

    /**
     * Checks run in order and the first failure throws IllegalArgumentException; the method also
     * fills in day, so call it before reading that field.
     */
    public void validate(){
        Preconditions.checkArgument(this.bizId != null,"bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.weworkId),"weworkId is null or empty");
        Preconditions.checkArgument(this.newTotal > 0,"newTotal 必须大于0");
        // A missing day becomes the current moment, matching the documented default of today.
        if(this.day == null){
            this.day = new Date();
        }
    }
}
