package com.syrizo.user.center.api.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/** A node of a business's org tree, with its children. */
@Data
public class OrgWithNum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /** Null for a root node. */
    private Long pid;

    private List<OrgWithNum> children;
}
