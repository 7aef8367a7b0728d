/*
 * Holds a member wework id and a contact id for a contact-label query, with optional paging, and
 * can check that both ids are present.
 */
package com.syrizo.wework.wework.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class QueryContactLabelDto {
    private String robotWeworkId;
    private String contactId;
    private PageDto pageDto;
    /**
     * robotWeworkId is checked first, so when both are blank only the member message is thrown, as
     * IllegalArgumentException.
     */
    public void checkParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWeworkId), "成员参数不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "联系人weworkId不能为空");
    }

    /**
     * Leaves pageDto null; set it separately when paging is needed.
     */
    public QueryContactLabelDto(String robotWeworkId, String contactId) {
        this.robotWeworkId = robotWeworkId;
        this.contactId = contactId;
    }
}
