package com.syrizo.wework.material.dto;

import lombok.Data;

/**
 * 内存中的图片
 */
@Data
public class RamImageDto {

    /**
     * Raw image bytes; fileName and format describe the same image.
     */
    private byte[] data;

    /** 地址中的文件名 */
    private String fileName;

    /** 按内容识别的格式（如 png），识别不出为 null */
    private String format;
}
