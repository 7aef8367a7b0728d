/*
 * Starts automatic group creation for a plan group's account and records each attempt in the
 * create-room log. create runs a chain of checks: feature enabled, no warning for the plan and
 * account, no WAIT log for the group, remaining daily quota, and that the account still belongs to
 * the merchant. It then sends one create-and-rename request, whose requestId is later used to
 * resolve the attempt. Every failure after the first three checks is stored as a FAILED log and
 * raises a plan warning. changeStatus and abandon persist chat room status changes with -1 as the
 * updater.
 */
package com.syrizo.wework.marketing.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.entity.MarketCreateRoomLog;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketCreateRoomLogMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketCreateRoomStatus;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.common_dto.enums.OpType;
import com.syrizo.wework.link.service.ConversationService;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.conversation.request.CreateRoomAndRenameReq;
import com.syrizo.wework.link.service.operate.request.WeworkRuleDataReq;
import com.syrizo.wework.link.service.request.WeworkOpRuleData;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.dto.WarnDto;
import com.syrizo.wework.marketing.service.MarketCreateRoomService;
import com.syrizo.wework.marketing.service.MarketingWarnService;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketCreateRoomServiceImpl implements MarketCreateRoomService {

    private static final Logger log = LoggerFactory.getLogger(MarketCreateRoomServiceImpl.class);

    @Autowired
    private MarketCreateRoomLogMapper marketCreateRoomLogMapper;

    @Autowired
    private MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    private MarketingWarnService marketingWarnService;

    @Autowired
    private OperateService operateService;

    @Autowired
    private ConversationService conversationService;

    @Override
    public void create(CreateRoomContext ctx) {
        // These three early returns leave no log row and raise no warning; later checks always
        // write one.
        if (!ctx.getIsUseCreateChatRoom()) {
            // 未开启自动建群功能
            log.debug("未开启自动建群, planGroupId={}", ctx.getPlanGroupId());
            return;
        }
        log.info("创建新群, planGroupId={}, weworkId={}", ctx.getPlanGroupId(), ctx.getOwnerId());
        WarnDto warn = marketingWarnService.getWarn(ctx.getPlanId(), ctx.getOwnerId());
        if (warn != null) {
            // 该账号暂停建群
            log.info("该账号存在报警信息，暂停建群。weworkId={}, code={}, msg={}", ctx.getOwnerId(), warn.getCode(), warn.getMsg());
            return;
        }
        Long planGroupId = ctx.getPlanGroupId();
        // A WAIT log means a request for this plan group is still unresolved, so a second one is
        // not sent until the callback or the timeout sweep settles it.
        int countWaiting = marketCreateRoomLogMapper.countByStatus(planGroupId, MarketCreateRoomStatus.WAIT.getValue());
        if (countWaiting > 0) {
            // 如果正在建群中，取消此次建群请求
            log.info("此账号正在建群中, planGroupId={}, weworkId={}", planGroupId, ctx.getOwnerId());
            return;
        }
        // 获取昵称
        String weworkId = ctx.getOwnerId();
        // The name is derived from the rooms already in the group, so it is worked out before any
        // quota or account check.
        String nickname = getNickname(ctx);
        MarketCreateRoomLog record = new MarketCreateRoomLog();
        record.setBizId(ctx.getBizId());
        record.setCorpId(ctx.getCorpId());
        record.setPlanId(ctx.getPlanId());
        record.setPlanType(ctx.getPlanType().getValue());
        record.setPlanGroupId(planGroupId);
        record.setWeworkId(weworkId);
        record.setNickname(nickname);
        record.setCreateTime(new Date());
        record.setUpdateTime(new Date());
        // 查询剩余建群额度
        WeworkOpRuleDataDto ruleData = getLeftCount(ctx.getBizId(), weworkId);
        if (ruleData == null) {
            // 无法获取剩余建群额度
            recordError(record, -1, "获取剩余建群额度失败");
            return;
        }
        record.setRuleLeftCount(ruleData.getLeftCount());
        // The count created today is total minus remaining; for a total of 10 and 3 left this
        // stores 7.
        record.setTodayCreateCount(ruleData.getTotal() - ruleData.getLeftCount());
        // Zero or a negative remaining quota stops the attempt before any request is made.
        if (ruleData.getLeftCount() <= 0) {
            // 剩余额度已用尽
            recordError(record, -1, "当日建群额度用尽");
            return;
        }
        WeworkAccount account = weworkAccountMapper.selectByWeworkId(weworkId);
        // A missing account or one with no bizId is treated as unbound.
        if (account == null || account.getBizId() == null) {
            // 这个账号不存在或已经解绑
            recordError(record, -1, "该账号不存在或已经解绑");
            return;
        }
        if (!account.getBizId().equals(ctx.getBizId())) {
            // 这个账号已不属于当前商户
            recordError(record, -1, "该账号已不属于当前商户");
            return;
        }
        BaseResponse<?> resp = null;
        try {
            resp = create(ctx.getBizId(), ctx.getCorpId(), weworkId, nickname);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("企业微信建群失败, weworkId={}, nickname={}", weworkId, nickname, e);
            recordError(record, -1, "企业微信建群失败");
            return;
        }
        // Code 0 only means the request was accepted; the log is stored in WAIT and its outcome
        // comes later with the callback for this requestId.
        if (resp.getCode() == 0) {
            recordSuccess(record, resp.getRequestId());
            return;
        } else {
            // The response code is narrowed to int to fit the error code column.
            recordError(record, (int) resp.getCode(), resp.getMsg());
        }
    }

    /**
     * The name is prefix, then a sequence number, then suffix, with a null prefix or suffix left
     * out. The number is based on the group's RUNNING and USED rooms, offset by startNum when it
     * is set; with prefix "Room", no startNum, no suffix and two such rooms, the name is "Room2".
     */
    private String getNickname(CreateRoomContext ctx) {
        List<Integer> statuses = Lists.newArrayList(
                MarketChatRoomStatus.RUNNING.getValue(),
                MarketChatRoomStatus.USED.getValue());
        int roomCount = marketChatRoomMapper.countByGroupIdStatuses(ctx.getPlanGroupId(), statuses);
        StringBuilder sb = new StringBuilder();
        if (ctx.getPrefix() != null) {
            sb.append(ctx.getPrefix());
        }
        if (ctx.getStartNum() != null) {
            sb.append(ctx.getStartNum() + roomCount);
        } else {
            sb.append(roomCount);
        }
        if (ctx.getSuffix() != null) {
            sb.append(ctx.getSuffix());
        }
        return sb.toString();
    }

    private BaseResponse<?> create(Long bizId, String corpId, String weworkId, String nickname) {
        CreateRoomAndRenameReq req = new CreateRoomAndRenameReq();
        req.setBizId(bizId);
        req.setCorpId(corpId);
        req.setWeworkId(weworkId);
        req.setRoomName(nickname);
        // The request is sent with the logic platform type and with control set to true.
        req.setOpPlatform(OpPlatform.logic.getType());
        req.setControl(true);
        log.info("发起建群请求, req={}", req);
        BaseResponse<?> resp = conversationService.createRoomAndRename(req);
        log.info("发起建群请求, resp={}", resp);
        return resp;
    }

    private void recordSuccess(MarketCreateRoomLog record, String requestId) {
        record.setRequestId(requestId);
        // The log starts in WAIT and keeps the requestId, which the callback service uses to find
        // this row.
        record.setStatus(MarketCreateRoomStatus.WAIT.getValue());
        log.info("保存建群成功记录, requestId={}, record={}", requestId, record);
        marketCreateRoomLogMapper.insertSelective(record);
    }

    private void recordError(MarketCreateRoomLog record, int errorCode, String errorMsg) {
        record.setStatus(MarketCreateRoomStatus.FAILED.getValue());
        record.setErrorCode(errorCode);
        record.setErrorMsg(errorMsg);
        log.info("保存建群失败记录, errorCode={}, errorMsg={}, record={}", errorCode, errorMsg, record);
        // The FAILED row is inserted first; a failed warning is only logged, so the error is still
        // recorded.
        marketCreateRoomLogMapper.insertSelective(record);
        try {
            // The warning is raised with the same plan and account ids that create checks through
            // getWarn.
            marketingWarnService.warnMarketPlan(record.getPlanId(), record.getWeworkId(), errorCode, errorMsg);
        } catch (Exception e) {
            log.error("Warnning failed with weworkId={}", record.getWeworkId(), e);
        }
    }

    /**
     * Queries the group-creation quota for a single account. Null is returned when the call
     * throws, the code is non-zero, data or its map is absent, or the map has no entry for the
     * account, and create treats each of these as a failed quota lookup.
     */
    private WeworkOpRuleDataDto getLeftCount(Long bizId, String weworkId) {
        WeworkRuleDataReq req = new WeworkRuleDataReq();
        req.setOpType(OpType.OP_ADD_GROUP);
        req.setBizId(bizId);
        req.setWeworkIds(Collections.singleton(weworkId));
        log.info("查询建群额度, 请求={}", req);
        BaseResponse<WeworkOpRuleData> resp = null;
        try {
            resp = operateService.queryWeworkOpRuleData(req);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询建群额度失败", e);
            return null;
        }
        log.info("查询建群额度, 响应={}", resp);
        if (resp.getCode() == 0
                && resp.getData() != null
                && resp.getData().getWeworkId2Dto() != null) {
            Map<String, WeworkOpRuleDataDto> map = resp.getData().getWeworkId2Dto();
            return map.get(weworkId);
        }
        return null;
    }

    @Override
    public void changeStatus(MarketChatRoom target, MarketChatRoomStatus status) {
        // The in-memory object is updated to match the stored row; no reason is saved, and -1 is
        // the updater.
        target.setStatus(status.getValue());
        marketChatRoomMapper.changeStatus(target.getId(), status.getValue(), null, -1L);
    }

    @Override
    public void abandon(MarketChatRoom target, String reason) {
        // Marks the room ABANDON and keeps the reason both on the object and in the stored row.
        target.setStatus(MarketChatRoomStatus.ABANDON.getValue());
        target.setReason(reason);
        marketChatRoomMapper.changeStatus(target.getId(), MarketChatRoomStatus.ABANDON.getValue(), reason, -1L);
    }
}
