/*
 * One key pair in the list passed to QueueMapper.queryByKeysList; the all-args constructor builds
 * a pair inline, and the no-args one serves bean binding.
 */
package com.syrizo.wework.dal.common.entity.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 队列按 key 对批量查询的条件：一级 key + 二级 key。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class KeysReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key1;

    private String key2;
}
