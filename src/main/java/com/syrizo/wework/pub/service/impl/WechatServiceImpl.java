/*
 * Handles accept-friend callbacks. Each response is first forwarded to the message-event topic. If
 * it succeeded and its body parses, the contact matching the robot and friend WeWork ids is looked
 * up. A missing or deleted contact parks the whole response in the DB queue under those two ids;
 * otherwise it is processed at once. Processing writes an auto-accept log row and publishes an
 * apply-friend event. findInQueueContact later replays parked responses for a batch of contacts on
 * a four-thread pool, deleting each queue row once it has been processed.
 */
package com.syrizo.wework.pub.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.common.entity.Queue;
import com.syrizo.wework.dal.common.entity.dto.KeysReq;
import com.syrizo.wework.dal.link.entity.LinkOpLog;
import com.syrizo.wework.dal.link.mapper.LinkOpLogMapper;
import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriendLog;
import com.syrizo.wework.dal.reply.mapper.LogicAutoAcceptFriendLogMapper;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq;
import com.syrizo.wework.msg.common.enums.QueueType;
import com.syrizo.wework.msg.common.enums.WeworkCommonMsgType;
import com.syrizo.wework.msg.common.enums.WeworkSystemEnums;
import com.syrizo.wework.msg.common.kafka.WeworkCommonMsg;
import com.syrizo.wework.msg.common.model.ApplyFriendEvent;
import com.syrizo.wework.msg.common.service.DbQueueService;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.msg.common.utils.KafkaClientUtils;
import com.syrizo.wework.link.common.utils.NamedThreadFactory;
import com.syrizo.wework.pub.dto.AcceptWechatFriendResp;
import com.syrizo.wework.pub.service.WechatService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("pubWechatServiceImpl")
public class WechatServiceImpl implements WechatService {

    private final static Logger log = LoggerFactory.getLogger(WechatServiceImpl.class);

    @Autowired
    private KafkaClientUtils kafkaClient;

    /**
     * Topic that receives every callback, including failed ones, before any check is made.
     */
    @Value("${spring.kafka.producer.messageEvent.topic}")
    private String skMessagEventTopic;

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private LogicAutoAcceptFriendLogMapper logicAutoAcceptFriendLogMapper;

    @Autowired
    private LinkOpLogMapper linkOpLogMapper;

    /**
     * Topic for the apply-friend event built in pubAcceptWxFriend.
     */
    @Value("${kafka.topic.weworkCommonMsg}")
    private String wkCommonMsgTopic;

    @Autowired
    DbQueueService dbQueueService;

    @Override
    public void acceptWxFriendCallback(OpBaseResponse response) {
        log.info("acceptWxFriendCallback response={}", response);
        // The cmd is overwritten before serializing, so the forwarded copy carries the new value;
        // a serialization or send failure is only logged and handling continues.
        response.setCmd(-32);
        try {
            kafkaClient.sendMessage(skMessagEventTopic, response.getRequestId(), JacksonUtils.getInstance().writeValueAsString(response));
            log.info("acceptWxFriendCallback: {}", JacksonUtils.getInstance().writeValueAsString(response));
        } catch (Exception e) {
            log.info("acceptWxFriendCallback with error", e);
        }
        // Non-success codes stop here, after the forward, so no log row, queue row or event is
        // written for them.
        if (response.getCode() != ResponseCodeType.SUCCESS.getCode()) {
            log.warn("acceptWxFriend with error,{}", response);
            return;
        }
        String body = response.getBody();
        if (StringUtils.isEmpty(body)) {
            log.warn("acceptWxFriend body is empty,{}", response);
            return;
        }
        AcceptWechatFriendResp resp = null;
        try {
            resp = JacksonUtils.getInstance().readValue(body, AcceptWechatFriendResp.class);
        } catch (IOException e) {
            log.error("json parse with error", e);
            return;
        }
        // The robot and friend WeWork ids used for this lookup are also the two queue keys below,
        // which call() later matches against a contact's weworkId and contactId.
        WeworkContact weworkContact = weworkContactMapper.queryByWeworkIdAndContactId(resp.getRobotWeWorkId(), resp.getFriendWeWorkId());
        // A contact that is absent or flagged isDeleted == 1 is not dropped: the raw response is
        // stored in the queue and handled when findInQueueContact later receives that contact.
        if (weworkContact == null || weworkContact.getIsDeleted() == 1) {
            // 队列
            dbQueueService.insert(resp.getRobotWeWorkId(), resp.getFriendWeWorkId(), response, QueueType.AcceptWxFriend);
            return;
        }
        // 业务逻辑处理
        pubAcceptWxFriend(response, weworkContact);
    }

