/*
 * Declares message-side storage operations. It checks and records message ids through
 * WeworkMessageIndex, syncs WeworkFile rows to ES and reports back a set of Long values, and reads
 * messages from ES. That includes an optional earlier add-friend message, looked up by account,
 * contact, time and content.
 */
package com.syrizo.wework.wework.service;

import com.syrizo.wework.dal.wework.entity.WeworkFile;
import com.syrizo.wework.msg.common.model.WeworkMessage;
import com.syrizo.wework.wework.dto.message.WeworkMessageIndex;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface WeworkCommonMessageService {

    /*******************************************MSGID********************************************************/
    boolean existsMsgId(String msgId);

    /**
     * Takes a full index object, whereas existsMsgId checks by the bare id string.
     */
    void insertMsgId(WeworkMessageIndex weworkMessageIndex);


    /*******************************************FILE********************************************************/
    Set<Long> syncFile2Es(List<WeworkFile> list);


    /***********************************MESSAGE**ES*************************************************/

    /**
     * 从ES中获取信息
     */
    WeworkMessage selectByPrimaryKeyFromES(String msgId);

    /**
     * 判断该微信是否可以直接通过好友申请
     * 判断原则：wechatId和wechat在一个wework中
     * history 历史中，有 friendId和wechatId互发过 微信好友添加信息
     */
    Optional<WeworkMessage> queryAddFriendBeforeMessage(String wework, String contact, Date createdAt, String content);
}
