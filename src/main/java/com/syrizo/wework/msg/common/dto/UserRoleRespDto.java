/*
 * Carries one role's id and name with the nodes it manages, both as a list of Node objects and as
 * a set of node ids.
 */
package com.syrizo.wework.msg.common.dto;

import com.syrizo.common.dto.resp.Node;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class UserRoleRespDto implements Serializable {
    private static final long serialVersionUID = -9101248080250579968L;

    //角色id
    private Long roleId;
    //角色名称
    private String roleName;
    //管理节点列表
    List<Node> manageNodeList;
    //管理节点idSet
    Set<Long> manageNodeIdSet;
}
