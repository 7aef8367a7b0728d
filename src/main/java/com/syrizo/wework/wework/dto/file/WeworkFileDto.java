/*
 * Holds metadata for one file; fastjson reads and writes contentType as fileType and status as
 * fileStatus. initFileTypeStr fills the extension from fileName, so call it after fileName is set.
 */
package com.syrizo.wework.wework.dto.file;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class WeworkFileDto {

    /**
     * 唯一ID
     */
    private String uniqueId;

    /**
     * 文件地址（备注：外链）
     */
    private String fileUrl;

    /**
     * 视频转码URL
     */
    private String transcodeFileUrl;

    /**
     * 文件名字
     */
    private String fileName;

    /**
     * 文件类型 参考FileTypeConstant
     */
    @JSONField(name = "fileType")
    private int contentType;

    /**
     * 文件的后缀类型
     */
    private String fileTypeStr;

    /**
     * 文件状态，0—正常，1 — 过期 , 默认为0
     */
    @JSONField(name = "fileStatus")
    private int status = 0 ;

    /**
     * 视频封面图url
     */
    private String videoCover;

    /**
     * 初始化filetype 类型
     */
    public void initFileTypeStr(){
        if (StringUtils.isNotEmpty(fileName)){
            int index = fileName.lastIndexOf(".");
            // Uses the last dot, so report.final.pdf gives pdf; a name with no dot, or one ending
            // in a dot as in notes., leaves fileTypeStr as it was.
            if (index >-1 && index != fileName.length()-1){
                //有”.“
                this.fileTypeStr = fileName.substring(index+1);
            }
        }
    }

}
