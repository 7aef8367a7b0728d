/*
 * Holds one row of the account list, combining account identity, device login details and the
 * bound staff id.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 企微号账号列表的一行：账号、终端与绑定的员工
 */
@Data
public class WeworkAccountDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    /** 终端登录时间 */
    private Date loginTime;

    private String model;

    private String osVer;

    private String skynetVersion;

    /** 绑定的员工id, 未绑定为空或 -1 */
    private Long bindUserId;
}
