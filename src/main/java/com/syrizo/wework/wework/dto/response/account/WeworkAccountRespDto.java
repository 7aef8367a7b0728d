package com.syrizo.wework.wework.dto.response.account;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @description: 账号列表
 **/
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class WeworkAccountRespDto {


    /**
     * 绑定的用户id
     */
    private Long bindUserId;

    /**
     * 绑定的用户登录名
     */
    private String bindUserLoginName;

    /**
     * 绑定的用户昵称
     */
    private String bindUserNickname;


    /**
     * 最后登录时间
     */
    private Date loginTime;

    /**
     * 手机
     */
    private String model;


    /**
     * 系统版本
     */
    private String osVer;

    /**
     * skynet版本
     */
    private String skynetVersion;

    /**
     * 账号状态
     */
    private Integer status;

    /**
     * 账号状态描述
     */
    private String statusDesc;

    /**
     * 企业微信id
     */
    private String weworkId;

    /**
     * 企业微信昵称
     */
    private String weworkNickname;

}
