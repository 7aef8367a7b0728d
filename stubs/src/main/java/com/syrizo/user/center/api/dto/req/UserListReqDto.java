package com.syrizo.user.center.api.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/** A page of a business's users that the caller may see. */
@Data
public class UserListReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private PageDto pageDto;

    /** The caller, always visible to itself. */
    private Long userId;

    private Long bizId;

    /** The nodes whose users the caller manages (already with their descendants). */
    private Set<Long> manageNodeIds;
}
