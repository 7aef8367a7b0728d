package com.syrizo.wework.dal.material.mapper;

import com.syrizo.wework.dal.material.entity.Material;

import tk.mybatis.mapper.common.Mapper;

/**
 * 素材 DAO
 */
public interface MaterialMapper extends Mapper<Material> {
}
