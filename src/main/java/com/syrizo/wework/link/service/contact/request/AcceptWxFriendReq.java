/*
 * Carries a friend application received on a wx account so that it can be accepted: the route url,
 * both account ids, how and where the request came from, the notice text and the time it arrived.
 * validate requires only the url and the two ids, and toString, unlike the sibling requests, omits
 * BaseRequest's fields.
 */
package com.syrizo.wework.link.service.contact.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 同意好友请求
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@Data
public class AcceptWxFriendReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 1344852963013522922L;
    /**
     * 手机wx路由
     */
    String url;

    /**
     * 接收方的用户id
     */
    String robotWechatId;

    /**
     * 申请方的用户id
     */
    String friendWechatId;

    /**
     * 添加方式
     */
    Integer addType;

    /**
     * 添加来源
     */
    String addSource;

    /**
     * 通知内容
     */
    String content;

    /**
     * 通知接收时间
     */
    Date receiveDate;


    /**
     * Checks run in the order url, robotWechatId, friendWechatId, so the first blank one is the
     * one reported. Each check throws IllegalArgumentException rather than returning false, which
     * leaves super.validate() as the only source of a false result.
     */
    @Override
    public boolean validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(url), "url can not be null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWechatId), "robotWechatId can not be null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(friendWechatId), "friendWechatId can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(robotWechatId) && StringUtils.isNotEmpty(friendWechatId);
    }
}
