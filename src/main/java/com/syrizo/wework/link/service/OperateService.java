/*
 * Declares operational calls for link nodes: status lookups for given wx ids, node listings,
 * reading and changing rate-limit rules, forcing sessions or accounts offline, shutting down the
 * current instance, pulling remote logs and cancelling tasks. Many methods take plain ids or no
 * argument, and the query methods return typed payloads.
 */
package com.syrizo.wework.link.service;

import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.NodeInfo;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;
import com.syrizo.wework.link.service.operate.request.CancelTaskReq;
import com.syrizo.wework.link.service.operate.request.ModifyWeworkOpRuleReq;
import com.syrizo.wework.link.service.operate.request.PullLogReq;
import com.syrizo.wework.link.service.operate.request.WeworkRuleDataReq;
import com.syrizo.wework.link.service.request.QueryRuleRequest;
import com.syrizo.wework.link.service.request.WeworkOpRuleData;
import com.syrizo.wework.link.service.response.QueryRuleData;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;

import java.util.List;

/**
 * kickOfflineFromWeb is overloaded for one wx id or a list, so a bare null argument is ambiguous
 * and will not compile. queryRuleData and queryRuleLimitData share request and response types.
 * cancelTask takes an id plus a LinkOpType, while cancelTasks takes a request object.
 */
public interface OperateService {


    /**
     * 获取wework的状态
     */
    BaseResponse<List<WeworkStatusInfo>> queryWeworksStatus(Long xiaoyaoUserId, List<String> wxIds);

    /**
     * 查询链接节点信息
     */
    BaseResponse<List<NodeInfo>> queryNodeInfos();


    /**
     * 查询所有节点
     */
    BaseResponse<List<NodeInfo>> queryAllNodeInfos();


    /**
     * 查询限流规则信息
     */
    BaseResponse<QueryRuleData> queryRuleData(QueryRuleRequest req);



    /**
     * 查询限流规则信息
     */
    BaseResponse<QueryRuleData> queryRuleLimitData(QueryRuleRequest req);


    /**
     * 获取wework限流规则
     */
    BaseResponse<WeworkOpRuleData> queryWeworkOpRuleData(WeworkRuleDataReq req);


    /**
     * 修改限流规则
     */
    BaseResponse modifyWeworkOpRuleData(ModifyWeworkOpRuleReq req);


    /**
     * 下线session
     */
    BaseResponse downSession(String wxId);

    /**
     * 踢指定微信下线
     */
    BaseResponse kickOfflineFromWeb(String wxId);

    /**
     * 批量踢微信下线
     */
    BaseResponse kickOfflineFromWeb(List<String> wxIds);


    /**
     * 踢这个实例下的所有微信下线
     */
    BaseResponse kickOfflineInThisInstance();


    /**
     * 关闭这个实例
     */
    BaseResponse offlineThisInstance();

    /**
     * 拉取对方日志
     */
    BaseResponse pullLog(PullLogReq req);

    /**
     * 取消任务
     */
    BaseResponse cancelTasks(CancelTaskReq req);


    /**
     * 取消单个任务
     */
    BaseResponse cancelTask(Long id, LinkOpType linkOpType);




}
