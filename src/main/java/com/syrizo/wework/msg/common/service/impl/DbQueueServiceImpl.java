/*
 * Stores typed queue messages as database rows through QueueMapper. insert serializes the body to
 * JSON and writes it with key1, key2 and the type code. The two query methods fetch rows by keys
 * and type. deleteById flags a row as deleted instead of removing it. The class holds no state
 * beyond the injected mapper.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.wework.dal.common.entity.Queue;
import com.syrizo.wework.dal.common.entity.dto.KeysReq;
import com.syrizo.wework.dal.common.mapper.QueueMapper;
import com.syrizo.wework.msg.common.enums.QueueType;
import com.syrizo.wework.msg.common.service.DbQueueService;
import com.syrizo.wework.link.common.utils.JacksonUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DbQueueServiceImpl implements DbQueueService {

    private static final Logger log = LoggerFactory.getLogger(DbQueueServiceImpl.class);
    @Autowired
    QueueMapper queueMapper;

    @Override
    public int insert(String key1, String key2, Object body, QueueType type) {
        log.info("insert with key1={},key2={},type={},body={}", key1, key2, type, body);
        // Stays at its initial value when serialization fails, so the row is still inserted and
        // the call does not fail.
        String bodyStr = "";
        try {
            bodyStr = JacksonUtils.getInstance().writeValueAsString(body);
        } catch (JsonProcessingException e) {
            log.error("parse json with error", e);
        }
        Queue queue = new Queue();
        queue.setBody(bodyStr);
        // Unlike queryByKeys there is no precondition on type, so a null type throws
        // NullPointerException at this call.
        queue.setmType(type.getType());
        queue.setmKey(key1);
        queue.setmKey2(key2);
        return queueMapper.insertSelective(queue);
    }

    @Override
    public List<Queue> queryByKeys(String key1, String key2, QueueType type) {
        log.info("queryByKeys with key1={},key2={},type={}", key1, key2, type);
        // Both checks throw IllegalArgumentException before any query; key2 is not checked and
        // goes to the mapper as given.
        Preconditions.checkArgument(type != null, "type is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(key1), "key1 is null or empty");
        return queueMapper.queryByKeys(key1, key2, type.getType());
    }

    @Override
    public List<Queue> queryByKeysList(List<KeysReq> list, QueueType type) {
        Preconditions.checkArgument(!CollectionUtils.isEmpty(list), "list is null or empty");

        // Pairs with an empty key1 are dropped after the non-empty check, so a list holding only
        // such pairs passes the check and returns an empty result without a query.
        list = list.stream().filter(a -> StringUtils.isNotEmpty(a.getKey1())).collect(Collectors.toList());

        List<Queue> result = Lists.newArrayList();
        // Each mapper call gets at most 50 pairs; for example 120 pairs give three calls of 50, 50
        // and 20, and their results are appended in batch order.
        List<List<KeysReq>> partition = Lists.partition(list, 50);
        for (List<KeysReq> subList: partition) {
            List<Queue> temResult = queueMapper.queryByKeysList(subList, type.getType());
            if (!CollectionUtils.isEmpty(temResult)) {
                result.addAll(temResult);
            }
        }

        return result;
    }

    @Override
    public int deleteById(Long id) {
        log.info("deleteById with id={}", id);
        Preconditions.checkArgument(id != null, "id is null");
        Queue queue = queueMapper.selectByPrimaryKey(id);
        // Soft delete: a missing row or one already flagged 1 returns 0, so only the first call
        // for an ID returns the update count.
        if (queue == null || queue.getIsDeleted() == 1) {
            return 0;
        }
        queue.setIsDeleted(1);
        // Writes back the whole loaded row with only isDeleted changed.
        return queueMapper.updateByPrimaryKey(queue);
    }
}
