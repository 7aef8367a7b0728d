/*
 * Response object for one contact, filled by copying the matching fields of a ContactListDto
 * through the static builder below. The builder reads each source getter and writes the same-named
 * setter, adding only a text description of the sex code. Instances carry no state beyond their
 * fields, and each builder call returns a fresh object.
 */
package com.syrizo.wework.wework.dto;

import com.syrizo.wework.dal.wework.dto.ContactListDto;
import com.syrizo.wework.dto.common.enums.SexEnum;

import lombok.Data;

import java.util.Date;

@Data
public class WeworkContactResDto {

    /**
     * 微信好友头像
     */
    private String avatar;
    /**
     * 微信好友昵称
     */
    private String nickname;
    /**
     * 微信好友备注
     */
    private String remark;
    /**
     * openWeworkId
     */
    private String weworkId;
    /**
     * 客户联系人标识
     */
    private Integer externalFlag;
    /**
     * 企业名称
     */
    private String corpName;
    /**
     * 机器人的 openWeworkId
     */
    private String robotWeworkId;
    /**
     * 别名
     */
    private String alias;
    /**
     * 微信好友手机号
     */
    private String mobile;
    /**
     * 性别
     */
    private Integer sex;
    /**
     * 性别描述
     */
    private String sexDesc;
    /**
     * 微信好友所在省
     */
    private String province;
    /**
     * 微信好友所在市
     */
    private String city;
    /**
     * 僵尸粉标识
     */
    private Integer isZombieFans;
    /**
     * 真人，机器人标记
     */
    private Boolean isRobotContact;
    /**
     * 所在群名称
     */
    private String inChatRoomName;
    /**
     * 所在群数量
     */
    private Integer inChatRoomCount;
    /**
     * 标签个数
     */
    private Integer labelCount;
    /**
     * 成为好友时间
     */
    private Date becomeFriendTime;
    /**
     * 成为僵尸粉时间
     */
    private Date becomeZombieFansTime;
    /**
     * 是否被删除
     */
    private Integer isDeleted;

    /**
     * Builds a new instance from one list row; the argument must not be null, since its getters
     * are called without a check. Values the source leaves null stay null here.
     */
    public static WeworkContactResDto buildWeworkContactRes(ContactListDto contactListDto) {
        WeworkContactResDto weworkContactResDto = new WeworkContactResDto();
        weworkContactResDto.setAvatar(contactListDto.getAvatar());
        weworkContactResDto.setNickname(contactListDto.getNickname());
        weworkContactResDto.setRemark(contactListDto.getRemark());
        weworkContactResDto.setWeworkId(contactListDto.getWeworkId());
        weworkContactResDto.setRobotWeworkId(contactListDto.getRobotWeworkId());
        weworkContactResDto.setAlias(contactListDto.getAlias());
        weworkContactResDto.setMobile(contactListDto.getMobile());
        weworkContactResDto.setSex(contactListDto.getSex());
        // sexDesc is derived from the same sex code through the SexEnum lookup rather than copied,
        // so the code and its text come from one source value.
        weworkContactResDto.setSexDesc(SexEnum.get(contactListDto.getSex()).getDesc());
        weworkContactResDto.setProvince(contactListDto.getProvince());
        weworkContactResDto.setCity(contactListDto.getCity());
        weworkContactResDto.setIsZombieFans(contactListDto.getIsZombieFans());
        weworkContactResDto.setInChatRoomName(contactListDto.getInChatRoomName());
        weworkContactResDto.setInChatRoomCount(contactListDto.getInChatRoomCount());
        weworkContactResDto.setBecomeFriendTime(contactListDto.getBecomeFriendTime());
        weworkContactResDto.setBecomeZombieFansTime(contactListDto.getBecomeZombieFansTime());
        weworkContactResDto.setExternalFlag(contactListDto.getExternalFlag());
        String corpName = contactListDto.getCorpName();
        weworkContactResDto.setCorpName(corpName);
        weworkContactResDto.setLabelCount(contactListDto.getLabelCount());
        // isDeleted is copied as the raw integer flag, not turned into a boolean.
        weworkContactResDto.setIsDeleted(contactListDto.getIsDeleted());
        return weworkContactResDto;
    }
}
