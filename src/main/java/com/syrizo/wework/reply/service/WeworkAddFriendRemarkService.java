/*
 * Declares operations for the automatic friend-remark setting: enabling it, batch adding,
 * modifying, and a batch lookup of remark settings for several wework ids within one bizId and
 * corpId.
 */
package com.syrizo.wework.reply.service;

import com.syrizo.wework.reply.dto.AutoRemarkDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.RemarkAddOrModReq;
import com.syrizo.wework.reply.dto.req.RemarkBatchAddReq;

import java.util.Collection;
import java.util.Map;

/**
 * <p> 自动添加好友备注相关接口 </p>
 *
 */
public interface WeworkAddFriendRemarkService {

    /**
     * 新增 自动添加好友备注 配置并启用
     *
     * @param enableConfigReqDto
     */
    void enable(EnableConfigReqDto enableConfigReqDto);

    /**
     * 批量新增 自动添加好友备注
     *
     * @param remarkBatchAddReq
     */
    void batchAdd(RemarkBatchAddReq remarkBatchAddReq);

    /**
     * 修改 自动添加好友备注
     *
     * @param remarkAddOrModReq
     */
    void mod(RemarkAddOrModReq remarkAddOrModReq);

    /**
     * Answers for many wework ids in one call and returns an AutoRemarkDto for each String key.
     */
    Map<String, AutoRemarkDto> queryRemarkByWeworkIds(Long bizId, String corpId, Collection<String> weworkIds);
}
