/*
 * Request for a simple account search; to() forwards only the text query and paging, so the
 * online-status flag and id sets are not carried into the params.
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.WeworkSimpleQueryParams;

import lombok.Data;

import java.util.LinkedHashSet;
import java.util.Set;

@Data
public class WeworkSimpleQueryReqDto {

    // 微信id 别名 备注名 昵称
    private String weworkQuery;

    // 是否展示在线状态
    private Boolean showOnlineStatus;

    // 查询的微信id
    private LinkedHashSet<String> queryWeworkIds;

    // 查询的好友微信id
    private Set<String> queryFriendWeworkIds;

    private PageDto pageDto;

    /**
     * Returns a new WeworkSimpleQueryParams holding only the text query and paging.
     */
    public WeworkSimpleQueryParams to(){
        WeworkSimpleQueryParams queryParams = new WeworkSimpleQueryParams();
        queryParams.setWeworkQuery(weworkQuery);
        queryParams.setPageDto(pageDto);
        return queryParams;
    }
}
