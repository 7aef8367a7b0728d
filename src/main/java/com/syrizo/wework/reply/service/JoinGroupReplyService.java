package com.syrizo.wework.reply.service;

import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyAddOrModReq;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyListReq;
import com.syrizo.wework.reply.dto.resp.ChooseChatRoomInfoDto;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyDetailResp;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyListResp;

import java.util.Collection;
import java.util.List;

/**
 * 「进群欢迎语回复」相关接口
 *
 */
public interface JoinGroupReplyService {
    /**
     * 「进群欢迎语回复」列表查询
     *
     * @param joinGroupReplyListReq
     * @return List<JoinGroupReplyListResp>
     */
    List<JoinGroupReplyListResp> list(JoinGroupReplyListReq joinGroupReplyListReq);

    /**
     * 「进群欢迎语回复」新增配置
     *
     * @param joinGroupReplyAddOrModReq
     * @return configId
     */
    Long add(JoinGroupReplyAddOrModReq joinGroupReplyAddOrModReq);

    /**
     * 「进群欢迎语回复」修改配置
     *
     * @param joinGroupReplyAddOrModReq
     */
    void mod(JoinGroupReplyAddOrModReq joinGroupReplyAddOrModReq);

    /**
     * 「进群欢迎语回复」配置详情
     *
     * @param configIdReqDto
     * @return JoinGroupReplyDetailResp
     */
    JoinGroupReplyDetailResp detail(ConfigIdReqDto configIdReqDto);

    /**
     * 「进群欢迎语回复」配置启用或禁用
     *
     * @param enableConfigReqDto
     */
    void enable(EnableConfigReqDto enableConfigReqDto);

    /**
     * 「进群欢迎语回复」配置删除
     *
     * @param configIdReqDto
     */
    void del(ConfigIdReqDto configIdReqDto);

    /**
     * 配置中勾选的群列表
     *
     * @param configIdReqDto
     * @return
     */
    List<ChooseChatRoomInfoDto> querySelectChatRoom(ConfigIdReqDto configIdReqDto);

    /**
     * 查询群对应的「进群欢迎语回复配置」
     */
    JoinGroupReplyDetailResp queryChatRoomJoinGroupReply(String convsationId);

    /**
     * 配置冲突检查
     */
    void check(Collection<String> conversationIds);
}
