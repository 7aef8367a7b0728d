/*
 * Serializable pair of a tag id and its name; Lombok generates accessors and both constructors.
 */
package com.syrizo.wework.dto.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 标签的 id 与名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LabelIdAndNameDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
