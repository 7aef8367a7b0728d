package com.syrizo.wework.material.service;

import com.syrizo.common.upload.Storage;
import com.syrizo.wework.dal.material.entity.MaterialFile;
import com.syrizo.wework.material.dto.req.ExternalImageReq;
import com.syrizo.wework.material.dto.resp.ExternalImageResp;
import com.syrizo.wework.material.dto.resp.MyStorage;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 素材文件上传服务
 * </p>
 *
 */
public interface MaterialUploadService {

    /**
     * 通过原始文件上传到OSS
     * @param file
     * @return
     */
    Storage upload(MultipartFile file, String deviceId);

    /**
     * 上传文件 返回id和url
     *  1.原图  2.中图  3.小图
     * @param file
     * @return
     */
    MyStorage uploadFile(MultipartFile file, String deviceId);

    /**
     * 外部图片URL上传到OSS
     *
     * @param uploadReq 请求参数
     *
     * @return
     */
    ExternalImageResp uploadExternalImage2OSS(ExternalImageReq uploadReq);

    /**
     * 上传视频地址并获取视频元数据
     *
     * @param videoUrl
     */
    MaterialFile uploadVideoFile(String videoUrl);
}
