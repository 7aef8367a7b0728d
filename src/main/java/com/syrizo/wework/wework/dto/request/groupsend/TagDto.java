/*
 * Plain value holder with Lombok accessors, a no-argument constructor and an all-field one taking
 * id, name and isDeleted in that order.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活码条件里选中的计划分组：id、名称及是否已删除
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TagDto {
    private Long id;
    private String name;
    private Integer isDeleted;
}
