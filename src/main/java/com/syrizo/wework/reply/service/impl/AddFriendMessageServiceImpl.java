/*
 * Sorts friend-addition events out of incoming Wework messages and stores one statistics row for
 * each event, marked as either an initiative add or a passive add. The public entry wraps the
 * dispatcher, so any exception is only logged. The dispatcher records the fixed
 * mobile-verification acceptance text as an initiative add, whatever the message's content type.
 * For content type 1011 it sends friend-joined matches to a classifier and joined-by-friend
 * matches straight to a passive record. The classifier polls for the message that came before the
 * event, for up to six seconds after the event's send time, and picks the type from that message's
 * content.
 */
package com.syrizo.wework.reply.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;
import com.syrizo.wework.dal.wework.entity.StatisticAddFriendRecord;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.StatisticAddFriendRecordMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.msg.common.enums.AddFriendType;
import com.syrizo.wework.msg.common.model.AddFriendRecord;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.msg.common.util.MsgUtil;
import com.syrizo.wework.reply.service.AddFriendMessageService;
import com.syrizo.wework.wework.service.WeworkCommonMessageService;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class AddFriendMessageServiceImpl implements AddFriendMessageService {

    private static final Logger log = LoggerFactory.getLogger(AddFriendMessageServiceImpl.class);

    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    private WeworkCommonMessageService wechatMessageCommonService;

    @Autowired
    private StatisticAddFriendRecordMapper statisticAddFriendRecordMapper;

    /**
     * Content of a preceding message that marks a friend-joined event as passive.
     */
    private static final String PASSIVE_ADD_FREIND_BEFORE_MESSAGE = "以上是打招呼内容";

    private static final Set<Integer> ADD_FRIEND_MESSAGE = Sets.newHashSet(0);

    /**
     * Catches every exception from handling and logs it with the message as JSON, so a failure
     * never reaches the caller.
     */
    @Override
    public void handleAddFriendMessage(WeworkMessage weworkMessage) {
        try {
            handle(weworkMessage);
        } catch (Exception e) {
            log.error("handleAddFriendMessage error:{}", JSON.toJSONString(weworkMessage), e);
        }
    }

    /**
     * The order of checks matters. The mobile-acceptance text is checked before the content-type
     * filter, so it is recorded even when the content type is not 1011.
     */
    private void handle(WeworkMessage weworkMessage) {
        long beginTime = System.currentTimeMillis();
        // A message without a content type or with blank content is ignored and nothing is logged.
        if (Objects.isNull(weworkMessage.getContentType())) {
            return;
        }
        if (StringUtils.isBlank(weworkMessage.getContent())) {
            return;
        }
        //通过手机号加好友
        if ("我通过了你的朋友验证请求，现在我们可以开始聊天了".equals(weworkMessage.getContent())) {
            addFriendByMobile(weworkMessage);
            return;
        }

        // Only content type 1011 can carry the friend-joined or joined-by-friend patterns this
        // method checks.
        if (1011 != weworkMessage.getContentType()) {
            return;
        }

        //判断是否是 主动加微信
        if (MsgUtil.match(weworkMessage.getContent(), MsgUtil.FRIEND_IS_JOINED_PATTERN)) {
            initiativeAddFriendEvent(weworkMessage);
            return;
        }

        if (MsgUtil.match(weworkMessage.getContent(), MsgUtil.JOINED_BY_FRIEND_PATTERN)) {
            passiveAddFriendEvent(weworkMessage);
            return;
        }
        // Reached only when neither pattern matched, so the timing is logged only for messages
        // that were not recorded.
        log.info("handleAddFriendMessage time:{},requestId:{}", (System.currentTimeMillis() - beginTime),weworkMessage.getRequestId());
    }

    /**
     * Retry stops only once a preceding message shows a passive add, either the greeting marker or
     * a joined-by-friend match. A missing message, or any other content including the
     * mobile-acceptance text, asks for another query.
     */
    private boolean isNeedRetry(Optional<WeworkMessage> messageOptional) {
        if (!messageOptional.isPresent()) {
            return true;
        }
        WeworkMessage beforeMessage = messageOptional.get();
        //如果前一条信息是"以上是打招呼内容", 不进行重试
        if (PASSIVE_ADD_FREIND_BEFORE_MESSAGE.equals(beforeMessage.getContent())) {
            return false;
        }
        if (MsgUtil.match(beforeMessage.getContent(), MsgUtil.JOINED_BY_FRIEND_PATTERN)) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a friend-joined event was an initiative add or a passive add by looking at
     * the message that came just before it in the same conversation. That message may not be
     * stored yet, so the lookup is repeated.
     */
    private void initiativeAddFriendEvent(WeworkMessage weworkMessage) {
        log.info("handleAddFriendMessage initiativeAddFriendEvent add frined requestId:{}",weworkMessage.getRequestId());
        AddFriendRecord addFriendRecord = buildAddFriendRecordBase(weworkMessage);
        Optional<WeworkMessage> messageOptional = wechatMessageCommonService.queryAddFriendBeforeMessage(weworkMessage.getWeworkId(), weworkMessage.getConId(), weworkMessage.getSendTime(), weworkMessage.getUniqueId());

        //重试5次，每次间隔1s
        Long endTime = weworkMessage.getSendTime().getTime() + 6000;

        // Sleeps counted. With the check below, at most 6 sleep-and-query rounds happen.
        int count = 0;
        // Both limits apply. If a message was sent at T and processing starts at T+2000 ms, about
        // 4 one-second rounds fit before T+6000. If processing starts after T+6000, there is no
        // retry at all and the first query result is used.
        while (isNeedRetry(messageOptional) && System.currentTimeMillis() < endTime) {
            try {
                // On interrupt, the event is dropped without a record being saved.
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                // 预期之外
                log.error("线程中断了, 手动补偿, msg:{}",JSON.toJSONString(weworkMessage));
                return;
            }
            messageOptional = wechatMessageCommonService.queryAddFriendBeforeMessage(weworkMessage.getWeworkId(), weworkMessage.getConId(), weworkMessage.getSendTime(), weworkMessage.getUniqueId());
            //最多重试五次
            if (++count > 5) {
                break;
            }
        }
        log.info("handleAddFriendMessage  initiativeAddFriendEvent retry count:{}, requestId:{}, createTime:{}", count, weworkMessage.getRequestId(), weworkMessage.getSenderName());

        //重试后还没有前置消息
        if (!messageOptional.isPresent()) {
            log.info("handleAddFriendMessage initiativeAddFriendEvent initiativeAddFriend requestId:{}",weworkMessage.getRequestId());
            //就算没有拿到前置消息, 也可能是主动加好友的
            addFriendRecord.setAddType(AddFriendType.INITIATIVE_ADD_FRIEND.getValue());
            sendMessage(addFriendRecord);
            return;
        }

        // A preceding message was found, so its content decides whether a row is written here.
        WeworkMessage beforeMessage = messageOptional.get();
        log.info("handleAddFriendMessage found messages beforeMessage:{}, requestId:{}", beforeMessage.getContent(), beforeMessage.getRequestId());
        if (PASSIVE_ADD_FREIND_BEFORE_MESSAGE.equals(beforeMessage.getContent())) {
            log.info("handleAddFriendMessage initiativeAddFriendEvent passiveAddFriend1 requestId:{}",weworkMessage.getRequestId());
            //被动添加微信
            addFriendRecord.setAddType(AddFriendType.PASSIVE_ADD_FRIEND.getValue());
            sendMessage(addFriendRecord);
            return;
        }
        // No row is written here. That earlier joined-by-friend message produces its own passive
        // record when it passes through handle as type 1011.
        if (MsgUtil.match(beforeMessage.getContent(), MsgUtil.JOINED_BY_FRIEND_PATTERN)) {
            //说明是被别人加好友
            log.info("handleAddFriendMessage initiativeAddFriendEvent passiveAddFriend2 requestId:{}",weworkMessage.getRequestId());
            return;
        }
        // No row is written here. That earlier acceptance text produces its own initiative record
        // through addFriendByMobile.
        if ("我通过了你的朋友验证请求，现在我们可以开始聊天了".equals(beforeMessage.getContent())) {
            //通过手机号加好友
            log.info("handleAddFriendMessage initiativeAddFriendEvent passiveAddFriend3 requestId:{}",weworkMessage.getRequestId());
            return;
        }
        // Any other preceding content counts as an initiative add.
        log.info("handleAddFriendMessage initiativeAddFriendEvent initiativeAddFriend requestId:{}",weworkMessage.getRequestId());
        addFriendRecord.setAddType(AddFriendType.INITIATIVE_ADD_FRIEND.getValue());
        sendMessage(addFriendRecord);
    }

    /**
     * Records a passive add straight away, with no lookup of a preceding message.
     */
    private void passiveAddFriendEvent(WeworkMessage weworkMessage) {
        log.info("handleAddFriendMessage passiveAddFriendEvent add friend requestId:{}",weworkMessage.getRequestId());
        AddFriendRecord addFriendRecord = buildAddFriendRecordBase(weworkMessage);
        addFriendRecord.setAddType(AddFriendType.PASSIVE_ADD_FRIEND.getValue());
        sendMessage(addFriendRecord);
    }

    private void addFriendByMobile(WeworkMessage weworkMessage) {
        log.info("handleAddFriendMessage addFriendByMobile initive add friend requestId:{}",weworkMessage.getRequestId());
        AddFriendRecord addFriendRecord = buildAddFriendRecordBase(weworkMessage);
        addFriendRecord.setAddType(AddFriendType.INITIATIVE_ADD_FRIEND.getValue());
        sendMessage(addFriendRecord);
    }


    /**
     * Only persists the record; nothing else is delivered.
     */
    private void sendMessage(AddFriendRecord addFriendRecord) {
        saveAddFriendMessage(addFriendRecord);
    }


    /**
     * Nothing is thrown from here. A duplicate-key violation is logged as a warning and treated as
     * already recorded, and any other failure is logged as an error.
     */
    private void saveAddFriendMessage(AddFriendRecord addFriendRecord) {
        try {
            StatisticAddFriendRecord statisticAddFriendRecord = buildStatisticAddFriendRecord(addFriendRecord);
            statisticAddFriendRecordMapper.insertSelective(statisticAddFriendRecord);
            log.info("handleAddFriendMessage saveAddFriendMessage success, requestId:{}", addFriendRecord.getRequestId());
        } catch (DuplicateKeyException e) {
            //防止重复插入报错
            log.warn("handleAddFriendMessage duplicate add requestId:{}", addFriendRecord.getRequestId());
        } catch (Exception e) {
            log.error("handleAddFriendMessage saveAddFriendMessage error addFriendRecord:{}", JSON.toJSONString(addFriendRecord), e);
        }
    }

    /**
     * fromId is the Wework account and toId is the friend's conversation id. createTime is set to
     * the current time, apart from the event's own addFriendTime.
     */
    private StatisticAddFriendRecord buildStatisticAddFriendRecord(AddFriendRecord addFriendRecord) {
        StatisticAddFriendRecord record = new StatisticAddFriendRecord();
        record.setAddFriendTime(addFriendRecord.getAddFriendTime());
        record.setCustomerId(addFriendRecord.getCustomerId());
        record.setFromId(addFriendRecord.getWeworkId());
        record.setToId(addFriendRecord.getFriendWechatId());
        record.setMessage(addFriendRecord.getMessage());
        record.setRequestId(addFriendRecord.getRequestId());
        record.setType(addFriendRecord.getAddType());
        record.setCreateTime(new Date());
        return record;
    }

    /**
     * Copies the account, send time, conversation id, content and uniqueId (stored as the record's
     * requestId), then resolves the owning customer from the account row.
     */
    private AddFriendRecord buildAddFriendRecordBase(WeworkMessage weworkMessage) {
        AddFriendRecord addFriendRecord = new AddFriendRecord();
        addFriendRecord.setWeworkId(weworkMessage.getWeworkId());
        addFriendRecord.setAddFriendTime(weworkMessage.getSendTime());
        addFriendRecord.setFriendWechatId(weworkMessage.getConId());
        addFriendRecord.setRequestId(weworkMessage.getUniqueId());
        addFriendRecord.setMessage(weworkMessage.getContent());

        //根据机器人信息查询到归属客户
        WeworkAccount weworkAccount = weworkAccountMapper.selectByWeworkIdAndBizId(weworkMessage.getWeworkId(), weworkMessage.getCorpId());
        if (Objects.nonNull(weworkAccount)) {
            addFriendRecord.setCustomerId(weworkAccount.getBizId());
        } else {
            log.error("not found wework :{}, corpId:{}", weworkMessage.getWeworkId(), weworkMessage.getCorpId());
        }
        // Falls back to -1 both when no account row is found and when the row has a null bizId, so
        // every saved record has a customerId.
        if (Objects.isNull(addFriendRecord.getCustomerId())) {
            addFriendRecord.setCustomerId(-1L);
            log.error("not found customerId message:{}", JSON.toJSONString(weworkMessage));
        }
        return addFriendRecord;
    }
}
