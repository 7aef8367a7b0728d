/*
 * Declares the contact actions offered to callers: adding friends by phone or by wx id, accepting
 * friend requests, one-way adds, editing a contact's remark and description, and a full tag
 * refresh. Each method takes a single request object and returns a raw BaseResponse, so no result
 * has a compile-time payload type.
 */
package com.syrizo.wework.link.service;

import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.service.contact.request.AcceptFriendReq;
import com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq;
import com.syrizo.wework.link.service.contact.request.AddFriendByPhoneReq;
import com.syrizo.wework.link.service.contact.request.AddFriendByWxReq;
import com.syrizo.wework.link.service.contact.request.AddUnilateralFriendReq;
import com.syrizo.wework.link.service.contact.request.ModifyContactRemarkAndDescReq;
import com.syrizo.wework.link.service.contact.request.PullTagsReq;

public interface ContactService {


    /**
     * 添加微信好友
     */
    BaseResponse addFriendByPhone(AddFriendByPhoneReq req);



    /**
     * 添加微信好友 wxId
     * 已废弃
     */
    @Deprecated
    BaseResponse addFriendByWx(AddFriendByWxReq req);

    /**
     * 更改客户备注和描述
     */
    BaseResponse modifyContactRemarkAndDesc(ModifyContactRemarkAndDescReq req);

    /**
     * 接受好友
     */
    BaseResponse acceptFriend(AcceptFriendReq req);



    /**
     * 全量更新标签
     */
    BaseResponse pullTags(PullTagsReq req);

    /**
     * 单向添加
     */
    BaseResponse addUnilateralFriend(AddUnilateralFriendReq req);

    /**
     * 接受微信好友申请
     */
    BaseResponse acceptWxFriend(AcceptWxFriendReq req);






}
