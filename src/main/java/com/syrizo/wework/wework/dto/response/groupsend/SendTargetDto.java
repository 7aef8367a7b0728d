/*
 * Describes one send target by id and type, with the robots that can reach it and two flags.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import java.util.List;

import lombok.Data;

@Data
public class SendTargetDto {

    List<RobotDto> robots;

    String targetId;

    int targetType;

    boolean isReady;

    boolean sendNow;


    public SendTargetDto(){
    }

    /**
     * Targets built this way start ready and are not marked for immediate sending.
     */
    public SendTargetDto(List<RobotDto> robots, String targetId, int targetType){
        this.robots = robots;
        this.targetId = targetId;
        this.targetType = targetType;
        this.isReady = true;
        this.sendNow = false;
    }
}
