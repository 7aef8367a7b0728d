/*
 * Manages a tenant's material groups and the links from materials to groups; the tenant is the
 * logged-in user's bizId and corpId. Each group write follows the same sequence: require a login,
 * check the role's menu permission for the request module, validate the request, and check name
 * uniqueness and group ownership before touching the mapper. Group id -1 is a synthetic "未分组"
 * group: it is listed but never stored, it cannot be modified or deleted, and it always passes
 * checkGroup. Material links carry the current user's tenant and id, and moving a material
 * soft-deletes its old link before inserting a new one.
 */
package com.syrizo.wework.material.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.user.center.api.service.UcBizService;
import com.syrizo.wework.dal.material.entity.MaterialGroup;
import com.syrizo.wework.dal.material.entity.MaterialGroupRelation;
import com.syrizo.wework.dal.material.mapper.MaterialGroupMapper;
import com.syrizo.wework.dal.material.mapper.MaterialGroupRelationMapper;
import com.syrizo.wework.dal.permission.mapper.RoleMenuMapper;
import com.syrizo.wework.dto.common.enums.IsDelete;
import com.syrizo.wework.material.dto.req.AddMaterialGroupReq;
import com.syrizo.wework.material.dto.req.DelMaterialGroupReq;
import com.syrizo.wework.material.dto.req.ModMaterialGroupReq;
import com.syrizo.wework.material.dto.resp.MaterialGroupResp;
import com.syrizo.wework.material.dto.resp.SimpleMaterialGroupDto;
import com.syrizo.wework.material.service.MaterialGroupService;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.ModulePermissionDto;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.RequestUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialGroupServiceImpl implements MaterialGroupService {

    private static final Logger log = LoggerFactory.getLogger(MaterialGroupServiceImpl.class);

    @Autowired
    private MaterialGroupMapper materialGroupMapper;

    @Autowired
    private MaterialGroupRelationMapper materialGroupRelationMapper;

    @Autowired
    private RoleMenuMapper roleMenuMapper;

    @Autowired
    private UcBizService ucBizService;

    @Override
    public MaterialGroupResp groupTree() {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("query material group list with operatorId={}", currentUser.getId());
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();

        MaterialGroupResp groupResp = new MaterialGroupResp();
        List<SimpleMaterialGroupDto> simpleMaterialGroupDtos = Lists.newArrayList();
        // 分组默认会加上 未分组，返回 id为-1
        SimpleMaterialGroupDto defaultGroup = new SimpleMaterialGroupDto();
        defaultGroup.setId(-1L);
        defaultGroup.setName("未分组");
        simpleMaterialGroupDtos.add(defaultGroup);
        // The list is attached before the stored groups are appended. Because it is the same
        // object, the response still gets them, placed after the default group.
        groupResp.setGroups(simpleMaterialGroupDtos);
        List<MaterialGroup> groups = materialGroupMapper.queryListByBizIdAndCorpId(bizId, corpId);
        if(CollectionUtils.isNotEmpty(groups)){
            groups.forEach(g -> {
                SimpleMaterialGroupDto groupDto = new SimpleMaterialGroupDto();
                groupDto.setId(g.getId());
                groupDto.setName(g.getGroupName());
                simpleMaterialGroupDtos.add(groupDto);
            });
        }
        groupResp.setHasPermission(1);
        groupResp.setBizId(currentUser.getBizId());
        groupResp.setBizName(ucBizService.getBizName(bizId));
        return groupResp;
    }

    /**
     * Grants access, with a warning, when no module is bound to the request. Otherwise the module
     * id followed by "%" forms the pattern, so module id 12 gives "12%", and any permission code
     * returned for the role counts as access.
     */
    private boolean hasPermission(Long bizId, Long roleId) {
        ModulePermissionDto module = RequestUtils.getModule();
        if(Objects.isNull(module)){
            log.warn("material group no config permission");
            return true;
        }

        int moduleNum = module.getId();
        List<String> permissionCodes = roleMenuMapper.queryRoleMenuPermissionCodes(bizId, roleId, moduleNum + "%");
        return CollectionUtils.isNotEmpty(permissionCodes);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addMaterialGroup(AddMaterialGroupReq addGroupReq) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        checkPermission(currentUser);
        log.info("add material group with params ={},operatorId={}", addGroupReq, currentUser.getId());
        addGroupReq.validate();
        // 校验分组名字
        checkName(currentUser, null, addGroupReq.getName());
        MaterialGroup group = build(currentUser, addGroupReq.getName());
        materialGroupMapper.insertOrUpdate(group);
        return group.getId();
    }

    private MaterialGroup build(CurrentUserInfo currentUser, String name){
        MaterialGroup materialGroup = new MaterialGroup();
        materialGroup.setBizId(currentUser.getBizId());
        materialGroup.setCorpId(currentUser.getCorpId());
        materialGroup.setGroupName(name);
        materialGroup.setCreateBy(currentUser.getId());
        materialGroup.setUpdateBy(currentUser.getId());
        return materialGroup;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modMaterialGroup(ModMaterialGroupReq modGroupReq) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        checkPermission(currentUser);
        log.info("add material group with params ={},operatorId={}", modGroupReq, currentUser.getId());
        modGroupReq.validate();
        // 检查新名字与原名字
        checkName(currentUser, modGroupReq.getId(), modGroupReq.getName());
        MaterialGroup group = check(modGroupReq.getId());
        if(!group.getGroupName().equals(modGroupReq.getName())){
            /**
             * 同名的已删除分组需要物理删除，即删除数据库里的记录
             */
            MaterialGroup exist = materialGroupMapper.selectByName(currentUser.getBizId(), currentUser.getCorpId(), modGroupReq.getName(), true);
            if(Objects.nonNull(exist)){
                // 需要把原来删除的数据删除
                materialGroupMapper.deleteByPrimaryKey(exist.getId());
            }
            update(modGroupReq.getId(), modGroupReq.getName(), currentUser.getId());
        }
    }

    /**
     * The selective update writes only the non-null fields set here: the name, the updater and a
     * fresh update time.
     */
    public void update(Long id, String name, Long userId){
        MaterialGroup materialGroup = new MaterialGroup();
        materialGroup.setId(id);
        materialGroup.setGroupName(name);
        materialGroup.setUpdateBy(userId);
        materialGroup.setUpdateTime(new Date());
        materialGroupMapper.updateByPrimaryKeySelective(materialGroup);
    }
    /**
     * Rejects the reserved default-group name outright, then looks up a live group with the same
     * name in the tenant. It passes only if no such group exists or the match is the group being
     * renamed. A null name throws NullPointerException.
     */
    private void checkName(CurrentUserInfo currentUser,Long id, String name) {
        Preconditions.checkArgument(!name.equals("未分组"), "分组名重复");
        MaterialGroup group = materialGroupMapper.selectByName(currentUser.getBizId(), currentUser.getCorpId(), name, false);
        // 1、分组名不存在可以添加
        // 2、如果分组名存在，id与自身相同，表示是自身分组，可以添加
        Preconditions.checkArgument(Objects.isNull(group) || (Objects.nonNull(id) && group.getId().equals(id)), "分组名重复");

    }

    /**
     * A missing current role or a failed module permission check raises PERMISSION_DENY.
     */
    private void checkPermission(CurrentUserInfo currentUser){
        if(Objects.isNull(currentUser.getCurRole())
                ||!hasPermission(currentUser.getBizId(),currentUser.getCurRole().getRoleId())){
            throw new BusinessException(CommonErrorCode.PERMISSION_DENY,"没有权限操作分组");
        }
    }

    /**
     * 检查分组是否存在或者已经删除
     * - 默认分组校验
     * - 分组存在性校验
     * - 分组删除状态校验
     * @param groupId 分组ID
     * @return 分组信息
     */
    private MaterialGroup check(Long groupId){
        // A null groupId throws NullPointerException when it is unboxed for this comparison.
        Preconditions.checkArgument(groupId != -1, "默认分组不能修改或删除");
        MaterialGroup group = materialGroupMapper.selectByPrimaryKey(groupId);
        // A group from another biz or corp is reported as not existing, with the same message as a
        // missing or deleted group.
        if(Objects.isNull(group) || group.getIsDeleted() == IsDelete.deleted.getDelStatus()
                || !belongsToCurrentUser(group, LoginUtils.getCurrentUser())){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组不存在");
        }
        return group;
    }

    /**
     * Both bizId and corpId must match; Objects.equals treats two nulls as equal.
     */
    private boolean belongsToCurrentUser(MaterialGroup group, CurrentUserInfo currentUser){
        return Objects.nonNull(currentUser)
                && Objects.equals(group.getBizId(), currentUser.getBizId())
                && Objects.equals(group.getCorpId(), currentUser.getCorpId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delMaterialGroup(DelMaterialGroupReq delGroupReq) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        checkPermission(currentUser);
        log.info("add material group with params ={},operatorId={}", delGroupReq, currentUser.getId());
        delGroupReq.validate();
        MaterialGroup group = check(delGroupReq.getId());
        // 判断分组下是否有素材，如果有素材不能删除，需要先把素材移除才能删除分组
        int count = materialGroupMapper.countByGroupId(group.getId());
        if(count > 0){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组下有素材，不能删除");
        }
        int rows = materialGroupMapper.logicDeleteById(group.getId(), currentUser.getId());
        if(rows != 1){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "删除分组失败");
        }
    }

    @Override
    public void changeMaterialGroup(Long matId, Long groupId) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        boolean insert = false;
        MaterialGroupRelation group = materialGroupRelationMapper.selectByMatId(matId, currentUser.getBizId(), currentUser.getCorpId());
        if(Objects.isNull(group) || group.getIsDeleted() == IsDelete.deleted.getDelStatus()){
            // has no group, should build material group
            log.warn("material has no group, matId={}", matId);
            insert = true;
        }else{
            // material has group
            // if group already the new group, no need set new group
            if(!group.getGroupId().equals(groupId)){
                materialGroupRelationMapper.batchUpdateDelStatus(Lists.newArrayList(group.getId()), currentUser.getId());
                insert = true;
            }
        }
        if(insert){
            MaterialGroupRelation relation = buildMaterialGroupRelation(matId, groupId);
            materialGroupRelationMapper.insertSelective(relation);
        }
    }

    @Override
    public void buildMaterialGroup(Long matId, Long groupId) {
        MaterialGroupRelation relation = buildMaterialGroupRelation(matId, groupId);
        materialGroupRelationMapper.insertSelective(relation);
    }

    @Override
    public void batchBuildMaterialGroup(Collection<Long> matIds, Long groupId) {
        if(CollectionUtils.isEmpty(matIds)){
            return;
        }
        List<MaterialGroupRelation> relations = Lists.newArrayListWithExpectedSize(matIds.size());
        matIds.forEach(matId -> {
            MaterialGroupRelation relation = buildMaterialGroupRelation(matId, groupId);
            relations.add(relation);
        });
        if(CollectionUtils.isNotEmpty(relations)){
            materialGroupRelationMapper.batchInsert(relations);
        }

    }
    /**
     * Reads the current user on each call for the tenant and author. The create and update times
     * share one timestamp.
     */
    private MaterialGroupRelation buildMaterialGroupRelation(Long matId, Long groupId){
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date now = new Date();
        MaterialGroupRelation relation = new MaterialGroupRelation();
        relation.setBizId(bizId);
        relation.setCorpId(corpId);
        relation.setGroupId(groupId);
        relation.setMaterialId(matId);
        relation.setCreateBy(userId);
        relation.setUpdateBy(userId);
        relation.setCreateTime(now);
        relation.setUpdateTime(now);
        return relation;
    }

    /**
     * 检查分组是否存在
     * @param id 分组ID
     */
    @Override
    public void checkGroup(Long id){
        if(id == -1){
            // 默认分组
            return;
        }
        MaterialGroup group = materialGroupMapper.selectByPrimaryKey(id);
        Preconditions.checkArgument(Objects.nonNull(group) && group.getIsDeleted() == IsDelete.not_deleted.getDelStatus()
                && belongsToCurrentUser(group, LoginUtils.getCurrentUser()), "素材分组不存在或已删除");
    }



}
