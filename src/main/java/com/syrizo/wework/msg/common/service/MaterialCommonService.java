package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dal.material.entity.MaterialFile;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 素材 服务类
 * </p>
 */
public interface MaterialCommonService  {
    /**
     * 根据素材Id获取素材视图信息
     *
     * @param materialId 素材Id
     * @return 素材视图信息
     */
    Material getMaterial(Long materialId);

    /**
     *  批量获取素材文件信息
     *
     * @param urlSet url集合
     * @return key url，value 素材文件信息
     */
    Map<String, MaterialFile> getMaterialFileInfo(Set<String> urlSet);

    /**
     * 根据silk地址获取预览地址
     *
     * @param silkUrl
     * @return
     */
    String getAudioMp3UrlBySilkUrl(String silkUrl);

    /**
     * 批量silk地址获取预览地址
     *
     * @param silkUrlSet
     * @return Map<silkUrl, previewUrl>
     */
    Map<String, String> getAudioMp3UrlBySilkUrl(Set<String> silkUrlSet);
}
