/*
 * Requests a task's detail status listing. Only id is required; the content type, status and
 * paging fields may be null.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

@Data
public class GroupSendDetailStatusReq {
    Long id;
    Integer contentType;
    Integer detailStatus;
    PageDto pageDto;
    public void validate() {
        Preconditions.checkArgument(id != null, "id is null or empty");
    }
}
