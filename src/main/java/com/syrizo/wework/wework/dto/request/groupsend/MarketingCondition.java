/*
 * Holds the filters for a marketing group send and checks them in validate. Type must be 1 or 2:
 * type 1 checks the friend-pass time window and any other type checks the create-group window.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MarketingCondition implements IGroupSendCondition {
    Integer type;
    Date friendPassStartTime;
    Date friendPassEndTime;
    Date createGroupStartTime;
    Date createGroupEndTime;
    List<Long> selectedGroup;
    List<TagDto> selectedGroupDetails;

    public void validate() {
        Preconditions.checkArgument(type != null && type >= 1 && type <= 2, "type不能为空，且取值范围为：[1,2]");
        // A window is checked only when both ends are set, so one bound or none passes. Equal
        // start and end fail because before is strict. A failed check throws
        // IllegalArgumentException through Preconditions.
        if (type == 1) {
            if (friendPassEndTime != null && friendPassStartTime != null) {
                Preconditions.checkArgument(friendPassStartTime.before(friendPassEndTime), "friendPassStartTime 必须早于 friendPassEndTime");
            }
        } else {
            if (createGroupEndTime != null && createGroupStartTime != null) {
                Preconditions.checkArgument(createGroupStartTime.before(createGroupEndTime), "createGroupStartTime 必须早于 createGroupEndTime");
            }
        }
    }
}
