/*
 * Carries a sender id, a receiver id and an integer message type, and is Serializable for Java
 * serialization.
 */
package com.syrizo.wework.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息发送Dto
 *
 */
@Data
public class MessageSendDto implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = -5024243672451658555L;

    private String sendId;
    private String receiveId;
    /**
     * This is a primitive int, so an unset type reads as 0 rather than null.
     */
    private int type;

    public String getSendId() {
        return sendId;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public int getType() {
        return type;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
