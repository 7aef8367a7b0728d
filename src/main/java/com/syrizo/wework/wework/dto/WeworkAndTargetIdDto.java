/*
 * Pairs a robot account id with a target id, plus readiness and send-immediately flags.
 */
package com.syrizo.wework.wework.dto;

import lombok.Data;

@Data
public class WeworkAndTargetIdDto {
    String robotWeworkId;
    String targetId;
    boolean isReady;
    boolean sendNow;

    /**
     * Leaves both ids null and both flags false.
     */
    public WeworkAndTargetIdDto() {
    }

    /**
     * This two-argument form marks the pair ready but leaves sendNow at its default of false.
     */
    public WeworkAndTargetIdDto(String robotWeworkId, String targetId) {
        this.robotWeworkId = robotWeworkId;
        this.targetId = targetId;
        this.isReady = true;
    }

    public WeworkAndTargetIdDto(String robotWeworkId, String targetId, boolean isReady, boolean sendNow) {
        this.robotWeworkId = robotWeworkId;
        this.targetId = targetId;
        this.isReady = isReady;
        this.sendNow = sendNow;
    }

    public String getRobotWeworkId() {
        return robotWeworkId;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * For a boolean field named isReady, Lombok derives the getter isReady and the setter
     * setReady.
     */
    public boolean isReady() {
        return isReady;
    }

    public boolean isSendNow() {
        return sendNow;
    }
}
