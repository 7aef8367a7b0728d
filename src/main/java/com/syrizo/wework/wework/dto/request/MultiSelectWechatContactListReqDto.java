/*
 * Request body for a multi-select contact list: the robot's wework id, a set of contact query
 * conditions, a nickname fuzzy filter, chosen contacts, robot info and paging. Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.wework.dto.ContactInfo;
import com.syrizo.wework.wework.dto.WeworkContactQueryDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@Data
public class MultiSelectWechatContactListReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;
    private String robotWeworkId;
    /**
     * 多选查询条件
     */
    private Set<WeworkContactQueryDto> multiQueryParams;
    /**
     * 昵称 模糊搜索条件
     */
    private String nameQuery;
    private Set<String> commonSelect;
    /**
     * 已选择的联系人
     */
    private List<ContactInfo> selectedContactInfo;

    private ContactInfo robotInfo;
    private Set<String> allResult;
    private PageDto pageDto;
}
