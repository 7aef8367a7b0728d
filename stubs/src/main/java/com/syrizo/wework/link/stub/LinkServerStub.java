/*
 * Each command method differs only in the cmd number it hands to record, and acceptFriend and
 * acceptWxFriend share cmd 3. batchPush checks the batch once, then writes one row per message
 * carrying the request's task id, detail id and send date. When the biz has no setting row, the
 * quota falls back to link.stub.default-daily-limit, and only accept-friend and create-room
 * commands count against it. The cancel methods move rows still at status 0 to status 3 and return
 * a parameter error when none match. The node queries, session and kick-offline calls, and
 * modifyWeworkOpRuleData after validation, only return SUCCESS.
 */
package com.syrizo.wework.link.stub;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.NodeInfo;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;
import com.syrizo.wework.link.common_dto.enums.OpType;
import com.syrizo.wework.link.dal.mysql.entity.LinkOpLog;
import com.syrizo.wework.link.dal.mysql.entity.Setting;
import com.syrizo.wework.link.dal.mysql.entity.WeworkDevice;
import com.syrizo.wework.link.dal.mysql.mapper.LinkOpLogMapper;
import com.syrizo.wework.link.dal.mysql.mapper.SettingMapper;
import com.syrizo.wework.link.dal.mysql.mapper.WeworkDeviceMapper;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.ConversationService;
import com.syrizo.wework.link.service.MessageService;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.contact.request.AcceptFriendReq;
import com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq;
import com.syrizo.wework.link.service.contact.request.AddFriendByPhoneReq;
import com.syrizo.wework.link.service.contact.request.AddFriendByWxReq;
import com.syrizo.wework.link.service.contact.request.AddUnilateralFriendReq;
import com.syrizo.wework.link.service.contact.request.ModifyContactRemarkAndDescReq;
import com.syrizo.wework.link.service.contact.request.PullTagsReq;
import com.syrizo.wework.link.service.conversation.request.CreateConversationReq;
import com.syrizo.wework.link.service.conversation.request.CreateRoomAndRenameReq;
import com.syrizo.wework.link.service.conversation.request.ExitConversationReq;
import com.syrizo.wework.link.service.conversation.request.InviteConfirmReq;
import com.syrizo.wework.link.service.conversation.request.JoinInConversationReq;
import com.syrizo.wework.link.service.conversation.request.KickFromConversationReq;
import com.syrizo.wework.link.service.conversation.request.NotDisturbReq;
import com.syrizo.wework.link.service.conversation.request.PublishNoticeReq;
import com.syrizo.wework.link.service.conversation.request.QrCodeReq;
import com.syrizo.wework.link.service.conversation.request.RenameConversationReq;
import com.syrizo.wework.link.service.conversation.request.SetAdminReq;
import com.syrizo.wework.link.service.conversation.request.SetOwnerReq;
import com.syrizo.wework.link.service.operate.request.CancelTaskReq;
import com.syrizo.wework.link.service.operate.request.ModifyWeworkOpRuleReq;
import com.syrizo.wework.link.service.operate.request.PullLogReq;
import com.syrizo.wework.link.service.operate.request.WeworkRuleDataReq;
import com.syrizo.wework.link.service.push.request.BaseSendReq;
import com.syrizo.wework.link.service.push.request.BatchPushMessageReq;
import com.syrizo.wework.link.service.push.request.SendAtReq;
import com.syrizo.wework.link.service.push.request.SendChatRoomCardReq;
import com.syrizo.wework.link.service.push.request.SendFileReq;
import com.syrizo.wework.link.service.push.request.SendImgReq;
import com.syrizo.wework.link.service.push.request.SendLinkCardReq;
import com.syrizo.wework.link.service.push.request.SendPersonCardReq;
import com.syrizo.wework.link.service.push.request.SendTextReq;
import com.syrizo.wework.link.service.push.request.SendVideoReq;
import com.syrizo.wework.link.service.push.request.SendVoiceReq;
import com.syrizo.wework.link.service.request.QueryRuleRequest;
import com.syrizo.wework.link.service.request.WeworkOpRuleData;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.link.service.response.QueryRuleData;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import tk.mybatis.mapper.entity.Example;

