package com.syrizo.wework.dal.common.mapper;

import com.syrizo.wework.dal.common.entity.Queue;
import com.syrizo.wework.dal.common.entity.dto.KeysReq;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 数据库队列 DAO
 */
public interface QueueMapper extends Mapper<Queue> {

    /**
     * 按 key 查询未删除的记录（按 id 升序）；key2 为 null 时只按 key1 查询。
     */
    List<Queue> queryByKeys(@Param("key1") String key1, @Param("key2") String key2, @Param("type") Integer type);

    /**
     * 按多组 key 查询未删除的记录（各组之间为 OR）；某组 key2 为 null 时该组只按 key1 匹配。
     */
    List<Queue> queryByKeysList(@Param("list") List<KeysReq> list, @Param("type") Integer type);
}
