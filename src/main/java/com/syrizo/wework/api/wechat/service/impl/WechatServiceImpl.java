/*
 * Answers WeChat-facing questions from WeWork data scoped by a bizId: which WeChat ids have a
 * linked WeWork account, and what friend status holds between robot and contact WeChat ids. It
 * also forwards a friend-acceptance request. The two query methods split their input into batches
 * of 50, call a mapper per batch and build one result per input item, filling defaults where the
 * mapper returned nothing. The acceptance path checks the account and any existing contact before
 * delegating to ContactService.
 */
package com.syrizo.wework.api.wechat.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.api.wechat.dto.AcceptWxFriendReq;
import com.syrizo.wework.api.wechat.dto.FriendReq;
import com.syrizo.wework.api.wechat.dto.FriendResp;
import com.syrizo.wework.api.wechat.dto.WeworkAbility;
import com.syrizo.wework.api.wechat.service.WechatService;
import com.syrizo.wework.dal.wework.dto.WeworkFriendReq;
import com.syrizo.wework.dal.wework.dto.WeworkFriendResp;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.ContactService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WechatServiceImpl implements WechatService {

    private static final Logger log = LoggerFactory.getLogger(WechatServiceImpl.class);

    @Autowired
    WeworkAccountMapper weworkAccountMapper;

    @Autowired
    WeworkContactMapper weworkContactMapper;

    @Autowired
    ContactService contactService;


    /**
     * 查询微信id是否拥有外部联系人功能
     *
     * @param wechatIds
     * @return
     */
    @Override
    public List<WeworkAbility> queryHaveWeworkAbility(Set<String> wechatIds, Long bizId) {
        log.info("queryHaveWeworkAbility with bizId={},wechatIds={}", bizId, wechatIds);
        // Both checks throw IllegalArgumentException, so an empty set or a missing bizId fails
        // before any query runs.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(wechatIds), "wechatIds is null or empty");
        Preconditions.checkArgument(bizId != null, "bizId is null");

        List<WeworkAbility> result = Lists.newArrayList();

        // Batches of 50 bound each mapper call; for example, 120 ids become calls of 50, 50 and
        // 20, and the results are appended in batch order.
        List<List<String>> partition = Lists.partition(Lists.newArrayList(wechatIds), 50);
        partition.forEach(
            sublist -> {
                List<WeworkAbility> list = queryBySubWechatIds(Sets.newHashSet(sublist), bizId);
                result.addAll(list);
            }
        );
        return result;
    }

    private List<WeworkAbility> queryBySubWechatIds(Set<String> wechatIds, Long bizId) {

        // The map is keyed by WeChat id; ids absent from it get a disabled entry below, so every
        // input id yields exactly one result.
        Map<String, String> wechatId2weworkIds = weworkAccountMapper.queryByWechatIds(wechatIds, bizId);

        List<WeworkAbility> list = Lists.newArrayList();
        wechatIds.forEach(
                wechatId -> {
                    WeworkAbility dto = new WeworkAbility();
                    dto.setWechatId(wechatId);

                    String weworkId = wechatId2weworkIds.get(wechatId);
                    // A blank weworkId is treated the same as a missing one, so enableWework is
                    // true only for a non-blank id.
                    if (StringUtils.isNotBlank(weworkId)) {
                        dto.setWeworkId(weworkId);
                        dto.setEnableWework(true);
                    } else {
                        dto.setWeworkId(null);
                        dto.setEnableWework(false);
                    }
                    list.add(dto);
                }
        );
        return list;
    }

    /**
     * 查询微信id和微信id之间的由好友状态
     *
     * @param req
     * @return
     */
    @Override
    public List<FriendResp> queryFriendStatus(Set<FriendReq> req, Long bizId) {
        log.info("queryFriendStatus with bizId={},req={}", bizId, req);
        // Each request pair is converted to the mapper's request type before batching; an empty
        // set produces no batches, no mapper calls and an empty result list.
        List<WeworkFriendReq> list = req.stream().map(a -> new WeworkFriendReq(a.getRobotWechatId(), a.getContactWechatId())).collect(Collectors.toList());

        List<List<WeworkFriendReq>> partition = Lists.partition(Lists.newArrayList(list), 50);
        List<WeworkFriendResp> result = Lists.newArrayList();
        partition.forEach(
                sublist -> {
                    List<WeworkFriendResp> temList = weworkContactMapper.queryByWechatIdAndContactWechatIds(sublist, bizId);
                    result.addAll(temList);
                }
        );

        // Pairs are keyed as robot id, then "##", then contact id, for example "r1##c1".
        // Collectors.toMap throws IllegalStateException if the mapper returns the same pair twice.
        Map<String, FriendResp> queryAfter = result.stream().collect(Collectors.toMap(a -> StringUtils.join(new Object[]{a.getRobotWechatId(), a.getContactWechatId()}, "##"),
                b -> new FriendResp(b.getRobotWechatId(), b.getContactWechatId(), b.getBizId(), b.getFriendStatus())));
        List<FriendResp> resultList = Lists.newArrayList();
        req.forEach(
                a -> {
                    String key = StringUtils.join(new Object[]{a.getRobotWechatId(), a.getContactWechatId()}, "##");
                    // A pair with no stored row is reported with friend status 0 and the caller's
                    // bizId, so the output has one entry per request pair, in the set's iteration
                    // order.
                    if (queryAfter.containsKey(key))
                        resultList.add(queryAfter.get(key));
                    else
                        resultList.add(new FriendResp(a.getRobotWechatId(), a.getContactWechatId(), bizId, 0));
                }
        );
        return resultList;
    }

    /**
     * 添加企微好友
     *
     * @param acceptWxFriendReq
     * @return
     */
    @Override
    public BaseResponse acceptFriendInWework(AcceptWxFriendReq acceptWxFriendReq) {
        log.info("acceptFriendInWework with req={}", acceptWxFriendReq);
        // validate() runs before any lookup, so a request it rejects never reaches the mappers.
        acceptWxFriendReq.validate();

        WeworkAccount weworkAccount = weworkAccountMapper.queryByWechatId(acceptWxFriendReq.getRobotWechatId(), acceptWxFriendReq.getBizId());
        if (weworkAccount == null) {
            return BaseResponse.code(ResponseCodeType.RequestParamNotInvalid).msg("robotWechatId not exist");
        }

        // The contact is looked up under the robot's WeWork id, not its WeChat id.
        WeworkContact contact = weworkContactMapper.queryContactByWechatId(weworkAccount.getWeworkId(), acceptWxFriendReq.getFriendWechatId(), acceptWxFriendReq.getBizId());
        // Only an existing contact whose zombie-fans flag is 0 stops the request; a missing
        // contact, or one with a non-zero flag, continues to the add.
        if(contact!=null && contact.getIsZombieFans()==0){
            return BaseResponse.code(ResponseCodeType.RequestParamNotInvalid).msg("have been friend");
        }

        // The link-layer request combines the caller's fields with the account's weworkId and
        // corpId; deadline is left null and the operation platform is fixed to manager.
        com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq req = new com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq();
        req.setFriendWechatId(acceptWxFriendReq.getFriendWechatId());
        req.setWeworkId(weworkAccount.getWeworkId());
        req.setUrl(acceptWxFriendReq.getUrl());
        req.setRobotWechatId(acceptWxFriendReq.getRobotWechatId());
        req.setAddType(acceptWxFriendReq.getAddType());
        req.setAddSource(acceptWxFriendReq.getAddSource());
        req.setContent(acceptWxFriendReq.getApplyContent());
        req.setReceiveDate(acceptWxFriendReq.getReceiveTime());
        req.setBizId(acceptWxFriendReq.getBizId());
        req.setControl(acceptWxFriendReq.isControl());
        req.setDeadline(null);
        req.setCorpId(weworkAccount.getCorpId());
        req.setOpPlatform(OpPlatform.manager.getType());

        // The ContactService response is returned unchanged to the caller.
        return contactService.acceptWxFriend(req);
    }
}
