package com.syrizo.user.center.api.dto.req;

import java.io.Serializable;

import lombok.Data;

/** Asks for a business's org tree. */
@Data
public class OrgReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
}
