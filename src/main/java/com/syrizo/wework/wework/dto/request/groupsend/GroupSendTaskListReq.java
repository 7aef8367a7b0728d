/*
 * Holds filters for the group-send task list. validate() limits sendType to null, 0 or 1. to()
 * copies the filters, sorting and paging into a MsgGroupSendTaskQueryDto for the data layer.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.groupsend.dto.MsgGroupSendTaskQueryDto;
import lombok.Data;

@Data
public class GroupSendTaskListReq {
    /**
     * 任务标题
     */
    String nameQuery;
    /**
     * 内容关键字
     */
    String contentQuery;
    /**
     * 发送方式，null、0或1
     */
    Integer sendType;
    /**
     * 操作人选择
     */
    Long updateBy;
    /**
     * 排序字段
     */
    Integer sortBy;
    /**
     * 排序方式
     */
    Integer sortType;
    PageDto pageDto;
    public void validate() {
        // A null sendType skips the range check and is passed on as null.
        if(sendType != null){
            Preconditions.checkArgument(sendType >= 0 && sendType<=1, "sendType必须为null,或0,或1");
        }
    }

    /**
     * Builds a new query object with no validation, so call validate() first; nameQuery becomes
     * taskName and every other field keeps its name.
     */
    public MsgGroupSendTaskQueryDto to(){
        MsgGroupSendTaskQueryDto queryDto = new MsgGroupSendTaskQueryDto();
        queryDto.setContentQuery(this.contentQuery);
        queryDto.setSendType(this.sendType);
        queryDto.setPageDto(this.pageDto);
        queryDto.setSortBy(this.sortBy);
        queryDto.setSortType(this.sortType);
        queryDto.setTaskName(this.nameQuery);
        queryDto.setUpdateBy(this.updateBy);
        return queryDto;
    }
}
