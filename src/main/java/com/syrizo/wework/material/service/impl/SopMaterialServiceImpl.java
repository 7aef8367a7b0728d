/*
 * Manages SOP materials: each SOP is a parent Material row of SOP type and source whose ordered
 * children are separate Material rows linked through MaterialSop relation rows carrying a sequence
 * number. Listing finds parents written by users the caller may see, then adds updater details, an
 * edit flag and the child materials to each. Adding inserts the parent, its children, their
 * relations and a group link inside one transaction; editing updates the parent title and replaces
 * every child with fresh rows. Deleting logically removes the parent, its children, their
 * relations and the group link, and each operation reads the caller from LoginUtils.
 */
package com.syrizo.wework.material.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.material.dto.MaterialListReq;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.dal.material.entity.MaterialSop;
import com.syrizo.wework.dal.material.mapper.MaterialGroupRelationMapper;
import com.syrizo.wework.dal.material.mapper.MaterialMapper;
import com.syrizo.wework.dal.material.mapper.MaterialSopMapper;
import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.dto.common.enums.IsDelete;
import com.syrizo.wework.dto.common.enums.MaterialSource;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.material.dto.MaterialContentDto;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.material.dto.req.AddOrModSopMaterialReq;
import com.syrizo.wework.material.dto.req.MaterialIdReq;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.material.dto.resp.SopMaterialDetailResp;
import com.syrizo.wework.material.service.CommonMaterialService;
import com.syrizo.wework.material.service.MaterialGroupService;
import com.syrizo.wework.material.service.SopMaterialService;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

/**
 * <p>
 *  SOP素材服务实现类
 * </p>
 */
@Service
public class SopMaterialServiceImpl implements SopMaterialService {
    
    private static final Logger log = LoggerFactory.getLogger(SopMaterialServiceImpl.class);
    
    @Autowired
    private MaterialMapper materialMapper;
    @Autowired
    private MaterialGroupRelationMapper materialGroupRelationMapper;
    @Autowired
    private MaterialSopMapper materialSopMapper;
    /**
     * Supplies the visible and managed user id sets, updater details, the edit-permission check
     * and the response objects built from child ids.
     */
    @Autowired
    private CommonMaterialService commonMaterialService;
    @Autowired
    private MaterialGroupService materialGroupService;
    
    /**
     * Scopes the query to the caller, then for each parent row builds a response with updater,
     * permission flag and children; timings for each stage go to a StopWatch.
     */
    @Override
    public List<SopMaterialDetailResp> list(MaterialListReq querySopParam) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        
        log.info("query sop list with params={} operatorId={}", querySopParam, currentUser.getId());

        StopWatch stopWatch = new StopWatch();
        stopWatch.start("getShowUserIds");
        Set<Long> userIds = commonMaterialService.getShowUserIds(currentUser);
        stopWatch.stop();

        stopWatch.start("queryList");
        // Whatever user ids, bizId, corpId, type and source the caller sent are replaced, so the
        // query only covers SOP parents of the caller's tenant written by visible users.
        querySopParam.setUserIds(userIds);
        querySopParam.setBizId(currentUser.getBizId());
        querySopParam.setCorpId(currentUser.getCorpId());
        querySopParam.setType(MaterialType.SOP.getCode());
        querySopParam.setSource(MaterialSource.SOP.getCode());
        List<Material> materials = materialMapper.queryList(querySopParam);
        // Paging is filled only when a page object was sent: curPageCount is the size of this page
        // and count comes from a second query with the same parameters.
        if (querySopParam.getPageDto() != null) {
            querySopParam.getPageDto().setCurPageCount(materials.size());
            int count = materialMapper.countList(querySopParam);
            querySopParam.getPageDto().setCount(count);
        }

        stopWatch.stop();

        // An empty page returns a new empty list before any user lookup or child query.
        if (CollectionUtils.isEmpty(materials)) {
            stopWatch.prettyPrint();
            return Lists.newArrayList();
        }
        stopWatch.start("queryUserByIds");
        // Collecting into a set means one user lookup covers each distinct updater, e.g. five rows
        // by two updaters ask for two users.
        Set<Long> updaterIds = materials.stream().map(Material::getUpdateBy).collect(Collectors.toSet());
        Map<Long, UserRespDto> userMap = commonMaterialService.getUserDetailByUserIds(updaterIds);
        stopWatch.stop();

