package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dal.common.entity.Queue;
import com.syrizo.wework.dal.common.entity.dto.KeysReq;
import com.syrizo.wework.msg.common.enums.QueueType;

import java.util.List;

/**
 * 基于本机数据库的存储队列
 */
public interface DbQueueService {
    /**
     * 插入新纪录
     *
     * @param key1 一级key
     * @param key2 二级key
     * @param body 消息内容，会被序列化成json字符串
     * @param type 消息类型，不同type的消息代表需要不同的消费者处理
     * @return 插入的行数，1表示插入成功
     */
    int insert(String key1, String key2, Object body, QueueType type);

    /**
     * 根据key查询记录
     *
     * @param key1 一级key
     * @param key2 二级key
     * @return 查询到的记录
     */
    List<Queue> queryByKeys(String key1, String key2, QueueType type);

    /**
     * 根据key查询记录
     */
    List<Queue> queryByKeysList(List<KeysReq> list, QueueType type);

    /**
     * 删除
     *
     * @param id 记录ID
     * @return 删除的行数，1表示删除成功
     */
    int deleteById(Long id);
}
