package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.entity.MaterialFile;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 素材文件 DAO
 */
public interface MaterialFileMapper extends Mapper<MaterialFile> {

    /**
     * 按原始地址的 md5 查询；列表为空时返回空列表。
     */
    List<MaterialFile> getListByUrlMd5(@Param("urlMd5List") Collection<String> urlMd5List);

    /**
     * 转码地址 md5 对应的预览地址（最新一行）；没有时返回 null。
     */
    String queryPreviewUrlByTransMd5(@Param("transcodeUrlMd5") String transcodeUrlMd5);

    /**
     * 转码地址 md5 到预览地址；没有预览地址的 md5 不在结果中。
     */
    default Map<String, String> queryPreviewUrlByTransMd5s(Collection<String> transcodeUrlMd5s) {
        Map<String, String> result = new HashMap<>();
        // Null or empty input skips the query and returns an empty mutable map.
        if (transcodeUrlMd5s == null || transcodeUrlMd5s.isEmpty()) {
            return result;
        }
        for (MaterialFile file : queryPreviewUrlRows(transcodeUrlMd5s)) {
            // Rows without a preview are skipped, so their md5 stays absent instead of being
            // mapped to null.
            if (file.getPreviewUrl() != null) {
                // Rows for one md5 come newest first, so putIfAbsent keeps the newest preview. For
                // example, md5 A with rows [p2 new, p1 old] gives A → p2.
                result.putIfAbsent(file.getTranscodeUrlMd5(), file.getPreviewUrl());
            }
        }
        return result;
    }

    /**
     * 按转码地址 md5 查询，每行只有 transcodeUrlMd5 和 previewUrl，同一 md5 新行在前。
     */
    List<MaterialFile> queryPreviewUrlRows(@Param("transcodeUrlMd5s") Collection<String> transcodeUrlMd5s);

    /**
     * 文件 sha1 对应的行；没有时返回 null。
     */
    MaterialFile getBySha1(@Param("digest") String digest);

    /**
     * 插入，或按 sha1（唯一）更新已有行的地址、时长、大小和格式；回填 id。
     */
    int insertOrUpdate(MaterialFile file);

    /**
     * 物理删除原始地址 md5 为这些值的行。
     */
    int batchDeleteMatFile(@Param("urlMd5s") Collection<String> urlMd5s);
}