    /**
     * Public so call() can reuse it for queued responses; it dereferences weworkContact at once
     * and expects an op log to exist for the request id, since both builders read that log's
     * request body.
     */
    public void pubAcceptWxFriend(OpBaseResponse response, WeworkContact weworkContact) {
        log.info("pubAcceptWxFriend with requestId={},weworkId={},contactId={}", response.getRequestId(), weworkContact.getWeworkId(), weworkContact.getContactId());
        LinkOpLog linkOpLog = linkOpLogMapper.queryByRequestId(response.getRequestId());
        LogicAutoAcceptFriendLog item = buildLogicAutoAcceptFriendLog(weworkContact, linkOpLog);
        // The row is inserted outside the try, before the send, so a failed Kafka send still
        // leaves the row, while an insert failure propagates to the caller.
        logicAutoAcceptFriendLogMapper.insertSelective(item);
        try {
            ApplyFriendEvent event = buildApplyFriendEvent(weworkContact, linkOpLog);
            WeworkCommonMsg skCommonMessage = WeworkCommonMsg.builder().content(JacksonUtil.obj2Str(event))
                    .msgType(WeworkCommonMsgType.APPLY_ADD_FRIEND_EVENT.getType()).subSystem(WeworkSystemEnums.MANAGER.getName())
                    .timestamp(new Date().getTime()).build();
            // Sent with a null key, unlike the forward above, which is keyed by request id.
            kafkaClient.sendMessage(wkCommonMsgTopic, null, JacksonUtil.obj2Str(skCommonMessage));
            log.info("send success");
        } catch (Exception e) {
            log.error("send add room failed", e);
        }
    }

