/*
 * Declares outbound message sending, with one method per content kind (text, image, file, video,
 * voice, link card, personal card, group card and @-mention) plus a batch push. Single sends
 * return a raw BaseResponse, while batchPush wraps a list of BaseResponse values in one outer
 * response, so a batch can report inner responses alongside the overall outcome.
 */
package com.syrizo.wework.link.service;

import com.syrizo.wework.link.common_dto.dto.BaseResponse;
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

import java.util.List;

/**
 * batchPush is the only method here with a typed payload, and its parameter is declared final,
 * which binds neither implementations nor callers.
 */
public interface MessageService {


    /**
     * 发送文本消息
     */
    BaseResponse sendText(SendTextReq req);

    /**
     * 发送图片
     */
    BaseResponse sendImg(SendImgReq req);

    /**
     * 发送文件
     */
    BaseResponse sendFile(SendFileReq req);

    /**
     * 发送视频
     */
    BaseResponse sendVideo(SendVideoReq req);

    /**
     * 发送语音
     */
    BaseResponse sendVoice(SendVoiceReq req);


    /**
     * 发送超链接
     */
    BaseResponse sendUrlLinkCard(SendLinkCardReq req);

    /**
     * 发送个人名片
     */
    BaseResponse sendPersonCard(SendPersonCardReq req);

    /**
     * 发送群名片
     */
    BaseResponse sendChatRoomCard(SendChatRoomCardReq req);


    /**
     * 发送@消息
     */
    BaseResponse sendAt(SendAtReq req);

    /**
     *
     * 批量推送
     * */
    BaseResponse<List<BaseResponse>> batchPush(final BatchPushMessageReq req);

}