        stopWatch.start("buildResults");
        List<SopMaterialDetailResp> list = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(materials)) {
            Set<Long> managedUserIds = commonMaterialService.getManagedUserIds(currentUser);
            materials.forEach(material -> {
                SopMaterialDetailResp resp = new SopMaterialDetailResp();
                resp.setId(material.getId());
                resp.setType(MaterialType.SOP.getCode());
                resp.setUpdateTime(material.getUpdateTime());
                resp.setTitle(material.getTitle());
                // hasPermission is set to 1 only when the row's last updater is in the caller's
                // managed set; otherwise it is left unset.
                if (CollectionUtils.isNotEmpty(managedUserIds)
                    && managedUserIds.contains(material.getUpdateBy())) {
                    resp.setHasPermission(1);
                }
                // A missing user detail still yields an updater with the id and null name and
                // nickname.
                UserRespDto modifier = userMap.get(material.getUpdateBy());
                if (Objects.nonNull(modifier)) {
                    resp.setUpdater(new SimpleUserInfoDto(material.getUpdateBy(), modifier.getName(), modifier.getNickname()));
                } else {
                    resp.setUpdater(new SimpleUserInfoDto(material.getUpdateBy(), null, null));
                }

                // Children are fetched per parent row, so a page of N parents costs N relation
                // queries plus N response builds.
                resp.setMaterials(getSopChild(currentUser.getBizId(), currentUser.getCorpId(), material.getId()));
                list.add(resp);
            });
        }
        stopWatch.stop();
        stopWatch.prettyPrint();
        return list;
    }

    /**
     * rollbackFor Exception means a failure in any later step, including the child or group
     * inserts, also undoes the parent insert.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addSop(AddOrModSopMaterialReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("add sop with params={} operatorId={}", req, currentUser.getId());
        req.validate();
        materialGroupService.checkGroup(req.getGroupId());
        // The parent carries no content or url of its own; its payload is the ordered child list.
        Material material = buildMaterial(req.getTitle(), "", "", MaterialType.SOP.getCode(), MaterialSource.SOP.getCode());
        materialMapper.insertSelective(material);
        // material.getId() is read right after insertSelective, so the insert must set the
        // generated key on the object for the relations and group link to point at it.
        batchInsert(req.getMaterialList(), currentUser, material.getId());
        materialGroupService.buildMaterialGroup(material.getId(), req.getGroupId());
        return material.getId();
    }
    
    /**
     * Inserts one child Material per request item, then one relation row per child under matId; a
     * null or empty list inserts nothing, leaving the parent without children.
     */
    private void batchInsert(List<AddCommonMaterialReq> materialList, CurrentUserInfo currentUser, Long matId) {
        if (CollectionUtils.isNotEmpty(materialList)) {
            List<Material> insertList = Lists.newArrayListWithExpectedSize(materialList.size());
            materialList.forEach(mat -> {
                // Each item's content DTO is serialized to JSON and stored as the child's content.
                MaterialContentDto to = mat.to();
                insertList.add(buildMaterial(mat.getTitle(), JacksonUtil.obj2Str(to), mat.getUrl(), mat.getType(),
                        MaterialSource.SOP.getCode()));
            });
            materialMapper.batchInsert(insertList);

            // Child ids are read back from the batch-inserted objects in list order, so the mapper
            // has to write generated keys into them for the relations to be valid and ordered.
            List<Long> materialIds = insertList.stream().map(Material::getId).collect(Collectors.toList());
            List<MaterialSop> sopRelationList = buildMaterialSopRelation(currentUser, matId, materialIds);
            materialSopMapper.batchInsert(sopRelationList);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modSop(AddOrModSopMaterialReq modSopReq) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("mod sop with params={} operatorId={}", modSopReq, currentUser.getId());
        // A null id is rejected here before validate() and the group check run.
        Preconditions.checkArgument(Objects.nonNull(modSopReq.getId()), "素材id不能为空");

        modSopReq.validate();
        materialGroupService.checkGroup(modSopReq.getGroupId());
        Long bizId = currentUser.getBizId();
        Long userId = currentUser.getId();
        String corpId = currentUser.getCorpId();
        // The parent must exist, not be deleted and be of SOP type, and the caller must pass the
        // permission check against its last updater.
        Material material = validateMaterial(modSopReq.getId());
        checkPermission(currentUser, material);
        // update the sop main material
        updateSopMain(material.getId(), modSopReq.getTitle(), userId);

        // logic del old child materials and their sop relations
        List<Long> modBeforeIds = materialSopMapper.selectIdsBySopId(bizId, corpId, modSopReq.getId());
        // Old children are logically deleted rather than updated, so every edit gives the children
        // new ids even when their content is unchanged.
        if (CollectionUtils.isNotEmpty(modBeforeIds)) {
            materialMapper.batchDelete(bizId, corpId, userId,  modBeforeIds);
            materialSopMapper.batchDelete(bizId, corpId, userId, modSopReq.getId(), modBeforeIds);
        }

        // 建立新的关联
        List<AddCommonMaterialReq> materialList = modSopReq.getMaterialList();
        // New relation rows use the existing parent id and restart seq at 1.
        batchInsert(materialList, currentUser, modSopReq.getId());
        materialGroupService.changeMaterialGroup(modSopReq.getId(), modSopReq.getGroupId());
    }
    
    /**
     * Selective update touches only title, updater and update time; the row is matched by primary
     * key alone.
     */
    void updateSopMain(Long matId, String title, Long userId) {
        Material material = new Material();
        material.setId(matId);
        material.setTitle(title);
        material.setUpdateBy(userId);
        material.setUpdateTime(new Date());
        materialMapper.updateByPrimaryKeySelective(material);
    }
    
    /**
     * A false result becomes an IllegalArgumentException through Preconditions.
     */
    private void checkPermission(CurrentUserInfo currentUser, Material material) {
        boolean flag = commonMaterialService.checkPermission(currentUser, material.getUpdateBy());
        Preconditions.checkArgument(flag, "没有权限操作该素材");
    }
    
    /**
     * A missing or logically deleted row and a non-SOP row both raise BusinessException, with
     * different messages.
     */
    private Material validateMaterial(Long id) {
        Material material = materialMapper.selectByPrimaryKey(id);
        if (Objects.isNull(material) || material.getIsDeleted() == IsDelete.deleted.getDelStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        if (!material.getType().equals(MaterialType.SOP.getCode())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非sop素材");
        }
        return material;
    }

    /**
     * Reads the current user again without a null check, so it relies on callers having checked
     * first; creator and updater are both the caller, with current timestamps.
     */
    private Material buildMaterial(String title, String content, String url, Integer type, Integer source) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Material material = new Material();
        material.setBizId(currentUser.getBizId());
        material.setCorpId(currentUser.getCorpId());
        material.setTitle(title);
        material.setContent(content);
        // The url is stored for every type except LINK.
        if (MaterialType.LINK.getCode() != type) {
            material.setUrl(url);
        }
        material.setType(type);
        material.setSource(source);
        material.setCreateBy(currentUser.getId());
        material.setUpdateBy(currentUser.getId());
        material.setCreateTime(new Date());
        material.setUpdateTime(new Date());
        return material;
    }
    
    /**
     * seq follows list position starting at 1, e.g. child ids [501, 502, 503] get seq 1, 2 and 3;
     * all rows share one timestamp.
     */
    private List<MaterialSop> buildMaterialSopRelation(CurrentUserInfo currentUser, Long matId, List<Long> childMatIds) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date date = new Date();
        List<MaterialSop> list = Lists.newArrayListWithExpectedSize(childMatIds.size());
        for (int i = 0; i < childMatIds.size(); i++) {
            MaterialSop sop = new MaterialSop();
            sop.setBizId(bizId);
            sop.setCorpId(corpId);
            sop.setMaterialId(matId);
            sop.setChildMaterialId(childMatIds.get(i));
            sop.setSeq(i + 1);
            sop.setCreateBy(userId);
            sop.setUpdateBy(userId);
            sop.setCreateTime(date);
            sop.setUpdateTime(date);
            list.add(sop);
        }
        
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delSop(MaterialIdReq delSopReq) {
        // todo 校验用户参数 商户id,corpid等
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("del sop with params={} operatorId={}", delSopReq, currentUser.getId());
        delSopReq.validate();
        Long bizId = currentUser.getBizId();
        Long userId = currentUser.getId();
        String corpId = currentUser.getCorpId();
        Material material = validateMaterial(delSopReq.getId());
        checkPermission(currentUser, material);
        
        // logic del material and child materials
        List<Long> delIds = materialSopMapper.selectIdsBySopId(bizId, corpId, delSopReq.getId());
        // The parent id is appended so one batchDelete covers parent and children; the list
        // returned by the mapper must be mutable for add to work.
        delIds.add(delSopReq.getId());
        
        materialMapper.batchDelete(bizId, corpId, userId, delIds);
        // logic del material sop relations
        materialSopMapper.logicDeleteByMatId(bizId, corpId, userId, delSopReq.getId());

        // Removes the parent's group link so the deleted SOP drops out of its group.
        materialGroupRelationMapper.logicDeleteByMatId(delSopReq.getId(),bizId, corpId, currentUser.getId());
    }

    /**
     * Unlike edit and delete there is no permission check, only a tenant check: a row of another
     * bizId or corpId gets the same "not found" error as a missing one.
     */
    @Override
    public SopMaterialDetailResp detail(MaterialIdReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        req.validate();
        log.info("query sop detail with id ={}", req.getId());
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Material material = validateMaterial(req.getId());
        if (!Objects.equals(material.getBizId(), bizId) || !Objects.equals(material.getCorpId(), corpId)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        SopMaterialDetailResp resp = new SopMaterialDetailResp();
        resp.setTitle(material.getTitle());
        resp.setType(MaterialType.SOP.getCode());
        resp.setMaterials(getSopChild(bizId, corpId, req.getId()));
        return resp;
    }

    /**
     * Looks up child ids for the parent within the tenant and turns them into response DTOs.
     */
    private List<SimpleMaterialRespDto> getSopChild(Long bizId, String corpId, Long id) {
        List<Long> matIds = materialSopMapper.selectIdsBySopId(bizId, corpId, id);
        return commonMaterialService.buildRespByIds(matIds);
    }

    /**
     * Does not check that the SOP exists or that a user is logged in; a null sopId fails with
     * IllegalArgumentException.
     */
    @Override
    public List<SimpleMaterialRespDto> childList(Long sopId) {
        Preconditions.checkArgument(Objects.nonNull(sopId), "sop素材id为空");
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        return getSopChild(currentUser.getBizId(), currentUser.getCorpId(), sopId);
    }
}
