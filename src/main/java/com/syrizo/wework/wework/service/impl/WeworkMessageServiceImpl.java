/*
 * Handles an uploaded chat message by finding the account from the message's wework id and corp
 * id, loading the contact for a one-to-one conversation, and updating that contact's zombie-fan
 * flag from the system notice text the message carries. handleUpMessage does the lookups and
 * timing, then hands off to taggingZobbieFens, which decides the flag. A verification-required
 * notice sets the zombie value, while a friend-added notice resets a zombie contact to common
 * friend. Both writes go through the contact mapper, keyed by wework id and conversation id.
 */
package com.syrizo.wework.wework.service.impl;

import com.alibaba.fastjson.JSON;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.msg.common.enums.IsZombieFans;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.wework.service.WeworkMessageService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class WeworkMessageServiceImpl implements WeworkMessageService {
    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Override
    public void handleUpMessage(WeworkMessage weworkMessage) {
        // Start time for the elapsed milliseconds logged at the end, which covers both lookups and
        // any flag update.
        final long beginTime = System.currentTimeMillis();
        WeworkAccount weworkAccount = weworkAccountMapper.selectByWeworkIdAndBizId(weworkMessage.getWeworkId(),weworkMessage.getCorpId());
        // A missing account is only logged; the condition below then skips tagging, so the method
        // still finishes and logs its timing.
        if(Objects.isNull(weworkAccount)){
            log.error("not found account :{}",JSON.toJSONString(weworkMessage));
        }
        // Only conversation type 0 is tagged, and only when the account has a biz id, because the
        // contact lookup is scoped by that biz id.
        if(0 == weworkMessage.getConType() && Objects.nonNull(weworkAccount) && Objects.nonNull(weworkAccount.getBizId())){
            WeworkContact contact = weworkContactMapper.getContact(weworkMessage.getWeworkId(), weworkMessage.getConId(), weworkMessage.getCorpId(),weworkAccount.getBizId());
            if(Objects.nonNull(contact)){
                taggingZobbieFens(weworkMessage,contact);
            }
        }
        log.info("handleUpMessage time:{},uniqueId:{}",System.currentTimeMillis() - beginTime,weworkMessage.getUniqueId());
    }

    /**
     * 根据上报的单聊消息标记或取消僵尸粉
     */
    private void taggingZobbieFens(WeworkMessage weworkMessage,WeworkContact weworkContact){
        final String messageText = weworkMessage.getContent();
        // Blank content ends processing before any type check, so empty notices never touch the
        // flag.
        if(StringUtils.isBlank(messageText)){
            log.error("上报的消息为空");
            return;
        }
        if(0!= weworkMessage.getConType()){
            log.info("不为单聊消息，放弃处理");
            return;
        }
        if(Objects.isNull(weworkMessage)){
            log.info("联系人信息为空");
            return;
        }
        // Content type 1011 with the notice asking to send a contact verification request first
        // sets the zombie value without checking the current flag, then returns, so the reset
        // checks below never run for that message.
        if(1011 == weworkMessage.getContentType() && messageText.contains("请先发送联系人验证请求，对方验证通过后，才能聊天")){
            weworkContactMapper.updateZobbieFens(weworkMessage.getWeworkId(),weworkMessage.getConId(), IsZombieFans.zombieFans.isZombieFans());
            return;
        }
        // Three message shapes count as the contact being friends again: type 2 with the exact
        // approval sentence, type 1011 starting with "你已添加了" and ending with the chat-ready
        // suffix, and type 1011 containing the "just added you to contacts" sentence.
        boolean isNeedModToFriend = false;
        if(2 == weworkMessage.getContentType() && messageText.equals("我通过了你的朋友验证请求，现在我们可以开始聊天了")){
            isNeedModToFriend = true;
        }else if(1011 == weworkMessage.getContentType() &&
                messageText.startsWith("你已添加了") && messageText.endsWith("，现在可以开始聊天了。")){
            isNeedModToFriend = true;
        }
        if(1011 == weworkMessage.getContentType() && messageText.contains("刚刚把你添加到通讯录，现在可以开始聊天了")){
            isNeedModToFriend = true;
        }
        // Reset only when the stored flag equals the zombie value; a null flag or a contact
        // already marked common is left alone, so repeated friend notices cause no writes.
        if(isNeedModToFriend && Objects.nonNull(weworkContact) && Objects.nonNull(weworkContact.getIsZombieFans()) && IsZombieFans.zombieFans.isZombieFans() == weworkContact.getIsZombieFans()){
            weworkContactMapper.updateZobbieFens(weworkMessage.getWeworkId(),weworkMessage.getConId(),IsZombieFans.commonFriend.isZombieFans());
        }
    }
}
