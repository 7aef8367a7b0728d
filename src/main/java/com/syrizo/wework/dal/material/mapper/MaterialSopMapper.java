package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.entity.MaterialSop;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * SOP 子素材 DAO
 */
public interface MaterialSopMapper extends Mapper<MaterialSop> {

    /**
     * SOP 未删除的子素材 id，按 seq 排序（可修改的列表）。
     */
    List<Long> selectIdsBySopId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("sopId") Long sopId);

    /**
     * 多行插入（不回填 id）。
     */
    int batchInsert(@Param("list") List<MaterialSop> list);

    /**
     * 逻辑删除 SOP 的这些子素材关联。
     */
    int batchDelete(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("updateBy") Long updateBy,
                    @Param("sopId") Long sopId, @Param("childIds") List<Long> childIds);

    /**
     * 逻辑删除 SOP 的全部子素材关联。
     */
    int logicDeleteByMatId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("updateBy") Long updateBy,
                           @Param("sopId") Long sopId);
}
