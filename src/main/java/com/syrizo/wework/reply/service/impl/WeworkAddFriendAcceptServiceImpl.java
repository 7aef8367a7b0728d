/*
 * Manages automatic acceptance of friend requests for a member account, scoped to the logged-in
 * user's bizId and corpId. enable upserts the per-member on/off switch row. logList reads the
 * member's friend-request log rows and adds contact company data and a derived status code to
 * each. acceptFriend retries one pending request: it marks the row accepted when the contact is
 * already stored, or calls the remote contact service and records the result. The status that
 * logList derives comes from the isFriend, errorCode and updateTime fields that acceptFriend
 * writes.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.wework.dal.reply.dto.QueryAddFriendLogParam;
import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriend;
import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriendLog;
import com.syrizo.wework.dal.reply.mapper.LogicAutoAcceptFriendLogMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAutoAcceptFriendMapper;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkCorporationMapper;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.contact.request.AcceptFriendReq;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.WeworkCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.reply.dto.ContactCorpInfoDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.FriendAcceptLogListReq;
import com.syrizo.wework.reply.dto.req.FriendAcceptReq;
import com.syrizo.wework.reply.dto.resp.FriendAcceptLogResp;
import com.syrizo.wework.reply.service.WeworkAddFriendAcceptService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeworkAddFriendAcceptServiceImpl implements WeworkAddFriendAcceptService {

    private static final Logger log = LoggerFactory.getLogger(WeworkAddFriendAcceptServiceImpl.class);

    @Autowired
    private LogicAutoAcceptFriendMapper logicAutoAcceptFriendMapper;

    @Autowired
    private LogicAutoAcceptFriendLogMapper logicAutoAcceptFriendLogMapper;

    @Autowired
    private WeworkCorporationMapper weworkCorporationMapper;

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private WeworkCommonService weworkCommonService;

    @Autowired
    private ContactService contactService;

    /**
     * Values of isFriend on a log row; acceptFriend only proceeds while the row still holds
     * not_friend, and logList only derives reasons for such rows.
     */
    private static final int not_friend = 0;

    private static final int is_friend = 1;

    /**
     * externalFlag values computed in getContactCorpInfo and sent to the client; logList uses them
     * to choose which company name to show.
     */
    private static final int external = 1;

    private static final int inner = 2;

    private static final String default_external_corp_name = "微信";

    /**
     * Zero is both the success code and the isAllowRetry value meaning the client may not retry;
     * an isAllowRetry of 1 means it may.
     */
    private static final int response_ok = 0;

    private static final int code_enable_close = -1;

    /**
     * Remote response code that makes acceptFriend throw instead of recording the attempt.
     */
    private static final int not_on_line_code = 400;

    /**
     * Codes and messages placed only in logList responses by setNotAcceptReason and the timeout
     * check; nothing here writes them to the log table.
     */
    private static final int code_auto_accept_ing = 1003;

    private static final String auto_accept_ing_msg = "系统正在通过中";

    private static final int code_time_out = 1004;

    private static final String time_out_msg = "系统处理超时，请手动接受";

    private static final String error_in_5_mintues = "操作频繁，建议在5min后再试";


    /**
     * Upserts the switch row keyed by bizId, corpId and weworkId; the transaction covers both the
     * lookup and the write.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enable(EnableConfigReqDto req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("enable addFriendAccept:{}, operatorId:{}", req, currentUser.getId());
        // Login and corp checks run before req.validate(), so a missing user fails with the login
        // message whatever the request holds.
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkId()), "没有选择成员");
        req.validate();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        String weworkId = req.getWeworkId();
        LogicAutoAcceptFriend autoAcceptFriend = logicAutoAcceptFriendMapper.selectByWeworkId(bizId,corpId, weworkId);
        LogicAutoAcceptFriend logicAutoAcceptFriend = new LogicAutoAcceptFriend();
        // For an existing row, a selective update sets only isEnabled and the update audit fields,
        // so every other column keeps its stored value.
        if (Objects.nonNull(autoAcceptFriend)) {
            // 编辑
            logicAutoAcceptFriend.setId(autoAcceptFriend.getId());
            logicAutoAcceptFriend.setIsEnabled(req.getIsEnabled());
            logicAutoAcceptFriend.setUpdateBy(currentUser.getId());
            logicAutoAcceptFriend.setUpdateTime(new Date());
            logicAutoAcceptFriendMapper.updateByPrimaryKeySelective(logicAutoAcceptFriend);
            return;
        }
        // With no row yet, a new one is inserted, and both the create and update audit fields get
        // the current user and time.
        logicAutoAcceptFriend.setBizId(bizId);
        logicAutoAcceptFriend.setCorpId(corpId);
        logicAutoAcceptFriend.setWeworkId(weworkId);
        logicAutoAcceptFriend.setIsEnabled(req.getIsEnabled());
        logicAutoAcceptFriend.setCreateBy(currentUser.getId());
        logicAutoAcceptFriend.setUpdateBy(currentUser.getId());
        logicAutoAcceptFriend.setCreateTime(new Date());
        logicAutoAcceptFriend.setUpdateTime(new Date());
        logicAutoAcceptFriendMapper.insertSelective(logicAutoAcceptFriend);
    }

    /**
     * Returns one response per log row for the chosen member, filtered by the request's status and
     * any paging that req.to() puts into the query parameter.
     */
    @Override
    public List<FriendAcceptLogResp> logList(FriendAcceptLogListReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkId()), "没有选择成员");
        log.info("get addFriendLog:{}, operatorId:{}", req, currentUser.getId());
        QueryAddFriendLogParam param = req.to();
        param.setBizId(currentUser.getBizId());
        param.setCorpId(currentUser.getCorpId());
        param.setWeworkId(req.getWeworkId());
        param.setStatus(req.getStatus());
        List<LogicAutoAcceptFriendLog> friendLogs = logicAutoAcceptFriendLogMapper.queryLogList(param);
        // When a pageDto is present, it gets this page's row count and the total from a separate
        // count query run with the same parameter.
        if (req.getPageDto() != null){
            req.getPageDto().setCurPageCount(friendLogs.size());
            int count = logicAutoAcceptFriendLogMapper.countLogList(param);
            req.getPageDto().setCount(count);
        }
        // An empty result returns here, after the paging fields are set, so no corp or contact
        // lookups run.
        if (CollectionUtils.isEmpty(friendLogs)) {
            return Lists.newArrayList();
        }
        // 主体信息
        String corpSimpleName = weworkCorporationMapper.queryCorpSimpleNameByCorpId(currentUser.getBizId(), currentUser.getCorpId());
        // 客户信息
        Set<String> contactIds = friendLogs.stream().map(LogicAutoAcceptFriendLog::getContactId).collect(Collectors.toSet());
        // 查询客户企业信息
        List<WeworkContact> weworkContacts = weworkContactMapper.queryContactCorpInfo(currentUser.getBizId(), req.getWeworkId(), contactIds);
        // If the contact query returns duplicate contactIds, the last row seen wins.
        Map<String, WeworkContact> contactMap = weworkContacts.stream().collect(Collectors.toMap(WeworkContact::getContactId, Function.identity(), (v, u) -> u));
        // 构建返回结果
        List<FriendAcceptLogResp> list = Lists.newArrayListWithExpectedSize(friendLogs.size());
        for (LogicAutoAcceptFriendLog friendLog : friendLogs) {
            FriendAcceptLogResp resp = new FriendAcceptLogResp();
            resp.setCode(response_ok);
            resp.setReason(StringUtils.EMPTY);
            // Pending rows get their code and reason from setNotAcceptReason. Accepted rows keep
            // code 0, cannot be retried and show their success time.
            if(friendLog.getIsFriend() == not_friend){
                // 设置不能通过的原因
                setNotAcceptReason(friendLog, resp);
            }else{
                resp.setIsAllowRetry(response_ok); // 已经通过好友了 不可以在通过了
                resp.setAgreeTime(friendLog.getSuccessTime());
            }
            // The log's contactId is returned as weworkId, and the nickname fills both nickname
            // and displayName.
            resp.setWeworkId(friendLog.getContactId());
            // 昵称
            resp.setNickname(friendLog.getNickname());
            // 企业微信显示名称
            resp.setDisplayName(friendLog.getNickname());
            // 客户企业信息
            ContactCorpInfoDto contactInfo = getContactCorpInfo(friendLog, contactMap);
            // 企业id
            resp.setCorpId(contactInfo.getCorpId());
            // 1-外部联系人,2-企业内成员
            resp.setExternalFlag(contactInfo.getExternalFlag());
            // 企业名称
            String corpName = contactInfo.getExternalFlag() == external?contactInfo.getCorpName() : corpSimpleName;
            // External contacts show their own company name. Inner contacts show the simple name
            // of the user's corp, loaded once before the loop.
            resp.setCorpName(corpName);
            // 头像
            resp.setAvatar(contactInfo.getAvatar());
            // 验证信息
            resp.setContent(friendLog.getContent());
            // 请求时间
            resp.setReceiveTime(friendLog.getReceiveTime());
            // 状态
            resp.setStatus(friendLog.getIsFriend());
            // 通过中超过两小时 提示系统处理超时
            if(friendLog.getIsFriend() == not_friend
                    && resp.getCode() != response_ok
                    && resp.getIsAllowRetry() == response_ok
                    && resp.getCode() == code_auto_accept_ing
                    && DateUtils.addHours(new Date(), -2).getTime() > friendLog.getUpdateTime().getTime()
            ){
                // Reached only for a pending row that setNotAcceptReason marked as in progress
                // (code 1003, no retry) and whose updateTime is more than two hours old. For
                // example, a row last updated 150 minutes ago flips to code 1004 with retry
                // allowed; one updated 90 minutes ago stays in progress.
                resp.setIsAllowRetry(1);
                resp.setCode(code_time_out);
                resp.setReason(time_out_msg);
            }
            list.add(resp);
        }
        return list;
    }

    /**
     * Prefers the corp id, corp name and avatar stored on the log row and falls back field by
     * field to the matching contact record. A contact missing from the map falls back to a new
     * empty WeworkContact.
     */
    private ContactCorpInfoDto getContactCorpInfo(LogicAutoAcceptFriendLog friendLog, Map<String, WeworkContact> map) {
        ContactCorpInfoDto infoDto = new ContactCorpInfoDto();
        infoDto.setContactId(friendLog.getContactId());
        String corpId = friendLog.getContactCorpId();
        String corpName = friendLog.getContactCorpName();
        String avatar = friendLog.getAvatar();
        WeworkContact contact = map.getOrDefault(friendLog.getContactId(), new WeworkContact());
        if(StringUtils.isBlank(corpId)){
            corpId = contact.getOwnerCorpId();
        }
        infoDto.setCorpId(corpId);
        if (StringUtils.isBlank(corpName)){
            corpName = contact.getCorpName();
        }
        infoDto.setCorpName(corpName);

        if(StringUtils.isBlank(avatar)){
            avatar = contact.getAvatar();
        }
        infoDto.setAvatar(avatar);
        // 获取联系人类型
        int externalFlag = (StringUtils.isBlank(corpId) || !friendLog.getCorpId().equals(corpId))?external:inner;
        // A contact counts as external when no corp id is found or it differs from the log's own
        // corpId. For example, log corp A with contact corp A gives inner (2), while corp B or a
        // blank corp gives external (1). The log row's corpId must be non-null whenever the
        // contact corp id is non-blank.
        infoDto.setExternalFlag(externalFlag);
        return infoDto;
    }

    /**
     * A null or 0 errorCode means no failure was recorded, so the row is reported as still being
     * accepted and not retryable. Any other code is passed through with its stored message, and
     * retry is allowed.
     */
    private void setNotAcceptReason(LogicAutoAcceptFriendLog log, FriendAcceptLogResp resp) {
        if(Objects.isNull(log.getErrorCode()) || log.getErrorCode() == 0){
            resp.setIsAllowRetry(response_ok);
            resp.setCode(code_auto_accept_ing);
            resp.setReason(auto_accept_ing_msg);
        }else{
            resp.setCode(log.getErrorCode());
            resp.setReason(log.getErrorMsg());
            resp.setIsAllowRetry(1);
        }
    }

    /**
     * Manually accepts one pending request. It first checks login, the user's permission on the
     * member account, and that a log row exists and is not already a friend.
     */
    @Override
    public void acceptFriend(FriendAcceptReq req) {
        log.info("acceptFriendReq with param:{}", req);
        // 参数校验
        req.validate();
        // 当前登录用户信息
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        // 是否有权限
        boolean hasPermission = weworkCommonService.checkWeworkManagePermission(currentUser, req.getWeworkId());
        Preconditions.checkArgument(hasPermission, "用户没有权限操作该微信");
        // 查询好友申请记录
        LogicAutoAcceptFriendLog friendLog = logicAutoAcceptFriendLogMapper.selectByWeworkIdAndContactId(req.getWeworkId(), req.getTargetWeworkId(), currentUser.getBizId(), currentUser.getCorpId());
        // 参数校验
        Preconditions.checkArgument(Objects.nonNull(friendLog), "无效的参数");
        // 是否已经是好友
        Preconditions.checkArgument(friendLog.getIsFriend() == not_friend, "已通过好友，请刷新页面");

        //查询已经接受，便不转接口了
        List<WeworkContact> weworkContacts = weworkContactMapper.queryListByWeworkIdAndContactIds(req.getWeworkId(), Lists.newArrayList(req.getTargetWeworkId()));
        // If the member already has this contact stored, the log row is marked accepted with a
        // cleared error, and the remote call is skipped.
        if (CollectionUtils.isNotEmpty(weworkContacts))
        {
            LogicAutoAcceptFriendLog log = new LogicAutoAcceptFriendLog();
            log.setId(friendLog.getId());
            log.setIsFriend(is_friend);
            log.setErrorCode(0);
            log.setErrorMsg("");
            log.setSuccessTime(new Date());
            log.setUpdateTime(new Date());
            logicAutoAcceptFriendLogMapper.updateByPrimaryKeySelective(log);
            return;
        }


        // 通过好友的请求
        AcceptFriendReq acceptFriendReq = new AcceptFriendReq();
        acceptFriendReq.setWeworkId(req.getWeworkId());
        acceptFriendReq.setTargetId(req.getTargetWeworkId());
        acceptFriendReq.setBizId(currentUser.getBizId());
        acceptFriendReq.setCorpId(currentUser.getCorpId());
        // The request is tagged with the manager platform type and carries the user's bizId and
        // corpId.
        acceptFriendReq.setOpPlatform(OpPlatform.manager.getType());
        // 远程调用
        BaseResponse baseResponse = contactService.acceptFriend(acceptFriendReq);
        // 更新
        LogicAutoAcceptFriendLog log = new LogicAutoAcceptFriendLog();
        // An offline response throws here, before the update, so the attempt is not counted. Any
        // other code, including failures, is recorded below.
        Preconditions.checkArgument(baseResponse.getCode() != not_on_line_code, "成员不在线，请上线后重试");
        log.setId(friendLog.getId());
        // retryCount must be non-null on the stored row for this increment. The response code
        // becomes errorCode, so a 0 keeps the row shown as in progress by logList until isFriend
        // is set or the two-hour timeout applies.
        log.setRetryCount(friendLog.getRetryCount() + 1);
        log.setRetryUserId(currentUser.getId());
        log.setAcceptRequestId(baseResponse.getRequestId());
        log.setAcceptTime(new Date());
        log.setUpdateTime(new Date());
        log.setErrorCode((int) baseResponse.getCode());
        log.setErrorMsg(baseResponse.getMsg());
        logicAutoAcceptFriendLogMapper.updateByPrimaryKeySelective(log);
    }

    /**
     * Looks up the enable switch for several members within one bizId and corpId, passing the
     * mapper's map straight through.
     */
    @Override
    public Map<String, Integer> queryIsEnabledByWeworkIds(Long bizId, String corpId, Collection<String> weworkIds) {
        return logicAutoAcceptFriendMapper.queryByWeworkIds(bizId, corpId, weworkIds);
    }

}
