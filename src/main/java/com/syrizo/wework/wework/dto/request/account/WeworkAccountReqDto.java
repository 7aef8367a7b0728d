/*
 * Holds the filters and paging for an account query request, and converts part of them into
 * WeworkAccountQueryParams for the data layer.
 */
package com.syrizo.wework.wework.dto.request.account;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.condition.WeworkAccountQueryParams;

import java.util.List;

import lombok.Data;

/**
 * 微信账号请求dto
 *
 **/
@Data
public class WeworkAccountReqDto {


    /**
     * 是否已绑定用户 true 是, false 否
     */
    private Boolean alreadyBindUser;

    private String weworkAccountQuery;

    private Long nodeId;

    private String userQuery;

    private Integer status;

    private List<String> weworkIds;

    private Long userId;

    private PageDto pageDto;

    /**
     * Copies only the account text, the user text and the paging into a new params object;
     * alreadyBindUser, nodeId, status, weworkIds and userId are not carried over by this method.
     */
    public WeworkAccountQueryParams toWeworkAccountQueryParams() {
        WeworkAccountQueryParams queryParams = new WeworkAccountQueryParams();
        queryParams.setAccountQuery(this.weworkAccountQuery);
        queryParams.setUserName(this.userQuery);
        queryParams.setPageDto(this.pageDto);
        return queryParams;
    }
}
