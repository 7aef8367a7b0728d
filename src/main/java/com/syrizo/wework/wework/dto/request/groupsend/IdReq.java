/*
 * Names one group-send task by id; validate refuses a null id with IllegalArgumentException.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.google.common.base.Preconditions;

import lombok.Data;

/**
 * 按id操作一个群发任务
 */
@Data
public class IdReq {
    private Long id;

    public void validate() {
        Preconditions.checkArgument(id != null, "id不能为空");
    }
}
