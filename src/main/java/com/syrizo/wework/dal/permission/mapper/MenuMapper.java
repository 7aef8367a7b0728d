package com.syrizo.wework.dal.permission.mapper;

import com.syrizo.wework.dal.permission.entity.Menu;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 菜单字典 DAO
 */
public interface MenuMapper extends Mapper<Menu> {

    /**
     * 按菜单编码查询未删除的菜单；编码为空时返回空列表。
     */
    List<Menu> selectByCodes(@Param("codes") Collection<String> codes);
}
