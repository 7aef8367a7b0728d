package com.syrizo.common.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/** A node of the user center's organisation tree, with its children when fetched as a tree. */
@Data
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long pid;

    private String name;

    /**
     * Holds the same Node type, so a tree nests to any depth; nothing here ties a child's pid to
     * its parent's id.
     */
    private List<Node> children;
}
