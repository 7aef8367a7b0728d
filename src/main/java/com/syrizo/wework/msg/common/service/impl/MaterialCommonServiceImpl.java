/*
 * Resolves material records and file metadata through two mappers, matching URLs to stored rows by
 * the value MD5Utils.MD5Encode8 computes for each URL. getMaterialFileInfo hashes the URLs,
 * fetches the file rows for those hashes in one query and maps the rows back to the original URLs.
 * The two getAudioMp3UrlBySilkUrl overloads look up preview URLs by the hash of a silk URL, either
 * for a single URL or for a whole set in one query.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.syrizo.common.utils.MD5Utils;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dal.material.entity.MaterialFile;
import com.syrizo.wework.dal.material.mapper.MaterialFileMapper;
import com.syrizo.wework.dal.material.mapper.MaterialMapper;
import com.syrizo.wework.msg.common.service.MaterialCommonService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 素材 服务实现类
 * </p>
 */
@Service
public class MaterialCommonServiceImpl implements MaterialCommonService {

    @Autowired
    private MaterialMapper materialMapper;
    @Autowired
    MaterialFileMapper materialFileMapper;

    @Override
    public Material getMaterial(Long materialId) {
        // A null ID throws IllegalArgumentException; otherwise the mapper's primary-key result is
        // returned unchanged.
        Preconditions.checkArgument(materialId != null, "素材id不能为空");
        Material material = materialMapper.selectByPrimaryKey(materialId);
        return material;
    }

    @Override
    public Map<String, MaterialFile> getMaterialFileInfo(Set<String> urls) {
        // Null or empty input returns a new mutable empty map without querying.
        if (CollectionUtils.isEmpty(urls)) {
            return Maps.newHashMap();
        }
        // 去掉空白字符
        Map<String, String> url2Md5Map = urls.stream().filter(StringUtils::isNotBlank).collect(Collectors.toMap(a -> a, MD5Utils::MD5Encode8));
        // All hashes go to the mapper in one query.
        List<String> md5List = urls.stream().map(MD5Utils::MD5Encode8).collect(Collectors.toList());
        List<MaterialFile> list = materialFileMapper.getListByUrlMd5(md5List);
        // Keyed by the stored urlMd5; Collectors.toMap throws IllegalStateException if two
        // returned rows share the same value.
        Map<String, MaterialFile> md52MaterialFile = list.stream().collect(Collectors.toMap(MaterialFile::getUrlMd5, a -> a));

        Map<String, MaterialFile> result = Maps.newHashMap();
        // Every non-blank URL gets an entry, and a URL with no matching row maps to null, so
        // callers must check the values and not only the keys.
        for (String url : url2Md5Map.keySet()) {
            String md5 = url2Md5Map.get(url);
            MaterialFile file = md52MaterialFile.get(md5);
            result.put(url, file);
        }

        return result;
    }

    @Override
    public String getAudioMp3UrlBySilkUrl(String silkUrl) {
        // Blank input returns an empty string without a query; any other input returns the
        // mapper's result for the URL's hash.
        if(StringUtils.isBlank(silkUrl)) {
            return "";
        }

        String md5 = MD5Utils.MD5Encode8(silkUrl);
        return materialFileMapper.queryPreviewUrlByTransMd5(md5);
    }

    @Override
    public Map<String, String> getAudioMp3UrlBySilkUrl(Set<String> silkUrlSet) {
        Map<String, String> map = Maps.newHashMap();
        if(CollectionUtils.isEmpty(silkUrlSet)) return map;
        // At first the map holds each URL's hash, and its values are the hashes sent in the single
        // query.
        silkUrlSet.forEach(url -> map.put(url, MD5Utils.MD5Encode8(url)));
        Map<String, String> transMap = materialFileMapper.queryPreviewUrlByTransMd5s(map.values());
        // Each URL's hash is read before its entry is replaced by the preview URL, or by an empty
        // string when nothing was found, so the same map ends up mapping each URL to its preview
        // URL.
        silkUrlSet.forEach(url -> {
            String silkUrl = transMap.getOrDefault(map.get(url), "");
            map.put(url, silkUrl);
        });
        return map;
    }
}
