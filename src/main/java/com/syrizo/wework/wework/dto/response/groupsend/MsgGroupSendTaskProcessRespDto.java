/*
 * Holds the progress figures for a group-send task, with four per-state counts from which the
 * method below derives the total, the completed count and a percentage. Lombok generates the
 * accessors, so callers set the counts first and then call the method.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import java.io.Serializable;
import java.text.DecimalFormat;

import lombok.Data;

@Data
public class MsgGroupSendTaskProcessRespDto implements Serializable {

    private static final long serialVersionUID = -3543960608579545584L;

    //群发任务的总进度
    private Double process = 0d;

    //群发任务总数
    private Integer allTaskNum = 0;

    //群发任务已完成数，已发送数和发送失败数
    private Integer completedTaskNum = 0;

    //群发任务已发送数
    private Integer alreadySendTaskNum = 0;

    //群发任务发送失败数
    private Integer failedTaskNum = 0;

    //群发任务未开始发送数
    private Integer tobeSendTaskNum = 0;

    //群发任务开始但未完成发送数
    private Integer sendingTaskNum = 0;

    public void calAllTaskNumAndComplateTaskNum() {
        // If any of the four counts is null, the method returns and leaves the total, completed
        // count and progress as they were.
        if (alreadySendTaskNum == null || failedTaskNum == null
                    || tobeSendTaskNum == null || sendingTaskNum == null) {
            return;
        }

        //计算群发任务总数
        allTaskNum = alreadySendTaskNum + failedTaskNum + tobeSendTaskNum + sendingTaskNum;
        //计算完成数
        completedTaskNum = failedTaskNum + alreadySendTaskNum;

        //计算进度
        DecimalFormat df = new DecimalFormat("###.00");
        // Example: 3 sent, 1 failed, 2 waiting and 2 sending give 4 of 8 done, so 50.0; a zero
        // total gives 0 and avoids dividing by zero.
        Double taskProcess = allTaskNum == 0 ? 0d : completedTaskNum * 1.0 / allTaskNum * 100;
        process = Double.valueOf(df.format(taskProcess));
    }

}
