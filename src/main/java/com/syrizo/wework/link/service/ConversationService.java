/*
 * Declares the group-chat operations: creating a group, or creating and naming it in one call,
 * then joining, kicking, renaming, leaving, posting a notice, muting, handing over ownership,
 * setting admins, requiring owner confirmation for joins and fetching the group QR code. Every
 * method takes one dedicated request type and returns an untyped BaseResponse, so a caller gets no
 * compile-time type for any returned data, such as the QR code.
 */
package com.syrizo.wework.link.service;

import com.syrizo.wework.link.common_dto.dto.BaseResponse;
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

/**
 * createRoomAndRename does creation and naming in one request, whereas createConversation and
 * renameChatroom are separate calls, and a caller using that pair must create the group before
 * renaming it.
 */
public interface ConversationService {

    /**
     * 建群
     */
    BaseResponse createConversation(CreateConversationReq req);

    /**
     * 加群
     */
    BaseResponse joinInChatroom(JoinInConversationReq req);

    /**
     * 踢出群聊
     */
    BaseResponse kickFromChatroom(KickFromConversationReq req);

    /**
     * 重命名群聊
     */
    BaseResponse renameChatroom(RenameConversationReq req);


    /**
     * 发布公告
     */
    BaseResponse publishNotice(PublishNoticeReq req);


    /**
     * 退群
     */
    BaseResponse exitChatroom(ExitConversationReq req);

    /**
     * 消息免打扰
     */
    BaseResponse setNotDisturb(NotDisturbReq req);

    /**
     * 转让群主
     */
    BaseResponse setOwner(SetOwnerReq req);

    /**
     * 设置是否需要群主确认才能进群
     */
    BaseResponse setInviteConfirm(InviteConfirmReq req);


    /**
     * 设置管理员角色
     */
    BaseResponse setAdmin(SetAdminReq req);

    /**
     * 获取群二维码
     */
    BaseResponse pullQrCode(QrCodeReq req);

    /**
     * 建群并命名
     */
    BaseResponse createRoomAndRename(CreateRoomAndRenameReq req);






}
