package com.syrizo.user.center.api.service;

import com.syrizo.common.dto.resp.Node;
import com.syrizo.user.center.api.dto.req.OrgReqDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;

import java.util.List;
import java.util.Set;

/** User center (outside system, reached by RPC): the org-node tree of each business. */
public interface UcOrgService {

    /** Ids of all descendants of the nodes (children, grandchildren, ...), not the nodes themselves. */
    Set<Long> getPosterityIds(Set<Long> nodeIds, Long bizId);

    /** The node with its whole subtree as children, else null. */
    Node getNode(Long nodeId, Long bizId);

    /** The biz's nodes with these ids, children left null. */
    List<Node> getNodeWithoutChildren(Long bizId, Set<Long> nodeIds);

    /** The biz's whole org tree: its root nodes, each with its children. */
    List<OrgWithNum> list(OrgReqDto reqDto);
}
