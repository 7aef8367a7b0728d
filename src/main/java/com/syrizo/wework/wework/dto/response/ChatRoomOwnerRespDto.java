/*
 * Serializable data holder that pairs a set of owner weworkIds with one nickname, so repeated ids
 * are stored once.
 */
package com.syrizo.wework.wework.dto.response;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

@Data
public class ChatRoomOwnerRespDto implements Serializable {
    private static final long serialVersionUID = 2599649395306263950L;

    private Set<String> ownerWeworkIds;
    private String ownerNickname;
}
