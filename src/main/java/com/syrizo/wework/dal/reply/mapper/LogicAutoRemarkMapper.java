/*
 * Data access for auto-remark settings. It returns the newest row per account and does per-row
 * inserts. It also returns per-account settings joined with marketing plans, and last-change info,
 * with lookups scoped by merchant and corp.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.AddFriendCommonInfoDto;
import com.syrizo.wework.dal.reply.dto.AddFriendRemarkInfoDto;
import com.syrizo.wework.dal.reply.entity.LogicAutoRemark;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 新好友自动备注 DAO
 */
public interface LogicAutoRemarkMapper extends Mapper<LogicAutoRemark> {

    /** 企微号的自动备注（最新一行），没有时为空。 */
    LogicAutoRemark selectByWeworkId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("weworkId") String weworkId);

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicAutoRemark> list) {
        // One insertSelective per element writes each generated id back and skips null fields; n
        // rows mean n INSERT statements.
        list.forEach(this::insertSelective);
    }

    /** 这些企微号的自动备注，带使用该企微号的营销计划。 */
    List<AddFriendRemarkInfoDto> queryByWeworkIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                                  @Param("weworkIds") Collection<String> weworkIds);

    /** 这些企微号的自动备注的最后修改。 */
    List<AddFriendCommonInfoDto> queryAddFriendRemarkWework(@Param("weworkIds") List<String> weworkIds, @Param("bizId") Long bizId,
                                                            @Param("corpId") String corpId);
}
