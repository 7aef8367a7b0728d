/*
 * Processes the asynchronous result of a create-and-rename group request and finishes or fails the
 * matching create-room log. A result, whether delivered directly or replayed by the timeout sweep,
 * is matched to its log row by requestId, then routed to onCreateFailed or onCreateSuccess. A
 * success stores the chat room id and the rename and QR code outcomes, raises warnings for
 * anything missing, and, when the room is usable, inserts a MarketChatRoom and copies the plan
 * group's labels onto it. onTimeout resolves WAIT logs older than the configured number of seconds
 * from finished link operation logs, or fails them with code 504.
 */
package com.syrizo.wework.marketing.service.impl;

import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.link.mapper.LinkOpLogMapper;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.entity.MarketCreateRoomLog;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketCreateRoomLogMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupLabelMapper;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketChatRoomType;
import com.syrizo.wework.dto.common.enums.MarketCreateRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.marketing.dto.CreateRoomAndRenameDto;
import com.syrizo.wework.marketing.service.ChatRoomLabelService;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.marketing.service.MarketChatRoomQrCodeService;
import com.syrizo.wework.marketing.service.MarketCreateRoomCallbackService;
import com.syrizo.wework.marketing.service.MarketingWarnService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarketCreateRoomCallbackServiceImpl implements MarketCreateRoomCallbackService {

    private static final Logger log = LoggerFactory.getLogger(MarketCreateRoomCallbackServiceImpl.class);

    /**
     * Age in seconds after which a WAIT log is treated as timed out, defaulting to 300; null or
     * any value at or below zero turns the sweep in onTimeout off.
     */
    @Value("${market.create.room.timeout:300}")
    private Integer timeout;

    @Autowired
    private MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    private MarketCreateRoomLogMapper marketCreateRoomLogMapper;

    @Autowired
    private MarketingPlanGroupLabelMapper marketingPlanGroupLabelMapper;

    @Autowired
    private LinkOpLogMapper linkOpLogMapper;

    @Autowired
    private MarketingWarnService marketingWarnService;

    @Autowired
    private MarketChatRoomQrCodeService marketChatRoomQrCodeService;

    @Autowired
    private LiveCodeContextService liveCodeContextService;

    @Autowired
    private ChatRoomLabelService chatRoomLabelService;

    @Override
    public void onCreateRoomAndRename(OpBaseResponse resp) {
        String requestId = resp.getRequestId();
        MarketCreateRoomLog record = marketCreateRoomLogMapper.getByRequestId(requestId, null);
        if (record == null) {
            log.info("No record found with requestId={}", requestId);
            return;
        }
        // Only SUCCESS is terminal here, so a log already marked FAILED (for example by the
        // timeout sweep) can still be turned into a success by a late result.
        if (record.getStatus() == MarketCreateRoomStatus.SUCCESS.getValue()) {
            log.info("Found success record with requestId={}", requestId);
            return;
        }
        log.info("收到建群结果回调, resp={}", JacksonUtil.obj2Str(resp));
        // Any non-zero code from the client is a failure; the body is only parsed for code 0.
        if (0 != resp.getCode()) {
            onCreateFailed(record, resp.getCode(), resp.getMsg());
            return;
        }
        try {
            // The plan group lock is released in the finally block, so it is freed whether parsing
            // and saving succeed or throw.
            liveCodeContextService.lock(record.getPlanGroupId());
            CreateRoomAndRenameDto dto = JacksonUtil.str2Obj(resp.getBody(), CreateRoomAndRenameDto.class);
            onCreateSuccess(record, dto);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("Failed parsing create group callback dto={}", resp.getBody(), e);
            // An unreadable body is recorded as a failure with code -1 rather than leaving the log
            // in WAIT.
            onCreateFailed(record, -1, "无法识别客户端返回的数据");
        } finally {
            liveCodeContextService.unlock(record.getPlanGroupId());
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void onCreateFailed(MarketCreateRoomLog record, int code, String msg) {
        log.info("建群失败, record={}, code={}, msg={}", record, code, msg);
        record.setStatus(MarketCreateRoomStatus.FAILED.getValue());
        record.setErrorCode(code);
        record.setErrorMsg(msg);
        record.setUpdateTime(null);
        marketCreateRoomLogMapper.updateByPrimaryKeySelective(record);
        try {
            // The log update above has already run, so a failing warning is only logged and does
            // not stop the failure from being recorded.
            marketingWarnService.warnMarketPlan(record.getPlanId(), record.getWeworkId(), code, msg);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Warnning failed with weworkId={}", record.getWeworkId(), e);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void onCreateSuccess(MarketCreateRoomLog record, CreateRoomAndRenameDto dto) {
        log.info("建群成功, record={}, dto={}", record, dto);
        // A success can arrive after the log was marked failed; the warning raised for that
        // failure is cancelled so the plan is no longer flagged for this account.
        if (record.getStatus() == MarketCreateRoomStatus.FAILED.getValue()) {
            try {
                log.warn("活动建群记录状态记录为失败，但是收到了建群成功的回调。record.id={}", record.getId());
                marketingWarnService.cancalWarnMarketPlan(record.getPlanId(), record.getWeworkId());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Cancel warn failed with record={}, dto={}", record, dto, e);
            }
        }
        record.setChatRoomId(dto.getChatRoomId());
        record.setStatus(MarketCreateRoomStatus.SUCCESS.getValue());
        record.setUpdateTime(new Date());
        boolean available = true;
        // 群名是否修改成功
        if (StringUtils.isBlank(dto.getNickname()) || !record.getNickname().equals(dto.getNickname())) {
            record.setNicknameStatus(MarketCreateRoomStatus.FAILED.getValue());
            record.setErrorCode(500);
            record.setErrorMsg("未能修改群名");
            try {
                marketingWarnService.weworkAlert(record.getPlanId(), record.getWeworkId(), record.getErrorCode(), record.getErrorMsg());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Warnning failed with wechatId={}", record.getWeworkId(), e);
            }
        } else {
            record.setNicknameStatus(MarketCreateRoomStatus.SUCCESS.getValue());
        }
        // A missing QR code makes the room unusable. Because errorCode and errorMsg are
        // overwritten here, a log where both the rename and the QR code failed keeps only the QR
        // code message. Dynamic QR code plans skip the alert but, like every other plan, still
        // reach warnMarketPlan below.
        if (StringUtils.isBlank(dto.getQrCode())) {
            available = false;
            record.setQrcodeStatus(MarketCreateRoomStatus.FAILED.getValue());
            record.setErrorCode(500);
            record.setErrorMsg("未能获取群二维码");
            boolean dynamicQrCode = record.getPlanType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue();
            if (dynamicQrCode) {
                available = false;
            } else {
                try {
                    marketingWarnService.weworkAlert(record.getPlanId(), record.getWeworkId(), record.getErrorCode(), record.getErrorMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("Warnning failed with wechatId={}", record.getWeworkId(), e);
                }
            }
        } else {
            record.setQrcodeStatus(MarketCreateRoomStatus.SUCCESS.getValue());
        }
        // The log is saved before the warning and room insert, so the stored statuses do not
        // depend on either of those steps.
        marketCreateRoomLogMapper.updateByPrimaryKeySelective(record);
        if (!available) {
            try {
                marketingWarnService.warnMarketPlan(record.getPlanId(), record.getWeworkId(), record.getErrorCode(), record.getErrorMsg());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Warnning failed with wechatId={}", record.getWeworkId(), e);
            }
            return;
        }
        newMarketChatRoom(record, dto);
    }

    /**
     * Builds the chat room from the log: plan, account, chat room id and requested nickname, typed
     * as auto-created, with -1 as creator and updater.
     */
    private boolean newMarketChatRoom(MarketCreateRoomLog record, CreateRoomAndRenameDto dto) {
        Long planGroupId = record.getPlanGroupId();
        MarketChatRoom room = new MarketChatRoom();
        room.setBizId(record.getBizId());
        room.setCorpId(record.getCorpId());
        room.setPlanType(record.getPlanType());
        room.setPlanId(record.getPlanId());
        room.setPlanGroupId(record.getPlanGroupId());
        room.setWeworkId(record.getWeworkId());
        room.setChatRoomId(record.getChatRoomId());
        room.setNickname(record.getNickname());
        room.setType(MarketChatRoomType.AUTO_CREATE.getValue());
        room.setCreateBy(-1L);
        room.setCreateTime(new Date());
        room.setUpdateBy(-1L);
        room.setUpdateTime(new Date());
        // At most one room per group is started here: if a RUNNING room already exists the new one
        // waits as READY. Otherwise it becomes RUNNING and, for dynamic QR code plans, its QR code
        // is cached under the plan group.
        boolean hasRunningRoom = hasRunningRoom(planGroupId);
        if (hasRunningRoom) {
            room.setStatus(MarketChatRoomStatus.READY.getValue());
        } else {
            room.setStatus(MarketChatRoomStatus.RUNNING.getValue());
            if (record.getPlanType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()) {
                marketChatRoomQrCodeService.cacheQrcode(planGroupId, record.getChatRoomId(), dto.getQrCode());
            }
        }
        log.info("保存活动群, planGroupId={}, chatRoomId={}", planGroupId, record.getChatRoomId());
        marketChatRoomMapper.insertSelective(room);
        // 标签绑定
        List<String> labelIds = marketingPlanGroupLabelMapper.queryByGroupId(planGroupId);
        chatRoomLabelService.saveLabelIds(record.getBizId(), record.getCorpId(), record.getChatRoomId(), labelIds);
        return true;
    }

    private boolean hasRunningRoom(Long planGroupId) {
        // Counts only rooms in RUNNING status for the group; READY or other statuses do not count.
        int count = marketChatRoomMapper.countByGroupIdStatus(planGroupId, MarketChatRoomStatus.RUNNING.getValue());
        return count > 0;
    }

    @Override
    public void onTimeout() {
        if (timeout == null || timeout <= 0) {
            log.info("活动建群超时检测功能被禁用, timeout={}", timeout);
            return;
        }
        // With the default of 300, logs still in WAIT that are older than five minutes (the cutoff
        // is now minus 300 seconds) are picked up.
        Date date = DateUtils.addSeconds(new Date(), -timeout);
        List<MarketCreateRoomLog> list = marketCreateRoomLogMapper.queryTimeoutTask(date, MarketCreateRoomStatus.WAIT.getValue());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<String> requestIds = list.stream().map(it -> it.getRequestId()).collect(Collectors.toList());
        log.info("处理建群超时的任务, requestIds={}", requestIds);
        // Finished link operation logs are looked up in one query for all request ids and keyed by
        // request id.
        Map<String, String> responseMap = linkOpLogMapper.queryFinishedLog(requestIds);
        for (MarketCreateRoomLog record : list) {
            String response = responseMap.get(record.getRequestId());
            try {
                // No finished operation means no result was ever produced, so the log fails with
                // 504.
                if (response == null) {
                    onCreateFailed(record, 504, "请求超时");
                    continue;
                }
                try {
                    OpBaseResponse resp = JacksonUtil.str2Obj(response, OpBaseResponse.class);
                    // A stored result goes through the same path as a live callback, including the
                    // record lookup and the SUCCESS check.
                    onCreateRoomAndRename(resp);
                } catch (IOException e) {
                    log.error("解析OpBaseResponse失败, resp={}", response, e);
                    onCreateFailed(record, 504, "请求超时");
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error("超时任务处理失败, record={}", record, e);
            }
        }
    }
}
