/*
 * Request carrying one outside image address to be fetched.
 */
package com.syrizo.wework.material.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 外部图片地址
 */
@Data
public class ExternalImageReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
}
