package com.syrizo.user.center.api.dto.resp;

import java.io.Serializable;

import lombok.Data;

/** A user of a business. */
@Data
public class UserRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long bizId;

    private Long nodeId;

    /** The WeWork corp of the user's business. */
    private String corpId;

    /** The login name. */
    private String name;

    /** The display name. */
    private String nickname;
}
