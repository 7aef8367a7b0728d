/*
 * One entry of a batch add: a title and the original address of a file already uploaded.
 */
package com.syrizo.wework.material.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 批量新增中的一个素材：标题与已上传文件的原始地址
 */
@Data
public class MaterialReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String url;
}
