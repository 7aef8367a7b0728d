/*
 * Maps one stored file with up to three addresses: original, transcoded and preview. Each address
 * has a matching digest column for lookup, and the row also holds duration, size, format and the
 * file's SHA-1. The row has no business scope or delete flag.
 */
package com.syrizo.wework.dal.material.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材文件（material_file 表，按文件 sha1 去重；*Md5 为 MD5Utils.MD5Encode8 的值）
 */
@Data
@Table(name = "material_file")
public class MaterialFile implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 原始文件地址 */
    private String url;

    /**
     * Key used by MaterialFileMapper's getListByUrlMd5 and batchDeleteMatFile.
     */
    private String urlMd5;

    /** 转码后地址（语音为 silk） */
    private String transcodeUrl;

    /**
     * Key that MaterialFileMapper resolves to previewUrl.
     */
    private String transcodeUrlMd5;

    /** 预览地址（视频封面、语音 mp3） */
    private String previewUrl;

    private String previewUrlMd5;

    /** 时长 */
    private Long duration;

    /** 大小（KB） */
    private Integer size;

    /** 文件 sha1 */
    private String digest;

    /** 文件格式 */
    private String format;
}