/**
 * STAND-IN for the device-link server (another program that commands the Android phones running
 * WeWork). It does not reach any phone: each command is validated, recorded in link_op_log as the
 * real server would queue it, and answered with its requestId. Online status is "has a
 * wework_device row"; the daily quota is the biz's setting less that day's recorded commands.
 * Results come back through the program's own handlers, called as the link server would.
 */
@Service
public class LinkServerStub implements ContactService, ConversationService, MessageService, OperateService {

    static final int STATUS_READY = 0;
    static final int STATUS_CANCEL = 3;

    static final int CMD_ACCEPT_FRIEND = 3;
    static final int CMD_CREATE_ROOM_AND_RENAME = 21;

    @Autowired
    private LinkOpLogMapper linkOpLogMapper;

    @Autowired
    private WeworkDeviceMapper weworkDeviceMapper;

    @Autowired
    private SettingMapper settingMapper;

    @Value("${link.stub.default-daily-limit:100}")
    private int defaultDailyLimit;

    /**
     * The link server's own checks before it queues a command: the request's validate() and the
     * account's device being connected. Null when the command may be queued.
     */
    private <T> BaseResponse<T> check(BaseRequest req) {
        try {
            if (!req.validate()) {
                return BaseResponse.code(ResponseCodeType.RequestParamNotInvalid);
            }
        } catch (IllegalArgumentException e) {
            return BaseResponse.<T>code(ResponseCodeType.RequestParamNotInvalid).msg(e.getMessage());
        }
        return isOnline(req.getWeworkId()) ? null : BaseResponse.code(ResponseCodeType.WeworkOffline);
    }

    private BaseResponse insert(BaseRequest req, int cmd, LinkOpType type, Long fkId, String fkStr, Date estOpDate) {
        LinkOpLog log = new LinkOpLog();
        log.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        log.setWeworkId(req.getWeworkId());
        log.setBizId(req.getBizId());
        log.setCorpId(req.getCorpId());
        log.setCmd(cmd);
        log.setType(type.getValue());
        log.setChannel(type.getChannel());
        log.setFkId(fkId);
        log.setFkStr(fkStr);
        log.setRequestBody(JSON.toJSONString(req));
        log.setStatus(STATUS_READY);
        log.setAckStatus(0);
        log.setEstOpDate(estOpDate != null ? estOpDate : new Date());
        log.setCreateTime(new Date());
        log.setUpdateTime(new Date());
        linkOpLogMapper.insertSelective(log);
        BaseResponse response = BaseResponse.code(ResponseCodeType.SUCCESS);
        response.setRequestId(log.getRequestId());
        return response;
    }

    private BaseResponse record(BaseRequest req, int cmd) {
        BaseResponse error = check(req);
        return error != null ? error : insert(req, cmd, LinkOpType.DEFAULT, null, null, null);
    }

    private boolean isOnline(String weworkId) {
        WeworkDevice device = new WeworkDevice();
        device.setWeworkId(weworkId);
        return weworkDeviceMapper.selectCount(device) > 0;
    }

    @Override
    public BaseResponse addFriendByPhone(AddFriendByPhoneReq req) {
        return record(req, 1);
    }

    @Override
    public BaseResponse addFriendByWx(AddFriendByWxReq req) {
        return record(req, 2);
    }

    @Override
    public BaseResponse modifyContactRemarkAndDesc(ModifyContactRemarkAndDescReq req) {
        return record(req, 5);
    }

    @Override
    public BaseResponse acceptFriend(AcceptFriendReq req) {
        return record(req, CMD_ACCEPT_FRIEND);
    }

    @Override
    public BaseResponse pullTags(PullTagsReq req) {
        return record(req, 6);
    }

    @Override
    public BaseResponse addUnilateralFriend(AddUnilateralFriendReq req) {
        return record(req, 7);
    }

    @Override
    public BaseResponse acceptWxFriend(AcceptWxFriendReq req) {
        return record(req, CMD_ACCEPT_FRIEND);
    }

    @Override
    public BaseResponse createConversation(CreateConversationReq req) {
        return record(req, 10);
    }

