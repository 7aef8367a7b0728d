/*
 * Lombok data holder for an outside image after it is stored in OSS: its file name and new
 * address.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 外部图片存到 OSS 后的文件名与地址
 */
@Data
public class ExternalImageResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;

    private String url;
}