    /**
     * Rebuilds the original accept request from the op log body; if parsing fails, req stays null
     * and content and add source fall back to "" and add type to -1.
     */
    private ApplyFriendEvent buildApplyFriendEvent(WeworkContact contact, LinkOpLog linkOpLog) {
        String requestBody = linkOpLog.getRequestBody();
        AcceptWxFriendReq req = null;
        try {
            req = JacksonUtils.getInstance().readValue(requestBody, AcceptWxFriendReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ApplyFriendEvent event = new ApplyFriendEvent();
        event.setApplyContent(req != null ? req.getContent() : "");
        event.setContactId(contact.getContactId());
        event.setAddSource(req != null ? req.getAddSource() : "");
        event.setAddType(req != null ? req.getAddType() : -1);
        event.setAvatar(contact.getAvatar());
        event.setCorpId(contact.getCorpId());
        event.setNickname(contact.getNickname());
        event.setWeworkId(contact.getWeworkId());
        event.setCorpName(contact.getCorpName());
        event.setRequestId(linkOpLog.getRequestId());
        event.setSex(contact.getSex());
        event.setUnionId(contact.getUnionId());
        event.setApplyUpdateTime(null);
        return event;
    }

    /**
     * Builds a row describing a completed accept: isFriend 1, retry count 0, and accept, success,
     * create and update times all set to the same instant; the request fields use the same
     * fallbacks as buildApplyFriendEvent.
     */
    private LogicAutoAcceptFriendLog buildLogicAutoAcceptFriendLog(WeworkContact contact, LinkOpLog linkOpLog) {
        String requestBody = linkOpLog.getRequestBody();
        AcceptWxFriendReq req = null;
        try {
            req = JacksonUtils.getInstance().readValue(requestBody, AcceptWxFriendReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        LogicAutoAcceptFriendLog item = new LogicAutoAcceptFriendLog();
        item.setAcceptTime(now);
        item.setBizId(contact.getBizId());
        item.setCorpId(contact.getCorpId());
        item.setAcceptRequestId(linkOpLog.getRequestId());
        item.setAvatar(contact.getAvatar());
        item.setIsFriend(1);
        item.setAddSource(req != null ? req.getAddSource() : "");
        item.setAddType(req != null ? req.getAddType() : -1);
        // The contact corp id comes from the contact's owner corp id, while corpId above comes
        // from its own corpId.
        item.setContactCorpId(contact.getOwnerCorpId());
        item.setContactCorpName(contact.getCorpName());
        item.setContent(req != null ? req.getContent() : "");
        item.setContactId(contact.getContactId());
        item.setErrorCode(null);
        item.setErrorMsg("");
        item.setNickname(contact.getNickname());
        item.setRetryCount(0);
        item.setSuccessTime(now);
        item.setWeworkId(contact.getWeworkId());
        item.setRetryUserId(-1L);
        // Without a parsed request, the receive time falls back to the accept time.
        item.setReceiveTime(req != null ? req.getReceiveDate() : now);
        item.setReceiveRequestId("");
        item.setCreateTime(now);
        item.setUpdateTime(now);
        return item;
    }


    /**
     * A fixed pool of four threads shared by every call; findInQueueContact returns as soon as the
     * task is submitted, so at most four replays run at once.
     */
    Executor executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("acceptWxFriendInfoUpload"));


    @Override
    public void findInQueueContact(List<WeworkContact> list) {
        log.info("findInQueueContact with list.size={}", list.size());
        // Exceptions from call are only logged and never reach the caller; queue rows already
        // processed stay deleted, and the remaining ones stay queued.
        executor.execute(() -> {
            try {
                call( list);
            } catch (Exception e) {
                log.error("execute call with error", e);
            }
        });
    }

    private void call(List<WeworkContact> list) {
        List<Queue> result = Lists.newArrayList();
        // Chunks of 50 cap the key pairs in each queue query; for example, 120 contacts give three
        // queries of 50, 50 and 20.
        List<List<WeworkContact>> partition = Lists.partition(list, 50);
        for (List<WeworkContact> weworkContacts : partition) {
            List<KeysReq> reqList = weworkContacts.stream().map(a -> new KeysReq(a.getWeworkId(), a.getContactId())).collect(Collectors.toList());
            List<Queue> resultList = dbQueueService.queryByKeysList(reqList, QueueType.AcceptWxFriend);
            if(CollectionUtils.isNotEmpty(resultList)){
                result.addAll(resultList);
            }
        }
        if (CollectionUtils.isNotEmpty(result)) {
            // Keys have the form "weworkId##contactId", for example "w1##c1", matching the queue
            // key built below; toMap throws IllegalStateException if the list holds the same pair
            // twice.
            Map<String, WeworkContact> key2Contact = list.stream().collect(Collectors.toMap(a -> StringUtils.join(new Object[]{a.getWeworkId(), a.getContactId()}, "##"), a -> a));
            for (Queue queue : result) {
                String key = queue.getmKey() + "##" + queue.getmKey2();
                WeworkContact contact = key2Contact.get(key);
                String body = queue.getBody();
                OpBaseResponse response = null;
                try {
                    // The body is the OpBaseResponse stored by dbQueueService.insert; a row that
                    // fails to parse is skipped and not deleted, so it stays queued.
                    response = JacksonUtils.getInstance().readValue(body, OpBaseResponse.class);
                } catch (IOException e) {
                    log.error("parse from json error", e);
                    continue;
                }
                // 业务处理
                pubAcceptWxFriend(response, contact);
                // The delete runs only after processing returns, so an exception in
                // pubAcceptWxFriend leaves this row, and any later ones, in the queue.
                dbQueueService.deleteById(queue.getId());
            }
        }
    }


}
