/*
 * Data access for material-to-group links. Abstract methods bind to SQL by name, and
 * queryGroupInfoByMatId turns the projected rows of queryGroupsByMatId into an ordered map from
 * group id to name.
 */
package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.entity.MaterialGroup;
import com.syrizo.wework.dal.material.entity.MaterialGroupRelation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 素材所属分组 DAO
 */
public interface MaterialGroupRelationMapper extends Mapper<MaterialGroupRelation> {

    /**
     * 素材最新的一条分组关联（可能已删除）；没有时返回 null。
     */
    MaterialGroupRelation selectByMatId(@Param("materialId") Long materialId, @Param("bizId") Long bizId,
                                        @Param("corpId") String corpId);

    /**
     * 逻辑删除这些关联。
     */
    int batchUpdateDelStatus(@Param("ids") List<Long> ids, @Param("updateBy") Long updateBy);

    /**
     * 多行插入（不回填 id）。
     */
    int batchInsert(@Param("list") List<MaterialGroupRelation> list);

    /**
     * 逻辑删除素材的全部分组关联。
     */
    int logicDeleteByMatId(@Param("materialId") Long materialId, @Param("bizId") Long bizId,
                           @Param("corpId") String corpId, @Param("updateBy") Long updateBy);

    /**
     * 素材所在分组 id 到分组名（-1 未分组，其名为 null）。
     */
    default Map<Long, String> queryGroupInfoByMatId(Long materialId, Long bizId, String corpId) {
        // LinkedHashMap keeps groups in the order the query returns them.
        Map<Long, String> map = new LinkedHashMap<>();
        for (MaterialGroup group : queryGroupsByMatId(materialId, bizId, corpId)) {
            // Each MaterialGroup here is a projection: id holds the group id, and groupName is
            // null for the ungrouped -1. For example, rows (-1,null),(7,Promo) give {-1=null,
            // 7=Promo}. A repeated group id keeps one entry carrying the later name.
            map.put(group.getId(), group.getGroupName());
        }
        return map;
    }

    /**
     * 素材未删除的分组关联，每行只有 id（分组 id）和 groupName。
     */
    List<MaterialGroup> queryGroupsByMatId(@Param("materialId") Long materialId, @Param("bizId") Long bizId,
                                           @Param("corpId") String corpId);
}
