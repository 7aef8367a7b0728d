/*
 * Works out whose materials the current user may see or act on, and turns material rows into
 * response DTOs. getShowUserIds joins the user, the managers of the user's org node and every node
 * above it, and the members the user can manage. To find the nodes above, it first flattens the
 * org tree into a child-to-parent map and then follows parents upward. getManagedUserIds, used by
 * both getShowUserIds and checkPermission, turns the role's manageable nodes and their descendants
 * into member ids. buildResp parses each material's JSON content and flags hasPermission when the
 * last updater is in a given managed-user set.
 */
package com.syrizo.wework.material.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.user.center.api.dto.req.OrgReqDto;
import com.syrizo.user.center.api.dto.resp.OrgWithNum;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dal.material.mapper.MaterialMapper;
import com.syrizo.wework.dal.permission.mapper.UserRoleMapper;
import com.syrizo.wework.material.dto.MaterialContentDto;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.service.CommonMaterialService;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonMaterialServiceImpl implements CommonMaterialService {

    private static final Logger log = LoggerFactory.getLogger(CommonMaterialServiceImpl.class);

    @Autowired
    private MaterialMapper materialMapper;

    @Autowired
    private UserRoleMapper userRoleMapper;

    @Autowired
    private UcUserService ucUserService;

    @Autowired
    private UcOrgService ucOrgService;

    @Override
    public Set<Long> getShowUserIds(CurrentUserInfo userInfo) {
        // 当前用户、所在节点及上级节点的管理者、用户可管理成员
        Set<Long> userIds = Sets.newHashSet();
        if(Objects.isNull(userInfo)){
            return userIds;
        }
        Long userId = userInfo.getId();
        Long bizId = userInfo.getBizId();
        if(Objects.nonNull(userId)){
            userIds.add(userId);
        }
        Long nodeId = userInfo.getUserNodeId();
        if(Objects.nonNull(nodeId)){
            Set<Long> upNodeIds = Sets.newHashSet();
            OrgReqDto reqDto = new OrgReqDto();
            reqDto.setBizId(bizId);
            // The whole org tree of the business is fetched once and flattened, so the upward walk
            // needs no further remote calls.
            List<OrgWithNum> orgList = ucOrgService.list(reqDto);
            Map<Long,Long> orgMap = Maps.newHashMap();
            flatNodes(orgList, orgMap);
            // upNodeIds includes nodeId itself, so managers of the user's own node are found as
            // well as those of nodes above it.
            queryBossNodeIds(nodeId, orgMap, upNodeIds);
            Set<Long> managerUserIds = userRoleMapper.queryManagerUserIds(bizId, upNodeIds);
            if(CollectionUtils.isNotEmpty(managerUserIds)){
                userIds.addAll(managerUserIds);
            }
        }

        //用户可管理成员
        Set<Long> managedUserIds = getManagedUserIds(userInfo);
        if(CollectionUtils.isNotEmpty(managedUserIds)){
            userIds.addAll(managedUserIds);
        }
        return userIds;
    }

    /**
     * Walks from nodeId to the root by repeated parent lookups and adds every visited id. With the
     * map {3→2, 2→1} and a start of 3, the result is {3, 2, 1}. The recursion stops at 1 because 1
     * has no map entry, which is how a root with a null pid ends the walk.
     */
    private void queryBossNodeIds(Long nodeId, Map<Long,Long> nodeMap, Set<Long> nodeIds){
        if(Objects.nonNull(nodeId)){
            nodeIds.add(nodeId);
            Long pid = nodeMap.get(nodeId);
            queryBossNodeIds(pid, nodeMap, nodeIds);
        }
    }

    /**
     * Goes depth-first through the tree and every children list, recording id→pid for each node
     * whose id and pid are both non-null. Roots without a pid get no entry, and that is what ends
     * queryBossNodeIds.
     */
    private void flatNodes(List<OrgWithNum> orgList, Map<Long,Long> orgMap){
        if(CollectionUtils.isNotEmpty(orgList)){
            orgList.forEach(org -> {
                if(Objects.nonNull(org.getId()) && Objects.nonNull(org.getPid())){
                    orgMap.put(org.getId(), org.getPid());
                }
                flatNodes(org.getChildren(), orgMap);
            });
        }
    }

    @Override
    public boolean checkPermission(CurrentUserInfo userInfo, Long userId) {
        // 创建人拥有权限
        // 用户的上级有权限
        if(Objects.isNull(userInfo)){
         return false;
        }
        if(Objects.isNull(userInfo.getId())){
            return false;
        }
        if(userInfo.getId().equals(userId)){
            return true;
        }
        if(Objects.isNull(userInfo.getCurRole())){
            return false;
        }
        Set<Long> managedUserIds = getManagedUserIds(userInfo);
        if(CollectionUtils.isNotEmpty(managedUserIds)){
            return managedUserIds.contains(userId);
        }
        return false;
    }

    /**
     * Returns the nodes granted to this user under this role in the business, widened by all their
     * descendants from the user center.
     */
    private Set<Long> getManageNodeIds(Long bizId, Long roleId, Long userId){
        //用户可管理节点及其子孙节点
        Set<Long> manageNodeIds = userRoleMapper.queryManageNodeIds(bizId, roleId, userId);
        Set<Long> childNodeIds = ucOrgService.getPosterityIds(manageNodeIds, bizId);
        manageNodeIds.addAll(childNodeIds);
        return manageNodeIds;
    }

    @Override
    public Set<Long> getManagedUserIds(CurrentUserInfo userInfo) {
        // 当前用户的id始终包含在内，有角色时再加上可管理节点下的成员
        Set<Long> userIds = Sets.newHashSet();
        if(Objects.isNull(userInfo)){
            return userIds;
        }
        userIds.add(userInfo.getId());
        if(Objects.isNull(userInfo.getCurRole())){
            return userIds;
        }
        Set<Long> manageNodeIds = getManageNodeIds(userInfo.getBizId(), userInfo.getCurRole().getRoleId(), userInfo.getId());

        if(CollectionUtils.isNotEmpty(manageNodeIds)){
            Set<Long> managedUserIds = ucUserService.queryUserIdsByNodeIds(manageNodeIds);
            userIds.addAll(managedUserIds);
        }
        return userIds;
    }

    @Override
    public Map<Long, UserRespDto> getUserDetailByUserIds(Set<Long> userIds) {
        List<UserRespDto> users =
                ucUserService.getUsersByIds(userIds);
        Map<Long,UserRespDto> userMap = users.stream().collect(Collectors.toMap(UserRespDto::getId, Function.identity()));
        return userMap;
    }

    @Override
    public List<SimpleMaterialRespDto> buildRespByIds(List<Long> matIds) {
        List<Material> matList = materialMapper.selectByIds(matIds);
        return buildResp(matList, null);
    }

    @Override
    public List<SimpleMaterialRespDto> buildResp(List<Material> matList, Set<Long> managedUserIds) {
        if(CollectionUtils.isNotEmpty(matList)){
            List<SimpleMaterialRespDto> materials =
                    Lists.newArrayListWithExpectedSize(matList.size());
            for(Material mat:matList){
                if(StringUtils.isBlank(mat.getContent())){
                    continue;
                }
                try {
                    MaterialContentDto contentDto = JacksonUtil.str2Obj(mat.getContent(), MaterialContentDto.class);
                    SimpleMaterialRespDto dto = contentDto.of();
                    dto.setId(mat.getId());
                    dto.setTitle(mat.getTitle());
                    dto.setType(mat.getType());
                    dto.setIsValid(mat.getIsValid());
                    // hasPermission is set to 1 only when the updater is in the managed set;
                    // otherwise it keeps whatever contentDto.of() left there.
                    if(CollectionUtils.isNotEmpty(managedUserIds) && managedUserIds.contains(mat.getUpdateBy())){
                        dto.setHasPermission(1);
                    }
                    dto.setUpdaterId(mat.getUpdateBy());
                    dto.setUpdateTime(mat.getUpdateTime());
                    materials.add(dto);
                }catch (Exception e){
                    log.error("build material list resp error",e);
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取素材列表错误");
                }
            }
            return materials;
        }
        return Lists.newArrayList();
    }

}