    @Override
    public BaseResponse joinInChatroom(JoinInConversationReq req) {
        return record(req, 11);
    }

    @Override
    public BaseResponse kickFromChatroom(KickFromConversationReq req) {
        return record(req, 12);
    }

    @Override
    public BaseResponse renameChatroom(RenameConversationReq req) {
        return record(req, 13);
    }

    @Override
    public BaseResponse publishNotice(PublishNoticeReq req) {
        return record(req, 14);
    }

    @Override
    public BaseResponse exitChatroom(ExitConversationReq req) {
        return record(req, 15);
    }

    @Override
    public BaseResponse setNotDisturb(NotDisturbReq req) {
        return record(req, 16);
    }

    @Override
    public BaseResponse setOwner(SetOwnerReq req) {
        return record(req, 17);
    }

    @Override
    public BaseResponse setInviteConfirm(InviteConfirmReq req) {
        return record(req, 18);
    }

    @Override
    public BaseResponse setAdmin(SetAdminReq req) {
        return record(req, 19);
    }

    @Override
    public BaseResponse pullQrCode(QrCodeReq req) {
        return record(req, 20);
    }

    @Override
    public BaseResponse createRoomAndRename(CreateRoomAndRenameReq req) {
        return record(req, CMD_CREATE_ROOM_AND_RENAME);
    }

    @Override
    public BaseResponse sendText(SendTextReq req) {
        return record(req, 30);
    }

    @Override
    public BaseResponse sendImg(SendImgReq req) {
        return record(req, 31);
    }

    @Override
    public BaseResponse sendFile(SendFileReq req) {
        return record(req, 32);
    }

    @Override
    public BaseResponse sendVideo(SendVideoReq req) {
        return record(req, 33);
    }

    @Override
    public BaseResponse sendVoice(SendVoiceReq req) {
        return record(req, 34);
    }

    @Override
    public BaseResponse sendUrlLinkCard(SendLinkCardReq req) {
        return record(req, 35);
    }

    @Override
    public BaseResponse sendPersonCard(SendPersonCardReq req) {
        return record(req, 36);
    }

    @Override
    public BaseResponse sendChatRoomCard(SendChatRoomCardReq req) {
        return record(req, 37);
    }

    @Override
    public BaseResponse sendAt(SendAtReq req) {
        return record(req, 38);
    }

    /**
     * The batch is checked as one request, then each message becomes its own queued command.
     */
    @Override
    public BaseResponse<List<BaseResponse>> batchPush(BatchPushMessageReq req) {
        BaseResponse<List<BaseResponse>> error = check(req);
        if (error != null) {
            return error;
        }
        LinkOpType type = req.getTaskType() != null ? req.getTaskType() : LinkOpType.DEFAULT;
        String detailId = req.getDetailId() != null ? String.valueOf(req.getDetailId()) : null;
        List<BaseResponse> items = Lists.newArrayList();
        for (BaseSendReq item : req.getList()) {
            items.add(insert(item, 39, type, req.getTaskId(), detailId, req.getSendDate()));
        }
        BaseResponse<List<BaseResponse>> response = BaseResponse.code(ResponseCodeType.SUCCESS);
        response.setData(items);
        return response;
    }

    @Override
    public BaseResponse<List<WeworkStatusInfo>> queryWeworksStatus(Long bizId, List<String> wxIds) {
        List<WeworkStatusInfo> infos = wxIds.stream().map(weworkId -> {
            WeworkStatusInfo info = new WeworkStatusInfo();
            info.setWeworkId(weworkId);
            info.setOnline(isOnline(weworkId));
            return info;
        }).collect(Collectors.toList());
        BaseResponse<List<WeworkStatusInfo>> response = BaseResponse.code(ResponseCodeType.SUCCESS);
        response.setData(infos);
        return response;
    }

