/*
 * Holds a request to create or edit a group-send task, and validates it in place. validate()
 * checks the title, the link type, each content item and the send mode. It then checks the
 * targets: link type 0 needs picked contacts or chat rooms, while types 1 and 2 need a JSON
 * condition that parses into MarketingCondition. Call validate() before reading the fields,
 * because it may fill sendTime and fkTaskId.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.google.common.base.Preconditions;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 添加或修改任务
 */
@Data
public class AddOrModReq {
    /**
     * A null taskId means a new task, and only then must a conditional sendTime lie in the future.
     */
    private Long taskId;
    /**
     * 任务标题
     */
    private String taskName;
    /**
     * 关联群发记录id
     */
    private Long fkTaskId;
    /**
     * 关联类型,0：自建群发；1、2：需填写condition
     */
    private Integer fkType;
    /**
     * 群发条件，json格式
     */
    private String condition;
    /**
     * 群发内容，核心。
     */
    private List<UniformMsgDto> content;
    /**
     * 发送方式，0或1；1:条件发送
     */
    private Integer sendType;
    /**
     * 发送时间，sendType为0且为空时取当前时间
     */
    private Date sendTime;
    /**
     * 截止时间
     */
    private Date deadlineTime;
    /**
     * 满人时发送，可为空
     */
    private Integer peopleCountReach;

    Set<MultiSelectWechatContactListReqDto> groupsendContact;

    Set<MultiSelectSingleWeworkInChatRoomListReqDto> groupsendChatRoom;

    public void validate() {
        // The title must be non-blank and at most 30 characters long, so a 31-character title is
        // rejected.
        Preconditions.checkArgument(StringUtils.isNotBlank(taskName) && taskName.length()<=30, "任务标题不能为空，且长度不能大于30个字符");

        Preconditions.checkArgument(fkType != null && fkType>=0, "fkType不能为空");

        // 校验content
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(content), "content不能为空");
        // Each message item checks itself, and its first failure propagates to the caller.
        content.forEach(a -> a.validate());

        Preconditions.checkArgument(sendType != null && sendType>=0 && sendType <= 1, "sendType只能为0或1");
        if(sendType == 1){
            // For conditional sending, sendTime null with peopleCountReach 0 fails, while sendTime
            // null with peopleCountReach 50 passes.
            Preconditions.checkArgument(sendTime != null || (peopleCountReach!= null && peopleCountReach>0), "条件发送时，sendTime和peopleCountReach不能同时为空");
            if(taskId == null && sendTime != null){
                Preconditions.checkArgument(sendTime.after(new Date()), "定时发送时间需要大于当前时间");
            }
        }else{
            // An immediate send with no time stores the current moment.
            if(sendTime == null){
                // sendTime需要记录一下
                sendTime = new Date();
            }
        }

        // 校验客户与群
        if(fkType == 0){
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(groupsendContact) || CollectionUtils.isNotEmpty(groupsendChatRoom), "选择客户和选择群不能同时为空");
            // Self-built tasks always store 0 here, overwriting any submitted fkTaskId.
            fkTaskId = 0L;
        }else if( fkType>=1 && fkType<=2){
            Preconditions.checkArgument(StringUtils.isNotBlank(condition), "condition 1不能为空");
            boolean conditionParseSuccess = true;
            MarketingCondition marketingCondition = null;
            try {
                // A parse error is caught and reported below as an IllegalArgumentException
                // instead of an IOException.
                marketingCondition = JacksonUtils.getInstance().readValue(condition, MarketingCondition.class);
            } catch (IOException e) {
                e.printStackTrace();
                conditionParseSuccess = false;
            }
            Preconditions.checkArgument(conditionParseSuccess, "condition 格式错误");
            // readValue can return null, for example for the JSON text null, so the result is
            // checked separately.
            Preconditions.checkArgument(marketingCondition != null, "condition 2不能为空");

            marketingCondition.validate();
        }
    }
}
