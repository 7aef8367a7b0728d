package com.syrizo.user.center.api.dto.req;

import java.io.Serializable;

import lombok.Data;

/** A change to a user of a business; null fields are left as they are. */
@Data
public class UserModReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    private Long operatorId;

    /** The user changed. */
    private Long userId;

    private String nickname;

    private Long nodeId;
}
