/*
 * Request body with the id of a tag or group, plus a new name and order; all keys match field
 * names.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import lombok.Data;

import java.io.Serializable;

/**
 * 编辑标签或标签组(id 为二者之一); 为 null 的项不修改
 */
@Data
public class UpdateCorpTagParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private Integer order;
}
