/*
 * Holds one outgoing message of a fixed set of base kinds in a single flat shape, checks that the
 * fields its kind needs are filled, and builds the matching send request. validate resolves the
 * kind from type, rejects kinds outside the accepted set, calls the validateOther hook that
 * subclasses can override, and then applies per-kind field rules. convert2BaseSendReq runs
 * validate first and then builds a request for the kind given by its type argument, copying only
 * the fields that kind uses. A failed check throws IllegalArgumentException whose message names
 * the offending field.
 */
package com.syrizo.wework.msg.common.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.link.service.push.request.BaseSendReq;
import com.syrizo.wework.link.service.push.request.SendChatRoomCardReq;
import com.syrizo.wework.link.service.push.request.SendFileReq;
import com.syrizo.wework.link.service.push.request.SendImgReq;
import com.syrizo.wework.link.service.push.request.SendLinkCardReq;
import com.syrizo.wework.link.service.push.request.SendPersonCardReq;
import com.syrizo.wework.link.service.push.request.SendTextReq;
import com.syrizo.wework.link.service.push.request.SendVideoReq;
import com.syrizo.wework.link.service.push.request.SendVoiceReq;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class UniformMsgDto implements Serializable {
    // 基础消息类型
    int type;
    // 文本消息
    String message;
    // 链接、图片、语音、视频、文件消息的地址
    String url;
    String url2;
    // 链接、语音、视频、文件消息的标题
    String title;
    // 链接消息的描述
    String desc;
    // 链接消息封面图
    String thumbUrl;
    // 语音时长
    Integer duration;
    // 个人名片-个人id
    String personId;
    // 群名片-群id
    String chatRoomId;
    // 名片类型：1个人，2团队
    Integer cardType;
    // 名片列表
    List<BcardDto> cards;

    /**
     * Kinds that validate accepts; a kind that getType resolves but that is not in this set is
     * rejected before any field check, so the default branch of the switch in validate is never
     * reached.
     */
    @JsonIgnore
    private static Set<AutoReplyMessageType> acceptBaseMessageType = Sets.newHashSet(
            AutoReplyMessageType.TEXT,
            AutoReplyMessageType.IMAGE,
            AutoReplyMessageType.LINK,
            AutoReplyMessageType.VOICE,
            AutoReplyMessageType.VIDEO,
            AutoReplyMessageType.FILE,
            AutoReplyMessageType.PERSONAL_CARD,
            AutoReplyMessageType.CHAT_ROOM_CARD,
            AutoReplyMessageType.CONTACT_BCARD
    );


    public UniformMsgDto() {

    }

    /**
     * Copies every field from dto one by one; cards is assigned by reference, so the copy and the
     * source share the same list object.
     */
    public UniformMsgDto(UniformMsgDto dto) {
        this.title = dto.getTitle();
        this.type = dto.getType();
        this.desc = dto.getDesc();
        this.duration = dto.getDuration();
        this.chatRoomId = dto.getChatRoomId();
        this.message = dto.getMessage();
        this.thumbUrl = dto.getThumbUrl();
        this.url = dto.getUrl();
        this.url2 = dto.getUrl2();
        this.personId = dto.getPersonId();
        this.cardType = dto.getCardType();
        this.cards = dto.getCards();
    }

    /**
     * Throws IllegalArgumentException at the first failed rule, in this order: unknown kind, kind
     * not accepted, subclass checks, then the fields of the kind.
     */
    public void validate() {
        AutoReplyMessageType messageType = AutoReplyMessageType.getType(type);
        // A null from getType is rejected here, which also keeps the switch below from receiving
        // null.
        Preconditions.checkArgument(messageType != null, "不存在的素材类型");
        Preconditions.checkArgument(acceptBaseMessageType.contains(messageType), "不是基础素材类型");
        // 校验子类重写的特殊字段
        validateOther();
        switch (messageType) {
            case TEXT:
                Preconditions.checkArgument(StringUtils.isNotBlank(message), "文本消息，message不能为空");
                break;
            case IMAGE:
                Preconditions.checkArgument(StringUtils.isNotBlank(url), "图片消息，url不能为空");
                break;
            case LINK:
                Preconditions.checkArgument(StringUtils.isNotBlank(url), "链接消息，url不能为空");
                Preconditions.checkArgument(StringUtils.isNotBlank(title), "链接消息，title不能为空");
                Preconditions.checkArgument(StringUtils.isNotBlank(desc), "链接消息，desc不能为空");
                Preconditions.checkArgument(StringUtils.isNotBlank(thumbUrl), "链接消息，thumbUrl不能为空");
                break;
            case VOICE:
                Preconditions.checkArgument(StringUtils.isNotBlank(url), "语音消息，url不能为空");
                // url is known non-blank here because of the line above; endsWith is
                // case-sensitive, so a name ending in ".SILK" fails.
                Preconditions.checkArgument(url.endsWith(".silk"), "语音消息, url必须为silk格式文件");
                Preconditions.checkArgument(StringUtils.isNotBlank(title), "语音消息，title不能为空");
                // Accepts 1 to 60 inclusive, so 0 and 61 both fail; a null duration fails without
                // being unboxed because the null test short-circuits.
                Preconditions.checkArgument(duration != null && duration > 0 && duration <= 60, "语音消息时长必须介于0~60秒");
                break;
            case VIDEO:
                Preconditions.checkArgument(StringUtils.isNotBlank(url), "视频消息，url不能为空");
                Preconditions.checkArgument(StringUtils.isNotBlank(title), "视频消息，title不能为空");
                break;
            case FILE:
                Preconditions.checkArgument(StringUtils.isNotBlank(url), "文件消息，url不能为空");
                Preconditions.checkArgument(StringUtils.isNotBlank(title), "文件消息，title不能为空");
                break;
            case PERSONAL_CARD:
                Preconditions.checkArgument(StringUtils.isNotBlank(personId), "个人名片，personId不能为空");
                break;
            case CHAT_ROOM_CARD:
                Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId), "群卡片，chatRoomId不能为空");
                break;
            case CONTACT_BCARD:
                // Only 1 or 2 pass; the null test comes first so the range comparisons never unbox
                // null.
                Preconditions.checkArgument(cardType != null && cardType >= 1 && cardType <= 2, "名片,名片类型cardType不能为空");
                // cardType is non-null here; cardType 1 needs no cards.
                if (cardType == 2) {
                    // 2团队
                    Preconditions.checkArgument(CollectionUtils.isNotEmpty(cards), "名片,cards不能为空");
                    // Each card runs its own validate, so one bad card fails the whole message.
                    cards.forEach(card -> card.validate());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hook for subclasses to add their own checks; the base version accepts everything.
     */
    protected void validateOther() {

    }

    /**
     * The request kind comes from the type argument, while validate checks the kind in this.type;
     * weworkId is read only for contact cards.
     */
    public BaseSendReq convert2BaseSendReq(int type, String weworkId, Integer groupSendContentType) {
        // Validation runs first, so the fields copied below have already passed the rules for
        // this.type.
        this.validate();
        BaseSendReq baseSendReq = null;
        AutoReplyMessageType messageType = AutoReplyMessageType.getType(type);
        switch (messageType) {
            case TEXT:
                SendTextReq temText = new SendTextReq();
                temText.setTextContent(this.message);
                baseSendReq = temText;
                break;
            case IMAGE:
                SendImgReq temImg = new SendImgReq();
                temImg.setImgUrl(this.url);
                baseSendReq = temImg;
                break;
            case LINK:
                SendLinkCardReq temLink = new SendLinkCardReq();
                temLink.setIconUrl(this.thumbUrl);
                temLink.setUrl(this.url);
                temLink.setTitle(this.title);
                temLink.setDesc(this.desc);
                baseSendReq = temLink;
                break;
            case VOICE:
                SendVoiceReq temVoice = new SendVoiceReq();
                temVoice.setVoiceTime(this.duration);
                temVoice.setVoiceUrl(this.url);
                baseSendReq = temVoice;
                break;
            case VIDEO:
                SendVideoReq temVideo = new SendVideoReq();
                temVideo.setVideoUrl(this.url);
                baseSendReq = temVideo;
                break;
            case FILE:
                SendFileReq temFile = new SendFileReq();
                temFile.setFileUrl(this.url);
                temFile.setTitle(this.title);
                baseSendReq = temFile;
                break;
            case PERSONAL_CARD:
                SendPersonCardReq temPersonCard = new SendPersonCardReq();
                temPersonCard.setWwId(this.personId);
                baseSendReq = temPersonCard;
                break;
            case CHAT_ROOM_CARD:
                SendChatRoomCardReq temChatroomCard = new SendChatRoomCardReq();
                temChatroomCard.setChatRoomId(this.chatRoomId);
                baseSendReq = temChatroomCard;
                break;
            case CONTACT_BCARD:
                // cardType 1 sends a person card for weworkId itself instead of looking it up in
                // cards.
                if (this.cardType == 1) {
                    SendPersonCardReq temSendPersonCardReq = new SendPersonCardReq();
                    temSendPersonCardReq.setWwId(weworkId);
                    baseSendReq = temSendPersonCardReq;
                } else if (this.cardType == 2) {
                    // Takes the first card whose weworkId equals the given one; for example, with
                    // cards for accounts A and B and weworkId B, B's contactId is sent. Calling
                    // equals on weworkId means a null weworkId throws NullPointerException.
                    for (BcardDto card : cards) {
                        if (weworkId.equals(card.getWeworkId())) {
                            // 根据weworkId找到了名片
                            SendPersonCardReq temSendPersonCardReq = new SendPersonCardReq();
                            temSendPersonCardReq.setWwId(card.getContactId());
                            baseSendReq = temSendPersonCardReq;
                            break;
                        }
                    }
                    Preconditions.checkArgument(baseSendReq != null, "名片,未找到weworkId对应的名片");
                }
                break;
            default:
                break;

        }

        // If no team card matches weworkId, the check above throws IllegalArgumentException; if
        // type maps to a type with no branch here, baseSendReq stays null and this line throws
        // NullPointerException.
        baseSendReq.setType(type);
        return baseSendReq;
    }

}
