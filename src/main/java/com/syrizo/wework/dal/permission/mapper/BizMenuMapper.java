package com.syrizo.wework.dal.permission.mapper;

import com.syrizo.wework.dal.permission.entity.BizMenu;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 商户菜单 DAO
 */
public interface BizMenuMapper extends Mapper<BizMenu> {

    /**
     * 多行插入（不回填 id）。
     */
    int batchInsert(@Param("list") List<BizMenu> list);

    /**
     * 商户未删除的菜单。
     */
    List<BizMenu> selectMenusByBizId(@Param("bizId") Long bizId);

    /**
     * 按 id 逻辑删除。
     */
    int batchUpdateDelStatus(@Param("ids") Set<Long> ids, @Param("updateBy") Long updateBy);
}