    @Override
    public BaseResponse<List<NodeInfo>> queryNodeInfos() {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse<List<NodeInfo>> queryAllNodeInfos() {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse<QueryRuleData> queryRuleData(QueryRuleRequest req) {
        return queryRuleLimitData(req);
    }

    @Override
    public BaseResponse<QueryRuleData> queryRuleLimitData(QueryRuleRequest req) {
        QueryRuleData data = new QueryRuleData();
        data.setWeworkOpLeftMap(Maps.newHashMap());
        for (String weworkId : req.getWeworkIds()) {
            data.getWeworkOpLeftMap().put(weworkId, ruleData(req.getBizId(), weworkId, req.getOpType()).getLeftCount());
        }
        BaseResponse<QueryRuleData> response = BaseResponse.code(ResponseCodeType.SUCCESS);
        response.setData(data);
        return response;
    }

    @Override
    public BaseResponse<WeworkOpRuleData> queryWeworkOpRuleData(WeworkRuleDataReq req) {
        req.validate();
        Map<String, WeworkOpRuleDataDto> map = Maps.newHashMap();
        for (String weworkId : req.getWeworkIds()) {
            map.put(weworkId, ruleData(req.getBizId(), weworkId, req.getOpType()));
        }
        WeworkOpRuleData data = new WeworkOpRuleData();
        data.setWeworkId2Dto(map);
        BaseResponse<WeworkOpRuleData> response = BaseResponse.code(ResponseCodeType.SUCCESS);
        response.setData(data);
        return response;
    }

    private WeworkOpRuleDataDto ruleData(Long bizId, String weworkId, OpType opType) {
        Setting query = new Setting();
        query.setBizId(bizId);
        query.setParamName((opType == OpType.OP_ADD_GROUP ? SystemParamName.everydayCreateRoomNumUpperLimit : SystemParamName.everydayPassiveAddFriendsUpperLimit).getKey());
        Setting setting = settingMapper.selectOne(query);
        int total = setting != null ? Integer.parseInt(setting.getParamValue()) : defaultDailyLimit;
        Example example = new Example(LinkOpLog.class);
        example.createCriteria().andEqualTo("weworkId", weworkId)
                .andEqualTo("cmd", opType == OpType.OP_ADD_GROUP ? CMD_CREATE_ROOM_AND_RENAME : CMD_ACCEPT_FRIEND)
                .andGreaterThanOrEqualTo("createTime", DateUtils.truncate(new Date(), java.util.Calendar.DATE));
        example.orderBy("createTime").desc();
        List<LinkOpLog> today = linkOpLogMapper.selectByExample(example);
        WeworkOpRuleDataDto dto = new WeworkOpRuleDataDto();
        dto.setTotal(total);
        dto.setLeftCount(Math.max(0, total - today.size()));
        dto.setLastOpDate(today.isEmpty() ? null : today.get(0).getCreateTime());
        return dto;
    }

    @Override
    public BaseResponse modifyWeworkOpRuleData(ModifyWeworkOpRuleReq req) {
        req.validate();
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse downSession(String wxId) {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse kickOfflineFromWeb(String wxId) {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse kickOfflineFromWeb(List<String> wxIds) {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse kickOfflineInThisInstance() {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse offlineThisInstance() {
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }

    @Override
    public BaseResponse pullLog(PullLogReq req) {
        return record(req, 40);
    }

    @Override
    public BaseResponse cancelTasks(CancelTaskReq req) {
        try {
            req.validate();
        } catch (IllegalArgumentException e) {
            return BaseResponse.code(ResponseCodeType.RequestParamNotInvalid).msg(e.getMessage());
        }
        List<Long> ids = linkOpLogMapper.selectOpLogs(req.getRequestIds(), STATUS_READY).stream()
                .map(LinkOpLog::getId).collect(Collectors.toList());
        return cancel(ids);
    }

    @Override
    public BaseResponse cancelTask(Long id, LinkOpType linkOpType) {
        List<Long> ids = linkOpLogMapper.queryNotSendTask(id, linkOpType.getValue()).stream()
                .map(LinkOpLog::getId).collect(Collectors.toList());
        return cancel(ids);
    }

    private BaseResponse cancel(List<Long> ids) {
        if (ids.isEmpty()) {
            return BaseResponse.code(ResponseCodeType.RequestParamNotInvalid).msg("no task to cancel");
        }
        linkOpLogMapper.updateBatchWhenNotSend(STATUS_CANCEL, new Date(), ids);
        return BaseResponse.code(ResponseCodeType.SUCCESS);
    }
}
