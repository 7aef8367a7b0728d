package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.entity.MaterialGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 素材分组 DAO
 */
public interface MaterialGroupMapper extends Mapper<MaterialGroup> {

    /**
     * 商户+企业未删除的分组，按创建顺序。
     */
    List<MaterialGroup> queryListByBizIdAndCorpId(@Param("bizId") Long bizId, @Param("corpId") String corpId);

    /**
     * 插入分组；同名分组（已删除的）已存在时恢复该行；回填 id。
     */
    int insertOrUpdate(MaterialGroup group);

    /**
     * 同名分组：deleted 为 true 时找已删除的，否则找未删除的；没有时返回 null。
     */
    MaterialGroup selectByName(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                               @Param("name") String name, @Param("deleted") boolean deleted);

    /**
     * 分组下（未删除关联）的素材数。
     */
    int countByGroupId(@Param("groupId") Long groupId);

    /**
     * 逻辑删除未删除的分组，返回改动行数。
     */
    int logicDeleteById(@Param("id") Long id, @Param("updateBy") Long updateBy);
}
